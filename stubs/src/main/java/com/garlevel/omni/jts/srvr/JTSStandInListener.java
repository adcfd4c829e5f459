/*
 * Part of the stand-in for the DMS server (JTS): starts the stand-in with the webapp. On start it loads the
 * cabinet (Cabinet.getInstance) and opens the socket listener (JTSSocketServer) on the JTS port; on stop it
 * closes the listener.
 */
package com.garlevel.omni.jts.srvr;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class JTSStandInListener implements ServletContextListener
{
	private JTSSocketServer server;

	public void contextInitialized(ServletContextEvent event)
	{
		Cabinet cabinet = Cabinet.getInstance();
		int port = JTSSocketServer.configuredPort();
		try
		{
			server = new JTSSocketServer(port);
			server.start();
			event.getServletContext().log("JTS stand-in: cabinet " + cabinet.name + " on 127.0.0.1:" + server.getPort());
		}
		catch (java.io.IOException e)
		{
			event.getServletContext().log("JTS stand-in: cannot listen on 127.0.0.1:" + port + " (" + e + "); the in-process path still works");
		}
	}

	public void contextDestroyed(ServletContextEvent event)
	{
		if (server != null)
			server.stop();
		server = null;
	}
}
