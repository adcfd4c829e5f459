/*
 * Fetches stored documents through the web application's servlets via WebAppServer clients and
 * checks content types, page widths, raw bytes and audit entries. storeDocuments logs in once and
 * stores a 3-page TIFF, a 3-page PDF and a text document, which most tests share along with one
 * logged-in client. The tests read each stored result's first element as DocId and split the
 * second at # into image index and volume. client.contentType and headers describe only the latest
 * response, so they are read right after each call.
 */
package com.garlevel.servlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.utilbeans.PDFProperties;
import com.garlevel.omni.jts.srvr.AuditTrail;
import com.garlevel.omni.jts.srvr.JTSSocketServer;

import webtest.Content;
import webtest.Dms;
import webtest.WebAppServer;

/** getdocstream and the print and integration streams, on documents of a 3-page TIFF, an image PDF and text. */
public class DocumentStreamTest {
	private static WebAppServer.Client client;
	private static String userDbId;
	private static EWSessionBean bean;
	private static File tiffFile;
	private static String[] tiff, pdf, text;

	@BeforeClass
	public static void storeDocuments() throws Exception {
		client = WebAppServer.client();
		userDbId = Content.login(client, "supervisor", "supervisor351");
		bean = Content.bean(userDbId);
		tiffFile = Content.tiff(3);
		tiff = Content.store(bean, tiffFile, "1", "I");
		File pdfFile = Content.pdf(3);
		// The PDF is stored with the type that PDFProperties reports for the file.
		pdf = Content.store(bean, pdfFile, "1", String.valueOf(new PDFProperties(pdfFile.getPath(), "docscab").getPDFType()));
		text = Content.store(bean, Content.text("txt", "plain text document"), "1", "N");
	}

	/**
	 * Parameters come as name and value pairs, so an odd trailing name is dropped by the i + 1
	 * bound. For example, Option, docview, PageNo, 2 gives &Option=docview&PageNo=2.
	 */
	private static byte[] docstream(String[] doc, String ext, String... params) throws Exception {
		StringBuilder query = new StringBuilder("/servlet/getdocstream?DocId=" + doc[0] + "&docExt=" + ext);
		for (int i = 0; i + 1 < params.length; i += 2)
			query.append('&').append(params[i]).append('=').append(params[i + 1]);
		return client.get(query.toString());
	}

	@Test
	public void getdocstreamGivesAPageOrTheWholeTiffAndWritesTheAudit() throws Exception {
		// docview with PageNo 2 must give a single-page TIFF 200 pixels wide.
		byte[] page = docstream(tiff, "tif", "Option", "docview", "PageNo", "2");
		assertEquals("image/tiff;charset=UTF-8", client.contentType);
		assertArrayEquals(new int[] { 200 }, Content.tiffWidths(page));
		// download returns the stored file byte for byte, whatever PageNo says.
		byte[] whole = docstream(tiff, "tif", "Option", "download", "PageNo", "1");
		assertEquals("application/octet-stream;charset=utf-8", client.contentType.toLowerCase());
		assertArrayEquals(Files.readAllBytes(tiffFile.toPath()), whole);
		assertTrue(AuditTrail.has("306", tiff[0]));
	}

	@Test
	public void getdocstreamGivesAPageOfAnImagePdf() throws Exception {
		assertEquals("I", pdf[2]);
		byte[] page = docstream(pdf, "pdf", "Option", "docview", "PageNo", "3");
		assertEquals("application/pdf;charset=UTF-8", client.contentType);
		// Page 3 of the image PDF comes back as a one-page PDF 300 wide.
		assertArrayEquals(new int[] { 300 }, Content.pdfWidths(page));
	}

	@Test
	public void getdocstreamGivesTextWhole() throws Exception {
		// Text is returned whole even though a page number is given.
		assertEquals("plain text document", new String(docstream(text, "txt", "Option", "docview", "PageNo", "1"), "UTF-8"));
		assertEquals("text/plain;charset=utf-8", client.contentType.toLowerCase());
		assertTrue(AuditTrail.has("301", text[0]));
	}

