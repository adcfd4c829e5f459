/*
 * Writes a ComponentIntegration.xml into a temporary configuration folder laid out as
 * ngdbconf/docscab. It points EWContext at that folder only while ComponentIntegration is
 * constructed for the cabinet, then parses the file. It checks the components in file order:
 * Scanner's toolbar, document and folder modules, each with its display flag, launch URL and
 * generated HTML, and then Fax, whose only module has Display set to False.
 */
package com.garlevel.excomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garlevel.eworkstyle.supportbeans.EWContext;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;

import org.junit.Test;

public class ComponentIntegrationTest {

	@Test
	public void cabinetMenuIsParsedIntoComponents() throws Exception {
		Path config = Files.createTempDirectory("omniconfig");
		// The folder name must match the cabinet name passed to the constructor, or the file is
		// not the one read.
		Path cabinetFolder = Files.createDirectories(config.resolve("ngdbconf").resolve("docscab"));
		Files.write(cabinetFolder.resolve("ComponentIntegration.xml"), ("<ComponentIntegration>"
			+ "<Component Name=\"Scanner\">"
			+ "<Module Type=\"Toolbar\" Display=\"True\"><IconURL>scan.gif</IconURL><LaunchURL>/scan/start.jsp</LaunchURL>"
			+ "<ShowMenuBar>No</ShowMenuBar></Module>"
			+ "<Module Type=\"Document\" Display=\"True\"><DisplayName>Scan pages</DisplayName><LaunchURL>/scan/pages.jsp</LaunchURL></Module>"
			+ "<Module Type=\"Folder\" Display=\"True\"><DisplayName>Scan_here</DisplayName><LaunchURL>/scan/folder.jsp</LaunchURL>"
			+ "<ParameterList>mode=batch,dpi=300</ParameterList></Module>"
			+ "</Component>"
			+ "<Component Name=\"Fax\"><Module Type=\"Toolbar\" Display=\"False\"/></Component>"
			+ "</ComponentIntegration>").getBytes("UTF-8"));
		// The global ini path is saved here and restored in the finally, so later tests keep their
		// own configuration even when construction throws.
		String iniPath = EWContext.getIniConfigurationPath();
		EWContext.setIniConfigurationPath(config.toString());
		ComponentIntegration integration;
		try {
			integration = new ComponentIntegration("docscab");
		} finally {
			EWContext.setIniConfigurationPath(iniPath);
		}
		// Parsing runs after the path has been restored, so the test expects the constructor to
		// have taken the file's location already.
		integration.parseDocument();
		Iterator components = integration.componentHolder.returnIterator();

		// The raw iterator yields components in the order they appear in the file, which the casts
		// and name checks rely on.
		Component scanner = (Component) components.next();
		assertEquals("Scanner", scanner.name);
		assertTrue(scanner.returnToolbarDisplay() && scanner.returnDocumentOptionDisplay() && scanner.returnfolderOptionDisplay());
		assertEquals("/scan/start.jsp", scanner.returnToolbarLaunchUrl());
		// The HTML is passed as the failure message so a mismatch shows it. Only ShowMenuBar is
		// set in the file, to No, and the expected call has one No among the Yes values.
		assertTrue(scanner.toolbarComponentHtml(), scanner.toolbarComponentHtml()
			.contains("launchComponent('/scan/start.jsp','Yes','Yes','No','Yes','Yes')"));
		assertTrue(scanner.documentOptionHtml().contains("launchComponent('/scan/pages.jsp')"));
		// The comma-separated ParameterList becomes a query string: "mode=batch,dpi=300" turns
		// into "?mode=batch&dpi=300" after the launch URL.
		assertTrue(scanner.folderOptionComponentHtml().contains("window.open('/scan/folder.jsp?mode=batch&dpi=300'"));

		Component fax = (Component) components.next();
		assertEquals("Fax", fax.name);
		assertFalse(fax.returnToolbarDisplay());
		// Exactly two components are expected, so Fax's hidden module still yields a component.
		assertFalse(components.hasNext());
	}
}
