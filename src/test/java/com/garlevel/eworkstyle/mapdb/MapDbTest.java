/*
 * Runs the mapdb classes directly against PostgreSQL: cabinet registration and lookup, personal
 * settings, fax rows, the invitees of an event and the connection pool. A JDBC connection opened
 * from the DriverUrl setting seeds rows, and after all tests it deletes what the tests created.
 * Every row is keyed by KEY, or by KEY+1 and KEY+2 for tests that need an event or group of their
 * own. This keeps tests from seeing each other's rows and lets cleanUp find them all.
 */
package com.garlevel.eworkstyle.mapdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

/** The mapdb classes against the local PostgreSQL, with the schema .ci/run loads and the shipped settings. */
public class MapDbTest {
	/**
	 * Used by sql() for seeding and cleanup; it is opened in connect and closed as the last step
	 * of cleanUp.
	 */
	private static Connection db;
	/**
	 * When nanoTime is positive the result runs from 100000000 to 199999999 and fits in an int:
	 * for example 1234567890123 % 100000000 = 67890123, which gives a key of 167890123.
	 */
	private static final int KEY = (int) (System.nanoTime() % 100000000) + 100000000;
	private static final String NAME = "cab" + KEY;

	@BeforeClass
	public static void connect() throws Exception {
		// A context path is set only when none is set yet, so getIniValue can find the shipped
		// settings under src/main/webapp/ without replacing a path set elsewhere.
		if ("".equals(EWContext.getContextPath()))
			EWContext.setContextPath("src/main/webapp/");
		db = DriverManager.getConnection(EWSessionBean.getIniValue("DriverUrl"), "postgres", "");
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		// Deletes by NAME, by KEY, by the fax groups KEY and KEY+1, and by the invitee events KEY
		// to KEY+2, which are all the keys the tests use.
		sql("delete from NDCabinet where CabinetName = '" + NAME + "'");
		sql("delete from NDUser where UserIndex = " + KEY);
		sql("delete from NDFaxTranTable where MainGroupId in (" + KEY + "," + (KEY + 1) + ")");
		sql("delete from NDInvitee where EventId in (" + KEY + "," + (KEY + 1) + "," + (KEY + 2) + ")");
		db.close();
	}

	/**
	 * Runs one statement that returns no rows on the shared connection, then closes the statement.
	 */
	private static void sql(String statement) throws Exception {
		Statement stmt = db.createStatement();
		stmt.executeUpdate(statement);
		stmt.close();
	}

	@Test
	public void registeredCabinetIsListedAndReadBack() throws Exception {
		EWMapCabinet cabinet = new EWMapCabinet();
		cabinet.m_CabinetName = NAME;
		cabinet.m_CabinetSite = "7";
		cabinet.registerCabinet();
		// registerCabinet fills in m_CabinetId, and a positive id shows the row was written.
		assertTrue(cabinet.m_CabinetId > 0);

		EWMapCabinet read = EWMapCabinet.getCabinetProperty(cabinet.m_CabinetId);
		assertEquals(NAME, read.m_CabinetName);
		assertEquals("7", read.m_CabinetSite);
		boolean listed = false;
		// The list can hold cabinets from other runs, so the loop looks for the one entry that has
		// both this id and this name.
		for (Object o : EWMapCabinet.getCabinetList())
			listed |= ((EWMapCabinet) o).m_CabinetId == cabinet.m_CabinetId && NAME.equals(((EWMapCabinet) o).m_CabinetName);
		assertTrue(listed);

		try {
			// The same name in upper case must still be refused, which shows the duplicate check
			// ignores case.
			new EWMapCabinet((short) 0, NAME.toUpperCase(), "").registerCabinet();
			fail("a name registered twice");
		} catch (EWException e) {
			assertEquals("A cabinet of this name is already registered.", e.getMessage());
		}
	}

