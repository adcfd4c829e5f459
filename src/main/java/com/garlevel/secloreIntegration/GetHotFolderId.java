/*
 * Two folder lookups that each build a request XML from the cabinet, user and folder index, send
 * it through the session bean, parse the reply with DMSXmlResponse and read its HotFolderIndex
 * value. getAncestorList sends NGOGetAncestorList and GetFolderProperty sends
 * NGOGetFolderProperty; otherwise the two work the same way.
 */
package com.garlevel.secloreIntegration;

import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

public class GetHotFolderId {
	public String getAncestorList(String CabinetName, String UserDbId, String FolderId, EWSessionBean sessionBean) {
		String ipXmlHotFolderId = "";
		String opXmlHotFolderId = "";
		String hotFolderId = "";
		DMSXmlResponse xmlHotFolderId = null;

		ipXmlHotFolderId = "<NGOGetAncestorList_Input>" + 
		"<Option>NGOGetAncestorList</Option>" + 
		"<CabinetName>"+CabinetName+"</CabinetName>" + 
		"<UserDBId>"+UserDbId+"</UserDBId>" + 
		"<FolderIndex>"+FolderId+"</FolderIndex>" + 
		"<Hook>yes</Hook>" + 
		"</NGOGetAncestorList_Input>";
		
		try
		{
			opXmlHotFolderId = sessionBean.execute(ipXmlHotFolderId);
			
			xmlHotFolderId = new DMSXmlResponse(opXmlHotFolderId);
			
			// Only status "0" leads to reading the index; any other status returns an empty string
			// rather than the reply's error.
			if(xmlHotFolderId.getVal("Status").equals("0"))
			{
				hotFolderId = xmlHotFolderId.getVal("HotFolderIndex");
			}
			return hotFolderId;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		// Callers get one of three results: an index, an empty string for a non-zero status, or
		// this literal text when any exception occurs.
		return "Error in executing";
	}
	
	/**
	 * Same steps as getAncestorList but on the folder-property reply, from which it also reads
	 * HotFolderIndex.
	 */
	public String GetFolderProperty(String CabinetName, String UserDbId, String FolderId, EWSessionBean sessionBean) {
		String ipXmlHotFolderId = "";
		String opXmlHotFolderId = "";
		String hotFolderId = "";
				
		ipXmlHotFolderId = "<NGOGetFolderProperty_Input>" + 
		"<Option>NGOGetFolderProperty</Option>" + 
		"<CabinetName>"+CabinetName+"</CabinetName>" + 
		"<UserDBId>"+UserDbId+"</UserDBId>" + 
		"<FolderIndex>"+FolderId+"</FolderIndex>" + 
		"<Hook>yes</Hook>" + 
		"</NGOGetFolderProperty_Input>";
		
		try
		{
			opXmlHotFolderId = sessionBean.execute(ipXmlHotFolderId);
			DMSXmlResponse xmlHotFolderId = new DMSXmlResponse(opXmlHotFolderId);
			
			if(xmlHotFolderId.getVal("Status").equals("0"))
			{
				hotFolderId = xmlHotFolderId.getVal("HotFolderIndex");
			}
			return hotFolderId;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return "Error in executing";
	}
}
