/*
 * Connects two accounts to the cabinet and builds a session bean for each from its UserDBId. It
 * then drives lockObject on folder 3 in a fixed order: user1 locks it, a supervisor unlock leaves
 * it locked, and user1's own unlock clears it. Each step depends on the state left by the one
 * before, so the calls cannot be reordered. As the asserts show, a second argument of "false"
 * locks and "true" unlocks.
 */
package com.garlevel.omniprocess;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import org.junit.Test;

public class lockObjectTest {

	/**
	 * The bean is initialised with the cabinet, the UserDBId from the connect response, and the
	 * same server address and port, with the port given as text.
	 */
	private static EWSessionBean login(String user, String password) throws Exception {
		String connected = DMSCallBroker.execute(new DMSInputXml().getConnectCabinetXml("docscab", user, password, "", "N", "0", "S",
			"en-US"), "127.0.0.1", 3333, "UTF-8", 0, true);
		EWSessionBean bean = new EWSessionBean();
		bean.initializeSessionBean_Ex("docscab", new DMSXmlResponse(connected).getVal("UserDBId"), "127.0.0.1", "3333", "", "UTF-8", "en-us");
		return bean;
	}

	@Test
	public void onlyTheUserWhoLockedAFolderUnlocksIt() throws Exception {
		EWSessionBean user1 = login("user1", "user123");
		EWSessionBean supervisor = login("supervisor", "supervisor351");
		lockObject locks = new lockObject();

		locks.lockObjectMethod(user1, "false", "3", "F");
		assertTrue(locks.getFolProp(user1, "3"));
		// getFolProp reports the lock only to the session that holds it, so the supervisor sees
		// false for the same folder.
		assertFalse(locks.getFolProp(supervisor, "3"));

		locks.lockObjectMethod(supervisor, "true", "3", "F");
		assertTrue("still locked by user1", locks.getFolProp(user1, "3"));

		locks.lockObjectMethod(user1, "true", "3", "F");
		assertFalse("unlocked", locks.getFolProp(user1, "3"));
	}
}
