/*
 * Sends mail through SendMessage to a local SmtpPeer that records the SMTP commands and the DATA
 * it receives, then compares the recordings with what was sent. The peer is created before the
 * send so its port can be passed as host:port, and join is called before its recordings are read.
 */
package com.garlevel.MailViewer.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import webtest.SmtpPeer;

public class SendMessageTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder(new File("target"));

	/** A message CreateMessage wrote is delivered as it is. */
	@Test
	public void messageFileIsDelivered() throws Exception {
		File attachment = dir.newFile("report.txt");
		Files.write(attachment.toPath(), "quarterly figures".getBytes("US-ASCII"));
		new CreateMessage(dir.getRoot().getPath(), "sent.eml").createMIMEMsgFile("ann@example.com", "bob@example.org", null, null,
				"Figures", "See the figures.", new String[] { attachment.getPath() });
		File msg = new File(dir.getRoot(), "sent.eml");
		// A null argument makes the peer refuse nothing; the refusal test passes "RCPT" to have
		// that command refused.
		SmtpPeer peer = new SmtpPeer(null);

		// transmitMessage returns "1" once the message is delivered; the file is sent as written,
		// with no new headers.
		assertEquals("1", new SendMessage().transmitMessage("127.0.0.1:" + peer.port(), "example.com", "ann@example.com",
				"bob@example.org", msg.getPath()));
		peer.join(10000);
		// The exact sequence expected: sender, recipient in angle brackets, DATA, then QUIT.
		assertEquals("MAIL FROM:<ann@example.com>\nRCPT TO:<bob@example.org>\nDATA\nQUIT\n", peer.commands.toString());
		// The peer records DATA with LF line ends, so the file's CRLFs are turned into LF before
		// the two are compared.
		assertEquals(new String(Files.readAllBytes(msg.toPath()), "US-ASCII").replace("\r\n", "\n"), peer.data.toString());
	}

	@Test
	public void notificationIsDelivered() throws Exception {
		SmtpPeer peer = new SmtpPeer(null);

		assertEquals("1", new SendMessage().transmitNotification("127.0.0.1:" + peer.port(), "example.com", "ann@example.com",
				"bob@example.org", new ByteArrayInputStream("Subject: Due\n\nThe document is due.".getBytes("US-ASCII"))));
		peer.join(10000);
		// The recording ends with a line end the input stream did not have.
		assertEquals("Subject: Due\n\nThe document is due.\n", peer.data.toString());
	}

	/** A recipient the server refuses ends the send before DATA, with the server's text. */
	@Test
	public void refusedRecipientStopsTheSend() throws Exception {
		SmtpPeer peer = new SmtpPeer("RCPT");

		String answer = new SendMessage().transmitNotification("127.0.0.1:" + peer.port(), "example.com", "ann@example.com",
				"nobody@example.org", new ByteArrayInputStream("x".getBytes("US-ASCII")));
		// A refusal answers "0:" followed by the server's reply text.
		assertEquals("0:rejected", answer);
		peer.join(10000);
		// The recording ends with the refused RCPT, showing DATA was never sent.
		assertTrue(peer.commands.toString(), peer.commands.toString().endsWith("RCPT TO:<nobody@example.org>\n"));
	}
}