	@Test
	public void auditIsWrittenWhenTheDmsIsReachedOverItsSocket() throws Exception {
		// Starts a socket server for the DMS and stops it in the finally block even if an
		// assertion fails.
		JTSSocketServer jts = Content.jts();
		try {
			// withSettings applies the settings only while the callback runs. The outer call
			// points the image server port at this socket, and the login happens under it.
			WebAppServer.withSettings("[General]\nImageServerPort=" + jts.getPort(), () -> {
				WebAppServer.Client socketClient = WebAppServer.client();
				Content.login(socketClient, "supervisor", "supervisor351");
				// With J2EE=0 in force, the fetch takes the socket path, and the audit entry is
				// expected there too.
				return WebAppServer.withSettings("[General]\nJ2EE=0", () -> {
					String[] doc = Content.store(bean, Content.text("txt", "sent over the socket"), "1", "N");
					byte[] answer = socketClient.get("/servlet/getdocstream?DocId=" + doc[0] + "&docExt=txt&Option=docview&PageNo=1");
					assertEquals("sent over the socket", new String(answer, "UTF-8"));
					assertTrue(AuditTrail.has("301", doc[0]));
					return null;
				});
			});
		} finally {
			jts.stop();
		}
	}

	@Test
	public void documentOfASecureFolderIsForwardedAndComesBackProtected() throws Exception {
		// The folder is added with the secure flag. A row in securefolder then links it to hot
		// folder HF-21, and the document stream must start with a protection header naming HF-21
		// before the PDF.
		String folder = Dms.call(Dms.XML.getAddFolderXml(Dms.CABINET, Dms.userDbId(), "0", Dms.name("Secure"), null, null, null, null, null, null, null,
			null, null, null, null, null, null, "Y", null, null, null, null, null, null, null)).getVal("FolderIndex");
		Dms.call(Dms.XML.getUserSql("I", "securefolder", "folderId, hotFolderId", "<ValueList><Value>" + folder + "</Value><Value>HF-21</Value></ValueList>",
			null, Dms.CABINET, Dms.userDbId()));
		String[] doc = Content.store(bean, Content.pdf(1), folder, "N");
		// ISO-8859-1 maps each byte to one character, so the binary PDF body cannot disturb the
		// prefix check.
		assertTrue(new String(docstream(doc, "pdf", "Option", "docview", "PageNo", "1"), "ISO-8859-1").startsWith("SECLORE-PROTECTED hot-folder=HF-21\n%PDF"));
	}

	@Test
	public void missingImageAnswersWhereTheFileShouldBe() throws Exception {
		String[] gone = Content.store(bean, Content.tiff(1), "1", "I");
		String[] isIndex = gone[1].split("#");
		// Deletes the image file under volume directory, volume and image index, so the DMS still
		// knows the document but the file is gone.
		assertTrue(new File(System.getProperty("ispack.volume.dir"), isIndex[1] + File.separator + isIndex[0]).delete());
		String answer = new String(docstream(gone, "tif", "Option", "docview", "PageNo", "1"), "UTF-8");
		// The answer names the missing image as IV plus its image index, followed by a message.
		assertTrue(answer, answer.startsWith("IV" + isIndex[0] + " The document could not be found on the image server. "));
		assertTrue(new String(docstream(new String[] { "1" }, "tif", "Option", "docview", "PageNo", "1"), "UTF-8").startsWith("IV-1 ")); // a starting document
	}

	@Test
	public void socialMessageIsShownAsAPage() throws Exception {
		String[] message = Content.store(bean, Content.text("json",
			"{\"content\":\"Hello there\",\"senderName\":\"Ann\",\"socialSite\":\"twitter\",\"postKey\":\"p1\",\"conversationKey\":\"c1\"}"), "1", "N");
		// A JSON document is rendered as an HTML page showing sender, content and a reply call
		// built from the conversation and post keys.
		String page = new String(docstream(message, "json", "Option", "docview", "PageNo", "1"), "UTF-8");
		assertEquals("text/html;charset=utf-8", client.contentType.toLowerCase());
		assertTrue(page, page.contains("<span class=\"userName\">Ann</span>") && page.contains(">Hello there</span>")
			&& page.contains("replyOnPost('c1','p1','replyDiv')"));
	}

