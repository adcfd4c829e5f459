/*
 * Exercises TransferPurgeCompactServiveImpl against the database: it adds three documents under a
 * cabinet name unique to the run, then checks the existence and block lookups, the version update
 * and the reports. The finally block deletes every row of that cabinet, so a failed assertion
 * still leaves no rows behind.
 */
package com.garlevel.transferpurgecompact;

import static org.junit.Assert.assertEquals;

import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.transferpurgecompact.dao.TransferDocumetProperty;
import com.garlevel.transferpurgecompact.service.TransferPurgeCompactServive;
import com.garlevel.transferpurgecompact.service.TransferPurgeCompactServiveImpl;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

import org.junit.Test;

/** Against the local PostgreSQL with the schema .ci/run loads and the shipped settings. */
public class TransferPurgeCompactTest {
	/**
	 * The nanoTime suffix keeps this run's rows apart from those of other runs and limits the
	 * cleanup delete to them.
	 */
	private static final String CABINET = "tpc" + System.nanoTime();

	/**
	 * Size and image index are derived from the id, so id 12 gives a size of 49152 and an image
	 * index of 120, the values the report is checked against.
	 */
	private static TransferDocumetProperty document(int id, String csv, int volBlock, String version) {
		TransferDocumetProperty p = new TransferDocumetProperty();
		p.setStrCabinetName(CABINET);
		p.setiDocmentId(id);
		p.setStrCsvName(csv);
		p.setiVolumeId(2);
		p.setiVolBlockId(volBlock);
		p.setlDocSize(4096L * id);
		p.setStrtransactionStatus("T");
		p.setiImageIndex(id * 10);
		p.setStrVersionNumber(version);
		return p;
	}

	@Test
	public void transferredDocumentsAreRecordedAndReported() throws Exception {
		// The context path is set only when none is set yet, before the service is constructed.
		if ("".equals(EWContext.getContextPath()))
			EWContext.setContextPath("src/main/webapp/");
		TransferPurgeCompactServive service = new TransferPurgeCompactServiveImpl();
		try {
			assertEquals("0", service.addToNewVolume(document(11, "run1.csv", 5, "1.0")));
			assertEquals("0", service.addToNewVolume(document(12, "run1.csv", 6, "1.0")));
			assertEquals("0", service.addToNewVolume(document(13, "run2.csv", 7, "2.0")));

			assertEquals(1, service.CheckDocumentExits(document(12, null, 0, null)));
			// An unknown id yields 0 here and -1 from getVolBlockIndex, not an exception.
			assertEquals(0, service.CheckDocumentExits(document(99, null, 0, null)));
			assertEquals(6, service.getVolBlockIndex(document(12, null, 0, null)));
			assertEquals(-1, service.getVolBlockIndex(document(99, null, 0, null)));
			assertEquals(1, service.upDateDocumentVersion(document(12, null, 0, "1.1")));

			// Filtering by run1.csv matches ids 11 and 12 only; the assertions expect them in the
			// order they were added, with 12 second.
			List<TransferDocumetProperty> run1 = service.getReport(document(0, "run1.csv", 0, null));
			assertEquals(2, run1.size());
			TransferDocumetProperty second = run1.get(1);
			assertEquals(12, second.getiDocmentId());
			assertEquals("1.1", second.getStrVersionNumber());
			assertEquals(6, second.getiVolBlockId());
			assertEquals(4096L * 12, second.getlDocSize());
			assertEquals(120, second.getiImageIndex());
			// With a null csv name the report covers all three rows of the cabinet.
			assertEquals(3, service.getReport(document(0, null, 0, null)).size());
		} finally {
			// Connects with the DriverUrl setting as postgres with an empty password.
			try (Connection db = DriverManager.getConnection(EWSessionBean.getIniValue("DriverUrl"), "postgres", "")) {
				db.createStatement().executeUpdate("delete from TransferPurgeCompact where CabinetName = '" + CABINET + "'");
			}
		}
	}
}
