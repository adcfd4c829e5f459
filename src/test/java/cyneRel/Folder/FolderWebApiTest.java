/*
 * Drives the web API servlet with form posts whose requestCall parameter names the handler class.
 * A login answers a userDbId, which the folder searches then send together with the cabinet name.
 * One test points Cabinet.DATA_PROPERTY at a copy of the cabinet data with a folder renamed and
 * reloads the cabinet. Its finally block clears the property and reloads again, so the other tests
 * see the shipped data.
 */
package cyneRel.Folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.garlevel.omni.jts.srvr.Cabinet;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;

import webtest.WebAppServer;

public class FolderWebApiTest {

	/**
	 * Returns the parsed JSON answer; a wrong password still gets JSON back, with the error text
	 * as Status.
	 */
	private static JSONObject login(WebAppServer.Client client, String password) throws Exception {
		return new JSONObject(client.post("/WebApiControllerServlet", "requestCall", "cyneRel.Folder.WebApiApplicationInfo",
			"applicationName", "WebAccess", "userName", "user1", "userPassword", password));
	}

	@Test
	public void loginAnswersUserDbIdAndWrongPasswordTheServersError() throws Exception {
		JSONObject answer = login(WebAppServer.client(), "user123");
		assertEquals("Success", answer.getString("Status"));
		assertEquals("docscab", answer.getString("CabName"));
		assertFalse(answer.getString("userDbId").isEmpty());
		// A failed login is reported in the Status field, not as an HTTP error.
		assertEquals("Invalid user name or password", login(WebAppServer.client(), "wrong").getString("Status"));
	}

	@Test
	public void searchFolderNameAnswersFromTheCabinetsDataFile() throws Exception {
		WebAppServer.Client client = WebAppServer.client();
		String userDbId = login(client, "user123").getString("userDbId");
		JSONObject folder = new JSONObject(client.post("/WebApiControllerServlet", "requestCall", "cyneRel.Folder.SearchFolderName",
			"cabinetName", "docscab", "userdbid", userDbId, "strName", "Invoices"));
		assertEquals("1", folder.getString("FolderIndex"));

		// The copy goes under target, and only the folder name Invoices is replaced by Receipts in
		// it.
		Path otherData = Paths.get("target", "other-cabinet.xml");
		String data = new String(Files.readAllBytes(Paths.get("stubs/src/main/resources/jts-cabinet.xml")), "UTF-8");
		Files.write(otherData, data.replace("name=\"Invoices\"", "name=\"Receipts\"").getBytes("UTF-8"));
		System.setProperty(Cabinet.DATA_PROPERTY, otherData.toString());
		try {
			Cabinet.reload();
			// After the reload the test uses a new client and a new login, not the earlier
			// userDbId.
			client = WebAppServer.client();
			userDbId = login(client, "user123").getString("userDbId");
			folder = new JSONObject(client.post("/WebApiControllerServlet", "requestCall", "cyneRel.Folder.SearchFolderName",
				"cabinetName", "docscab", "userdbid", userDbId, "strName", "Receipts"));
			assertEquals("Receipts", folder.getString("FolderName"));
		} finally {
			// Clearing the property before reloading makes Cabinet read its default data file
			// again.
			System.clearProperty(Cabinet.DATA_PROPERTY);
			Cabinet.reload();
		}
	}

	@Test
	public void searchDataClassFindsTheFolderByFieldValuesAndDate() throws Exception {
		WebAppServer.Client client = WebAppServer.client();
		String userDbId = login(client, "user123").getString("userDbId");
		JSONObject folder = new JSONObject(client.post("/WebApiControllerServlet", "requestCall", "cyneRel.Folder.SearchDataClass",
			"cabinetName", "docscab", "userdbid", userDbId, "dcName", "Invoice",
			"dcfieldNameAndValues", "{\"InvoiceStatus\":\"Open\",\"InvoiceDate\":\"01/03/2024\"}"));
		assertEquals("Invoices", folder.getString("FolderName"));
		// An unknown data class name answers a Status text that names it.
		assertEquals("Data definition Nope does not exist", new JSONObject(client.post("/WebApiControllerServlet",
			"requestCall", "cyneRel.Folder.SearchDataClass", "cabinetName", "docscab", "userdbid", userDbId, "dcName", "Nope",
			"dcfieldNameAndValues", "{}")).getString("Status"));
	}
}
