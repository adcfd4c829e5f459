/*
 * Checks that the PingServer job answers the plain text Success to a logged-in user, on two calls
 * in a row from one session.
 */
package Component;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import webtest.WebAppServer;

public class PingServerTest {

	@Test
	public void pingAnswersSuccessForALoggedInUser() throws Exception {
		WebAppServer.Client client = WebAppServer.login("user1", "user123");
		assertEquals("Success", client.post("/ControllerServlet", "requestCall", "Component.PingServer"));
		// The second call shows the same session can ping again.
		assertEquals("Success", client.post("/ControllerServlet", "requestCall", "Component.PingServer"));
	}
}
