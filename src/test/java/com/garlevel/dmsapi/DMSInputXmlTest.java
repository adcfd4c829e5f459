/*
 * Builds DMS request XML with DMSInputXml and reads it back with DMSXmlResponse, so each test
 * checks values by tag rather than comparing whole strings. The cases cover a flat connect
 * request, a request with a null argument, and requests whose nested parts (data class fields,
 * keywords, look-in folder, search criteria) are built by smaller builder methods and passed in as
 * strings.
 */
package com.garlevel.dmsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DMSInputXmlTest {

	/**
	 * JUnit creates the test object anew for each test, so each test gets its own builder.
	 */
	private final DMSInputXml dmsInputXml = new DMSInputXml();

	@Test
	public void connectCabinetCarriesItsArgumentsUnderTheirTags() {
		String xml = dmsInputXml.getConnectCabinetXml("cab1", "supervisor", "secret", "", "N", "0", "S", "en-US");
		// The request starts with the XML declaration and an Option element naming the call,
		// followed by the arguments under their tags.
		assertTrue(xml.startsWith("<?xml version=\"1.0\"?><NGOConnectCabinet_Input><Option>NGOConnectCabinet</Option>"));
		assertTrue(xml.endsWith("</NGOConnectCabinet_Input>"));
		DMSXmlResponse input = new DMSXmlResponse(xml);
		assertEquals("cab1", input.getVal("CabinetName"));
		assertEquals("supervisor", input.getVal("UserName"));
		assertEquals("secret", input.getVal("UserPassword"));
		assertEquals("S", input.getVal("UserType"));
		assertEquals("en-US", input.getVal("Locale"));
	}

	@Test
	public void nullArgumentIsLeftOut() {
		// A null argument leaves its element out entirely, as the CurrentDateTime check shows.
		String xml = dmsInputXml.getGetFolderPropertyXml("cab1", "77", null, "12", "Y");
		DMSXmlResponse input = new DMSXmlResponse(xml);
		assertEquals("NGOGetFolderProperty", input.getVal("Option"));
		assertEquals("77", input.getVal("UserDBId"));
		assertEquals("12", input.getVal("FolderIndex"));
		assertEquals("Y", input.getVal("DataAlsoFlag"));
		assertFalse(xml.contains("CurrentDateTime"));
	}

	@Test
	public void changeDocumentPropertyNestsTheDataClassFields() {
		// Each field part carries an id, a type and a value; the concatenated parts become the
		// Fields list handed to the data class builder.
		String fields = dmsInputXml.getChangeDocPropFieldXml("3", "S", "Invoice 7")
				+ dmsInputXml.getChangeDocPropFieldXml("4", "I", "42");
		String dataDefXml = dmsInputXml.getChangeDocPropDataDefXml("Invoices", fields);
		// The run of nulls leaves optional properties out; only the index, name, comment, keywords
		// and data definition are set.
		String xml = dmsInputXml.getChangeDocumentPropertyXml("cab1", "77", "2", "105", null, "scan.tif", null, null,
				null, null, null, null, null, null, null, null, null, null, null, null, "new comment", null, null, null,
				null, null, null, dmsInputXml.getKeywordDataXml("red,blue"), dataDefXml, null, null, null);

		DMSXmlResponse input = new DMSXmlResponse(xml);
		assertEquals("NGOChangeDocumentProperty", input.getVal("Option"));
		assertEquals("105", input.getVal("DocumentIndex"));
		assertEquals("scan.tif", input.getVal("DocumentName"));
		assertEquals("new comment", input.getVal("Comment"));
		// The comma list becomes one Keyword element per item: red,blue gives 2.
		assertEquals(2, input.createList("Keywords", "Keyword").getSize());

		// getVal on DataDefinition returns the nested XML as a string, which is parsed again to
		// reach its own tags.
		DMSXmlResponse dataDef = new DMSXmlResponse(input.getVal("DataDefinition"));
		assertEquals("Invoices", dataDef.getVal("DataDefName"));
		DMSXmlList fieldList = dataDef.createList("Fields", "Field");
		assertEquals(2, fieldList.getSize());
		// createList starts at the first Field; getVal reads the current item and skip moves on to
		// the next.
		assertEquals("3", fieldList.getVal("IndexId"));
		assertEquals("Invoice 7", fieldList.getVal("IndexValue"));
		fieldList.skip();
		assertEquals("4", fieldList.getVal("IndexId"));
		assertEquals("I", fieldList.getVal("IndexType"));
		assertEquals("42", fieldList.getVal("IndexValue"));
	}

	@Test
	public void searchFolderNestsLookInFolderAndCriteria() {
		// Criteria on data class 9: field 3 equal to a text, AND field 4 greater than 40; the last
		// criterion gets an empty join operator.
		String criteria = dmsInputXml.getDataDefCriteriaXml("9", "3", "=", "Invoice 7", "AND")
				+ dmsInputXml.getDataDefCriteriaXml("9", "4", ">", "40", "");
		String xml = dmsInputXml.getSearchFolderXml("cab1", "77", dmsInputXml.getLookInFolderXml("0"), "Y", "inv*",
				null, "", "", "", "", dmsInputXml.getDataDefXml("9"), dmsInputXml.getDataDefCriterionXml("9", criteria),
				"0", "", "O", "1", "20", "2", "A", "Y", "G", "N", "Y", "Y", "");

		DMSXmlResponse input = new DMSXmlResponse(xml);
		assertEquals("NGOSearchFolder", input.getVal("Option"));
		// The look-in fragment leaves LookInFolder holding just the folder index 0.
		assertEquals("0", input.getVal("LookInFolder"));
		assertEquals("inv*", input.getVal("Name"));
		assertEquals("9", new DMSXmlResponse(input.getVal("DataDefinitions")).getVal("DataDefIndex"));
		assertEquals("20", input.getVal("NoOfRecordsToFetch"));
		DMSXmlList criteriaList = input.createList("DataDefCriterion", "DataDefCriteria");
		assertEquals(2, criteriaList.getSize());
		// Skips the first criterion to check the second one's field, operator and value.
		criteriaList.skip();
		assertEquals("4", criteriaList.getVal("IndexId"));
		assertEquals(">", criteriaList.getVal("Operator"));
		assertEquals("40", criteriaList.getVal("IndexValue"));
	}
}
