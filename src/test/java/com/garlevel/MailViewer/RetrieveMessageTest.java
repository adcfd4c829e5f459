/*
 * Exercises storing, listing, fetching, copying and deleting mail documents through
 * RetrieveMessage against a live DMS session. Class setup logs in once, registers the supervisor
 * again as a mail user in the mail database, makes sure the mapping database has group 1 of
 * cabinet 1, and parses a sample mail into a main file and an attachment file in the temporary
 * folder. Each test calls store() to upload both files and link them, so every test works on fresh
 * document ids. Teardown removes the Master row, and removes the group row only when setup
 * inserted it.
 */
package com.garlevel.MailViewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.garlevel.MailViewer.checkmessages.NewMessageParserRecurs;
import com.garlevel.MailViewer.register.Register;
import com.garlevel.MailViewer.util.MessageHeaders;
import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

/** Stored mails on the DMS and image-server stand-ins, the supervisor a mail user (with an attachment folder). */
public class RetrieveMessageTest {
	@ClassRule
	public static TemporaryFolder dir = new TemporaryFolder(new File("target"));
	private static EWSessionBean bean;
	private static Connection mailDb;
	private static Connection mapDb;
	private static File main;
	private static File attachment;
	/**
	 * True only when setup's insert created the group row, so cleanup never deletes a row that was
	 * there before the run.
	 */
	private static boolean groupAdded;

	@BeforeClass
	public static void mailUser() throws Exception {
		bean = MailSession.login();
		mailDb = Register.connectToDB(EWContext.getContextPath() + EWMail.CFG_FILE);
		// Removing any earlier Master row first lets the registration below succeed even when a
		// previous run stopped before its cleanup.
		mailDb.createStatement().executeUpdate("delete from Master where UserName = 'supervisor'");
		Register.registerUserWithMailViewer(bean.getUserDbId(), "1", "supervisor", "0", (short) 1, bean);
		mapDb = DriverManager.getConnection(EWSessionBean.getIniValue("DriverUrl"), "postgres", "");
		// With on conflict do nothing, executeUpdate returns 1 when the row is inserted and 0 when
		// it already exists; that count is what groupAdded records.
		groupAdded = 1 == mapDb.createStatement().executeUpdate("insert into NDGroup (GroupIndex, CabinetId, GroupName, UsedSpace)"
				+ " values (1, 1, 'Everyone', 100) on conflict do nothing");
		File mail = new File(dir.getRoot(), "sample.eml");
		Files.copy(RetrieveMessageTest.class.getResourceAsStream("/mail/sample.eml"), mail.toPath());
		// The two file names below are the names the parser writes for this sample, and they are
		// what store() uploads.
		new NewMessageParserRecurs(mail.getPath(), dir.getRoot().getPath()).parseEntireMessageFile(new MessageHeaders());
		main = new File(dir.getRoot(), "1.0.0_Main_sample.eml.nmsg");
		attachment = new File(dir.getRoot(), "1.1_report.csv");
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		mailDb.createStatement().executeUpdate("delete from Master where UserName = 'supervisor'");
		mailDb.close();
		if (groupAdded)
			mapDb.createStatement().executeUpdate("delete from NDGroup where CabinetId = 1 and GroupIndex = 1");
		mapDb.close();
	}

	/** The main file goes to the inbox, the attachment to the attachment folder, attached to the main document. */
	private static int[] store() throws Exception {
		int mainId = RetrieveMessage.saveDocInFolder(bean, "", "supervisor", "I", main.getPath(), "", 0, "Ann", false);
		int attachId = RetrieveMessage.saveDocInFolder(bean, "", "supervisor", "A", attachment.getPath(), "", 0, "Ann", false);
		// associateIndexWithDoc returns 0 on success; it links the attachment's id to the main
		// document through the index getIndexList finds.
		assertEquals(0, RetrieveMessage.associateIndexWithDoc(bean, RetrieveMessage.getIndexList(bean), "" + mainId, "" + attachId));
		return new int[] { mainId, attachId };
	}

	private static String attachments(int docId) throws Exception {
		StringBuffer list = new StringBuffer();
		// getAttachmentsForDoc fills the buffer and returns "1" when it succeeds, so any failure
		// stops the calling test here.
		assertEquals("1", RetrieveMessage.getAttachmentsForDoc(docId, list, bean));
		return list.toString();
	}

	@Test
	public void storedMailComesBackWithItsAttachment() throws Exception {
		int[] ids = store();
		assertEquals(4, RetrieveMessage.getIndexList(bean));
		// An entry has the form id#name#…#N; the \d+ field is matched rather than compared because
		// its value is not fixed by the test.
		assertTrue(attachments(ids[0]), attachments(ids[0]).matches(ids[1] + "#report.csv#1#\\d+#1#N"));
		File back = new File(dir.getRoot(), "back.nmsg");
		assertEquals("1", RetrieveMessage.getMainMessageFile(ids[0], back.getPath(), "", bean));
		// Byte equality shows the main file comes back exactly as it was uploaded.
		assertArrayEquals(Files.readAllBytes(main.toPath()), Files.readAllBytes(back.toPath()));
	}

	/** A copied mail has copies of its image and attachments; a deleted one goes with its attachment, freeing the group's space. */
	@Test
	public void mailIsCopiedAndDeletedWithItsAttachment() throws Exception {
		int[] ids = store();
		// The answer is XML whose DocumentIndex tag holds the copy's id; its attachments are
		// placed in the session's attachment folder.
		String copy = RetrieveMessage.copyMessage("" + ids[0], "2", null, "" + bean.getAttachFolderId(), bean);
		String copyId = RetrieveMessage.getTagValue(copy, "DocumentIndex");
		String copied = attachments(Integer.parseInt(copyId));
		assertTrue(copied, copied.contains("#report.csv#"));
		// A different attachment id shows the attachment itself was copied, not just linked to the
		// copy.
		assertNotEquals(ids[1], Integer.parseInt(copied.substring(0, copied.indexOf('#'))));

		long before = usedSpace();
		assertEquals("1", RetrieveMessage.deleteMessage("" + ids[0], bean));
		// Deleting the main document with its one attachment must lower the group's UsedSpace by
		// exactly 2.
		assertEquals(before - 2, usedSpace());
		// A deleted document's fetch returns an error string rather than throwing, while the copy
		// can still be fetched on the next line.
		assertTrue(RetrieveMessage.getMainMessageFile(ids[0], new File(dir.getRoot(), "gone").getPath(), "", bean).startsWith("error executing XML on JTS::"));
		assertEquals("1", RetrieveMessage.getMainMessageFile(Integer.parseInt(copyId), new File(dir.getRoot(), "copy").getPath(), "", bean));
	}

	/**
	 * rs.next() is not checked: setup guarantees the row exists, either inserted or already
	 * present.
	 */
	private static long usedSpace() throws Exception {
		ResultSet rs = mapDb.createStatement().executeQuery("select UsedSpace from NDGroup where CabinetId = 1 and GroupIndex = 1");
		rs.next();
		return rs.getLong(1);
	}
}
