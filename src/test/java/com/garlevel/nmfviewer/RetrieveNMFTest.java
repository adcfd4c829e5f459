/*
 * Logs in through the web test client, stores a text document holding "Subject: hello", and reads
 * it back by its index with RetrieveNMF.getMainMessageFile. A successful read returns "1" and
 * writes the stored text into the byte stream.
 */
package com.garlevel.nmfviewer;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import webtest.Content;
import webtest.WebAppServer;

/** A message document read from the image server, found by its DocumentIndex. */
public class RetrieveNMFTest {
	@Test
	public void messageFileIsRead() throws Exception {
		EWSessionBean bean = Content.bean(Content.login(WebAppServer.client(), "supervisor", "supervisor351"));
		String[] doc = Content.store(bean, Content.text("nmf", "Subject: hello"), "1", "N");
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		assertEquals("1", RetrieveNMF.getMainMessageFile(doc[0], message, "", bean));
		assertEquals("Subject: hello", message.toString("UTF-8"));
		// With this third argument the call reports the failure as a returned message ending in
		// -51 instead of throwing.
		assertEquals("could not retrieve the document::-51", RetrieveNMF.getMainMessageFile(doc[0], new ByteArrayOutputStream(), "999999#1#", bean));
	}
}
