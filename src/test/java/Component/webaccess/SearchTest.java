/*
 * Tests the document and folder search jobs over a tree built once in makeFolders. Under the root
 * it makes a folder n with two Invoice folders, nA and nB. nA holds two documents: open, 40960
 * bytes with status Open and a global reference index, and paid, 10240 bytes with status Paid. The
 * search helper puts each test's parameters before a complete set of defaults, so every call sends
 * a full form.
 */
package Component.webaccess;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/** SearchDocument, SearchFolder and SearcheDiscoveryDocument over a folder of the test's own. */
public class SearchTest {
	private static Jobs supervisor;
	/**
	 * The unique base name shared by all the folders and documents of the run.
	 */
	private static String n;
	/**
	 * The index of the top folder, which the default LookInFolder points at.
	 */
	private static String lookIn;

	/**
	 * Builds an Invoice data class block that sets one field by its index id; the tests use 20 for
	 * the invoice number and 24 for the status.
	 */
	private static String invoice(int field, String value) {
		return "<DataDefinition><DataDefName>Invoice</DataDefName><Fields><Field><IndexId>" + field + "</IndexId><IndexValue>" + value
			+ "</IndexValue></Field></Fields></DataDefinition>";
	}

	@BeforeClass
	public static void makeFolders() throws Exception {
		supervisor = new Jobs("supervisor", "supervisor351");
		n = Jobs.unique("s");
		lookIn = supervisor.addFolder("0", n, "");
		// Each folder's field 20 holds its own name, so a search on nA's value finds only nA.
		String folderA = supervisor.addFolder(lookIn, n + "A", invoice(20, n + "A"));
		supervisor.addFolder(lookIn, n + "B", invoice(20, n + "B"));
		String open = supervisor.dms("NGOAddDocument", "<ParentFolderIndex>" + folderA + "</ParentFolderIndex><DocumentName>open" + n
			+ "</DocumentName><DocumentSize>40960</DocumentSize>" + invoice(24, "Open"), "DocumentIndex");
		supervisor.dms("NGOAddDocument", "<ParentFolderIndex>" + folderA + "</ParentFolderIndex><DocumentName>paid" + n
			+ "</DocumentName><DocumentSize>10240</DocumentSize>" + invoice(24, "Paid"), "DocumentIndex");
		// Only the open document gets global index 2, with the value REF- followed by n.
		supervisor.dms("NGOAddGlobalIndexToDocument", "<DocumentIndex>" + open + "</DocumentIndex><Fields><Field><IndexId>2</IndexId><IndexValue>REF-"
			+ n + "</IndexValue></Field></Fields>", "Status");
	}

	/** Runs a search job in the test's folder: the given parameters first, so that they win over the defaults after them. */
	private static String search(String job, String... params) throws Exception {
		// By default the search covers lookIn and its subfolders with empty filters, returning the
		// first batch of up to 10 sorted by field 2 ascending.
		String[] defaults = { "LookInFolder", lookIn, "incsubfolder", "Y", "Name", "", "Owner", "", "Size", "", "previous", "", "between", "",
			"searchFTS", "", "noOfRecToFetch", "10", "OrderBy", "2", "SortOrder", "A", "CurrentBatch", "1", "PrevDocIndex", "0" };
		String[] all = new String[params.length + defaults.length];
		// The test's parameters are copied first, ahead of the defaults.
		System.arraycopy(params, 0, all, 0, params.length);
		System.arraycopy(defaults, 0, all, params.length, defaults.length);
		return supervisor.run(job, all);
	}

	@Test
	public void searchDocument() throws Exception {
		String answer = search("SearchDocument", "dataClassName", "Invoice#2", "dataClassFields", "InvoiceStatus\u001724\u0017S\u0017equals\u0017Open\u0017AND");
		assertEquals("open" + n, Jobs.values(answer, "DocumentName"));
		// Element 1 of the answer carries the document, and its fifth field value is the status.
		assertEquals("Open", new JSONArray(answer).getJSONObject(1).getJSONArray("FieldArray").getJSONObject(4).getString("FieldValue"));
	}

	@Test
	public void searchDocumentBySize() throws Exception {
		// A Size of 30 should find paid (10 KB) but not open (40 KB).
		assertEquals("paid" + n, Jobs.values(search("SearchDocument", "Size", "30"), "DocumentName"));
	}

	@Test
	public void searchDocumentByAGlobalDateFromOnly() throws Exception {
		// A global date criterion with only a from-date in 2030 should match none of the
		// documents.
		assertEquals("0", Jobs.values(search("SearchDocument", "globalIndexFields", "Expiry Date#1#D#between#01/01/2030"), "TotalNoOfRecords"));
	}

	@Test
	public void searchDocumentByKeywordSortedByADataClassField() throws Exception {
		// Overrides the folder to 1 and sorts by data class field 20, with sortDDTField Y.
		assertEquals("Invoice 1001", Jobs.values(search("SearchDocument", "LookInFolder", "1", "keyword", "acme", "sortDDTField", "Y", "OrderBy", "20"),
			"DocumentName"));
	}

	@Test
	public void searchWithNoHit() throws Exception {
		// A name that nothing carries should give a total of 0 and no document names.
		String answer = search("SearchDocument", "Name", "nothing" + n);
		assertEquals("0", Jobs.values(answer, "TotalNoOfRecords"));
		assertEquals("", Jobs.values(answer, "DocumentName"));
	}

	@Test
	public void searchFolder() throws Exception {
		// Searching folders on field 20 equal to nA's own value should return nA alone, not nB.
		assertEquals(n + "A", Jobs.values(search("SearchFolder", "dataClassName", "Invoice#2",
			"dataClassFields", "InvoiceNo\u001720\u0017S\u0017equals\u0017" + n + "A\u0017AND"), "FolderName"));
	}

	@Test
	public void searchFolderAppliesADateRangeSentWithoutADateCriterion() throws Exception {
		// A range alone, covering the year 2000, should exclude the folders just made and give a
		// total of 0.
		assertEquals("0", Jobs.values(search("SearchFolder", "between", "01/01/2000#31/12/2000"), "TotalNoOfRecords"));
	}

	@Test
	public void searcheDiscoveryDocumentInAnotherLogin() throws Exception {
		// Logs in again as user1 through cabname, uname and upass, and finds the open document
		// because its reference contains n.
		assertEquals("open" + n, Jobs.values(search("SearcheDiscoveryDocument", "cabname", "docscab", "uname", "user1", "upass", "user123",
			"globalIndexFields", "Reference No#2#S#contains#" + n), "DocumentName"));
	}

	@Test
	public void searcheDiscoveryDocumentWithWrongPassword() throws Exception {
		// A failed login answers a single object with a Status message instead of an array.
		assertEquals("Invalid user name or password", new JSONObject(search("SearcheDiscoveryDocument", "cabname", "docscab", "uname", "user1",
			"upass", "wrong")).getString("Status"));
	}
}
