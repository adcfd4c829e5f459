/*
 * Posts annotation INI text to the integration endpoint with a client that has not logged in, then
 * reads the groups back through a logged-in viewer with the annotation tests' helpers. The first
 * test saves through both J2EE modes; a document id the DMS does not hold must give status 500.
 */
package integration;

import static com.garlevel.annotations.AnnotationJobsTest.group;
import static com.garlevel.annotations.AnnotationJobsTest.indexOf;
import static com.garlevel.annotations.AnnotationJobsTest.view;
import static com.garlevel.annotations.AnnotationJobsTest.viewed;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import webtest.Dms;
import webtest.WebAppServer;

public class CustomImageAnnotationTest {
	/** Posts the INI text without a login; J2EE 1 calls the DMS in process, 0 over the socket at the cabinet's JTS of odcablist.ini. */
	static void save(String document, String j2ee, String ini) throws Exception {
		assertEquals(200, post(document, j2ee, ini));
	}

	/**
	 * Returns the status rather than asserting it, so a test can expect a failure; the INI is sent
	 * as ISO-8859-1 plain text.
	 */
	static int post(String document, String j2ee, String ini) throws Exception {
		WebAppServer.Client caller = WebAppServer.client();
		caller.send("POST", "/integration/customimageannotation/DocId=" + document + "&PageNo=1&CabinetName=docscab&UserDbId="
			+ Dms.userDbId() + "&J2EE=" + j2ee, "text/plain", ini.getBytes("ISO-8859-1"));
		return caller.status;
	}

	@Test
	public void integrationSaveShowsInTheViewer() throws Exception {
		String document = Dms.addDocument(Dms.addFolder("0", Dms.name("Integration"), null), "integrated", null);
		save(document, "1", "[AnnotationGroupHeader]\nTotalGroups=1\n" + group(1, "external", "0", "TotalAnnotations=1\n[Text1]\nText=first\n"));
		WebAppServer.Client viewer = WebAppServer.login("supervisor", "supervisor351");
		// The index the viewer reports for group "external" goes into the second save, so that
		// save revises the group rather than adding another.
		String index = indexOf(view(viewer, document, "supervisor"), "external");

		// Same group over the socket path (J2EE 0), now with the text revised.
		save(document, "0", "[AnnotationGroupHeader]\nTotalGroups=1\n" + group(1, "external", index, "TotalAnnotations=1\n[Text1]\nText=revised\n"));
		// The viewer answers with CRLF line endings and marks the group "VM".
		assertEquals("[AnnotationGroupHeader]\r\nTotalGroups=1" + viewed(1, "external", "VM", index, "TotalAnnotations=1\r\n[Text1]\r\nText=revised\r\n"),
			view(viewer, document, "supervisor"));
	}

	@Test
	public void saveOnADocumentTheDmsDoesNotHoldIsAnError() throws Exception {
		// No test creates document 987654.
		assertEquals(500, post("987654", "1", "[AnnotationGroupHeader]\nTotalGroups=1\n" + group(1, "lost", "0", "TotalAnnotations=0\n")));
	}
}
