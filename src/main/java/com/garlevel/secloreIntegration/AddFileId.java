/*
 * Builds an NGOChangeDocumentProperty request that sets a document's file index, sends it through
 * the session bean and returns the raw reply XML.
 */
package com.garlevel.secloreIntegration;

import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

public class AddFileId {
	public String insertFileId(String strCabinetName, String strUserDbId, String FileId,String docId, EWSessionBean sessionBean) {

		String InputXml = "<NGOChangeDocumentProperty_Input>" +
	            		  "<Option>NGOChangeDocumentProperty</Option>" +
	            		  "<CabinetName>"+strCabinetName+"</CabinetName>"+
	        			  "<UserDBId>"+strUserDbId+"</UserDBId>"+
	        			  "<DocumentIndex>"+docId+"</DocumentIndex>"+
	        			  "<FileIndex>"+FileId+"</FileIndex>"+
	        			  "<Hook>Yes</Hook>" +
	                      "</NGOChangeDocumentProperty_Input>";

		try{
			String OutputXml = sessionBean.execute(InputXml);
			return OutputXml;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		// A failed execute is printed and yields an empty string, which callers cannot tell apart
		// from an empty reply.
		return "";
	}

}
