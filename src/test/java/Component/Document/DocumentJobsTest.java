/*
 * Drives the Component.Document jobs of ControllerServlet as logged-in users and checks the JSON
 * they answer. Most tests build their own folder and documents with Dms, each under a new name,
 * then run the jobs through run and compare document names read by names. The property tests
 * instead read documents 1 and 2 that the test data already holds. The lock, unlock, move and
 * discard tests make a change with one job and confirm it with another, such as documentList or
 * GetDocCount.
 */
package Component.Document;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import webtest.Dms;
import webtest.WebAppServer;

public class DocumentJobsTest {
	/**
	 * Logs in anew at each call, so each test gets a session of its own.
	 */
	static WebAppServer.Client supervisor() throws Exception {
		return WebAppServer.login("supervisor", "supervisor351");
	}

	/**
	 * Builds the alternating name/value array that client.post takes: requestCall, the job under
	 * Component.Document, then the caller's pairs in order.
	 */
	static String run(WebAppServer.Client client, String job, String... params) throws Exception {
		String[] all = new String[params.length + 2];
		all[0] = "requestCall";
		all[1] = "Component.Document." + job;
		System.arraycopy(params, 0, all, 2, params.length);
		return client.post("/ControllerServlet", all);
	}

	/** The DocumentName values of a list answer, after its first (counts) object. */
	static String names(JSONArray list) {
		StringBuilder names = new StringBuilder();
		// Starts at 1 because entry 0 of a list answer holds the counts, not a document.
		for (int i = 1; i < list.length(); i++)
			names.append(i > 1 ? "," : "").append(list.getJSONObject(i).getString("DocumentName"));
		return names.toString();
	}

	@Test
	public void documentListPagesInTheAskedOrder() throws Exception {
		WebAppServer.Client client = supervisor();
		String folder = Dms.addFolder("0", Dms.name("List"), null);
		String[] index = new String[7];
		// Adding the documents out of name order checks that the job sorts rather than keeping
		// creation order; charAt(0) - 'a' stores each index by letter, e.g. "e" at 4.
		for (String name : new String[] { "e", "b", "g", "a", "f", "c", "d" })
			index[name.charAt(0) - 'a'] = Dms.addDocument(folder, name, null);
		// OrderBy 2 with SortOrder A sorts by name ascending, and BatchSize 3 limits a page to
		// three documents.
		JSONArray first = new JSONArray(run(client, "documentList", "folderIndex", folder, "BatchSize", "3", "OrderBy", "2", "SortOrder", "A"));
		assertEquals("7", first.getJSONObject(0).getString("TotalNoOfRecords"));
		assertEquals("a,b,c", names(first));
		// Next takes the last document shown, c, as PrevIndex together with its sort value as
		// LastSortField, and answers the page that follows it.
		JSONArray next = new JSONArray(run(client, "documentList", "folderIndex", folder, "BatchSize", "3", "OrderBy", "2", "SortOrder", "A",
			"BatchOption", "Next", "PrevIndex", index[2], "LastSortField", "c"));
		assertEquals("d,e,f", names(next));
		// Prev from d, the first of the second page, goes back to the page before it.
		JSONArray previous = new JSONArray(run(client, "documentList", "folderIndex", folder, "BatchSize", "3", "OrderBy", "2", "SortOrder", "A",
			"BatchOption", "Prev", "PrevIndex", index[3], "LastSortField", "d"));
		assertEquals("a,b,c", names(previous));
		JSONArray descending = new JSONArray(run(client, "documentList", "folderIndex", folder, "BatchSize", "3", "OrderBy", "2", "SortOrder", "D"));
		assertEquals("g,f,e", names(descending));
	}

	@Test
	public void getDocumentExtPagesThroughDataClassDocuments() throws Exception {
		WebAppServer.Client client = supervisor();
		String folder = Dms.addFolder("0", Dms.name("Search"), null);
		Dms.addDocument(folder, "no class", null);
		// Eleven documents get the Invoice data class; the one without a class must not be counted
		// by a search on data class 2.
		for (int i = 1; i <= 11; i++)
			Dms.addDocument(folder, "inv " + i, Dms.invoice("N" + i));
		JSONArray first = new JSONArray(run(client, "getDocumentExt", "lookInFolderId", folder, "dataDefId", "2"));
		assertEquals("11", first.getJSONObject(0).getString("TotalNoOfRecords"));
		// The first batch holds ten of the eleven matches, so the search answers ten at a time
		// when no batch size is given.
		assertEquals("10", first.getJSONObject(0).getString("noOfRecordsFetched"));
		assertEquals("inv 1", first.getJSONObject(1).getString("DocumentName"));
		// Each result carries its data-class fields under DataFields, each as an IndexName and
		// IndexValue pair.
		JSONObject field = first.getJSONObject(1).getJSONArray("DataFields").getJSONObject(0);
		assertEquals("InvoiceNo=N1", field.getString("IndexName") + "=" + field.getString("IndexValue"));
		// currentBatch 2 answers the one match left after the first ten.
		JSONArray second = new JSONArray(run(client, "getDocumentExt", "lookInFolderId", folder, "dataDefId", "2", "currentBatch", "2"));
		assertEquals("inv 11", names(second));
	}

