/*
 * Drives /servlet/omniviewservlet, which takes request XML prefixed by its length in ten digits
 * and answers with XML. In a single test, each step uses what the step before left. SetSession
 * binds the logged-in session, NGOGetDocInFile writes page 2 into the user's ftp folder under
 * target/webroot, and NGOAddDocFromFile stores that file as a new document. A property request
 * then passes through unchanged to the DMS, and CloseSession removes the user's ftp folder.
 */
package com.garlevel.servlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.omni.jts.srvr.AuditTrail;

import webtest.Content;
import webtest.WebAppServer;

/** The thick viewer's tunnel: its session, a page fetched into its folder, a file added back, a call passed to the DMS. */
public class OmniViewServletTest {
	private WebAppServer.Client client;

	private String call(String xml) throws Exception {
		// The prefix counts characters, which equal bytes for the ASCII requests sent here. For
		// example, a 57-character request gets 0000000057.
		byte[] body = (String.format("%010d", xml.length()) + xml).getBytes("UTF-8");
		return new String(client.send("POST", "/servlet/omniviewservlet", "text/plain", body), "UTF-8");
	}

	@Test
	public void viewerGetsAPageAddsItBackAndTunnelsACall() throws Exception {
		// the viewer's session takes the DMS, cabinet and UserDBId of the login
		client = WebAppServer.client();
		String userDbId = Content.login(client, "supervisor", "supervisor351");
		String[] doc = Content.store(Content.bean(userDbId), Content.tiff(3), "1", "I");
		String[] isIndex = doc[1].split("#");
		assertEquals("<Status>0</Status>", call("<SetSession_Input><Option>SetSession</Option></SetSession_Input>"));

		DMSXmlResponse got = new DMSXmlResponse(call("<NGOGetDocInFile_Input><Option>NGOGetDocInFile</Option><SiteId>1</SiteId><DocIndex>"
			+ isIndex[0] + "</DocIndex><VolumeIndex>" + isIndex[1] + "</VolumeIndex><PageNo>2</PageNo><GenAdt>Y</GenAdt>"
			+ "<Action>DocView</Action><ObjIndex>" + doc[0] + "</ObjIndex><DocName>scan</DocName></NGOGetDocInFile_Input>"));
			// The file is named image index, volume and page number joined by underscores.
			String fileName = isIndex[0] + "_" + isIndex[1] + "_2";
		assertEquals("ftp/" + userDbId + "/" + fileName, got.getVal("DestFileName"));
		// DestFileName is relative to target/webroot, which the test treats as the web
		// application's root.
		byte[] page = Files.readAllBytes(new File("target/webroot/" + got.getVal("DestFileName")).toPath());
		assertArrayEquals(new int[] { 200 }, Content.tiffWidths(page));
		assertTrue(AuditTrail.has("301", doc[0]));

		DMSXmlResponse added = new DMSXmlResponse(call("<NGOAddDocFromFile_Input><Option>NGOAddDocFromFile</Option><VolumeIndex>1</VolumeIndex>"
			+ "<DestFileName>" + fileName + "</DestFileName><UserDbId>" + userDbId + "</UserDbId></NGOAddDocFromFile_Input>"));
		assertEquals("0", added.getVal("Status"));
		// The new document is stored under the volume directory in folder 1, named by its
		// DocIndex, with the page's bytes unchanged.
		assertArrayEquals(page, Files.readAllBytes(new File(System.getProperty("ispack.volume.dir"), "1/" + added.getVal("DocIndex")).toPath()));

		DMSXmlResponse property = new DMSXmlResponse(call(new DMSInputXml().getGetDocumentPropertyXml("docscab", userDbId, null, doc[0], "N", null)));
		// A request the servlet has no option for is passed to the DMS, and the real document
		// property comes back.
		assertEquals(doc[1], property.getVal("ISIndex"));

		assertEquals("<Status>0</Status>", call("<CloseSession_Input><Option>CloseSession</Option><UserDBId>" + userDbId + "</UserDBId></CloseSession_Input>"));
		// Closing the session must remove the user's ftp folder together with the page written
		// into it.
		assertFalse(new File("target/webroot/ftp/" + userDbId).exists());
	}
}
