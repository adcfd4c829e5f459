/*
 * Tests the saved search configuration jobs: adding, listing by category and by type, reading
 * details, changing desktop tab and folder tree settings, and deleting. Every entry is made
 * through add with one fixed set of search settings, so the details checks can compare against
 * known values. Jobs.unique keeps names and categories apart between runs. Most tests run as the
 * supervisor; one adds a second login to show that criteria lists are kept per user.
 */
package Component.webaccess;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/** The saved search configurations: folders under System_Criteria with the System_Config data class. */
public class ConfigurationsTest {
	/**
	 * Set once by login before the first test and shared by every test in the class.
	 */
	private static Jobs supervisor;

	@BeforeClass
	public static void login() throws Exception {
		supervisor = new Jobs("supervisor", "supervisor351");
	}

	/**
	 * All search settings are fixed except the name, the category and the type argument, which
	 * goes to configtype while the form's own type field stays Document. The raw job reply is
	 * answered, and the user parameter lets a second login add entries.
	 */
	private static String add(Jobs user, String name, String type, String category) throws Exception {
		return user.run("AddConfiguration", "name", name, "type", "Document", "scope", "Global", "searchinlookinfolder", "true",
			"includereferences", "N", "includesubfolder", "Y", "LookInFolderId", "1", "lookInFolderName", "Invoices", "general", "true",
			"generaloperations", "Name,Owner", "date", "false", "dateoperations", "", "dataclass", "true", "dataclassoperations", "Invoice",
			"globalindex", "false", "globalindexoperations", "", "othersettings", "", "fts", "false", "fulltextsearch", "",
			"mediametadata", "false", "mediametadataoperations", "", "mediametadatatypes", "", "configtype", type, "category", category);
	}

	/** Saves a configuration in a category of its own and answers its folder index, as ConfigurationList gives it. */
	private static String addInOwnCategory(String name, String type) throws Exception {
		// Using the name as the category means the category listing holds only this entry, so
		// element 0 is the one just added.
		add(supervisor, name, type, name);
		return new JSONArray(supervisor.run("ConfigurationList", "type", name)).getJSONObject(0).getString("FolderId");
	}

	@Test
	public void addConfiguration() throws Exception {
		String name = Jobs.unique("cfg");
		assertEquals("Configuration Added Successfully", new JSONObject(add(supervisor, name, "Configuration", "Repository")).getString("Success"));
		// Adding the same name a second time is refused with error code -90006 and a message.
		JSONObject again = new JSONObject(add(supervisor, name, "Configuration", "Repository"));
		assertEquals(-90006, again.getInt("ErrorCode"));
		assertEquals("Configuration already exists", again.getString("OperationError"));
	}

	@Test
	public void configurationListLeavesOutCriteria() throws Exception {
		String category = Jobs.unique("cat");
		// One Configuration and one Criteria entry go into a fresh category, and only the
		// Configuration one should be listed.
		add(supervisor, category + "a", "Configuration", category);
		add(supervisor, category + "b", "Criteria", category);
		assertEquals(category + "a", Jobs.values(supervisor.run("ConfigurationList", "type", category), "FolderName"));
	}

	@Test
	public void configurationWithAnAmpersandIsListedInItsCategoryAndOpened() throws Exception {
		// The name holds an ampersand and a space before the nanoTime suffix, and it should come
		// back unchanged through the listing and the details.
		String name = Jobs.unique("R&D ");
		JSONArray details = new JSONArray(supervisor.run("ConfigDetails", "FolderIndex", addInOwnCategory(name, "Configuration")));
		assertEquals(name, details.getJSONObject(0).getString("name"));
	}

	@Test
	public void configListShowsOnlyTheUsersOwnCriteria() throws Exception {
		String mine = Jobs.unique("crit");
		String theirs = Jobs.unique("crit");
		add(supervisor, mine, "Criterion", "Repository");
		// A separate login owns this entry, so the supervisor's criteria list must not show it.
		add(new Jobs("user1", "user123"), theirs, "Criteria", "Repository");
		String listed = Jobs.values(supervisor.run("configList", "type", "Criteria"), "FolderName");
		assertEquals(true, listed.contains(mine));
		assertEquals(false, listed.contains(theirs));
	}

