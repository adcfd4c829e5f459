/*
 * Round-trips messages written by CreateMessage through NewMessageParserRecurs, so the writer and
 * the parser are checked against each other, and checks that two CreateMessage instances keep
 * their own target files.
 */
package com.garlevel.MailViewer.compose;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.garlevel.MailViewer.checkmessages.NewMessageParserRecurs;
import com.garlevel.MailViewer.util.MessageHeaders;

public class CreateMessageTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder(new File("target"));

	/** A written message with a binary attachment is read back by the parser: text, headers and the attachment's bytes. */
	@Test
	public void writtenMessageIsReadBackByTheParser() throws Exception {
		// Bytes of i*7 cut to a byte cover all 256 values because 7 and 256 share no factor, e.g.
		// i=37 gives 259, stored as 3; any text-only handling of the attachment would corrupt some
		// of them.
		byte[] data = new byte[20000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 7);
		File attachment = dir.newFile("data.bin");
		Files.write(attachment.toPath(), data);
		File out = dir.newFolder("out");

		assertEquals("1", new CreateMessage(dir.getRoot().getPath(), "sent.eml").createMIMEMsgFile("ann@example.com",
				"bob@example.org", null, null, "Figures", "See the figures.", new String[] { attachment.getPath() }));

		MessageHeaders headers = new MessageHeaders();
		assertEquals("1", new NewMessageParserRecurs(new File(dir.getRoot(), "sent.eml").getPath(), out.getPath()).parseEntireMessageFile(headers));
		// Here the main file is named 1.0_Main_sent.eml.nmsg, a different prefix from the 1.0.0
		// the parsed sample mail produces.
		String main = new String(Files.readAllBytes(new File(out, "1.0_Main_sent.eml.nmsg").toPath()), "US-ASCII");
		assertTrue(main, main.startsWith("<From>ann@example.com</From><To>bob@example.org</To><Subject>Figures</Subject>"));
		assertTrue(main, main.endsWith("<Message>See the figures.</Message>"));
		// Byte-for-byte equality shows the writer's encoding of the attachment and the parser's
		// decoding match.
		assertArrayEquals(data, Files.readAllBytes(new File(out, "1.1_data.bin").toPath()));
		assertEquals("Figures", headers.getSubjectFieldValue());
	}

	/** Each composer writes to its own file, also when another was made after it. */
	@Test
	public void twoComposersWriteTheirOwnFiles() throws Exception {
		CreateMessage first = new CreateMessage(dir.getRoot().getPath(), "first.eml");
		// This second instance is made only so that the first one is used after it; its own file
		// is never written.
		new CreateMessage(dir.getRoot().getPath(), "second.eml");
		// A null attachment array is accepted and the write still answers "1".
		assertEquals("1", first.createMIMEMsgFile("ann@example.com", "bob@example.org", null, null, "First", "One.", null));
		assertTrue(new File(dir.getRoot(), "first.eml").exists());
	}
}