	@Test
	public void socialMessageTextIsShownAsWritten() throws Exception {
		String[] message = Content.store(bean, Content.text("json",
			"{\"content\":\"Fish & chips <b>today</b>\",\"senderName\":\"Ann\",\"socialSite\":\"twitter\",\"postKey\":\"p1\",\"conversationKey\":\"c1\"}"), "1", "N");
		String page = new String(docstream(message, "json", "Option", "docview", "PageNo", "1"), "UTF-8");
		// The content's & and tags come back as entities, so the text shows exactly as written
		// instead of as markup.
		assertTrue(page, page.contains(">Fish &amp; chips &lt;b&gt;today&lt;/b&gt;</span>"));
	}

	@Test
	public void printStreamsGiveTheSamePage() throws Exception {
		String[] isIndex = tiff[1].split("#");
		byte[] page = docstream(tiff, "tif", "Option", "docview", "PageNo", "2");
		// This servlet takes its parameters in the path after a slash.
		byte[] framed = client.get("/servlet/getdocstreamToPrint/SiteId=1&VolId="
			+ isIndex[1] + "&ImageId=" + isIndex[0] + "&DocId=" + tiff[0] + "&docExt=tif&StartPage=2");
		// The answer is framed: four bytes 1, 0, 0, 0, then the same bytes docview returns for
		// page 2.
		assertArrayEquals(new byte[] { 1, 0, 0, 0 }, Arrays.copyOf(framed, 4));
		assertArrayEquals(page, Arrays.copyOfRange(framed, 4, framed.length));
		assertTrue(AuditTrail.has("302", tiff[0]));
		byte[] printed = client.get("/servlet/getdocstreamPrint?Option=print&DocId=" + tiff[0] + "&VolId=" + isIndex[1]
			+ "&ImageId=" + isIndex[0] + "&PageNo=2&docExt=tif");
		// The print servlet's content type has no charset, unlike getdocstream.
		assertEquals("image/tiff", client.contentType);
		assertArrayEquals(page, printed);
	}

	@Test
	public void printStreamGivesAJpegCompressedPageWhole() throws Exception {
		File file = new File(Content.DIR, "jpeg" + System.nanoTime() + ".tif");
		// ImageIO's TIFF writer is used with explicit JPEG compression to make a one-page 120 by
		// 80 image.
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionType("JPEG");
		try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
			writer.setOutput(out);
			writer.write(null, new IIOImage(new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), null, null), param);
		}
		writer.dispose();
		String[] doc = Content.store(bean, file, "1", "I");
		String[] isIndex = doc[1].split("#");
		byte[] printed = client.get("/servlet/getdocstreamPrint?Option=print&DocId=" + doc[0] + "&VolId=" + isIndex[1]
			+ "&ImageId=" + isIndex[0] + "&PageNo=1&docExt=tif");
		// The Content-Length header must match the body, and the page must still decode to its
		// 120-pixel width.
		assertEquals(String.valueOf(printed.length), client.headers.get("Content-Length").get(0));
		assertEquals(120, ImageIO.read(new ByteArrayInputStream(printed)).getWidth());
	}

	@Test
	public void integrationStreamGivesTheSamePagesWithoutASession() throws Exception {
		// UserDbId and cabinet travel in the query, so new clients without a login can call this
		// endpoint.
		String common = "/integration/customgetdocstream?Encoding=UTF-8&UserDbId=" + userDbId
			+ "&ImgCabinetName=docscab&J2EE=1&Option=docview&PageNo=2";
		String[] isIndex = tiff[1].split("#");
		byte[] page = WebAppServer.client().get(common + "&DocId=" + tiff[0] + "&VolId=" + isIndex[1] + "&ImageId=" + isIndex[0] + "&docExt=tif");
		assertArrayEquals(docstream(tiff, "tif", "Option", "docview", "PageNo", "2"), page);
		isIndex = pdf[1].split("#");
		WebAppServer.Client integration = WebAppServer.client();
		byte[] pdfPage = integration.get(common + "&DocId=" + pdf[0] + "&VolId=" + isIndex[1] + "&ImageId=" + isIndex[0] + "&docExt=pdf");
		assertEquals("application/pdf", integration.contentType);
		// Page 2 of the PDF is returned as a one-page PDF 200 wide, with a content type that has
		// no charset.
		assertArrayEquals(new int[] { 200 }, Content.pdfWidths(pdfPage));
	}
}
