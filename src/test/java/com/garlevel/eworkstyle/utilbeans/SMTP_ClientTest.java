/*
 * Sends a mail with one CC and one attached file through SMTP_Client to an SmtpPeer on a local
 * port. It then checks the envelope commands the peer recorded and the message data, namely the
 * subject line, the body text, the attachment's file name and the file content. The temporary
 * folder is created under target and is removed by the rule after the test.
 */
package com.garlevel.eworkstyle.utilbeans;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import webtest.SmtpPeer;

public class SMTP_ClientTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder(new File("target"));

	@Test
	public void mailWithAttachmentIsDelivered() throws Exception {
		File file = dir.newFile("report.txt");
		Files.write(file.toPath(), "quarterly figures".getBytes("US-ASCII"));
		SmtpPeer peer = new SmtpPeer(null);

		SMTP_Client client = new SMTP_Client();
		client.connect("127.0.0.1", String.valueOf(peer.port()));
		client.startMultiPartMimeMixed("ann@example.com", "bob@example.org", "Report");
		client.addCC("cy@example.org");
		client.addMessageBody("The report is attached.");
		client.addFileAsAttachment(file.getPath(), "report.txt");
		client.endMultiPartMime();
		// Waits up to 10 seconds for the peer to finish before its recorded commands and data are
		// read.
		peer.join(10000);

		String commands = peer.commands.toString();
		assertTrue(commands, commands.contains("MAIL FROM:<ann@example.com>\nRCPT TO:<bob@example.org>\nRCPT TO:<cy@example.org>\nDATA\n"));
		String data = peer.data.toString();
		assertTrue(data, data.contains("Subject: Report\n"));
		assertTrue(data, data.contains("The report is attached."));
		assertTrue(data, data.contains("filename=report.txt") && data.contains("quarterly figures"));
	}
}
