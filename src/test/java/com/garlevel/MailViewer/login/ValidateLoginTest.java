/*
 * Exercises ValidateLogin's storage of message headers, paging, read marking and deletion against
 * the mail viewer database. USER and DOC come from nanoTime so each run works on rows no earlier
 * run left, and @After deletes them through the same connection before closing it. JUnit makes a
 * new ValidateLogin for each test, whose connection @Before opens.
 */
package com.garlevel.MailViewer.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.garlevel.MailViewer.EWMail;
import com.garlevel.MailViewer.util.MessageHeaders;
import com.garlevel.eworkstyle.supportbeans.EWContext;

/** The mail viewer's database (ini/MailViewer.cfg) on the local PostgreSQL, with the schema .ci/run loads. */
public class ValidateLoginTest {
	private static final String USER = "mailuser" + System.nanoTime();
	/**
	 * The remainder of nanoTime plus 100000000 keeps ids in a nine-digit range for positive
	 * nanoTime, e.g. a remainder of 1234567 gives 101234567, leaving room for DOC + 1.
	 */
	private static final int DOC = (int) (System.nanoTime() % 100000000) + 100000000;
	private ValidateLogin login = new ValidateLogin();

	@Before
	public void connect() throws Exception {
		// The context path is set only when still empty, so a path another test already set is
		// kept.
		if ("".equals(EWContext.getContextPath()))
			EWContext.setContextPath("src/main/webapp/");
		login.connectToDB(EWContext.getContextPath() + EWMail.CFG_FILE);
	}

	@After
	public void cleanUp() throws Exception {
		Statement stmt = login.getDBConnection().createStatement();
		stmt.executeUpdate("delete from MailMessages where UserName = '" + USER + "'");
		stmt.executeUpdate("delete from MessageUidList where DocId = " + DOC);
		login.getDBConnection().close();
	}

	private static MessageHeaders headers(String subject, String date) {
		MessageHeaders headers = new MessageHeaders();
		headers.setFromFieldValue("Ann Sender <ann@example.com>");
		headers.setSubjectFieldValue(subject);
		// Dates are stored as day/month/year h:m:s without zero padding, the form the parser
		// produces.
		headers.setDateFieldValue(date);
		headers.setSizeFieldValue(2048);
		headers.setAttachmentFieldValue(true);
		return headers;
	}

	/** Stored headers come back newest first, are marked read, and are deleted. */
	@Test
	public void storedHeadersAreReadBackMarkedAndDeleted() throws Exception {
		assertEquals("1", login.updateDatabase(USER, DOC, headers("Quarterly report", "5/3/2024 15:34:5")));
		assertEquals("1", login.updateDatabase(USER, DOC + 1, headers("Later", "12/3/2024 9:5:0")));
		assertEquals("1", login.calTotalMes(USER));
		assertEquals(2, login.getNoOfMessages());

		// Arguments are the user, the first record (counted from 1), the count, the sort column
		// and the order; descending on Date_Rcvd puts the later message first.
		MessageHeaders[] read = login.getMessageHeadersInBatches(USER, 1, 10, "Date_Rcvd", "DESC");
		assertEquals(2, read.length);
		assertEquals(DOC + 1, read[0].getDocId());
		assertEquals("Later", read[0].getSubjectFieldValue());
		// Dates come back reformatted with padded day and time, month as a name and seconds
		// dropped, e.g. the time 9:5:0 becomes 09:05.
		assertEquals("12 Mar 2024 09:05", read[0].getDateFieldValue());
		MessageHeaders first = read[1];
		assertEquals("1", first.getStatus());
		assertEquals(DOC, first.getDocId());
		assertEquals("Ann Sender <ann@example.com>", first.getFromFieldValue());
		assertEquals("Quarterly report", first.getSubjectFieldValue());
		assertEquals("05 Mar 2024 15:34", first.getDateFieldValue());
		assertEquals(2048, first.getSizeFieldValue());
		assertTrue(first.getAttachmentFieldValue());
		assertFalse(first.isRead());

		assertEquals("1", login.markAsRead(DOC));
		// Starting at record 2 returns the older message, which markAsRead has just flagged.
		assertTrue(login.getMessageHeadersInBatches(USER, 2, 10, "Date_Rcvd", "DESC")[0].isRead());
		// Position 1 in the same sort maps back to the later message's id.
		assertEquals(DOC + 1, login.getDocIdForMessage(1, USER, "Date_Rcvd", "DESC"));

		assertEquals("1", login.deleteRec(USER, DOC + 1));
		login.calTotalMes(USER);
		assertEquals(1, login.getNoOfMessages());
	}

	/** The uids of a fetched mail are stored and deleted with it (the delete once in the MS Access form). */
	@Test
	public void fetchedMailUidsAreDeleted() throws Exception {
		// Two uid rows share one DocId; the single delete must remove both, which the count query
		// checks.
		assertEquals("1", login.updateDbForMsgList(7, DOC, "uid-1"));
		assertEquals("1", login.updateDbForMsgList(7, DOC, "uid-2"));
		assertEquals("1", login.deleteMsgIdFromDb(DOC));
		ResultSet rs = login.getDBConnection().createStatement().executeQuery("select count(*) from MessageUidList where DocId = " + DOC);
		rs.next();
		assertEquals(0, rs.getInt(1));
	}
}
