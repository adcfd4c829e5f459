/*
 * Checks that NewMessageParserRecurs splits a stored sample mail into a tagged main file plus one
 * file per attachment in a fresh folder, and fills MessageHeaders from the mail's header lines,
 * including a date taken from the Received header.
 */
package com.garlevel.MailViewer.checkmessages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.garlevel.MailViewer.util.MessageHeaders;

public class NewMessageParserRecursTest {
	/**
	 * A fresh folder per test, so the count of three entries in the first test counts only this
	 * test's files.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder(new File("target"));

	/** A mail of a text part, its HTML alternative and an attachment: one main file of both, one attachment file. */
	@Test
	public void mailIsSplitIntoMainFileAndAttachment() throws Exception {
		File mail = new File(dir.getRoot(), "sample.eml");
		Files.copy(getClass().getResourceAsStream("/mail/sample.eml"), mail.toPath());
		MessageHeaders headers = new MessageHeaders();

		// parseEntireMessageFile answers "1" on success; the headers object is filled as a side
		// effect.
		assertEquals("1", new NewMessageParserRecurs(mail.getPath(), dir.getRoot().getPath()).parseEntireMessageFile(headers));

		// The main file holds header tags, then the plain text in Message and the HTML alternative
		// in Htmlcontent, so one file carries both parts.
		String main = new String(Files.readAllBytes(new File(dir.getRoot(), "1.0.0_Main_sample.eml.nmsg").toPath()), "US-ASCII");
		assertTrue(main, main.startsWith("<From>Ann Sender <ann@example.com></From><To>bob@example.org</To>"
				+ "<Subject>Quarterly report</Subject><Date>Tue, 5 Mar 2024 10:04:00 +0000</Date><Cc>cy@example.org</Cc><Message>Hello Bob,"));
		assertTrue(main, main.endsWith("the report is attached.</Message>"
				+ "<Htmlcontent><p>Hello Bob,<br>the <b>report</b> is attached.</p></Htmlcontent>"));
		assertEquals("quarter,sales\nQ1,120\n", new String(Files.readAllBytes(new File(dir.getRoot(), "1.1_report.csv").toPath()), "US-ASCII"));
		// Three entries: the copied mail, the main file and the attachment; any further part file
		// would raise the count.
		assertEquals(3, dir.getRoot().list().length);
		assertEquals("Ann Sender <ann@example.com>", headers.getFromFieldValue());
		assertEquals("Quarterly report", headers.getSubjectFieldValue());
		// the last Received date, 10:04:05 GMT, at +05:30
		assertEquals("5/3/2024 15:34:5", headers.getDateFieldValue());
	}

	/** A Received date that does not start with the day of the month still lets the mail be parsed. */
	@Test
	public void unusualReceivedDateStillParses() throws Exception {
		File mail = new File(dir.getRoot(), "odd.eml");
		String text = new String(getClass().getResourceAsStream("/mail/sample.eml").readAllBytes(), "US-ASCII");
		// Dropping the comma after the weekday changes only the layout of the Received date, so
		// the test isolates that parsing step.
		Files.write(mail.toPath(), text.replace("; Tue, 5 Mar 2024 10:04:05 +0000", "; Tue 5 Mar 2024 10:04:05 +0000").getBytes("US-ASCII"));

		assertEquals("1", new NewMessageParserRecurs(mail.getPath(), dir.getRoot().getPath()).parseEntireMessageFile(new MessageHeaders()));
		// The attachment file existing shows the parser went on past the unusual header to the
		// body parts.
		assertTrue(new File(dir.getRoot(), "1.1_report.csv").exists());
	}
}