	@Test
	public void configListSnapSortsByType() throws Exception {
		String desktop = Jobs.unique("desk");
		add(supervisor, desktop, "DesktopSettings", "Repository");
		assertEquals(true, Jobs.values(supervisor.run("configListSnap", "type", "DesktopSettings"), "FolderName").contains(desktop));
		// A DesktopSettings entry is listed only when that type is asked for, not under All or
		// Configuration.
		assertEquals(false, Jobs.values(supervisor.run("configListSnap", "type", "All"), "FolderName").contains(desktop));
		assertEquals(false, Jobs.values(supervisor.run("configListSnap", "type", "Configuration"), "FolderName").contains(desktop));
	}

	@Test
	public void configDetails() throws Exception {
		String name = Jobs.unique("cfg");
		// Element 0 of the details holds the header values sent by add, and element 1 holds the
		// general section built from generaloperations.
		JSONArray details = new JSONArray(supervisor.run("ConfigDetails", "FolderIndex", addInOwnCategory(name, "Configuration")));
		assertEquals(name, details.getJSONObject(0).getString("name"));
		assertEquals("Invoices", details.getJSONObject(0).getString("lookinfoldername"));
		// Compared as exact text, so the key order of the answer matters here.
		assertEquals("{\"operations\":\"Name,Owner\",\"display\":\"true\",\"type\":\"General\"}", details.getJSONObject(1).toString());
		// An index that names no folder answers an object with an OperationError instead of an
		// array.
		assertEquals("Folder Not Found", new JSONObject(supervisor.run("ConfigDetails", "FolderIndex", "987654")).getString("OperationError"));
	}

	@Test
	public void tabConfiguration() throws Exception {
		String name = Jobs.unique("desk");
		String folder = addInOwnCategory(name, "DesktopSettings");
		assertEquals("{\"Success\":\"Tab Configuration Settings Modified Successfully\"}",
			supervisor.run("TabConfiguration", "folderId", folder, "name", name, "defaultTab", "Search", "defaultTabConfig", "Advanced"));
		// The tab settings are read back through ConfigDetails with subType Tab.
		JSONObject tab = new JSONArray(supervisor.run("ConfigDetails", "FolderIndex", folder, "subType", "Tab")).getJSONObject(0);
		assertEquals("Search", tab.getString("DefaultTab"));
		assertEquals("Advanced", tab.getString("DefaultConfiguration"));
	}

	@Test
	public void folderTreeConfiguration() throws Exception {
		String name = Jobs.unique("desk");
		String folder = addInOwnCategory(name, "DesktopSettings");
		assertEquals("{\"Success\":\"Folder Tree Settings Modified Successfully\"}", supervisor.run("FolderTreeConfiguration", "folderId", folder,
			"name", name, "ResultBatchSize", "25", "SortOrder", "D", "OrderBy", "5", "DisplayFields", "Name,Owner"));
		// Without a subType, the first details element carries the folder tree settings just
		// saved.
		JSONObject tree = new JSONArray(supervisor.run("ConfigDetails", "FolderIndex", folder)).getJSONObject(0);
		assertEquals("25", tree.getString("ResultBatchSize"));
		assertEquals("Name,Owner", tree.getString("DisplayFields"));
	}

	@Test
	public void deleteConfigCriteria() throws Exception {
		String name = Jobs.unique("cfg");
		String folder = addInOwnCategory(name, "Configuration");
		// The parent index comes from the listing, because deleteConfigCriteria needs it along
		// with the folder.
		String parent = new JSONArray(supervisor.run("ConfigurationList", "type", name)).getJSONObject(0).getString("ParentFolderIndex");
		assertEquals("{\"Success\":\"Search Condition Deleted Successfully\"}", supervisor.run("deleteConfigCriteria", "foldId", folder, "parentId", parent));
		// After the delete, the category lists nothing and the answer is exactly "[]".
		assertEquals("[]", supervisor.run("ConfigurationList", "type", name));
	}
}
