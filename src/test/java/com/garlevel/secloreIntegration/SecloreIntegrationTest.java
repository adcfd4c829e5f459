package com.garlevel.secloreIntegration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.seclore.fs.helper.library.FSHelperLibrary;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.junit.Test;

import webtest.Dms;
import webtest.WebAppServer;

public class SecloreIntegrationTest {
	static EWSessionBean bean() throws Exception {
		EWSessionBean bean = new EWSessionBean();
		bean.initializeSessionBean_Ex(Dms.CABINET, Dms.userDbId(), "127.0.0.1", "3333", "", "UTF-8", "en-us");
		return bean;
	}

	@Test
	public void shippedConfigurationIsReadAtStartUp() throws Exception {
		WebAppServer.start();
		assertTrue(InitSecloreConfigurationServlet.getConfigFileContent().contains("<fs-helper-configuration>"));
		assertNotNull("initialized by the start-up servlet", FSHelperLibrary.getPSConnection());
	}

	@Test
	public void missingConfigurationDoesNotStopTheStart() throws Exception {
		WebAppServer.start();
		String configured = EWContext.getIniConfigurationPath();
		Path empty = Files.createTempDirectory("noseclore");
		EWContext.setIniConfigurationPath(empty.toString());
		try {
			InitSecloreConfigurationServlet.getConfigFileContent();
			fail("no configuration file");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Configuration File does not exist"));
		}
		try {
			new InitSecloreConfigurationServlet().init(new ServletConfig() {
				public String getServletName() { return "InitSecloreConfigurationServlet"; }
				public ServletContext getServletContext() { return null; }
				public String getInitParameter(String name) { return null; }
				public Enumeration<String> getInitParameterNames() { return Collections.emptyEnumeration(); }
			});
		} finally {
			EWContext.setIniConfigurationPath(configured);
			Files.delete(empty);
		}
	}

	@Test
	public void libraryCallsAnswerWhatTheCabinetHolds() throws Exception {
		String folder = Dms.addFolder("0", Dms.name("Hot"), null);
		Dms.call(Dms.XML.getUserSql("I", "securefolder", "folderId, hotFolderId", "<ValueList><Value>" + folder
			+ "</Value><Value>HF-31</Value></ValueList>", null, Dms.CABINET, Dms.userDbId()));
		String inner = Dms.addFolder(folder, "inner", null);
		String doc = Dms.addDocument(inner, "filed", null);
		EWSessionBean bean = bean();
		GetHotFolderId hotFolder = new GetHotFolderId();
		assertEquals("HF-31", hotFolder.getAncestorList(Dms.CABINET, bean.getUserDbId(), inner, bean));
		assertEquals("HF-31", hotFolder.GetFolderProperty(Dms.CABINET, bean.getUserDbId(), inner, bean));
		assertEquals("", hotFolder.GetFolderProperty(Dms.CABINET, bean.getUserDbId(), Dms.addFolder("0", Dms.name("Cold"), null), bean));
		assertTrue(new AddFileId().insertFileId(Dms.CABINET, bean.getUserDbId(), "5150", doc, bean).contains("<Status>0</Status>"));
		assertEquals("5150", Dms.call(Dms.XML.getGetDocumentPropertyXml(Dms.CABINET, bean.getUserDbId(), null, doc, "N", null)).getVal("FileIndex"));
	}

	@Test
	public void libraryCallsOnMissingObjects() throws Exception {
		EWSessionBean bean = bean();
		assertEquals("Error in executing", new GetHotFolderId().getAncestorList(Dms.CABINET, bean.getUserDbId(), "987654", bean));
		assertEquals("", new AddFileId().insertFileId(Dms.CABINET, bean.getUserDbId(), "5150", "987654", bean));
	}
}
