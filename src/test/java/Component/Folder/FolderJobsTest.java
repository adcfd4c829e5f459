/*
 * Drives the folder jobs of the web application over HTTP and checks their JSON answers: folder
 * properties, property changes, locking, moving, deletion to the trash and the folder print
 * report. Every job goes through run, which posts a requestCall form to the controller servlet for
 * a client logged in by WebAppServer.login. Most tests first make a fresh folder with
 * Dms.addFolder under a name from Dms.name, then use Dms again to check where the folder ended up.
 * Some steps are checked from a second user's session, and then the first user's call has to come
 * first.
 */
package Component.Folder;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import webtest.Dms;
import webtest.WebAppServer;

public class FolderJobsTest {
	/**
	 * Servlet path that every job request in this class is posted to.
	 */
	static final String C = "/ControllerServlet";

	/**
	 * Logs in anew on each call, so a test that needs one session across several jobs keeps the
	 * returned client rather than calling this again.
	 */
	static WebAppServer.Client supervisor() throws Exception {
		return WebAppServer.login("supervisor", "supervisor351");
	}

	/**
	 * Builds the form as a flat list of alternating names and values: requestCall first, then the
	 * job qualified with the Component.Folder package, then the caller's pairs in order.
	 */
	static String run(WebAppServer.Client client, String job, String... params) throws Exception {
		String[] all = new String[params.length + 2];
		all[0] = "requestCall";
		all[1] = "Component.Folder." + job;
		// Copies the caller's name/value pairs in after the two fixed entries, so params must
		// already alternate name and value.
		System.arraycopy(params, 0, all, 2, params.length);
		return client.post(C, all);
	}

	@Test
	public void folderPropertyGivesDataClassValues() throws Exception {
		// Element 0 of the answer carries the data class index, element 2 the folder and data
		// class names, and element 3 the first index field with its value.
		JSONArray answer = new JSONArray(run(supervisor(), "folderProperty", "folderIndex", "1"));
		assertEquals("2", answer.getJSONObject(0).getString("DataDefIndex"));
		assertEquals("Invoices", answer.getJSONObject(2).getString("FolderName"));
		assertEquals("Invoice", answer.getJSONObject(2).getString("DataDefName"));
		assertEquals("InvoiceNo", answer.getJSONObject(3).getString("IndexName"));
		assertEquals("INV-FOLDER", answer.getJSONObject(3).getString("IndexValue"));
	}

	@Test
	public void changedPropertiesShowInFolderProperty() throws Exception {
		WebAppServer.Client client = supervisor();
		// The folder starts with InvoiceNo A1, so reading A2 back below proves the change was
		// stored.
		String folder = Dms.addFolder("0", Dms.name("Change"), Dms.invoice("A1"));
		String name = Dms.name("Changed");
		assertEquals("{\"Success\":\"Folder properties modified successfully\"}", run(client, "changeFolderProperty", "folderIndex", folder,
			"folderName", name, "owner", "user1", "datadefIndex", "2",
			"fieldList", "InvoiceNo\u001520\u0015S\u0015A2\u0016InvoiceDate\u001522\u0015D\u001505/03/2024"));
		JSONArray answer = new JSONArray(run(client, "folderProperty", "folderIndex", folder));
		assertEquals(name, answer.getJSONObject(2).getString("FolderName"));
		assertEquals("user1", answer.getJSONObject(2).getString("Owner"));
		assertEquals("A2", answer.getJSONObject(3).getString("IndexValue"));
		// The date goes in with the day first and comes back in year-month-day order, so the job
		// reads the entered value as day/month/year.
		assertEquals("2024-03-05", answer.getJSONObject(5).getString("IndexValue"));
	}

	@Test
	public void ownLockIsSeenAndAnotherUsersLockRefused() throws Exception {
		WebAppServer.Client client = supervisor();
		String folder = Dms.addFolder("0", Dms.name("Lock"), null);
		assertEquals("{\"Success\":\"Folder locked Successfully\"}", run(client, "lockFolder", "folderIndex", folder));
		// Locking a folder again by the user who already holds it still reports success.
		assertEquals("{\"Success\":\"Folder locked Successfully\"}", run(client, "lockFolder", "folderIndex", folder));
		// From another session the same lock is refused, and the status names the user who holds
		// the folder.
		assertEquals("{\"Status\":\"Folder in use by supervisor\"}",
			run(WebAppServer.login("user1", "user123"), "lockFolder", "folderIndex", folder));
	}

