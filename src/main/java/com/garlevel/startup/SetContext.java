/*
 * Servlet init hook that stores the web application's real root path and a configuration directory
 * in EWContext for later code to read.
 */
package com.garlevel.startup;

import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.omni.jts.srvr.OmniConfigLocator;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class SetContext extends HttpServlet implements Servlet{
	 public void init() throws ServletException {
	     String context = getServletContext().getRealPath("/");
	     EWContext.setContextPath(context);
	     String PropPath="";
		 OmniConfigLocator configInstance = OmniConfigLocator.getInstance();
		 OmniConfigLocator.loadProperty();
		 // loadProperty must run before getStatus is checked; on a false status the JVM working
		 // directory is used as the configuration path instead.
		 if(configInstance.getStatus() == false)
			 PropPath=System.getProperty("user.dir");
		 else
			 PropPath=configInstance.getLocation("Omni_Config_Location");
		 
	     EWContext.setIniConfigurationPath(PropPath);
    }
}
