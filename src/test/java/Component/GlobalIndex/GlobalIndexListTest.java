/*
 * Checks that the GlobalIndexList job returns the cabinet's global indexes with their id, type and
 * pickable flag, picking out the one named Department.
 */
package Component.GlobalIndex;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import webtest.WebAppServer;

public class GlobalIndexListTest {

	@Test
	public void listsTheCabinetsGlobalIndexes() throws Exception {
		WebAppServer.Client client = WebAppServer.login("supervisor", "supervisor351");
		JSONArray list = new JSONArray(client.post("/ControllerServlet", "requestCall", "Component.GlobalIndex.GlobalIndexList"));
		// The loop keeps the last entry named Department; if there is none, department stays null
		// and the getString below throws.
		JSONObject department = null;
		for (int i = 0; i < list.length(); i++)
			if ("Department".equals(list.getJSONObject(i).getString("GIName")))
				department = list.getJSONObject(i);
		assertEquals("3", department.getString("GIId"));
		assertEquals("S", department.getString("GIType"));
		assertEquals("Y", department.getString("Pickable"));
	}
}