	@Test
	public void getDocumentExtSortsByTheAskedFieldAndOrder() throws Exception {
		WebAppServer.Client client = supervisor();
		String folder = Dms.addFolder("0", Dms.name("Sort"), null);
		for (String name : new String[] { "b", "c", "a" })
			Dms.addDocument(folder, name, Dms.invoice(name));
		// Each document's invoice field has the same value as its name, so sorting on the second
		// field orders the names too.
		assertEquals("c,b,a", names(new JSONArray(run(client, "getDocumentExt", "lookInFolderId", folder, "dataDefId", "2",
			"OrderBy", "2", "SortOrder", "D"))));
		// SortOrder A with BatchOption Prev still gives ascending order.
		assertEquals("a,b,c", names(new JSONArray(run(client, "getDocumentExt", "lookInFolderId", folder, "dataDefId", "2",
			"OrderBy", "2", "SortOrder", "A", "BatchOption", "Prev"))));
	}

	@Test
	public void getDocCountCountsTheFolder() throws Exception {
		String folder = Dms.addFolder("0", Dms.name("Count"), null);
		for (int i = 0; i < 3; i++)
			Dms.addDocument(folder, "counted " + i, null);
		// GetDocCount takes the folder in OptionalParameters and answers a bare number, not JSON.
		assertEquals("3", run(supervisor(), "GetDocCount", "OptionalParameters", folder));
	}

	@Test
	public void documentPropertyGivesTheExpiryIndexValue() throws Exception {
		// Document 2 is from the test data, which gives it an expiry index and value.
		JSONObject answer = new JSONObject(run(supervisor(), "documentProperty", "documentIndex", "2"));
		assertEquals("Invoice 1002", answer.getString("DocumentName"));
		assertEquals("1", answer.getString("ParentFolderIndex"));
		assertEquals("Expiry Date", answer.getString("ExpiryIndexName"));
		assertEquals("2030-12-31", answer.getString("ExpiryIndexValue"));
	}

	@Test
	public void documentPropertyNewGivesDataClassValues() throws Exception {
		// Entry 0 describes the document's data class and entry 1 its first field.
		JSONArray answer = new JSONArray(run(supervisor(), "DocumentPropertyNew", "DocIndex", "1"));
		assertEquals("Invoice", answer.getJSONObject(0).getString("DataDefName"));
		assertEquals("-1#1#", answer.getJSONObject(0).getString("ISIndex"));
		assertEquals("InvoiceNo=1001", answer.getJSONObject(1).getString("IndexName") + "=" + answer.getJSONObject(1).getString("IndexValue"));
	}

	@Test
	public void docDataPropertyGivesDataClassAndOwner() throws Exception {
		// Entries come in fixed positions: the data class at 0, the owner at 2 and a field's name
		// and value at 4.
		JSONArray answer = new JSONArray(run(supervisor(), "docDataProperty", "documentIndex", "1"));
		assertEquals("2", answer.getJSONObject(0).getString("DataDefIndex"));
		assertEquals("user1", answer.getJSONObject(2).getString("Owner"));
		assertEquals("Amount=250.75", answer.getJSONObject(4).getString("IndexName") + "=" + answer.getJSONObject(4).getString("IndexValue"));
	}

	@Test
	public void changedDocumentPropertiesAreStored() throws Exception {
		WebAppServer.Client client = supervisor();
		String document = Dms.addDocument(Dms.addFolder("0", Dms.name("ChangeDoc"), null), "before", Dms.invoice("B1"));
		assertEquals("{\"Success\":\"Document Property Modified Successfully\"}", run(client, "changeDocumentProperty", "documentIndex", document,
			"docname_tosave", "after", "keywords_tosave", "alpha,beta", "txtComment_tosave", "checked", "dataDefName", "Invoice",
			"fieldList", "InvoiceNo\u001520\u0015S\u0015B2\u0016InvoiceDate\u001522\u0015D\u001507/02/2024"));
		assertEquals("after", new JSONObject(run(client, "documentProperty", "documentIndex", document)).getString("DocumentName"));
		JSONArray data = new JSONArray(run(client, "docDataProperty", "documentIndex", document));
		assertEquals("B2", data.getJSONObject(3).getString("IndexValue"));
		// The date sent day first is read back in year-month-day form, so the job reorders the
		// parts on the way in.
		assertEquals("2024-02-07", data.getJSONObject(5).getString("IndexValue"));
	}

