/*
 * Exercises the stamp servlets of the test web application through a client logged in as
 * supervisor, one scenario per test. The scenarios are: rendering every stamp of an INI into one
 * multi-page TIFF, reading absolute stamp folders only inside the web root, returning a page stamp
 * as PDF when a cabinet setting is on, and deleting a named stamp INI. Rendered pages are checked
 * pixel for pixel against the stamp TIFFs under STAMPS, using the page helpers of the annotation
 * tests.
 */
package com.garlevel.servlet;

import static com.garlevel.annotations.AnnotationJobsTest.assertSamePixels;
import static com.garlevel.annotations.AnnotationJobsTest.pages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garlevel.DISSecurity.EncodeImage;
import com.lowagie.text.pdf.PdfReader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;

import webtest.Dms;
import webtest.WebAppServer;

public class StampJobsTest {
	/**
	 * Stamp tree inside the test web root: conf holds the INI files and images the stamp TIFFs,
	 * the same folders the first test names as paths relative to the web root.
	 */
	static final File STAMPS = new File("target/webroot/ini/stamps");

	@Test
	public void allStampsOfTheIniMakeOneMultiPageTiff() throws Exception {
		WebAppServer.Client client = WebAppServer.login("supervisor", "supervisor351");
		byte[] tiff = client.get("/servlet/viewAllImageStamp/DocId=41&PageNo=1&UserDbId=7&stampNewIni=stamp.ini&J2EE=1"
			+ "&StampIniPath=ini/stamps/conf&StampImagePath=ini/stamps/images&StampDocImagePath=ini/stamps/images");
		// The header is compared exactly, charset included, although the body is parsed as a TIFF
		// below.
		assertEquals("text/html;charset=utf-8", client.contentType);
		List<BufferedImage> pages = pages(tiff);
		// Two pages are expected, approved first and rejected second, so page order follows the
		// stamps of stamp.ini.
		assertEquals(2, pages.size());
		assertSamePixels(ImageIO.read(new File(STAMPS, "images/stmapproved.tif")), pages.get(0));
		assertSamePixels(ImageIO.read(new File(STAMPS, "images/stmrejected.tif")), pages.get(1));
		// This name is built from DocId 41, PageNo 1 and UserDbId 7 of the request; rendering must
		// leave no such file in the images folder.
		assertFalse(new File(STAMPS, "images/D41P1DB7.tif").exists());
	}

	@Test
	public void anAbsoluteStampFolderIsReadOnlyInsideTheWebRoot() throws Exception {
		WebAppServer.Client client = WebAppServer.login("supervisor", "supervisor351");
		// Two identical copies that differ only in location: one under target/webroot, one beside
		// it in target.
		File inside = new File("target/webroot/stampcopy"), outside = new File("target/stampcopy");
		for (File copy : new File[] { inside, outside }) {
			copy.mkdirs();
			// getName drops the conf and images subfolders, so the INI and both TIFFs sit in one
			// flat folder; REPLACE_EXISTING lets reruns overwrite earlier copies.
			for (String file : new String[] { "conf/stamp.ini", "images/stmapproved.tif", "images/stmrejected.tif" })
				Files.copy(new File(STAMPS, file).toPath(), new File(copy, new File(file).getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// %1$s puts the same absolute folder into all three path parameters.
		String path = "/servlet/viewAllImageStamp/DocId=41&PageNo=1&UserDbId=7&stampNewIni=stamp.ini&J2EE=0"
			+ "&StampIniPath=%1$s&StampImagePath=%1$s&StampDocImagePath=%1$s";
		assertEquals(2, pages(client.get(String.format(path, inside.getAbsolutePath()))).size());
		// Outside the web root the answer is an empty body; the status is not checked.
		assertEquals(0, client.get(String.format(path, outside.getAbsolutePath())).length);
	}

	@Test
	public void pageStampComesAsPdfWhenTheCabinetSaysSo() throws Exception {
		WebAppServer.Client client = WebAppServer.login("supervisor", "supervisor351");
		// A fresh folder and document, so page 1 starts with no image data.
		String document = Dms.addDocument(Dms.addFolder("0", Dms.name("PdfStamp"), null), "pdf stamp", null);
		// Without page data the servlet answers with an empty body.
		assertEquals(0, client.send("POST", "/servlet/viewimagestamp", "application/x-www-form-urlencoded",
			("DocId=" + document + "&PageNo=1&CabinetName=docscab&UserDbId=" + Dms.userDbId()).getBytes("UTF-8")).length);
		byte[] stamp = Files.readAllBytes(new File(STAMPS, "images/stmapproved.tif").toPath());
		// Stores the encoded approved-stamp TIFF as page data of the new document through the DMS
		// XML call.
		Dms.call(Dms.XML.getSetDocPageBinDataXml("docscab", Dms.userDbId(), "1", document, "0", EncodeImage.encodeImageData(stamp).toString()));
		// The cabinet setting applies only while the lambda runs; the same request as above then
		// answers with a PDF.
		byte[] pdf = WebAppServer.withSettings("[docscab]\nEnableDisableOpAllFlag=Y", () -> client.send("POST", "/servlet/viewimagestamp",
			"application/x-www-form-urlencoded", ("DocId=" + document + "&PageNo=1&CabinetName=docscab&UserDbId=" + Dms.userDbId()).getBytes("UTF-8")));
		// ISO-8859-1 maps each byte to one char, so the first five bytes compare directly to the
		// PDF signature.
		assertEquals("%PDF-", new String(pdf, 0, 5, "ISO-8859-1"));
		PdfReader reader = new PdfReader(pdf);
		assertEquals(1, reader.getNumberOfPages());
		// One page of 200 by 60 points; float formatting yields "200.0x60.0".
		assertEquals("200.0x60.0", reader.getPageSize(1).getWidth() + "x" + reader.getPageSize(1).getHeight());
	}

	@Test
	public void deletetempFileRemovesTheNamedIniOfTheCabinetsStampsFolder() throws Exception {
		WebAppServer.Client client = WebAppServer.login("supervisor", "supervisor351");
		File common = new File(STAMPS, "conf/stampD5P1.ini");
		File outside = new File(STAMPS, "stampD5P1.ini");
		File cabinets = new File("target/webroot/ini/ngdbconf/docscab/stamps/conf/stampD5P1.ini");
		for (File file : new File[] { common, outside })
			Files.write(file.toPath(), "[BmpStamp1]\n".getBytes());
		try {
			// The "../" prefix is not followed: the copy directly in STAMPS stays and the one in
			// conf goes, so only the final name counts.
			client.post("/servlet/deletetempFile", "fileName", "../stampD5P1.ini");
			assertTrue(outside.exists());
			assertFalse(common.exists());

			// a cabinet with its own stamps folder: the ini goes there, the common one stays
			cabinets.getParentFile().mkdirs();
			for (File file : new File[] { common, cabinets })
				Files.write(file.toPath(), "[BmpStamp1]\n".getBytes());
			// With the cabinet's own folder present, a plain name deletes that copy and leaves the
			// common one.
			client.post("/servlet/deletetempFile", "fileName", "stampD5P1.ini");
			assertTrue(common.exists());
			assertFalse(cabinets.exists());
		} finally {
			outside.delete();
			common.delete();
			// Walks up from the cabinet's conf folder and stops before "ini"; File.delete removes
			// only empty directories, so a folder still holding other files stays.
			for (File dir = cabinets.getParentFile(); !dir.getName().equals("ini"); dir = dir.getParentFile())
				dir.delete();
		}
	}
}
