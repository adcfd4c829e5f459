/*
 * Checks that the ServiceList job lists each service with its start time, duration and computed
 * end time, followed by a record count.
 */
package Component.ServiceFramework;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import webtest.WebAppServer;

public class ServiceListTest {

	@Test
	public void servicesWithTheirEndTimes() throws Exception {
		JSONArray answer = new JSONArray(WebAppServer.login("supervisor", "supervisor351").post("/ControllerServlet",
			"requestCall", "Component.ServiceFramework.ServiceList"));
		JSONObject alarm = answer.getJSONObject(0);
		// End time is start plus duration in hours: 08:00 plus 10 gives 18:00.
		assertEquals("Alarm Handler 08:00 10 18:00", alarm.getString("ServiceName") + " " + alarm.getString("StartTime") + " "
			+ alarm.getString("Duration") + " " + alarm.getString("EndTime"));
		JSONObject purge = answer.getJSONObject(1);
		// The end time wraps past midnight without a leading zero: 22:30 plus 2 gives 0:30.
		assertEquals("Purge 22:30 2 0:30", purge.getString("ServiceName") + " " + purge.getString("StartTime") + " "
			+ purge.getString("Duration") + " " + purge.getString("EndTime"));
		// The count object comes after the two services.
		assertEquals("2", answer.getJSONObject(2).getString("TotalNoOfRecords"));
	}
}
