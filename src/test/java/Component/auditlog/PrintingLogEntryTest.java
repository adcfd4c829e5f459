/*
 * Checks that the PrintingLogEntry job writes to the audit trail, by comparing the audit index
 * numbers the cabinet hands out before and after the print.
 */
package Component.auditlog;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import webtest.Dms;
import webtest.WebAppServer;

public class PrintingLogEntryTest {

	/** Writes an audit entry of its own and returns the number the cabinet gives it. */
	static int auditIndex() {
		return Integer.parseInt(Dms.call(Dms.XML.getGenerateAuditTrailXml(Dms.CABINET, Dms.userDbId(), "301", "D", "1", "D", "-1", "", "test"))
			.getVal("AuditIndex"));
	}

	@Test
	public void printIsWrittenToTheAuditTrail() throws Exception {
		WebAppServer.Client client = WebAppServer.login("supervisor", "supervisor351");
		int before = auditIndex();
		assertEquals("true", client.post("/ControllerServlet", "requestCall", "Component.auditlog.PrintingLogEntry",
			"DocumentName", "Invoice 1001", "DocId", "1", "DocExt", "tif"));
		// auditIndex writes an entry of its own each time, so the second number is one higher for
		// the print and one for that entry: before + 2.
		assertEquals(before + 2, auditIndex());
	}
}
