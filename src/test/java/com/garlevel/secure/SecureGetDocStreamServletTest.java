package com.garlevel.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import webtest.Dms;
import webtest.WebAppServer;

public class SecureGetDocStreamServletTest {
	/** A folder under a folder whose securefolder row names the hot folder; the inner folder's index. */
	static String securedFolder(String hotFolderId) {
		String folder = Dms.addFolder("0", Dms.name("Secure"), null);
		Dms.call(Dms.XML.getUserSql("I", "securefolder", "folderId, hotFolderId", "<ValueList><Value>" + folder + "</Value><Value>"
			+ hotFolderId + "</Value></ValueList>", null, Dms.CABINET, Dms.userDbId()));
		return Dms.addFolder(folder, "inner", null);
	}

	/** Adds a document with this text as its content (kept by the image server stand-in); its index. */
	static String addDocument(String folder, String content) throws Exception {
		File file = File.createTempFile("secure", ".txt");
		Files.write(file.toPath(), content.getBytes(StandardCharsets.US_ASCII));
		EWSessionBean bean = new EWSessionBean();
		bean.initializeSessionBean_Ex(Dms.CABINET, Dms.userDbId(), "127.0.0.1", "3333", "", "UTF-8", "en-us");
		String out = bean.addDocumentToFolder(Dms.CABINET, "report", null, file, folder, "N", null, null, "1", null, "N", null, "1");
		file.delete();
		return new DMSXmlResponse(out).getVal("DocumentIndex");
	}

	static String stream(String doc, String ext) throws Exception {
		WebAppServer.Client client = WebAppServer.login("supervisor", "supervisor351");
		byte[] body = client.get("/servlet/SecureGetDocStreamServlet?DocId=" + doc + "&docExt=" + ext + "&Option=docview&PageNo=1");
		assertEquals(200, client.status);
		return new String(body, StandardCharsets.US_ASCII);
	}

	/** The FileID values of the document's securedocument rows. */
	static String securedocument(String doc) {
		DMSXmlResponse out = Dms.call(Dms.XML.getUserSql("S", "securedocument", "DocumentID, FileID", null,
			Dms.XML.getWhereCriteria("DocumentID", "=", "'" + doc + "'"), Dms.CABINET, Dms.userDbId()));
		return out.getVal("NoOfRecordsFetched") + ":" + out.getVal("FileID");
	}

	@Test
	public void documentComesBackProtectedWithItsFolderPolicyAndIsRecorded() throws Exception {
		String doc = addDocument(securedFolder("HF-17"), "quarterly figures\n");
		assertEquals("SECLORE-PROTECTED hot-folder=HF-17\nquarterly figures\n", stream(doc, "txt"));
		assertEquals("1:71", securedocument(doc));
	}

	@Test
	public void unsupportedTypeComesBackAsStored() throws Exception {
		String doc = addDocument(securedFolder("HF-18"), "raw bytes\n");
		assertEquals("raw bytes\n", stream(doc, "bin"));
		assertEquals("0:", securedocument(doc));
	}

	@Test
	public void documentOfAFolderWithoutPolicyIsNotHandedOut() throws Exception {
		String doc = addDocument(Dms.addFolder("0", Dms.name("Plain"), null), "not for everyone\n");
		assertFalse(stream(doc, "txt").contains("not for everyone"));
		assertEquals("0:", securedocument(doc));
	}

	@Test
	public void unknownDocumentAnswersTheClosingScript() throws Exception {
		assertTrue(stream("999999", "txt").contains("self.close();"));
	}
}
