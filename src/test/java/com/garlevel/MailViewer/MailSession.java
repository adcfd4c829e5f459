package com.garlevel.MailViewer;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.omni.jts.srvr.Cabinet;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** A session bean of the supervisor of the stand-in cabinet, connected in process as the web API's login does. */
public class MailSession {
	public static EWSessionBean login() throws Exception {
		if ("".equals(EWContext.getContextPath()))
			EWContext.setContextPath("src/main/webapp/");
		String out = DMSCallBroker.execute(new DMSInputXml().getConnectCabinetXml("docscab", "supervisor", "supervisor351", "", "N",
				"0", "U", "en-US"), "127.0.0.1", 3333, "UTF-8", 0, true);
		EWSessionBean bean = new EWSessionBean();
		bean.initializeSessionBean_Ex("docscab", new DMSXmlResponse(out).getVal("UserDBId"), "127.0.0.1", "3333", "mssql", "UTF-8", "en-us");
		return bean;
	}

	/**
	 * The stand-in cabinet with what the mail viewer takes for granted in a cabinet: user 3 (Register gives it
	 * rights on the attachment folder) and a global index of type X (it attaches a mail's attachments to it).
	 */
	public static void useMailCabinet() throws Exception {
		Path data = Paths.get("target", "mail-cabinet.xml");
		String xml = new String(Files.readAllBytes(Paths.get("stubs/src/main/resources/jts-cabinet.xml")), "UTF-8");
		Files.write(data, xml.replace("</Users>", "<User index=\"3\" name=\"mailagent\" password=\"mailagent1\"/></Users>")
				.replace("</GlobalIndexes>", "<Field id=\"4\" name=\"Mail Attachment\" type=\"X\" length=\"10\"/></GlobalIndexes>")
				.getBytes("UTF-8"));
		System.setProperty(Cabinet.DATA_PROPERTY, data.toString());
		Cabinet.reload();
	}

	public static void restoreCabinet() {
		System.clearProperty(Cabinet.DATA_PROPERTY);
		Cabinet.reload();
	}
}
