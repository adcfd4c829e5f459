package Component.webaccess;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSXmlResponse;

import webtest.WebAppServer;

/**
 * A user logged in through the web API who runs the Component.webaccess jobs over HTTP, and who makes the
 * test's own cabinet objects with DMS calls in process (DMSCallBroker's J2EE path, as the session's user).
 */
class Jobs {
	/**
	 * One WebApiApplicationInfo login per instance; its userDbId is sent with every DMS call this
	 * object makes.
	 */
	final WebAppServer.Client client;
	final String userDbId;

	Jobs(String user, String password) throws Exception {
		client = WebAppServer.client();
		userDbId = new JSONObject(client.post("/WebApiControllerServlet", "requestCall", "cyneRel.Folder.WebApiApplicationInfo",
			"applicationName", "WebAccess", "userName", user, "userPassword", password)).getString("userDbId");
	}

	String run(String job, String... params) throws Exception {
		// The job name takes the first two form entries and the caller's pairs follow in order, so
		// params must come as name, value pairs.
		String[] form = new String[params.length + 2];
		form[0] = "requestCall";
		form[1] = "Component.webaccess." + job;
		System.arraycopy(params, 0, form, 2, params.length);
		return client.post("/ControllerServlet", form);
	}

	/** Sends the DMS call "option" with the given tags and answers the value of the tag "answer" of its output. */
	String dms(String option, String tags, String answer) throws Exception {
		// The cabinet is always docscab and tags goes in as it is, just before the closing tag, so
		// it must be a well-formed fragment.
		String output = DMSCallBroker.execute("<?xml version=\"1.0\"?><" + option + "_Input><Option>" + option + "</Option><CabinetName>docscab</CabinetName><UserDBId>"
			+ userDbId + "</UserDBId>" + tags + "</" + option + "_Input>", "127.0.0.1", 0, "UTF-8", 0, true);
		return new DMSXmlResponse(output).getVal(answer);
	}

	String addFolder(String parent, String name, String dataDefinition) throws Exception {
		return dms("NGOAddFolder", "<ParentFolderIndex>" + parent + "</ParentFolderIndex><FolderName>" + name + "</FolderName>" + dataDefinition, "FolderIndex");
	}

	static String unique(String prefix) {
		// The nanoTime suffix keeps names apart from earlier runs and other tests in the same
		// cabinet.
		return prefix + System.nanoTime();
	}

	/** The values of "key" in the objects of a JSON array answer, joined by commas. */
	static String values(String answer, String key) {
		StringBuilder values = new StringBuilder();
		JSONArray array = new JSONArray(answer);
		// Objects without the key are skipped: for [{"a":1},{"b":2},{"a":3}] and key "a" the
		// answer is "1,3", and no match gives "".
		for (int i = 0; i < array.length(); i++)
			if (array.getJSONObject(i).has(key))
				values.append(values.length() > 0 ? "," : "").append(array.getJSONObject(i).get(key));
		return values.toString();
	}
}
