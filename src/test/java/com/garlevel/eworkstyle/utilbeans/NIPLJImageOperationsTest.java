/*
 * Checks page rotation in NIPLJImageOperations on two-page TIFFs written with ImageIO. One test
 * stores the TIFF as a document and turns its second page through rotateDocument, using a session
 * that only yields the session bean. It then reads the newly stored image back from the image
 * server to check page sizes and pixel positions. The other test turns a JPEG-compressed page of a
 * local file with RotateAnyFile. The single black corner pixel on each page shows which way the
 * page was turned.
 */
package com.garlevel.eworkstyle.utilbeans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import ISPack.CPISDocumentTxn;

import Jdts.DataObject.JPDBString;

import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.servlet.http.HttpSession;

import org.junit.Test;

import webtest.Dms;

public class NIPLJImageOperationsTest {
	/** A page of that size, white with one black pixel at its top left corner. */
	static BufferedImage page(int width, int height) {
		// TYPE_INT_RGB has no alpha channel, which is why the checks below mask getRGB values to
		// 24 bits.
		BufferedImage page = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				page.setRGB(x, y, x == 0 && y == 0 ? 0x000000 : 0xFFFFFF);
		return page;
	}

	@Test
	public void rotateDocumentTurnsTheStoredPage() throws Exception {
		File tiff = File.createTempFile("pages", ".tif");
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(tiff)) {
			writer.setOutput(out);
			writer.prepareWriteSequence(null);
			writer.writeToSequence(new IIOImage(page(40, 20), null, null), null);
			writer.writeToSequence(new IIOImage(page(60, 30), null, null), null);
			writer.endWriteSequence();
		}
		EWSessionBean sessionBean = new EWSessionBean();
		sessionBean.initializeSessionBean_Ex("docscab", Dms.userDbId(), "127.0.0.1", "3333", "", "UTF-8", "en_US");
		String folder = Dms.addFolder("0", Dms.name("Rotate"), null);
		DMSXmlResponse added = new DMSXmlResponse(sessionBean.addDocumentToFolder("docscab", "turned", null, tiff, folder, "N", null, null, "2",
			null, "N", null, "1"));
		String document = added.getVal("DocumentIndex");
		String isIndex = added.getVal("ISIndex");
		// A dynamic proxy returns the bean for getAttribute("sessionBean") and null for every
		// other call.
		HttpSession session = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class<?>[] { HttpSession.class },
			(proxy, method, args) -> method.getName().equals("getAttribute") && "sessionBean".equals(args[0]) ? sessionBean : null);

		// The local file is deleted right after this call, so the checks below can only read the
		// content that the server now stores.
		new NIPLJImageOperations().rotateDocument(session, "127.0.0.1", 3333, 1, "docscab", isIndex, "turned", "tif", "1,1,2", 2, document,
			String.valueOf(tiff.length()), "2");
		tiff.delete();

		String stored = Dms.call(Dms.XML.getGetDocumentPropertyXml("docscab", Dms.userDbId(), null, document, "N", null)).getVal("ISIndex");
		// Rotation stores new content, so the ISIndex must differ from the one returned when the
		// document was added.
		assertNotEquals(isIndex, stored);
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		// ISIndex holds two numbers joined by '#'; the first is passed to GetDocInFile_MT as an
		// int and the second as a short.
		String[] index = stored.split("#");
		CPISDocumentTxn.GetDocInFile_MT(null, "127.0.0.1", (short) 3333, "docscab", (short) 1, Short.parseShort(index[1]),
			Integer.parseInt(index[0]), null, content, new JPDBString());
		ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
		reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(content.toByteArray())));
		assertEquals(2, reader.getNumImages(true));
		BufferedImage first = reader.read(0);
		BufferedImage second = reader.read(1);
		// Page one is untouched: it stays 40x20 with its black pixel still at (0,0).
		assertEquals("40x20 0", first.getWidth() + "x" + first.getHeight() + " " + (first.getRGB(0, 0) & 0xFFFFFF));
		// Page two, which was 60x30, is now 30x60, and its black pixel has moved from (0,0) to
		// (29,0), the top right corner, which is a quarter turn clockwise.
		assertEquals("30x60 0 ffffff", second.getWidth() + "x" + second.getHeight() + " " + Integer.toHexString(second.getRGB(29, 0) & 0xFFFFFF)
			+ " " + Integer.toHexString(second.getRGB(0, 0) & 0xFFFFFF));
	}

	@Test
	public void turningAJpegPageKeepsTheOtherPages() throws Exception {
		File tiff = File.createTempFile("jpegpages", ".tif");
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		ImageWriteParam jpeg = writer.getDefaultWriteParam();
		jpeg.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		jpeg.setCompressionType("JPEG");
		try (ImageOutputStream out = ImageIO.createImageOutputStream(tiff)) {
			writer.setOutput(out);
			writer.prepareWriteSequence(null);
			writer.writeToSequence(new IIOImage(page(40, 20), null, null), jpeg);
			writer.writeToSequence(new IIOImage(page(60, 30), null, null), jpeg);
			writer.endWriteSequence();
		}
		// RotateAnyFile turns page 2 by 90 degrees in place and returns 1; only page sizes are
		// checked, because JPEG compression changes pixel values.
		assertEquals(1, new NIPLJImageOperations().RotateAnyFile(tiff.getPath(), tiff.getPath(), 2, 90));
		ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
		reader.setInput(ImageIO.createImageInputStream(tiff));
		assertEquals(2, reader.getNumImages(true));
		assertEquals("40x20 30x60", reader.getWidth(0) + "x" + reader.getHeight(0) + " " + reader.getWidth(1) + "x" + reader.getHeight(1));
		tiff.delete();
		new File("~rotated.tif").delete(); // the turned JPEG page, which the rotation leaves in the working folder
	}
}
