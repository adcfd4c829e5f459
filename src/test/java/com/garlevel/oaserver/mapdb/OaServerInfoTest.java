/*
 * Before all tests, fills in EWContext's context and ini paths when they are empty and connects to
 * a local PostgreSQL database. It then inserts one NDCabinet row and one NDGroup row under a
 * per-run key, and after all tests deletes both rows and closes the connection. The tests read
 * that group back through eWorkStyleInfo, change its UsedSpace, read a cabinet's site through
 * OmniDocsInfo, and read settings and the cabinet list through oautility from the shipped ini
 * files.
 */
package com.garlevel.oaserver.mapdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.oaserver.util.oautility;

/** The OA server's cabinet information, from the shipped oaserver.ini, odcablist.ini and the mapping database. */
public class OaServerInfoTest {
	private static Connection db;
	/**
	 * nanoTime may be negative, so the remainder lies between -99999999 and 99999999. Adding
	 * 100000000 gives a value from 1 to 199999999, which is positive and fits an int, and the
	 * group name differs from run to run.
	 */
	private static final int KEY = (int) (System.nanoTime() % 100000000) + 100000000;
	private static final String GROUP = "Group" + KEY;
	private static int cabinetId;

	@BeforeClass
	public static void connect() throws Exception {
		// Paths are set only when empty, so a path already set by an earlier test is kept.
		if ("".equals(EWContext.getContextPath()))
			EWContext.setContextPath("src/main/webapp/");
		if ("".equals(EWContext.getIniConfigurationPath()))
			EWContext.setIniConfigurationPath("src/main/webapp/ini/");
		db = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "");
		Statement stmt = db.createStatement();
		// The cabinet's index is generated by the database. "returning" hands it back as a result
		// row, so executeQuery is used for the insert.
		ResultSet rs = stmt.executeQuery("insert into NDCabinet (CabinetName, Site) values ('" + GROUP
				+ "', '127.0.0.1#3333#docscab,') returning CabinetIndex");
		rs.next();
		cabinetId = rs.getInt(1);
		// The group's MainGroupId 7, StartFolderId 21 and UsedSpace 1000 are the values the tests
		// later expect.
		stmt.executeUpdate("insert into NDGroup (GroupIndex, CabinetId, GroupName, MainGroupId, StartFolderId, UsedSpace)"
				+ " values (" + KEY + ", " + cabinetId + ", '" + GROUP + "', 7, 21, 1000)");
		stmt.close();
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		Statement stmt = db.createStatement();
		// The group row, which carries the cabinet's id, is deleted before the cabinet row.
		stmt.executeUpdate("delete from NDGroup where GroupIndex = " + KEY);
		stmt.executeUpdate("delete from NDCabinet where CabinetIndex = " + cabinetId);
		stmt.close();
		db.close();
	}

	@Test
	public void eWorkStyleInfoAnswersTheGroupAndItsCabinet() {
		assertEquals("<mapdbInfo><MainGroupID>7</MainGroupID><StartFolderID>21</StartFolderID><CabinetID>" + cabinetId
				+ "</CabinetID><GroupIndex>" + KEY + "</GroupIndex><Site>127.0.0.1#3333#docscab,</Site></mapdbInfo>",
				new eWorkStyleInfo().getRequestResults(GROUP.toLowerCase()));
	}

	@Test
	public void usedSpaceGrowsAndShrinks() throws Exception {
		eWorkStyleInfo info = new eWorkStyleInfo();
		// Starting from 1000, adding 300 with flag 0 and then removing 100 with flag 1 leaves 1000
		// + 300 - 100 = 1200.
		info.setUsedSpace(cabinetId, KEY, 300, 0);
		info.setUsedSpace(cabinetId, KEY, 100, 1);
		Statement stmt = db.createStatement();
		ResultSet rs = stmt.executeQuery("select UsedSpace from NDGroup where GroupIndex = " + KEY);
		rs.next();
		assertEquals(1200, rs.getLong(1));
		stmt.close();
	}

	@Test
	public void omniDocsInfoAnswersTheCabinetsJtsServer() {
		// For this cabinet both IDs come back as 0, along with its site string.
		assertEquals("<MainGroupID>0</MainGroupID><StartFolderID>0</StartFolderID><Site>127.0.0.1#3333#docscab,</Site>",
				new OmniDocsInfo().getRequestResults("docscab"));
	}

	@Test
	public void oautilityReadsItsSettingsAndTheCabinetList() {
		assertEquals("mapdb", oautility.getIniValue("DatabaseName"));
		String cabinets = oautility.getODCabListFromIni();
		assertTrue(cabinets.startsWith("<CabinetStructure><CabinetName>docscab</CabinetName><CabinetType>WEB</CabinetType>"));
		// The cabinet list must contain no "$JTS" text, so every occurrence in the ini file is
		// expected to have been replaced.
		assertFalse(cabinets.contains("$JTS"));
	}
}