	@Test
	public void unlockReleasesOnlyOwnLock() throws Exception {
		WebAppServer.Client client = supervisor();
		WebAppServer.Client user1 = WebAppServer.login("user1", "user123");
		String folder = Dms.addFolder("0", Dms.name("Unlock"), null);
		run(client, "lockFolder", "folderIndex", folder);
		// Only the holder can release the lock; unlocking answers under a Status key whether or
		// not it succeeds.
		assertEquals("{\"Status\":\"Folder cannot be unlocked\"}", run(user1, "unlockFolder", "folderIndex", folder));
		assertEquals("{\"Status\":\"Folder unlocked Successfully\"}", run(client, "unlockFolder", "folderIndex", folder));
		// Once released, the other user can take the lock.
		assertEquals("{\"Success\":\"Folder locked Successfully\"}", run(user1, "lockFolder", "folderIndex", folder));
	}

	@Test
	public void movedFolderIsUnderItsNewParent() throws Exception {
		WebAppServer.Client client = supervisor();
		String name = Dms.name("Moved");
		String folder = Dms.addFolder("0", name, null);
		String to = Dms.addFolder("0", Dms.name("Target"), null);
		// parentId gives the folder's current parent, the root 0 before the move.
		assertEquals("{\"Success\":\"Folder filed successfully\"}", run(client, "moveFolder", "fromId", folder, "toId", to, "parentId", "0"));
		assertEquals(folder, Dms.folderIn(to, name));
		// The folder now sits under to, so to is passed as its parent; 999999 serves as a target
		// folder that does not exist.
		JSONObject missing = new JSONObject(run(client, "moveFolder", "fromId", folder, "toId", "999999", "parentId", to));
		assertEquals(-50017, missing.getInt("ErrorCode"));
		// The failed move leaves the folder where the first move put it.
		assertEquals(folder, Dms.folderIn(to, name));
	}

	@Test
	public void deletedFolderGoesToTrashAndDuplicateNameIsRefused() throws Exception {
		WebAppServer.Client client = supervisor();
		String trash = Dms.trashFolder();
		String name = Dms.name("Deleted");
		String folder = Dms.addFolder("0", name, null);
		// Deleting moves the folder into the cabinet's trash folder rather than removing it.
		assertEquals("{\"Success\":\"Folder Deleted successfully\"}", run(client, "DeleteFolder", "folderId", folder, "toId", trash, "parentId", "0"));
		assertEquals(folder, Dms.folderIn(trash, name));
		String again = Dms.addFolder("0", name, null);
		// A second folder of the same name cannot be deleted because the trash already holds one
		// of that name; the error code comes back as a string.
		JSONObject answer = new JSONObject(run(client, "DeleteFolder", "folderId", again, "toId", trash, "parentId", "0"));
		assertEquals("-50124", answer.getString("ErrorCode"));
		assertEquals("Error:", answer.getString("Status"));
		// The refused folder stays under the root.
		assertEquals(again, Dms.folderIn("0", name));
	}

	@Test
	public void printFolderReportsPropertiesAndDocuments() throws Exception {
		String name = Dms.name("Print");
		String folder = Dms.addFolder("0", name, null);
		String first = Dms.addDocument(folder, "Report one", null);
		Dms.addDocument(folder, "Report two", null);
		// With folderProperty true the answer starts with a properties object and a record count,
		// followed by one object per document; sort order A lists Report one before Report two.
		JSONArray answer = new JSONArray(run(supervisor(), "PrintFolder", "folderIndex", folder, "folderProperty", "true",
			"BatchSize", "10", "OrderBy", "2", "SortOrder", "A", "PrevOrNext", "Next"));
		JSONObject properties = answer.getJSONObject(0);
		assertEquals(name, properties.getString("FolderName"));
		assertEquals("2", properties.getString("NoOfDocuments"));
		// The supervisor gets the full rights list, joined by commas.
		assertEquals("Read, Write, Modify, Delete, Annotate, Print, Download/Copy", properties.getString("Rights"));
		assertEquals("None", properties.getString("DataClassName"));
		assertEquals("2", answer.getJSONObject(1).getString("TotalNoOfRecords"));
		assertEquals("Report one", answer.getJSONObject(2).getString("DocumentName"));
		assertEquals(first, answer.getJSONObject(2).getString("DocumentIndex"));
		assertEquals("2", answer.getJSONObject(2).getString("DocumentSize"));
		assertEquals("Report two", answer.getJSONObject(3).getString("DocumentName"));
		// Four elements: the properties, the count and the two documents.
		assertEquals(4, answer.length());
		// Sets rights on the folder for another user through Dms, so the next print is made from
		// that user's session.
		Dms.call(Dms.XML.getSetRightsXml(Dms.CABINET, Dms.userDbId(), "F", folder, "A", "N", "2", "U", "1000000000"));
		// With only Read left, the rights list keeps its trailing comma and space.
		assertEquals("Read, ", new JSONArray(run(WebAppServer.login("user1", "user123"), "PrintFolder", "folderIndex", folder, "folderProperty", "true",
			"BatchSize", "10", "OrderBy", "2", "SortOrder", "A", "PrevOrNext", "Next")).getJSONObject(0).getString("Rights"));
	}
}