	@Test
	public void changedPersonalSettingsComeBack() throws Exception {
		// The settings are changed on an NDUser row for cabinet 3 and user KEY, so that row is
		// inserted first.
		sql("insert into NDUser (CabinetId, UserIndex) values (3, " + KEY + ")");
		EWMapPersonalSetting setting = new EWMapPersonalSetting();
		setting.m_FolderBatchSize = 11;
		setting.m_DocumentBatchSize = 12;
		setting.m_DocSearchBatchSize = 13;
		setting.m_InitialZoomFactor = 2;
		setting.m_ListViewContents = "101";
		setting.m_PickListBatchSize = 14;
		setting.m_FtsBatchSize = 15;
		setting.m_UserListBatchSize = 16;
		setting.m_PreferedGroup = 4;
		setting.m_PreferedGroupName = "Sales";
		setting.m_PreferredFilter = 5;
		setting.m_NativeAppDocview = "doc,xls";
		// Every field set above is read back below, so a field dropped by either the write or the
		// read fails an assertion.
		setting.changePersonalSettings((short) 3, KEY);

		EWMapPersonalSetting read = new EWMapPersonalSetting().getPersonalSettings((short) 3, KEY);
		assertEquals(11, read.m_FolderBatchSize);
		assertEquals(12, read.m_DocumentBatchSize);
		assertEquals(13, read.m_DocSearchBatchSize);
		assertEquals(2, read.m_InitialZoomFactor);
		assertEquals("101", read.m_ListViewContents);
		assertEquals(14, read.m_PickListBatchSize);
		assertEquals(15, read.m_FtsBatchSize);
		assertEquals(16, read.m_UserListBatchSize);
		assertEquals(4, read.m_PreferedGroup);
		assertEquals("Sales", read.m_PreferedGroupName);
		assertEquals(5, read.m_PreferredFilter);
		assertEquals("doc,xls", read.m_NativeAppDocview);
	}

	@Test
	public void faxInfoGivesTheFaxesOfTheGroup() throws Exception {
		String columns = "insert into NDFaxTranTable (UserIndex, MainGroupId, DocumentIndex, FromUser, ToName, NoOfPages,"
				+ " Stage, Duration, FaxDate, Comments, FromNumber, ToNumber, CabinetId, ErrorLog) values ";
		// Two faxes go into group KEY and one into KEY+1, so getFaxInfo(KEY, 3) must return only
		// the first two.
		sql(columns + "(9, " + KEY + ", 101, 'ann', 'Bob', 3, 'Sent', 40, '2024-05-06 07:08:09', 'hi', '111', '222', 3, '')");
		sql(columns + "(9, " + KEY + ", 102, 'ann', 'Cy', 1, 'Failed', 0, null, null, '111', '333', 3, 'busy')");
		sql(columns + "(9, " + (KEY + 1) + ", 103, 'ann', 'Di', 1, 'Sent', 5, null, null, '111', '444', 3, '')");

		Vector faxes = EWFax.getFaxInfo(KEY, 3);
		assertEquals(2, faxes.size());
		// The order of the returned faxes is not fixed, so the one with DocumentIndex 101 is
		// picked out by checking its index.
		EWFax first = (EWFax) faxes.get(((EWFax) faxes.get(0)).DocumentIndex == 101 ? 0 : 1);
		assertEquals(9, first.UserIndex);
		assertEquals(KEY, first.MainGroupID);
		assertEquals("Bob", first.ToName);
		assertEquals(3, first.NoOfPages);
		assertEquals("Sent", first.Stage);
		assertEquals(40, first.Duration);
		// startsWith allows the stored timestamp to come back with a fraction or other trailing
		// text.
		assertTrue(first.FaxDate.startsWith("2024-05-06 07:08:09"));
		assertEquals("222", first.ToNumber);
		assertEquals(3, first.CabinetId);
	}

