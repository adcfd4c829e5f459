package webtest;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.omni.jts.srvr.JTSSocketServer;
import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

/**
 * Document files for the content tests (page i of a TIFF or PDF is 100 * i wide, so a page tells which it is),
 * a logged-in user's connection, and documents stored through the session bean.
 */
public class Content {
	public static final File DIR = new File("target/content-test");

	/**
	 * All pages go into one file, one write per page between prepareWriteSequence and
	 * endWriteSequence.
	 */
	public static File tiff(int pages) throws Exception {
		File file = file("tif");
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
			writer.setOutput(out);
			writer.prepareWriteSequence(null);
			for (int i = 1; i <= pages; i++)
				writer.writeToSequence(new javax.imageio.IIOImage(page(i), null, null), null);
			writer.endWriteSequence();
		}
		writer.dispose();
		return file;
	}

	/** An image PDF (a scan): each page one image, no text. */
	public static File pdf(int pages) throws Exception {
		File file = file("pdf");
		Document document = new Document();
		PdfWriter.getInstance(document, new FileOutputStream(file));
		// The document is opened only after page 1's size is set, and each later page's size is
		// set before newPage, so every page takes its own image's size.
		for (int i = 1; i <= pages; i++) {
			Image image = Image.getInstance(page(i), null);
			image.setAbsolutePosition(0, 0);
			document.setPageSize(new Rectangle(image.getWidth(), image.getHeight()));
			document.setMargins(0, 0, 0, 0);
			if (i == 1)
				document.open();
			else
				document.newPage();
			document.add(image);
		}
		document.close();
		return file;
	}

	public static File text(String ext, String content) throws Exception {
		File file = file(ext);
		Files.write(file.toPath(), content.getBytes("UTF-8"));
		return file;
	}

	private static BufferedImage page(int i) {
		// Width 100 * i tells the pages apart, page 3 being 300 wide; the fill keeps the page from
		// being blank.
		BufferedImage image = new BufferedImage(100 * i, 80, BufferedImage.TYPE_BYTE_BINARY);
		Graphics2D g = image.createGraphics();
		g.fillRect(0, 0, 100 * i, 80);
		g.dispose();
		return image;
	}

	private static File file(String ext) {
		DIR.mkdirs();
		// nanoTime makes each file name unique within DIR.
		return new File(DIR, "doc" + System.nanoTime() + "." + ext);
	}

	/** Widths of the pages of a TIFF. */
	public static int[] tiffWidths(byte[] tiff) throws Exception {
		ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
		reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(tiff)));
		// true makes the reader scan the whole stream to count the pages.
		int[] widths = new int[reader.getNumImages(true)];
		for (int i = 0; i < widths.length; i++)
			widths[i] = reader.getWidth(i);
		return widths;
	}

	/** Widths of the pages of a PDF. */
	public static int[] pdfWidths(byte[] pdf) throws Exception {
		PdfReader reader = new PdfReader(pdf);
		int[] widths = new int[reader.getNumberOfPages()];
		for (int i = 0; i < widths.length; i++)
			widths[i] = Math.round(reader.getPageSize(i + 1).getWidth());
		return widths;
	}

	/**
	 * A DMS server for calls over the JTS socket to a port of the test's own: the stand-in's socket server, started
	 * on a free port that fits in a short (the image-server calls take the port as a short).
	 */
	public static JTSSocketServer jts() {
		// Starts at a port from 20000 to 29999 and moves up past any port in use; ports stay under
		// 32767, the short limit, unless thousands are taken.
		for (int port = 20000 + (int) (System.nanoTime() % 10000);; port++) {
			try {
				JTSSocketServer jts = new JTSSocketServer(port);
				jts.start();
				return jts;
			} catch (java.io.IOException inUse) {
			}
		}
	}

	/** The UserDBId of a user logged in through the web API with the client's session. */
	public static String login(WebAppServer.Client client, String userName, String password) throws Exception {
		return new JSONObject(client.post("/WebApiControllerServlet", "requestCall", "cyneRel.Folder.WebApiApplicationInfo",
			"applicationName", "WebAccess", "userName", userName, "userPassword", password)).getString("userDbId");
	}

	public static EWSessionBean bean(String userDbId) throws Exception {
		EWSessionBean bean = new EWSessionBean();
		bean.initializeSessionBean_Ex("docscab", userDbId, "127.0.0.1", "3333", "postgres", "UTF-8", "en-us");
		return bean;
	}

	/** Stores the file in the folder as a document of the type given; answers its DocumentIndex, ISIndex and type. */
	public static String[] store(EWSessionBean bean, File file, String folderIndex, String type) throws Exception {
		HashMap<String, String> metaData = new HashMap<String, String>();
		metaData.put("Type", type);
		DMSXmlResponse added = new DMSXmlResponse(bean.addDocumentToFolder("docscab", file.getName(), "", file, folderIndex, "N",
			"supervisor", null, "1", "", "N", "", "1", metaData));
		// ISIndex reads imageId#volumeId, which the tests split on #.
		return new String[] { added.getVal("DocumentIndex"), added.getVal("ISIndex"), added.getVal("DocumentType") };
	}
}
