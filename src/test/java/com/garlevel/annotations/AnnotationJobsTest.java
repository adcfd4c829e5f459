/*
 * Tests the annotation servlets: imageannotation saves page 1's annotation INI,
 * viewimageannotation returns it, and viewimagestamp returns the page's stamp image as TIFF. Each
 * test makes its own document through Dms and saves INI text built by group() and stamp(). It then
 * compares the viewed INI in full with text built by viewed(), reading the group index the server
 * assigned back with indexOf. Saved text uses LF line ends and the view answers with CRLF, so
 * expectations convert them. Stamp checks decode the TIFF pages and compare their pixels with
 * images under STAMPS.
 */
package com.garlevel.annotations;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import org.junit.Test;

import webtest.Dms;
import webtest.WebAppServer;

public class AnnotationJobsTest {
	/**
	 * Holds the reference stamp images the pixel checks read; the stamp test also checks that no
	 * D<doc>P1DB<userDb>.tif file is left there.
	 */
	static final File STAMPS = new File("target/webroot/ini/stamps/images");

	/** Posts the INI text of page 1 to imageannotation; the stamps are those under the ini configuration folder's stamps/. */
	static void save(WebAppServer.Client client, String document, String ini) throws Exception {
		// Anything but HTTP 200 fails the test.
		assertEquals(200, post(client, document, ini));
	}

	static int post(WebAppServer.Client client, String document, String ini) throws Exception {
		// The parameters ride in the URL path after the servlet name, joined by &, and the INI
		// text is the UTF-8 body.
		client.send("POST", "/servlet/imageannotation/Encoding=UTF-8&DocId=" + document + "&PageNo=1"
			+ "&CabinetName=docscab&UserDbId=" + Dms.userDbId() + "&stampNewIni=stamp.ini&J2EE=1&StampIniPath=/stamps/conf"
			+ "&StampImagePath=/stamps/images&StampDocImagePath=/stamps/images", "text/plain", ini.getBytes("UTF-8"));
		// Returns the status unchecked, so the error test can expect 500.
		return client.status;
	}

	/** viewimageannotation's INI text of page 1 for the client's login; the loginuser it also sends is not taken. */
	public static String view(WebAppServer.Client client, String document, String loginUser) throws Exception {
		String ini = client.post("/servlet/viewimageannotation", "JtsIp", "127.0.0.1", "JtsPort", "3333", "DocId", document, "PageNo", "1",
			"Version", "0", "CabinetName", "docscab", "UserDbId", Dms.userDbId(), "isadmin", "false", "loginuser", loginUser);
		// The INI comes back under an HTML content type, which is asserted exactly.
		assertEquals("text/html;charset=utf-8", client.contentType);
		return ini;
	}

	/**
	 * LF line ends and rights VM; index 0 marks a new group, while a saved group passes back the
	 * index the view reported. group(1, "review", "0", t) starts with [Group1], Name=review.
	 */
	public static String group(int n, String name, String index, String annotations) {
		return "[Group" + n + "]\nName=" + name + "\nLoginUserRights=VM\nAnnotationGroupIndex=" + index + "\n[" + name + "AnnotationHeader]\n"
			+ annotations;
	}

	/** A group as viewimageannotation gives it; the saved annotations follow the header's line end. */
	public static String viewed(int n, String name, String rights, String index, String annotations) {
		// Rights differ by viewer: the saving supervisor sees VM, user1 sees V.
		return "\r\n[Group" + n + "]\r\nName=" + name + "\r\nLoginUserRights=" + rights + "\r\nAnnotationGroupIndex=" + index + "\r\n["
			+ name + "AnnotationHeader]\r\n\r\n" + annotations;
	}

	public static String indexOf(String ini, String name) {
		// Matches rights V or VM and captures the digits; the name goes into the pattern as it is.
		Matcher m = Pattern.compile("Name=" + name + "\r\nLoginUserRights=VM?\r\nAnnotationGroupIndex=(\\d+)").matcher(ini);
		assertTrue(ini, m.find());
		return m.group(1);
	}

