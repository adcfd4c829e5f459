/*
 * Drives the getmessage servlet with mails stored through the mail viewer's own classes. A sample
 * .eml is parsed into .nmsg parts in a temporary folder, and a text-only .nmsg is written by hand.
 * Each is saved as a document and fetched by the id that saving returns. A request without Docid
 * must fail with status 500.
 */
package com.garlevel.servlet;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.garlevel.MailViewer.MailSession;
import com.garlevel.MailViewer.RetrieveMessage;
import com.garlevel.MailViewer.checkmessages.NewMessageParserRecurs;
import com.garlevel.MailViewer.util.MessageHeaders;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import webtest.WebAppServer;

public class getmessageTest {
	/**
	 * A fresh folder under target per test, removed after it, so parsed parts of one run do not
	 * reach the next.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder(new File("target"));

	/**
	 * Returns the id of the saved document, which the tests pass as Docid.
	 */
	private int store(EWSessionBean bean, File nmsg) throws Exception {
		return RetrieveMessage.saveDocInFolder(bean, "", "supervisor", "I", nmsg.getPath(), "", 0, "", false);
	}

	/** A stored mail shows its HTML alternative; one of text only its text, escaped, line breaks as br. */
	@Test
	public void storedMailShowsItsHtmlOrItsText() throws Exception {
		File mail = new File(dir.getRoot(), "sample.eml");
		Files.copy(getClass().getResourceAsStream("/mail/sample.eml"), mail.toPath());
		// Parsing writes the mail's parts as .nmsg files into the same folder; the HTML
		// alternative is the 1.0.0_Main_sample.eml.nmsg file stored below.
		new NewMessageParserRecurs(mail.getPath(), dir.getRoot().getPath()).parseEntireMessageFile(new MessageHeaders());
		File text = new File(dir.getRoot(), "1.0_Main_text.eml.nmsg");
		// The text holds <, & and > plus a CRLF, so escaping and the line break turned into br can
		// both be checked.
		Files.write(text.toPath(), "<Subject>Plain</Subject><Message>Line one: 5 < 6 & 7 > 3\r\nLine two</Message>".getBytes("US-ASCII"));
		WebAppServer.Client client = WebAppServer.login("supervisor", "supervisor351");
		EWSessionBean bean = MailSession.login();

		int htmlId = store(bean, new File(dir.getRoot(), "1.0.0_Main_sample.eml.nmsg"));
		assertEquals("<p>Hello Bob,<br>the <b>report</b> is attached.</p>",
				new String(client.get("/servlet/getmessage?Docid=" + htmlId), "US-ASCII"));
		// Drops any parameter such as charset, so only the media type is compared.
		assertEquals("text/html", client.contentType.replaceAll(";.*", ""));
		assertEquals("<html>Line one: 5 &lt; 6 &amp; 7 &gt; 3<br>Line two</html>", new String(client.get("/servlet/getmessage?Docid=" + store(bean, text)), "US-ASCII"));
	}

	/** A request without a document id fails as an error, not as an empty page. */
	@Test
	public void missingDocidIsAnError() throws Exception {
		WebAppServer.Client client = WebAppServer.login("supervisor", "supervisor351");
		client.get("/servlet/getmessage");
		// get does not throw on an error status; the test reads the status afterwards.
		assertEquals(500, client.status);
	}
}
