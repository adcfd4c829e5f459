package com.garlevel.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import webtest.WebAppServer;

/**
 * The filters through HTTP. A request they let through reaches the page's JSP servlet, which the
 * test server has no engine for (it answers 500): what counts here is that no redirect came.
 */
public class FiltersTest {

	private static void assertRedirected(WebAppServer.Client client, String path, String target) throws Exception {
		client.get(path);
		assertEquals(path, 302, client.status);
		assertTrue(client.location, client.location.endsWith(target));
	}

	private static void assertLetThrough(WebAppServer.Client client, String path) throws Exception {
		client.get(path);
		assertNull(path + " redirected", client.location);
	}

	@Test
	public void browserRestrictionRedirectsAnythingButInternetExplorer() throws Exception {
		WebAppServer.Client client = WebAppServer.login("user1", "user123");
		client.userAgent = "Mozilla/5.0 (X11; Linux x86_64; rv:128.0) Gecko/20100101 Firefox/128.0";
		assertRedirected(client, "/webaccess/configurations/displayconfiguration.jsp", "/omnidocs/unsupportedbrowser.jsp");
		client.userAgent = "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; Trident/4.0)";
		assertLetThrough(client, "/webaccess/configurations/displayconfiguration.jsp");
	}

	@Test
	public void adminAndReportUrlsNeedTheAdminPrivilegeAndIniIsRefused() throws Exception {
		WebAppServer.Client user = WebAppServer.login("user1", "user123");
		assertRedirected(user, "/admin/diagnostics/logging-options.jsp", "/omnidocs/unAuthorizedAccess.htm");
		assertRedirected(user, "/report/audit.jsp", "/omnidocs/unAuthorizedAccess.htm");
		// naming an Option does not lift the privilege check
		assertRedirected(user, "/report/audit.jsp?Option=Export", "/omnidocs/unAuthorizedAccess.htm");
		assertLetThrough(user, "/admin/timeout.htm");

		WebAppServer.Client admin = WebAppServer.login("supervisor", "supervisor351");
		assertLetThrough(admin, "/admin/diagnostics/logging-options.jsp");
		assertLetThrough(admin, "/report/audit.jsp");
		assertRedirected(admin, "/ini/eworkstyle.ini", "/omnidocs/unAuthorizedAccess.htm");
	}
}