	@Test
	public void savedGroupsComeBackWithTheirNamesAndRights() throws Exception {
		WebAppServer.Client client = WebAppServer.login("supervisor", "supervisor351");
		String document = Dms.addDocument(Dms.addFolder("0", Dms.name("Annotated"), null), "annotated", null);
		String text = "TotalAnnotations=1\n[Text1]\nX1=10\nY1=20\nText=checked\n";
		// The first save sends index 0; the second save passes back the assigned index, so review
		// stays one group while second is added.
		save(client, document, "[AnnotationGroupHeader]\nTotalGroups=1\n" + group(1, "review", "0", text));
		String first = view(client, document, "supervisor");
		String review = indexOf(first, "review");
		String savedText = text.replace("\n", "\r\n");
		assertEquals("[AnnotationGroupHeader]\r\nTotalGroups=1" + viewed(1, "review", "VM", review, savedText), first);

		save(client, document, "[AnnotationGroupHeader]\nTotalGroups=2\n" + group(1, "review", review, text)
			+ group(2, "second", "0", "TotalAnnotations=1\n[Line1]\nX1=1\nX2=90\n"));
		// Viewed as user1, both groups carry rights V even though loginuser says supervisor.
		String both = view(WebAppServer.login("user1", "user123"), document, "supervisor");
		assertEquals("[AnnotationGroupHeader]\r\nTotalGroups=2" + viewed(1, "review", "V", review, savedText)
			+ viewed(2, "second", "V", indexOf(both, "second"), "TotalAnnotations=1\r\n[Line1]\r\nX1=1\r\nX2=90\r\n"), both);
	}

	@Test
	public void textWithAmpersandAndLessThanComesBackUnchanged() throws Exception {
		WebAppServer.Client client = WebAppServer.login("supervisor", "supervisor351");
		String document = Dms.addDocument(Dms.addFolder("0", Dms.name("Ampersand"), null), "ampersand", null);
		// Both the group name and the text hold & and <, and both must come back unchanged.
		save(client, document, "[AnnotationGroupHeader]\nTotalGroups=1\n" + group(1, "R&D", "0", "TotalAnnotations=1\n[Text1]\nText=Q&A < 5\n"));
		String ini = view(client, document, "supervisor");
		assertEquals("[AnnotationGroupHeader]\r\nTotalGroups=1" + viewed(1, "R&D", "VM", indexOf(ini, "R&D"), "TotalAnnotations=1\r\n[Text1]\r\nText=Q&A < 5\r\n"), ini);
	}

	@Test
	public void pageWithoutGroupsIsClearedAndViewedAsEmpty() throws Exception {
		WebAppServer.Client client = WebAppServer.login("supervisor", "supervisor351");
		String document = Dms.addDocument(Dms.addFolder("0", Dms.name("Cleared"), null), "cleared", null);
		save(client, document, "[AnnotationGroupHeader]\nTotalGroups=1\n" + group(1, "gone", "0", "TotalAnnotations=0\n"));
		assertTrue(view(client, document, "supervisor").contains("Name=gone"));
		// A plain AnnotationHeader with no annotations replaces the groups; the view then holds
		// only that header, with no trailing line end.
		save(client, document, "[AnnotationHeader]\nTotalAnnotations=0\n");
		assertEquals("[AnnotationHeader]\r\nTotalAnnotations=0", view(client, document, "supervisor"));
	}

	@Test
	public void saveOnADocumentTheDmsDoesNotHoldIsAnError() throws Exception {
		WebAppServer.Client client = WebAppServer.login("supervisor", "supervisor351");
		// 987654 names a document the DMS does not hold; the save must answer 500.
		assertEquals(500, post(client, "987654", "[AnnotationGroupHeader]\nTotalGroups=1\n" + group(1, "lost", "0", "TotalAnnotations=0\n")));
	}

	@Test
	public void viewOfADocumentTheDmsDoesNotHoldShowsTheErrorPage() throws Exception {
		WebAppServer.Client client = WebAppServer.login("supervisor", "supervisor351");
		String answer = client.post("/servlet/viewimageannotation", "JtsIp", "127.0.0.1", "JtsPort", "3333", "DocId", "987654", "PageNo", "1",
			"Version", "0", "CabinetName", "docscab", "UserDbId", Dms.userDbId(), "isadmin", "false", "loginuser", "supervisor");
		// The servlet answers with its error page text instead of INI.
		assertTrue(answer, answer.contains("An error occurred"));
	}

