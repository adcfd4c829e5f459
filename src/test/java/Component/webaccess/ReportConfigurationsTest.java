/*
 * Tests the report configuration jobs: adding, listing, reading the report name and URL back, and
 * changing them. The add helper both creates an entry and checks its reply, so each test starts
 * from a folder index it has already verified.
 */
package Component.webaccess;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/** The report configurations: System_Criteria folders whose ConfigXML names a report. */
public class ReportConfigurationsTest {
	/**
	 * Set once by login before the first test and shared by every test in the class.
	 */
	private static Jobs supervisor;

	@BeforeClass
	public static void login() throws Exception {
		supervisor = new Jobs("supervisor", "supervisor351");
	}

	/** Adds a report configuration and answers its folder index. */
	private static String add(String name) throws Exception {
		// The reply is a JSON array of strings that each hold a JSON object: element 0 the success
		// message, 1 the folder id and 3 the folder name. Element 2 is not checked.
		JSONArray answer = new JSONArray(supervisor.run("AddReportConfiguration", "name", name, "type", "Report", "scope", "Global",
			"ReportName", "Monthly", "ReportURL", "http://localhost/monthly", "configtype", "ReportConfiguration"));
		assertEquals("Configuration Added Successfully", new JSONObject(answer.getString(0)).getString("Success"));
		assertEquals(name, new JSONObject(answer.getString(3)).getString("FolderName"));
		return new JSONObject(answer.getString(1)).getString("FolderId");
	}

	@Test
	public void addReportConfiguration() throws Exception {
		String name = Jobs.unique("rep");
		String folder = add(name);
		// The new folder should appear in the snapshot list, matched by its folder id.
		assertEquals(true, Jobs.values(supervisor.run("configListSnap", "type", "ReportConfiguration"), "FolderId").contains(folder));
		JSONArray listed = new JSONArray(supervisor.run("configList", "type", "ReportConfiguration"));
		// Only the listed entry with the new folder id is checked, for ReportType R; the loop
		// asserts nothing if no entry matches.
		for (int i = 0; i < listed.length(); i++)
			if (listed.getJSONObject(i).getString("FolderId").equals(folder))
				assertEquals("R", listed.getJSONObject(i).getString("ReportType"));
	}

	@Test
	public void reportConfigDetails() throws Exception {
		// The details are exactly two one-key objects, name first and URL second.
		assertEquals("[{\"ReportName\":\"Monthly\"},{\"ReportURL\":\"http://localhost/monthly\"}]",
			supervisor.run("ReportConfigDetails", "FolderIndex", add(Jobs.unique("rep"))));
	}

	@Test
	public void modifyReportConfiguration() throws Exception {
		String folder = add(Jobs.unique("rep"));
		String name = Jobs.unique("rep");
		// One call renames the entry and changes both report values; the expected success text
		// speaks of a Criterion.
		assertEquals("{\"Success\":\"Criterion Modified Successfully\"}", supervisor.run("ModifyReportConfiguration", "folderId", folder,
			"name", name, "type", "Report", "scope", "Global", "ReportName", "Weekly", "ReportURL", "http://localhost/weekly"));
		assertEquals("[{\"ReportName\":\"Weekly\"},{\"ReportURL\":\"http://localhost/weekly\"}]",
			supervisor.run("ReportConfigDetails", "FolderIndex", folder));
		// The new name should then show in the report configuration list.
		assertEquals(true, Jobs.values(supervisor.run("configList", "type", "ReportConfiguration"), "FolderName").contains(name));
	}
}