	@Test
	public void ownLockIsSeenAndAnotherUsersLockRefused() throws Exception {
		WebAppServer.Client client = supervisor();
		String document = Dms.addDocument(Dms.addFolder("0", Dms.name("LockDoc"), null), "locked", null);
		assertEquals("{\"Success\":\"Document locked Successfully\"}", run(client, "lockDocument", "documentIndex", document));
		// A second lock by the user who already holds it is answered as success, not refused.
		assertEquals("{\"Success\":\"Document locked Successfully\"}", run(client, "lockDocument", "documentIndex", document));
		// Another user is refused with a status naming the user who holds the lock.
		assertEquals("{\"Status\":\"Document in use by supervisor\"}",
			run(WebAppServer.login("user1", "user123"), "lockDocument", "documentIndex", document));
	}

	@Test
	public void unlockReleasesOnlyOwnLock() throws Exception {
		WebAppServer.Client client = supervisor();
		WebAppServer.Client user1 = WebAppServer.login("user1", "user123");
		String document = Dms.addDocument(Dms.addFolder("0", Dms.name("UnlockDoc"), null), "unlocked", null);
		run(client, "lockDocument", "documentIndex", document);
		// user1 cannot unlock a document locked by supervisor.
		assertEquals("{\"Status\":\"Document cannot be unlocked\"}", run(user1, "unlockDocument", "documentIndex", document));
		assertEquals("{\"Status\":\"Document unlocked Successfully\"}", run(client, "unlockDocument", "documentIndex", document));
		// Once supervisor has unlocked it, user1 can lock it.
		assertEquals("{\"Success\":\"Document locked Successfully\"}", run(user1, "lockDocument", "documentIndex", document));
	}

	@Test
	public void movedDocumentsAreListedInTheirNewFolder() throws Exception {
		WebAppServer.Client client = supervisor();
		String from = Dms.addFolder("0", Dms.name("MoveFrom"), null);
		String to = Dms.addFolder("0", Dms.name("MoveTo"), null);
		String one = Dms.addDocument(from, "one", null);
		String two = Dms.addDocument(from, "two", null);
		// documentIndex takes several documents joined by commas, moved from parentIndex to toId
		// in one call.
		assertEquals("{\"Success\":\"Document filed successfully\"}", run(client, "moveDocument", "documentIndex", one + "," + two,
			"parentIndex", from, "toId", to));
		assertEquals("one,two", names(new JSONArray(run(client, "documentList", "folderIndex", to, "OrderBy", "2"))));
		assertEquals("0", run(client, "GetDocCount", "OptionalParameters", from));
		// Moving to a folder that does not exist answers a numeric ErrorCode, read with getInt.
		JSONObject missing = new JSONObject(run(client, "moveDocument", "documentIndex", one, "parentIndex", to, "toId", "999999"));
		assertEquals(-50017, missing.getInt("ErrorCode"));
	}

	@Test
	public void discardedDocumentsGoToTheirFolderInTheTrash() throws Exception {
		WebAppServer.Client client = supervisor();
		String trash = Dms.trashFolder();
		String name = Dms.name("Discard");
		// The folder gets the Invoice data class with value D1 so that the test can see that the
		// copy in the trash keeps them.
		String folder = Dms.addFolder("0", name, Dms.invoice("D1"));
		String one = Dms.addDocument(folder, "one", null);
		String two = Dms.addDocument(folder, "two", null);
		assertEquals("{\"Success\":\"Document moved to the trash\"}", run(client, "discardDocument", "docId", one, "fromId", folder,
			"parentFolderIndex", folder, "toId", trash));
		// Discarding a second document from the same folder reuses the folder already made in the
		// trash, since both are later listed in one folder.
		assertEquals("{\"Success\":\"Document moved to the trash\"}", run(client, "discardDocument", "docId", two, "fromId", folder,
			"parentFolderIndex", folder, "toId", trash));
		// Each discard puts the document in a trash folder with the same name as the folder it
		// came from.
		String inTrash = Dms.folderIn(trash, name);
		assertEquals("0", run(client, "GetDocCount", "OptionalParameters", folder));
		assertEquals("one,two", names(new JSONArray(run(client, "documentList", "folderIndex", inTrash, "OrderBy", "2"))));
		JSONArray copied = new JSONArray(client.post("/ControllerServlet", "requestCall", "Component.Folder.folderProperty", "folderIndex", inTrash));
		// The folder made in the trash carries the data class and field value of the original
		// folder.
		assertEquals("Invoice", copied.getJSONObject(2).getString("DataDefName"));
		assertEquals("D1", copied.getJSONObject(3).getString("IndexValue"));
	}
}
