package com.garlevel.MailViewer;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

/** A session bean of the supervisor of the stand-in cabinet, connected in process as the web API's login does. */
public class MailSession {
	public static EWSessionBean login() throws Exception {
		// Set only when still empty, so a path chosen elsewhere is kept; the path is relative to
		// the working directory.
		if ("".equals(EWContext.getContextPath()))
			EWContext.setContextPath("src/main/webapp/");
		String out = DMSCallBroker.execute(new DMSInputXml().getConnectCabinetXml("docscab", "supervisor", "supervisor351", "", "N",
				"0", "U", "en-US"), "127.0.0.1", 3333, "UTF-8", 0, true);
		EWSessionBean bean = new EWSessionBean();
		// The UserDBId from the connect answer is bound to the same host, port and encoding the
		// connect used.
		bean.initializeSessionBean_Ex("docscab", new DMSXmlResponse(out).getVal("UserDBId"), "127.0.0.1", "3333", "mssql", "UTF-8", "en-us");
		return bean;
	}
}
