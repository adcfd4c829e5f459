/*
 * Builds request XML with FilingInputXml, nesting fragments: field XML goes into a data
 * definition, which follows a DataClassIndex fragment inside a classify call. Each result is
 * parsed with the JDK DOM parser, so a malformed string fails the test with a parse exception.
 * Single tag values are then read back from the parsed document to check that each argument landed
 * in its element.
 */
package com.garlevel.filingapi;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

public class FilingInputXmlTest {

	/**
	 * Returns the root element. It throws if the string is not well-formed XML, and that is how
	 * each call's output is checked for well-formedness.
	 */
	private static Element parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
	}

	private static String tag(Element root, String name) {
		// Takes the first element of that name anywhere below the root. When there is none,
		// item(0) is null and the call throws a NullPointerException, which fails the test.
		return root.getElementsByTagName(name).item(0).getTextContent();
	}

	@Test
	public void eachFilingCallIsWellFormedWithItsValues() throws Exception {
		FilingInputXml builder = new FilingInputXml();
		String fields = builder.getFUDataDefFieldXml("3", "S", "Invoice");
		String dataDef = builder.appendChangeDataDefinition("7", "Bills", fields);
		Element classify = parse(builder.getFUClassifyDataDefXml("docscab", "123", "D", "4",
			builder.getDataClassIndexXml("9") + dataDef, "A"));
		assertEquals("NGFUClassifyDataDef_Input", classify.getTagName());
		assertEquals("NGFUClassifyDataDef", tag(classify, "Option"));
		assertEquals("docscab", tag(classify, "CabinetName"));
		assertEquals("123", tag(classify, "UserDBId"));
		assertEquals("9", tag(classify, "DataClassIndex"));
		// Reads IndexValue from inside the first Field element, so the value checked is the one
		// the field fragment carried through both levels of nesting.
		assertEquals("Invoice", tag((Element) classify.getElementsByTagName("Field").item(0), "IndexValue"));
		assertEquals("A", tag(classify, "ProcessType"));

		// The last argument, "0", is expected to land in FolderClassIndex.
		assertEquals("0", tag(parse(builder.getFUGetDataDefListExXml("docscab", "123", "D", "F", "0")), "FolderClassIndex"));
		assertEquals("Y", tag(parse(builder.getFUIsUpgradeDatabaseXml("docscab", "123", "Y", "D")), "UpgradeFlag"));
		assertEquals("addon.xml", tag(parse(builder.getRegisterAddon("docscab", "123", "addon.xml")), "ConfigFile"));

		// The search call takes two prebuilt fragments, one for the folder list and one for the
		// data definitions, along with one empty argument. The test then checks that both nested
		// indexes and the sort order survive.
		Element search = parse(builder.getGetSearchFolderOnDocumentData("docscab", "123", "50",
			builder.getLookInFolderListXml("<FolderIndex>2</FolderIndex>"), builder.getDataDefinitionsXml("<DataDefIndex>7</DataDefIndex>"),
			"Y", "I", "0", "", "2", "A"));
		assertEquals("NGOSearchFolderOnDocumentData_Input", search.getTagName());
		assertEquals("2", tag(search, "FolderIndex"));
		assertEquals("7", tag(search, "DataDefIndex"));
		assertEquals("A", tag(search, "SortOrder"));
	}
}
