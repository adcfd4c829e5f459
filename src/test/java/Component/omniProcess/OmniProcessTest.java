/*
 * Drives the omniProcess jobs and the ImportDocument servlet end to end through a logged-in
 * WebAppServer client. Each test makes its own uniquely named folders and documents with
 * newFolder, importFile and importDocument. It calls jobs by posting a requestCall form to
 * ControllerServlet and checks results through SearchDocumentOP and SearchFolderOP answers, whose
 * element 0 carries TotalNoOfRecords. Where the server contacts other processes, the test plays
 * that side itself: a thumbnail listener, an SMTP peer and an alarm agent, each reading on the
 * shared pool. The record tests first seed a transfer item through RMTransferRequest and then
 * query RMOmniprocess.
 */
package Component.omniProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import com.garlevel.rms.rmsapi.transferrequest.RMTransferRequest;
import com.garlevel.rms.session.RMSSession;
import com.garlevel.rms.utilclasses.RMObjectInfo_Base;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Test;

import webtest.SmtpPeer;
import webtest.WebAppServer;

/** The omniProcess jobs and the ImportDocument servlet, through HTTP against the DMS stand-in. */
public class OmniProcessTest {
	/**
	 * Runs every peer started by receive, one thread each, so several listeners can wait at once;
	 * it is shut down after the class, and a peer still in accept ends by the listener's 10-second
	 * timeout.
	 */
	private static final ExecutorService peers = Executors.newCachedThreadPool();

	@AfterClass
	public static void stopPeers() {
		peers.shutdownNow();
	}

	/**
	 * Checks four effects of one import: the servlet's success line, a framed thumbnail message
	 * naming the document, the document found by a data class field with its stored content, and a
	 * mail to the listed user.
	 */
	@Test
	public void importedFileBecomesADocumentOfItsFolderAndNotifiesThePeers() throws Exception {
		WebAppServer.Client client = WebAppServer.login("supervisor", "supervisor351");
		String folder = newFolder(client, unique("Import"));
		String name = unique("Scan");
		// Port 0 binds a free ephemeral port, which reaches the server through the
		// ThumbnailServerPort setting.
		ServerSocket thumbnailServer = listen(0);
		// The peer is submitted before the import so that an accept is already pending when the
		// server connects; framed because this message comes with a length prefix.
		Future<String> thumbnail = receive(thumbnailServer, true);
		SmtpPeer mailServer = new SmtpPeer(null);
		String answer = WebAppServer.withSettings("[docscab]\nThumbnailServerPort=" + thumbnailServer.getLocalPort() + "\nSMTPPort=" + mailServer.port(), () -> importFile(client, "scan.txt",
			"scanned text".getBytes("UTF-8"), "DocExt", "txt", "destFolderIndex", folder, "documentName", name, "dataClassName", "Invoice",
			"dataClassIndex", "2", "dfList", "20\u0015S\u0015A-77\u001523\u0015I\u00153", "Comments", "For you", "FullFolderName", "Contracts",
			"UserList", "user1#2#user1@localhost#User#One"));
		assertTrue(answer, answer.endsWith("Message:Success"));
		// The thumbnail peer gets up to 10 seconds; its message must carry the document name in a
		// DocumentName element.
		assertTrue(thumbnail.get(10, TimeUnit.SECONDS).contains("<DocumentName>" + name + "</DocumentName>"));

		// The data class criterion is U+0017-separated and matches field 20 equal to A-77, so
		// finding exactly one document proves the field was stored.
		JSONObject document = findDocument(client, folder, name, "Invoice#2", "x\u001720\u0017S\u0017equals\u0017A-77\u0017AND", "");
		JSONArray fields = document.getJSONArray("FieldArray");
		// Positions follow the answer's FieldArray order: entry 0 holds the A-77 value and entry 3
		// holds the 3 sent for field 23.
		assertEquals("A-77", fields.getJSONObject(0).getString("FieldValue"));
		assertEquals("3", fields.getJSONObject(3).getString("FieldValue"));
		// ISIndex is #-separated; part 1 is passed as a short and part 0 as an int to
		// GetDocInFile_MT, which writes the stored bytes into content.
		String[] isIndex = document.getString("ISIndex").split("#");
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		ISPack.CPISDocumentTxn.GetDocInFile_MT(null, "127.0.0.1", (short) 3333, "docscab", (short) 1, Short.parseShort(isIndex[1]),
			Integer.parseInt(isIndex[0]), "", content, new Jdts.DataObject.JPDBString());
		assertEquals("scanned text", content.toString("UTF-8"));

		// the user of UserList is notified by mail
		mailServer.join(10000);
		assertTrue(mailServer.commands.toString(), mailServer.commands.toString().contains("RCPT TO:<user1@localhost>"));
		// The file is 12 bytes, yet the subject line's size must read 1 KB.
		assertTrue(mailServer.data.toString(), mailServer.data.toString().contains("Subject: New document: " + name)
			&& mailServer.data.toString().contains("(txt, 1 KB)"));
	}

