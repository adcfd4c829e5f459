/*
 * Checks two refusals of ControllerServlet, each read from the JSON body it answers: a call with
 * no login gets a session error, and a logged-in call whose parameter value holds a semicolon and
 * SQL words is refused as invalid input.
 */
package Component;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

import webtest.WebAppServer;

public class ControllerServletTest {

	@Test
	public void newSessionAnswersSessionError() throws Exception {
		// WebAppServer.client() gives a client that has not logged in, so the servlet has no
		// session for this call.
		JSONObject answer = new JSONObject(WebAppServer.client().post("/ControllerServlet", "requestCall", "Component.PingServer"));
		assertEquals("-50146", answer.getString("ErrorCode"));
		assertEquals("Inavalid Session.", answer.getString("SessionError"));
	}

	@Test
	public void restrictedParameterValueIsRefused() throws Exception {
		WebAppServer.Client client = WebAppServer.login("supervisor", "supervisor351");
		JSONObject answer = new JSONObject(client.post("/ControllerServlet", "requestCall", "Component.PingServer",
			"folderName", "x; DROP TABLE users"));
		assertEquals("10000", answer.getString("ErrorCode"));
		assertEquals("Invalid Values Entered", answer.getString("InvalidParameterError"));
	}
}
