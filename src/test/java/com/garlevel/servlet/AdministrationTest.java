package com.garlevel.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Test;

import com.garlevel.eworkstyle.init.Log4JServlet;
import com.garlevel.eworkstyle.supportbeans.EWLogger;

import webtest.WebAppServer;

/** The data-class rights report, the log settings page's servlet and the logs Log4JServlet points into the web root. */
public class AdministrationTest {
	@Test
	public void rightsReportIsACsvForAdministratorsOnly() throws Exception {
		WebAppServer.Client admin = WebAppServer.login("supervisor", "supervisor351");
		String csv = new String(admin.get("/report/dataDefinitionACLReport"), "UTF-8");
		assertTrue(admin.contentType.startsWith("Application/octet-stream"));
		assertTrue(csv, csv.startsWith("Data class rights report:\nDataDefName,UserGroupName,UserGroupType,Rights,\n"));
		assertTrue(csv, csv.contains("\nInvoice,"));
		WebAppServer.Client user = WebAppServer.login("user1", "user123");
		user.get("/report/dataDefinitionACLReport");
		assertEquals(302, user.status);
		assertTrue(user.location, user.location.endsWith("/omnidocs/unAuthorizedAccess.htm"));
	}

	@Test
	public void loggerLevelIsChangedAndKept() throws Exception {
		WebAppServer.Client admin = WebAppServer.login("supervisor", "supervisor351");
		File settings = new File("target/webroot/logconf/weblog4j.properties");
		try {
			admin.send("POST", "/changeLoggerSettings", "application/x-www-form-urlencoded", "websocketlog=DEBUG".getBytes());
			assertEquals(Level.DEBUG, Logger.getLogger("websocketlog").getLevel());
			assertTrue(new String(Files.readAllBytes(settings.toPath()), "ISO-8859-1").contains("log4j.logger.websocketlog=DEBUG, B"));
		} finally {
			admin.send("POST", "/changeLoggerSettings", "application/x-www-form-urlencoded", "websocketlog=INFO".getBytes());
		}
	}

	@Test
	public void logsStayInTheWebRootWhenStartedAgain() throws Exception {
		WebAppServer.client();
		// Log4JServlet started with the web application; it starts again on its own settings, as at the next start
		ServletContext context = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ServletContext.class },
			(proxy, method, args) -> method.getName().equals("getRealPath") ? new File("target/webroot" + args[0]).getAbsolutePath() : null);
		new Log4JServlet().init((ServletConfig) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ServletConfig.class },
			(proxy, method, args) -> method.getName().equals("getServletContext") ? context : "/logconf/weblog4j.properties"));
		String marker = "marker " + System.nanoTime();
		EWLogger.getLogger("exceptionlog").error(marker);
		assertTrue(new String(Files.readAllBytes(new File("target/webroot/logs/exceptionlog.txt").toPath()), "UTF-8").contains(marker));
	}
}