	/**
	 * A 4x4 RGB bitmap is written with ImageIO; with no setting given, the stored document must
	 * report TIF as its creating application.
	 */
	@Test
	public void bmpIsImportedAsATiffWhenNoConvertToTifIsSet() throws Exception {
		WebAppServer.Client client = WebAppServer.login("supervisor", "supervisor351");
		String folder = newFolder(client, unique("Bmp"));
		ByteArrayOutputStream bmp = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "bmp", bmp);
		String answer = importFile(client, "pic.bmp", bmp.toByteArray(), "DocExt", "bmp", "destFolderIndex", folder, "documentName", "Pic");
		assertTrue(answer, answer.endsWith("Message:Success"));
		assertEquals("TIF", findDocument(client, folder, "Pic", "", "", "").getString("CreatedByAppName"));
	}

	/**
	 * 1,100,000 bytes is above 1 MB whether that is counted as 1,000,000 or 1,048,576 bytes, so
	 * the whole answer must be the refusal quoting the limit.
	 */
	@Test
	public void fileOverFileSizeMBIsRefusedWithTheLimit() throws Exception {
		WebAppServer.Client client = WebAppServer.login("supervisor", "supervisor351");
		assertEquals("The file exceeds the maximum size of 1 MB", WebAppServer.withSettings("[docscab]\nFileSizeMB=1",
			() -> importFile(client, "big.txt", new byte[1100000], "DocExt", "txt", "destFolderIndex", "2")));
	}

	/**
	 * The add answer's element 1 is itself a JSON string; its ReloadId splits on # into the
	 * configuration name and the folder index that later calls use.
	 */
	@Test
	public void importConfigurationIsAddedReadBackChangedAndActedOn() throws Exception {
		WebAppServer.Client client = WebAppServer.login("supervisor", "supervisor351");
		String name = unique("Import");
		JSONArray added = new JSONArray(job(client, "AddConfigurationImport", "name", name, "type", "Import", "scope", "Public",
			"destinationFoldInfo", "docscab/Contracts#2", "cdocumentName", "true", "documentNameval", "Scan", "dataclass", "true",
			"dataclassoperations", "Invoice#2", "configtype", "Import"));
		String[] reloadId = new JSONObject(added.getString(1)).getString("ReloadId").split("#");
		assertEquals(name, reloadId[0]);
		// configDetailsImport gives the destination in element 0 and the document-name settings in
		// element 1.
		JSONArray details = new JSONArray(job(client, "configDetailsImport", "FolderIndex", reloadId[1]));
		assertEquals("docscab/Contracts#2", details.getJSONObject(0).getString("destinationFoldInfo"));
		assertEquals("Scan", details.getJSONObject(1).getString("Info"));

		// The key here is configType with a capital T, while the add call uses configtype.
		job(client, "modifyImportConfig", "folderId", reloadId[1], "name", name, "type", "Import", "scope", "Private",
			"destinationFoldInfo", "docscab/Invoices#1", "cdocumentName", "false", "documentNameval", "", "dataclass", "true",
			"dataclassoperations", "Invoice#2", "configType", "Import", "category", "Tools");
		details = new JSONArray(job(client, "configDetailsImport", "FolderIndex", reloadId[1]));
		assertEquals("Private", details.getJSONObject(0).getString("scope"));
		assertEquals("docscab/Invoices#1", details.getJSONObject(0).getString("destinationFoldInfo"));
		assertEquals("false", details.getJSONObject(1).getString("display"));

		// Actions are separated by | and their parts by #&; the Move action's destination is its
		// last part, and FilePartName is the fifth part of the AssignToFilePlan action.
		JSONArray actions = new JSONArray(job(client, "configActionOP", "DDestinationFolderPath",
			"Move#&Invoice#&InvoiceNo#&1001&Move#&docscab/Invoices|AssignToFilePlan#&Plan#&7#&P#&Part#&8#&P#&Y#&File"));
		assertEquals("docscab/Invoices", actions.getJSONObject(0).getString("DestinationPath"));
		assertEquals("Part", actions.getJSONObject(1).getString("FilePartName"));
	}

	/**
	 * A search configuration is stored as a folder under folder 4 with data class System_Config#1,
	 * and its ConfigXML field holds the settings as attributes.
	 */
	@Test
	public void searchConfigurationIsAddedFoundChangedAndNotAddedTwice() throws Exception {
		WebAppServer.Client client = WebAppServer.login("supervisor", "supervisor351");
		String name = unique("Search");
		// Kept in one array so that the last add re-sends exactly the same input.
		String[] configuration = { "name", name, "type", "Search", "scope", "Public", "lookinfolder", "true", "LookInFolderId", "1",
			"lookInFolderName", "Invoices", "includereferences", "N", "includesubfolder", "Y", "general", "true", "generaloperations", "Name",
			"date", "false", "dateoperations", "", "dataclass", "true", "dataclassoperations", "Invoice#2", "othersettings", "OrderBy=5",
			"configtype", "Search", "category", "Tools" };
		job(client, "AddConfigurationOP", configuration);
		JSONObject folder = findFolder(client, "4", name, "System_Config#1");
		assertTrue(configXml(folder), configXml(folder).contains("scope=\"Public\""));

		job(client, "ModifyOPConfiguration", "folderId", folder.getString("FolderIndex"), "name", name, "type", "Search", "scope", "Private",
			"lookinfolder", "true", "LookInFolderId", "2", "lookInFolderName", "Contracts", "includereferences", "N", "includesubfolder", "N",
			"general", "true", "generaloperations", "Owner", "date", "false", "dateoperations", "", "dataclass", "false",
			"dataclassoperations", "", "othersettings", "", "configType", "Search", "category", "Tools");
		String changed = configXml(findFolder(client, "4", name, "System_Config#1"));
		assertTrue(changed, changed.contains("scope=\"Private\"") && changed.contains("lookinfoldername=\"Contracts\""));

		// The duplicate add answers with a single object rather than an array, carrying ErrorCode
		// -90006.
		JSONObject again = new JSONObject(job(client, "AddConfigurationOP", configuration));
		assertEquals(-90006, again.getInt("ErrorCode"));
		assertEquals("Configuration already exists", again.getString("OperationError"));
	}

	/**
	 * Uses creation off, creation on, plain resolution, and a path in another cabinet.
	 */
	@Test
	public void folderPathIsResolvedAndItsFoldersMadeOnlyWhenAsked() throws Exception {
		WebAppServer.Client client = WebAppServer.login("supervisor", "supervisor351");
		String name = unique("Path");
		// Neither name nor Sub exists, so LastObjectName is the first missing part, and
		// LastObjectIndex 2 is the index of Contracts, the deepest part that exists.
		JSONObject missing = new JSONArray(job(client, "retreiveDestinationObjectId", "folderPath", "docscab/Contracts/" + name + "/Sub",
			"EnableFolderCreation", "false")).getJSONObject(0);
		assertEquals("yes", missing.getString("Failure"));
		assertEquals(name, missing.getString("LastObjectName"));
		assertEquals("2", missing.getString("LastObjectIndex"));

		// Creation on makes both missing levels, so Sub's parent is a new folder resolved next
		// without EnableFolderCreation.
		String sub = newFolder(client, name + "/Sub");
		String parent = new JSONArray(job(client, "retreiveDestinationObjectId", "folderPath", "docscab/Contracts/" + name)).getJSONObject(0)
			.getString("ObjectIndex");
		JSONObject found = findFolder(client, parent, "Sub", "");
		assertEquals(sub, found.getString("FolderIndex"));
		// FolderPath joins the parts with backslashes where the input used slashes.
		assertEquals("docscab\\Contracts\\" + name + "\\Sub", found.getString("FolderPath"));
		// A path outside docscab is answered with a single object, not an array.
		assertEquals("Invalid Input Path", new JSONObject(job(client, "retreiveDestinationObjectId", "folderPath", "othercab/Contracts")).getString("Failure"));
	}

	/**
	 * Each range is day/month/year#day/month/year; found concatenates the folder count and the
	 * document count as strings, so 00 means neither matched and 11 means both did.
	 */
	@Test
	public void aDateRangeWithoutItsCriterionFiltersByTheRevisedDate() throws Exception {
		WebAppServer.Client client = WebAppServer.login("supervisor", "supervisor351");
		String name = unique("Dated");
		String folder = newFolder(client, name);
		importDocument(client, folder, "Doc");
		for (String between : new String[] { "01/01/2000#31/12/2000", "01/01/2000#31/12/2099" }) {
			String found = new JSONArray(job(client, "SearchFolderOP", "LookInFolder", "2", "incsubfolder", "N", "Name", name, "Owner", "",
				"previous", "", "between", between, "dataClassName", "", "dataClassFields", "", "OrderBy", "2", "noOfRecToFetch", "0",
				"SortOrder", "A")).getJSONObject(0).getString("TotalNoOfRecords");
			found += new JSONArray(job(client, "SearchDocumentOP", "LookInFolder", folder, "incsubfolder", "N", "increferences", "N", "Name",
				"Doc", "Owner", "", "previous", "", "between", between, "searchFTS", "", "dataClassName", "", "dataClassFields", "",
				"globalIndexFields", "", "OrderBy", "2", "noOfRecToFetch", "0", "SortOrder", "A", "PrevDocIndex", "0")).getJSONObject(0)
				.getString("TotalNoOfRecords");
			// Only the range ending in 2000 lies wholly before the folder and document were made,
			// so it finds nothing; the wider range finds one of each.
			assertEquals(between, between.endsWith("2000") ? "00" : "11", found);
		}
	}

	@Test
	public void documentPropertiesChangeOnlyWithTheSessionsToken() throws Exception {
		WebAppServer.Client client = WebAppServer.login("supervisor", "supervisor351");
		// The token is the tokenName header the login response carried.
		String token = client.headers.get("tokenName").get(0);
		String folder = newFolder(client, unique("Change"));
		String name = unique("Doc");
		String document = importDocument(client, folder, name);

		// A guessed token must leave the document unchanged and gets the empty object; the search
		// at the end still finds the old name, which this v2 rename replaces.
		assertEquals("{}", job(client, "FileDoc_ChangeProcess", "DocumentId", document, "tokenName", "guessed", "DocumentName", name + " X"));
		assertEquals("[]", job(client, "FileDoc_ChangeProcess", "DocumentId", document, "Option", "General", "tokenName", token,
			"DocumentName", name + " v2", "OldDocumentName", name, "OwnerName", "supervisor", "KWList", "alpha,beta", "Comment", "Changed",
			"OwnerIndex", "1", "OwnerType", "U", "cbVersion", "0"));
		// Same U+0015 entry layout as dfList: field 20 becomes B-88, which the final search reads
		// from FieldArray entry 0.
		job(client, "FileDoc_ChangeProcess", "DocumentId", document, "Option", "DataClass", "tokenName", token, "DataDefName", "Invoice",
			"FieldData", "20\u0015S\u0015B-88\u0015");
		job(client, "FileDoc_ChangeProcess", "DocumentId", document, "Option", "GlobalIndex", "tokenName", token,
			"AddRemoveGlobalIndex", "Add", "NewIdList", "2", "NewValueList", "REF-" + document, "NewTypeList", "S");
		// Modify names the old value, so index 2 goes from REF-<index> to NEW-<index>; the final
		// search matches only the new value.
		job(client, "FileDoc_ChangeProcess", "DocumentId", document, "Option", "GlobalIndex", "tokenName", token,
			"AddRemoveGlobalIndex", "Modify", "IdList", "2", "ValueList", "NEW-" + document, "OldValueList", "REF-" + document, "TypeList", "S");

		JSONObject changed = findDocument(client, folder, name + " v2", "Invoice#2", "", "x#2#S#equals#NEW-" + document);
		assertEquals(document, changed.getString("DocumentIndex"));
		assertEquals("B-88", changed.getJSONArray("FieldArray").getJSONObject(0).getString("FieldValue"));
	}

	@Test
	public void aPropertyChangeTheServerRefusesIsReportedAsAnError() throws Exception {
		WebAppServer.Client client = WebAppServer.login("supervisor", "supervisor351");
		String token = client.headers.get("tokenName").get(0);
		String document = importDocument(client, newFolder(client, unique("Refused")), "Doc");
		// A random data class name that the server does not hold must produce an object with
		// ErrorCode instead of the empty array.
		String answer = job(client, "FileDoc_ChangeProcess", "DocumentId", document, "Option", "DataClass", "tokenName", token,
			"DataDefName", unique("Gone"), "FieldData", "");
		assertTrue(answer, answer.startsWith("{") && new JSONObject(answer).has("ErrorCode"));
	}

	@Test
	public void remindersAreSetWithTheAlarmAgentListedAndDismissed() throws Exception {
		WebAppServer.Client client = WebAppServer.login("supervisor", "supervisor351");
		String token = client.headers.get("tokenName").get(0);
		String folder = newFolder(client, unique("Remind"));
		String document = importDocument(client, folder, "Doc");
		// an Expiry Date before another global index; a contains search finds the other by a part of its value
		job(client, "FileDoc_ChangeProcess", "DocumentId", document, "Option", "GlobalIndex", "tokenName", token, "AddRemoveGlobalIndex",
			"Add", "NewIdList", "1\u00162", "NewValueList", "2031-01-31\u0016REF-" + document, "NewTypeList", "D\u0016S");
		// The criterion matches on the document index alone, which is only part of the REF- value.
		assertEquals(document, findDocument(client, folder, "Doc", "", "", "x#2#S#contains#" + document).getString("DocumentIndex"));
		JSONArray reminders;
		// The alarm agent listens on fixed port 9002 and is closed when the block ends; each of
		// the two peers accepts one connection and reads until the server closes it.
		try (ServerSocket alarmAgent = listen(9002)) {
			Future<String> first = receive(alarmAgent, false);
			Future<String> second = receive(alarmAgent, false);
			// Two reminders separated by U+0016, each with U+0015-separated document, time,
			// comment and 1.
			assertEquals("[\"{\\\"Success\\\":\\\"Notification Set Successfully\\\"}\"]", job(client, "SetNotification", "TimeZone", "0",
				"ReminderList", document + "\u00152020-01-01 07:08\u0015First\u00151\u0016" + document + "\u00152020-01-02 10:00\u0015Second\u00151"));
			reminders = new JSONArray(job(client, "GetGeneratedNotification", "ListType", "R", "UserIndex", "1"));
			assertEquals(2, reminders(reminders, document).size());
			// A ClientDate that lies between the two reminder times leaves one of them in the
			// listing.
			assertEquals(1, reminders(new JSONArray(job(client, "GetGeneratedNotification", "ListType", "R", "UserIndex", "1",
				"ClientDate", "2020-01-01 12:00:00")), document).size());
			// Both messages are joined, so each listed reminder only has to appear in one
			// SetReminder command, whichever connection came first.
			String told = first.get(10, TimeUnit.SECONDS) + second.get(10, TimeUnit.SECONDS);
			for (JSONObject reminder : reminders(reminders, document))
				assertTrue(told, told.contains("<Command>SetReminder</Command>") && told.contains("<ReminderId>" + reminder.getString("ReminderIndex") + "</ReminderId>"));
		}
		// The first reminder's ExpiryDate is the D-typed global index value set above.
		assertEquals("First", reminders(reminders, document).get(0).getString("Comment"));
		assertEquals("2031-01-31", reminders(reminders, document).get(0).getString("ExpiryDate"));
		// After dismissing First, the listing must hold only Second for this document.
		assertEquals("[\"{\\\"Success\\\":\\\"Notification dismissed\\\"}\"]", job(client, "DismissNotification", "ReminderIndexes",
			reminders(reminders, document).get(0).getString("ReminderIndex")));
		List<JSONObject> left = reminders(new JSONArray(job(client, "GetGeneratedNotification", "ListType", "R", "UserIndex", "1")), document);
		assertEquals(1, left.size());
		assertEquals("Second", left.get(0).getString("Comment"));
	}

	@Test
	public void recordsPendingWithMeAreReceivedAndTakenOutOfTheirRequest() throws Exception {
		WebAppServer.Client client = WebAppServer.login("supervisor", "supervisor351");
		// An object id from 100000 to 999999 keeps this record apart from records left by other
		// tests and runs.
		int objectId = 100000 + new java.util.Random().nextInt(900000);
		// the RMS server holds a record sent to the user on transfer note 41 of request 31
		RMObjectInfo_Base sent = new RMObjectInfo_Base();
		sent.m_ID = 1;
		sent.m_iobjectID = objectId;
		sent.m_strobjectType = "R";
		sent.m_strobjName = "Record " + objectId;
		sent.m_iRequestReferenceID = 31;
		sent.m_iTransferNoteID = 41;
		sent.m_strTransferStatus = "P";
		sent.m_iUserIndex = 1;
		RMTransferRequest server = new RMTransferRequest(new RMSSession());
		server.m_vectObjects.add(sent);
		// Stores the seeded item on the RMS side, where the RMOmniprocess calls below read it.
		server.NGRM_SetItemProperties();

		JSONObject pending = item(job(client, "RMOmniprocess", "callFrom", "ItemsPendingWithMe"), objectId);
		assertEquals("Pending", pending.getString("Status"));
		// The item's List value goes back unchanged to ReceiveDocumentProcess; CallMode 2 receives
		// it.
		assertEquals("[\"{\\\"Success\\\":\\\"Items Received Successfully\\\"}\"]", job(client, "ReceiveDocumentProcess", "CallMode", "2",
			"List", pending.getString("List")));
		assertEquals(null, item(job(client, "RMOmniprocess", "callFrom", "ItemsPendingWithMe"), objectId));
		JSONObject withMe = item(job(client, "RMOmniprocess", "callFrom", "ItemsWithMe"), objectId);
		// Once received, the record has status V and is sent to supervisor.
		assertEquals("V supervisor", withMe.getString("Status") + " " + withMe.getString("SentTo"));

		String requests = job(client, "RMOmniprocess", "callFrom", "MyRequests", "dtbetwFrom", "01/01/2024", "dtbetwTo", "31/12/2030");
		// The MyRequests entry's List ends with ;31, the request reference seeded above.
		assertTrue(requests, item(requests, objectId).getString("List").endsWith(";31"));
		// The ItemList is request#object#type; a second delete of the same item gets a single
		// object with a Status message instead of the success array.
		assertEquals("{\"Success\":\"Items Deleted Successfully\"}", new JSONArray(job(client, "RMOmniprocess", "callFrom",
			"OutDocReqDeleteAction", "ItemList", "31#" + objectId + "#R")).get(0).toString());
		assertEquals(null, item(job(client, "RMOmniprocess", "callFrom", "MyRequests"), objectId));
		assertEquals("Item " + objectId + " of type R is not in transfer request 31", new JSONObject(job(client, "RMOmniprocess",
			"callFrom", "OutDocReqDeleteAction", "ItemList", "31#" + objectId + "#R")).getString("Status"));
	}

	/**
	 * Seeded like the test above but without a request reference; CallMode 3, the rejecting call
	 * here, must not leave the record under ItemsWithMe.
	 */
	@Test
	public void aRejectedRecordIsNotTakenAsReceived() throws Exception {
		WebAppServer.Client client = WebAppServer.login("supervisor", "supervisor351");
		int objectId = 100000 + new java.util.Random().nextInt(900000);
		RMObjectInfo_Base sent = new RMObjectInfo_Base();
		sent.m_iobjectID = objectId;
		sent.m_strobjectType = "R";
		sent.m_iTransferNoteID = 42;
		sent.m_strTransferStatus = "P";
		sent.m_iUserIndex = 1;
		RMTransferRequest server = new RMTransferRequest(new RMSSession());
		server.m_vectObjects.add(sent);
		server.NGRM_SetItemProperties();

		String list = item(job(client, "RMOmniprocess", "callFrom", "ItemsPendingWithMe"), objectId).getString("List");
		job(client, "ReceiveDocumentProcess", "CallMode", "3", "List", list);
		assertEquals(null, item(job(client, "RMOmniprocess", "callFrom", "ItemsWithMe"), objectId));
	}

	/**
	 * Searches one folder without subfolders or references; first() fails unless exactly one
	 * document matches.
	 */
	static JSONObject findDocument(WebAppServer.Client client, String folder, String name, String dataClass, String dataClassFields,
		String globalIndexFields) throws Exception {
		return first(job(client, "SearchDocumentOP", "LookInFolder", folder, "incsubfolder", "N", "increferences", "N", "Name", name,
			"Owner", "", "previous", "", "between", "", "searchFTS", "", "dataClassName", dataClass, "dataClassFields", dataClassFields,
			"globalIndexFields", globalIndexFields, "OrderBy", "2", "noOfRecToFetch", "0", "SortOrder", "A", "PrevDocIndex", "0"));
	}

	/**
	 * Folder counterpart of findDocument; dataClass narrows the match, and an empty one leaves it
	 * open.
	 */
	static JSONObject findFolder(WebAppServer.Client client, String folder, String name, String dataClass) throws Exception {
		return first(job(client, "SearchFolderOP", "LookInFolder", folder, "incsubfolder", "N", "Name", name, "Owner", "", "previous", "",
			"between", "", "dataClassName", dataClass, "dataClassFields", "", "OrderBy", "2", "noOfRecToFetch", "0", "SortOrder", "A"));
	}

	/** The one object a search found. */
	static JSONObject first(String answer) {
		// Element 0 is the count header and element 1 the first hit; the raw answer is the failure
		// message.
		JSONArray found = new JSONArray(answer);
		assertEquals(answer, "1", found.getJSONObject(0).getString("TotalNoOfRecords"));
		return found.getJSONObject(1);
	}

	/**
	 * Returns the value of the field named ConfigXML, or an empty string when there is none, so a
	 * contains check then fails and shows that empty text.
	 */
	static String configXml(JSONObject folder) {
		JSONArray fields = folder.getJSONArray("FieldArray");
		for (int i = 0; i < fields.length(); i++)
			if ("ConfigXML".equals(fields.getJSONObject(i).getString("FieldName")))
				return fields.getJSONObject(i).getString("FieldValue");
		return "";
	}

	/**
	 * Keeps the listing's order but only this document's reminders, since the listing also holds
	 * reminders of other documents.
	 */
	static List<JSONObject> reminders(JSONArray list, String document) {
		List<JSONObject> found = new ArrayList<>();
		for (int i = 0; i < list.length(); i++)
			if (document.equals(list.getJSONObject(i).getString("DocumentIndex")))
				found.add(list.getJSONObject(i));
		return found;
	}

	/** The item of the object in an RMOmniprocess answer, or null. */
	static JSONObject item(String answer, int objectId) {
		JSONArray items = new JSONArray(answer);
		for (int i = 1; i < items.length(); i++)
			if (items.getJSONObject(i).getInt("ObjID") == objectId)
				return items.getJSONObject(i);
		return null;
	}

	/** Imports a small text file as a document of the folder; returns its index. */
	static String importDocument(WebAppServer.Client client, String folder, String name) throws Exception {
		String answer = importFile(client, "note.txt", "note".getBytes("UTF-8"), "DocExt", "txt", "destFolderIndex", folder, "documentName", name);
		assertTrue(answer, answer.endsWith("Message:Success"));
		return findDocument(client, folder, name, "", "", "").getString("DocumentIndex");
	}

	/**
	 * Builds requestCall plus the qualified job class, then the caller's name/value pairs: job(c,
	 * "SetNotification", "TimeZone", "0") posts requestCall=Component.omniProcess.SetNotification
	 * and TimeZone=0.
	 */
	static String job(WebAppServer.Client client, String name, String... params) throws Exception {
		String[] form = new String[params.length + 2];
		form[0] = "requestCall";
		form[1] = "Component.omniProcess." + name;
		System.arraycopy(params, 0, form, 2, params.length);
		return client.post("/ControllerServlet", form);
	}

	/**
	 * Appends the first 8 hex digits of a random UUID, such as Scan 1a2b3c4d, so names from
	 * repeated runs rarely collide.
	 */
	static String unique(String prefix) {
		return prefix + " " + UUID.randomUUID().toString().substring(0, 8);
	}

	/** A new folder below Contracts, made by retreiveDestinationObjectId; returns its index. */
	static String newFolder(WebAppServer.Client client, String name) throws Exception {
		// Creation on makes every missing level of the path; the answer's first element must
		// report Success yes.
		JSONObject answer = new JSONArray(job(client, "retreiveDestinationObjectId", "folderPath", "docscab/Contracts/" + name,
			"EnableFolderCreation", "true")).getJSONObject(0);
		assertEquals(answer.toString(), "yes", answer.getString("Success"));
		return answer.getString("ObjectIndex");
	}

	/** Posts a multipart form to ImportDocument: the name/value pairs, then the file. */
	static String importFile(WebAppServer.Client client, String fileName, byte[] content, String... params) throws Exception {
		String boundary = "----omniprocess" + UUID.randomUUID();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Pairs are written in order; with an odd count, the last name is dropped by the i + 1
		// check.
		for (int i = 0; i + 1 < params.length; i += 2)
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + params[i] + "\"\r\n\r\n" + params[i + 1] + "\r\n")
				.getBytes("UTF-8"));
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
			+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		body.write(content);
		body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		return new String(client.send("POST", "/servlet/ImportDocument", "multipart/form-data; boundary=" + boundary, body.toByteArray()), "UTF-8");
	}

	/** Plays a peer that reads one message (a length-prefixed one when framed) on the listener. */
	static Future<String> receive(ServerSocket listener, boolean framed) {
		return peers.submit(() -> {
			try (Socket socket = listener.accept()) {
				if (!framed)
					return new String(socket.getInputStream().readAllBytes(), "UTF-8");
				DataInputStream in = new DataInputStream(socket.getInputStream());
				byte[] message = new byte[in.readInt()];
				in.readFully(message);
				return new String(message, "UTF-8");
			}
		});
	}

	/**
	 * Binds loopback only, with a backlog of 5, and makes accept give up after 10 seconds; port 0
	 * picks a free port.
	 */
	static ServerSocket listen(int port) throws Exception {
		ServerSocket listener = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
		listener.setSoTimeout(10000);
		return listener;
	}
}
