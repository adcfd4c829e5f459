/*
 * Builds request XML strings for filing calls by concatenating into the one shared field inputXml.
 * Envelope builders begin with appendStartCallName, which overwrites the field with the XML
 * declaration, the <Name_Input> root and an Option element naming the call. They then add
 * connection and call-specific elements and close the root. Fragment builders reset the field to
 * an empty string and wrap one or more values. Every builder rewrites the same field, so the
 * caller must keep each returned string before the next call, and must build fragments first and
 * pass them into envelope builders as raw text.
 */
package com.garlevel.filingapi;

public class FilingInputXml {

	/**
	 * Holds only the latest builder's result; the helpers append to it, so it must first be set by
	 * appendStartCallName or to an empty string.
	 */
	String inputXml;

	/**
	 * A null value omits the element entirely, while an empty string yields an empty element. The
	 * value is inserted as given, so any markup inside it becomes nested markup. Example:
	 * ("FDFlag", "1") appends <FDFlag>1</FDFlag>.
	 */
	private void appendTagAndValue(String tagName, String tagValue) {
		if (tagValue != null)
			inputXml += "<" + tagName + ">" + tagValue + "</" + tagName + ">";
	}

	/*
	 * This function creates fragment containing connect information
	 */
	private void appendConnectInfo(String cabinetName, String userDBId) {
		appendTagAndValue("CabinetName", cabinetName);
		appendTagAndValue("UserDBId", userDBId);
	}

	/**
	 * Assigns rather than appends, so it discards earlier content. For "NGORegisterAddon" it
	 * yields the declaration, <NGORegisterAddon_Input> and <Option>NGORegisterAddon</Option>.
	 */
	private void appendStartCallName(String callName) {
		inputXml = "<?xml version=\"1.0\"?>" + "<" + callName + "_Input>"
				+ "<Option>" + callName + "</Option>";
	}

	private void appendEndCallName(String callName) {
		inputXml += "</" + callName + "_Input>";
	}
	
	public String getFUClassifyDataDefXml(String cabinetName,
			String userDBId, String cabinetType, String folderClassIndex,
			String strDataClass, String ProcessType) {

		appendStartCallName("NGFUClassifyDataDef");
		appendConnectInfo(cabinetName, userDBId);
		appendTagAndValue("CabinetType", cabinetType);
		appendTagAndValue("FolderClassIndex", folderClassIndex);
		// Appended raw with no wrapper, so it must already be markup, such as the fragment from
		// getDataClassIndexXml. A null here adds the text null.
		inputXml += strDataClass;
		appendTagAndValue("ProcessType", ProcessType);
		appendEndCallName("NGFUClassifyDataDef");
		return inputXml;
	}

	public  String getDataClassIndexXml(String strDataClassIndex)
	{
		inputXml = "";
		appendTagAndValue("DataClassIndex",strDataClassIndex);		
		return inputXml;
	}
	
	public String getFUGetDataDefListExXml(String cabinetName, String userDBId,
			String cabinetType, String FDFlag, String FolderClassIndex) {
		appendStartCallName("NGFUGetDataDefListEx");
		appendConnectInfo(cabinetName, userDBId);
		appendTagAndValue("CabinetType", cabinetType);
		appendTagAndValue("FDFlag", FDFlag);
		appendTagAndValue("FolderClassIndex", FolderClassIndex);
		appendEndCallName("NGFUGetDataDefListEx");

		return inputXml;
	}
	
	public String getFUIsUpgradeDatabaseXml(String cabinetName, String userDBId,
			String UpgradeFlag, String CabinetType) {
		appendStartCallName("NGFUIsUpgradeDatabase");
		appendConnectInfo(cabinetName, userDBId);
		appendTagAndValue("UpgradeFlag", UpgradeFlag);
		appendTagAndValue("CabinetType", CabinetType);
		appendEndCallName("NGFUIsUpgradeDatabase");
		
		return inputXml;
	}
	
	public String getGetSearchFolderOnDocumentData(String cabinetName, String userDBId,
			String NoOfRecordsToFetch, String folderIndex, String dataDefIndex,
			String IncludeSubFolder, String IncludeExcludeFlag, String PreviousIndex,
			String LastSortField, String OrderBy, String SortOrder) {
		appendStartCallName("NGOSearchFolderOnDocumentData");
		appendConnectInfo(cabinetName, userDBId);
		appendTagAndValue("NoOfRecordsToFetch", NoOfRecordsToFetch);
		// Unlike the tag-wrapped parameters, both values are appended raw, so callers pass
		// complete fragments such as those returned by getLookInFolderListXml and
		// getDataDefinitionsXml.
		inputXml += folderIndex;
		inputXml += dataDefIndex;
		appendTagAndValue("IncludeSubFolder", IncludeSubFolder);
		appendTagAndValue("IncludeExcludeFlag", IncludeExcludeFlag);
		appendTagAndValue("PreviousIndex", PreviousIndex);
		appendTagAndValue("LastSortField", LastSortField);
		appendTagAndValue("OrderBy", OrderBy);
		appendTagAndValue("SortOrder", SortOrder);		
		appendEndCallName("NGOSearchFolderOnDocumentData");
		return inputXml;
	}
	
	public String getLookInFolderListXml(String lookInFolderList) {

		inputXml = "";
		appendTagAndValue("LookInFolderList", lookInFolderList);

		return inputXml;
	}
	
	public String getDataDefinitionsXml(String DataDefIndex) {

		inputXml = "";
		appendTagAndValue("DataDefinitions", DataDefIndex);

		return inputXml;
	}
	
	public String appendChangeDataDefinition(String dataDefIndex,
			String strDataDefName, String fieldList) {

		inputXml = "";
		inputXml = inputXml + "<DataDefinition>";
		appendTagAndValue("DataDefIndex", dataDefIndex);
		appendTagAndValue("DataDefName", strDataDefName);
		// fieldList goes inside Fields as given, so several Field fragments from
		// getFUDataDefFieldXml can be concatenated and passed here.
		appendTagAndValue("Fields", fieldList);
		inputXml = inputXml + "</DataDefinition>";
		return inputXml;
	}
	
	public String getFUDataDefFieldXml(String indexId, String indexType,
			String indexValue) {

		inputXml = "";
		inputXml = inputXml + "<Field>";
		appendTagAndValue("IndexId", indexId);
		appendTagAndValue("IndexType", indexType);
		appendTagAndValue("IndexValue", indexValue);
		inputXml = inputXml + "</Field>";
		return inputXml;
	}
	
	public String getRegisterAddon(String cabinetName,String userDBId,String configFile)
	{
		inputXml = "";
		appendStartCallName("NGORegisterAddon");
		appendConnectInfo(cabinetName, userDBId);
		appendTagAndValue("ConfigFile", configFile);
		appendEndCallName("NGORegisterAddon");
		return inputXml;
	}
	
}
