/*
 * Exercises three cabinet jobs as the supervisor: listing folders in batches, looking up pick list
 * values by prefix, and purging the Trash folder over a date range. Each test first builds its own
 * objects with in-process DMS calls, named through Jobs.unique so repeated runs don't meet each
 * other's data. It then runs the job over HTTP and checks the JSON answer. All tests share the one
 * login made before any of them runs.
 */
package Component.webaccess;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/** folderList, fetchPickListValues and PurgeCompact. */
public class CabinetJobsTest {
	/**
	 * Set once by login before the first test and shared by every test in the class.
	 */
	private static Jobs supervisor;

	@BeforeClass
	public static void login() throws Exception {
		supervisor = new Jobs("supervisor", "supervisor351");
	}

	@Test
	public void folderListInBatches() throws Exception {
		// A fresh parent under the root folder "0" holds exactly three children, so the expected
		// total and the order of the batches are known.
		String parent = supervisor.addFolder("0", Jobs.unique("list"), "");
		supervisor.addFolder(parent, "a", "");
		String b = supervisor.addFolder(parent, "b", "");
		supervisor.addFolder(parent, "c", "");
		// The first batch starts at prevObjectIndex 0 and is two records long, sorted by field 2
		// ascending, so it should hold a and b while reporting the full total of 3.
		String first = supervisor.run("folderList", "parentFolderId", parent, "OrderBy", "2", "SortOrder", "A", "noOfRecToFetch", "2", "prevObjectIndex", "0");
		assertEquals("3", Jobs.values(first, "TotalNoOfRecords"));
		assertEquals("a,b", Jobs.values(first, "FolderName"));
		// The second batch resumes after b by passing b's folder index, its sort value and the
		// batch number 2, and should hold only c.
		assertEquals("c", Jobs.values(supervisor.run("folderList", "parentFolderId", parent, "OrderBy", "2", "SortOrder", "A", "noOfRecToFetch", "2",
			"prevObjectIndex", b, "LastSortField", "b", "CurrentBatch", "2"), "FolderName"));
	}

	@Test
	public void fetchPickListValues() throws Exception {
		// The new data class has one string field, Colour, 20 long; the call answers the class
		// index.
		String dataClass = supervisor.dms("NGOAddDataDefinition", "<DataDefinition><DataDefName>" + Jobs.unique("pick")
			+ "</DataDefName><Fields><Field><IndexName>Colour</IndexName><IndexType>S</IndexType><IndexLength>20</IndexLength></Field></Fields></DataDefinition>", "DataDefIndex");
		String field = supervisor.dms("NGOGetDataDefProperty", "<DataDefIndex>" + dataClass + "</DataDefIndex>", "IndexId");
		// The values are separated by newlines; two of the three begin with A.
		supervisor.dms("NGOSetPickList", "<DataDefIndex>" + dataClass + "</DataDefIndex><FieldIndex>" + field + "</FieldIndex><Values>Amber\nAzure\nBlue</Values>", "Status");
		// A prefix of A with one record from position 1 should answer only Amber, while
		// TotalNoOfRecords still counts both A values.
		String answer = supervisor.run("fetchPickListValues", "prefixString", "A", "datadefIndex", dataClass, "dataFieldIndex", field, "objectType", "X",
			"startFrom", "1", "noOfRecords", "1");
		assertEquals("Amber", Jobs.values(answer, "FieldValue"));
		assertEquals("2", Jobs.values(answer, "TotalNoOfRecords"));
	}

	@Test
	public void purgeCompactPurgesTheTrash() throws Exception {
		// Looks up the Trash folder by name directly under the root.
		String trash = supervisor.dms("NGOGetIDFromName", "<ObjectType>F</ObjectType><ObjectName>Trash</ObjectName><ParentFolderIndex>0</ParentFolderIndex>", "ObjectIndex");
		// Two documents of 3000 and 5000 bytes go straight into Trash; only the first index is
		// kept, for the check after the purge.
		String document = supervisor.dms("NGOAddDocument", "<ParentFolderIndex>" + trash + "</ParentFolderIndex><DocumentName>" + Jobs.unique("old")
			+ "</DocumentName><DocumentSize>3000</DocumentSize>", "DocumentIndex");
		supervisor.dms("NGOAddDocument", "<ParentFolderIndex>" + trash + "</ParentFolderIndex><DocumentName>" + Jobs.unique("old")
			+ "</DocumentName><DocumentSize>5000</DocumentSize>", "DocumentIndex");
		// The range spans the creation dates of the documents just made, so they fall inside it.
		String range = "BETWEEN,2000-01-01,2099-12-31";
		JSONObject estimate = new JSONObject(supervisor.run("PurgeCompact", "DateRangeType", "Creation", "DateRange", range, "OperationType", "EstimateSize"));
		// Only a lower bound is checked, because Trash may also hold documents left by other runs.
		assertEquals(true, estimate.getInt("TotalNoOfDocs") >= 1);
		JSONObject purge = new JSONObject(supervisor.run("PurgeCompact", "DateRangeType", "Creation", "DateRange", range, "OperationType", "PurgeData"));
		assertEquals("0", purge.getString("Status"));
		assertEquals("PurgeData", purge.getString("OperationType"));
		// The purged byte count is rounded up to whole KB, for example 8000 bytes gives (8000 +
		// 1023) / 1024 = 8.
		assertEquals(estimate.getLong("EstimatedSize"), (purge.getLong("DocumentSize") + 1023) / 1024); // the total purged, in KB as estimated
		// The purged document can no longer be read, and its property call answers status -50019.
		assertEquals("-50019", supervisor.dms("NGOGetDocumentProperty", "<DocumentIndex>" + document + "</DocumentIndex>", "Status"));
	}
}