	@Test
	public void addedEditedAndDeletedInviteesShowInGetAll() throws Exception {
		EWInvitee organizer = new EWInvitee(KEY, "Ann", EWConstants.INVITEE_ORGANIZER);
		// add returns the new id, which is kept on the object so that the later edit and delete
		// calls act on this invitee.
		organizer.inviteeId = organizer.add();
		EWInvitee guest = new EWInvitee(KEY, "Bob", EWConstants.INVITEE_DEFAULT);
		guest.inviteeId = guest.add();
		// getAll is given null as its first argument and returns the invitees of the event KEY.
		assertEquals(2, EWInvitee.getAll(null, KEY).size());

		guest.inviteeName = "Bobby";
		guest.inviteeStatus = EWConstants.INVITEE_ACCEPT;
		guest.edit();
		Vector all = EWInvitee.getAll(null, KEY);
		EWInvitee read = (EWInvitee) all.get(((EWInvitee) all.get(0)).inviteeId == guest.inviteeId ? 0 : 1);
		assertEquals("Bobby", read.inviteeName);
		// INVITEE_ACCEPT is stored and read back as "A".
		assertEquals("A", read.inviteeStatus);

		guest.delete();
		all = EWInvitee.getAll(null, KEY);
		assertEquals(1, all.size());
		assertEquals(organizer.inviteeId, ((EWInvitee) all.get(0)).inviteeId);

		try {
			// After delete the row is gone, so edit throws EWException with this message.
			guest.edit();
			fail("a deleted invitee edited");
		} catch (EWException e) {
			assertEquals("The invitee does not exist.", e.getMessage());
		}
	}

	@Test
	public void setStatusResetsAllButTheOrganizer() throws Exception {
		new EWInvitee(KEY + 1, "Ann", EWConstants.INVITEE_ORGANIZER).add();
		new EWInvitee(KEY + 1, "Bob", EWConstants.INVITEE_REJECT).add();
		// setStatus sets every invitee of the event to "D" except the organizer, who keeps "O";
		// the guest starts out rejected so that the reset can be seen.
		EWInvitee.setStatus(KEY + 1);
		for (Object o : EWInvitee.getAll(null, KEY + 1))
			assertEquals(((EWInvitee) o).inviteeName.equals("Ann") ? "O" : "D", ((EWInvitee) o).inviteeStatus);
	}

	@Test
	public void inviteeFoundAndDeletedByName() throws Exception {
		int id = new EWInvitee(KEY + 2, "Bob", EWConstants.INVITEE_DEFAULT).add();
		// Lookup and deletion by name both ignore case: "bOB" and "BOB" each match the invitee
		// added as "Bob", and each returns its id.
		assertEquals(id, EWInvitee.getFromEventId(String.valueOf(KEY + 2), "bOB"));
		assertEquals(id, EWInvitee.deleteInvitee(KEY + 2, "BOB"));
		assertEquals(0, EWInvitee.getAll(null, KEY + 2).size());
	}

	@Test
	public void poolHandsOutLiveConnectionsAndTakesThemBack() throws Exception {
		// Two connections taken without freeing either one must be different connections.
		EWNewConnection first = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("test");
		EWNewConnection second = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("test");
		assertTrue(first.id != second.id);
		assertTrue(first.conn.isValid(5));
		EWMapCabinet.ConnManager.freeNConnection(first);
		// Once first has been freed, the next request hands back that same connection.
		assertEquals(first.id, EWMapCabinet.ConnManager.getNConnection("test").id);
		// Both connections are returned to the pool at the end of the test.
		EWMapCabinet.ConnManager.freeNConnection(first);
		EWMapCabinet.ConnManager.freeNConnection(second);
	}

	@Test
	public void nullPasswordSettingSendsNone() {
		// The password setting is the literal text "null", and the pool turns it into an empty
		// password property.
		EWConnectionManager pool = new EWConnectionManager("org.postgresql.Driver", "jdbc:postgresql://127.0.0.1/test", 1, 0,
				"postgres", "null", "test", 0, "POSTGRES");
		assertEquals("", pool.props.getProperty("password"));
	}
}