	@Test
	public void masterStampsBecomePagesOfThePageStampImage() throws Exception {
		WebAppServer.Client client = WebAppServer.login("supervisor", "supervisor351");
		String document = Dms.addDocument(Dms.addFolder("0", Dms.name("Stamped"), null), "stamped", null);
		// A MASTER stamp names entry 2 of the stamp ini; after saving, the view reports it as
		// STREAM page 1 of the page's stamp image, which must match stmrejected.tif.
		save(client, document, "[AnnotationGroupHeader]\nTotalGroups=1\n" + group(1, "first", "0", stamp("5", "2", "MASTER")));
		String first = view(client, document, "supervisor");
		// The stamp text's own LF stays, followed by the CRLF the view adds.
		assertTrue(first, first.endsWith("[Stamp1]\r\nX1=5\r\nFileName=1\r\nStampFileSource=STREAM\n\r\n"));
		List<BufferedImage> pages = pages(stampOf(client, document));
		assertEquals(1, pages.size());
		assertSamePixels(ImageIO.read(new File(STAMPS, "stmrejected.tif")), pages.get(0));

		// the first group sends its stamp back as stored; the second group's new stamp is added as page 2
		save(client, document, "[AnnotationGroupHeader]\nTotalGroups=2\n" + group(1, "first", indexOf(first, "first"), stamp("5", "1", "STREAM"))
			+ group(2, "second", "0", stamp("50", "1", "MASTER")));
		String both = view(client, document, "supervisor");
		assertTrue(both, both.endsWith("[Stamp1]\r\nX1=50\r\nFileName=2\r\nStampFileSource=STREAM\n\r\n"));
		pages = pages(stampOf(client, document));
		assertEquals(2, pages.size());
		assertSamePixels(ImageIO.read(new File(STAMPS, "stmapproved.tif")), pages.get(1));
		assertFalse(new File(STAMPS, "D" + document + "P1DB" + Dms.userDbId() + ".tif").exists());
	}

	/** A group's annotations of one stamp: FileName is the stamp's number in the stamp ini (MASTER) or the page's stamp image (STREAM). */
	static String stamp(String x, String fileName, String source) {
		// stamp("5", "2", "MASTER") gives TotalAnnotations=1, NoOfStamp=1 and one [Stamp1] section
		// with X1=5.
		return "TotalAnnotations=1\nNoOfStamp=1\n[Stamp1]\nX1=" + x + "\nFileName=" + fileName + "\nStampFileSource=" + source + "\n";
	}

	/** viewimagestamp's answer for page 1. */
	static byte[] stampOf(WebAppServer.Client client, String document) throws Exception {
		// Sent form-encoded; the answer bytes are TIFF, though the content type asserted is HTML.
		byte[] image = client.send("POST", "/servlet/viewimagestamp", "application/x-www-form-urlencoded",
			("DocId=" + document + "&PageNo=1&CabinetName=docscab&UserDbId=" + Dms.userDbId()).getBytes("UTF-8"));
		assertEquals("text/html;charset=utf-8", client.contentType);
		return image;
	}

	/** The pages of a TIFF image. */
	public static List<BufferedImage> pages(byte[] tiff) throws Exception {
		// getNumImages(true) scans the whole stream so that every page is counted.
		ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
		reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(tiff)));
		List<BufferedImage> pages = new ArrayList<BufferedImage>();
		for (int i = 0; i < reader.getNumImages(true); i++)
			pages.add(reader.read(i));
		return pages;
	}

	public static void assertSamePixels(BufferedImage expected, BufferedImage actual) {
		// Sizes are compared as WxH text first, so a mismatch shows both sizes before the pixel
		// arrays are compared.
		assertEquals(expected.getWidth() + "x" + expected.getHeight(), actual.getWidth() + "x" + actual.getHeight());
		assertArrayEquals(expected.getRGB(0, 0, expected.getWidth(), expected.getHeight(), null, 0, expected.getWidth()),
			actual.getRGB(0, 0, actual.getWidth(), actual.getHeight(), null, 0, actual.getWidth()));
	}
}
