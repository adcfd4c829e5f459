/*
 * Logs supervisor into the cabinet and stores two application definitions for that session,
 * checking that a call with UserDBId 0 is refused. It then lists them by host, port and cabinet
 * and expects the exact XML back in insertion order.
 */
package com.garlevel.imageEnabling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;

import java.util.ArrayList;

import org.junit.Test;

public class WebApplicationTest {

	/**
	 * Only the name varies, so listed entries can be compared as whole strings.
	 */
	private static String application(String name) {
		return "<Applications><Application><Application-Name>" + name + "</Application-Name><CabinetName>docscab</CabinetName>"
			+ "<jtsIp>127.0.0.1</jtsIp><jtsPort>3333</jtsPort><UserName>supervisor</UserName><UserPassword>x</UserPassword><loginOption>UserName</loginOption>"
			+ "<ViewDocument>N</ViewDocument></Application></Applications>";
	}

	@Test
	public void applicationsAreStoredAndListedInTheUserTable() throws Exception {
		String connected = DMSCallBroker.execute(new DMSInputXml().getConnectCabinetXml("docscab", "supervisor", "supervisor351", "",
			"N", "0", "S", "en-US"), "127.0.0.1", 3333, "UTF-8", 0, true);
		String userDbId = new DMSXmlResponse(connected).getVal("UserDBId");

		WebApplication webApplication = new WebApplication();
		assertTrue(webApplication.addApplication(userDbId, application("Invoices")));
		assertTrue(webApplication.addApplication(userDbId, application("Contracts")));
		assertFalse(webApplication.addApplication("0", application("Refused")));

		// The key joins host, port and cabinet with a tilde.
		ArrayList list = webApplication.getApplicationList(userDbId, "127.0.0.1~3333~docscab");
		assertEquals(2, list.size());
		assertEquals(application("Invoices"), list.get(0));
		assertEquals(application("Contracts"), list.get(1));
		// A definition prefixed by a DOCTYPE that names an external DTD must still be accepted.
		assertTrue(webApplication.addApplication(userDbId, "<!DOCTYPE Applications SYSTEM \"Applications.dtd\">" + application("Archive")));
	}
}
