/*
 * Builds request XML for the document-management server through DMSInputXml, sends it with the
 * session bean's execute, and turns the XML reply into a DMSXmlList of folders or data
 * definitions. The cabinet name and user database id come from the session bean on every request,
 * and folder requests also use its current date-time. The two JPDBInteger arguments act as
 * out-parameters: each method writes the fetched and total record counts into them, so callers
 * read them after the call returns.
 */
package com.garlevel.dmsobjectlist;

import Jdts.DataObject.JPDBInteger;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

public class ObjectListUtility
{

	/**
	 * Method Name : getFolderList Input Parameters : Implementation : Creates
	 * object of DMS Library class DMSXmlList and represents it as list object
	 */
	public static DMSXmlList getFolderList(EWSessionBean ewSessionBean,
			String finFolderIndex, String filter, String order, String keyField,
			JPDBInteger fetchCount, JPDBInteger recCount, String chkAction,
			String folderIndex, String prevFetchCount, String jsdId) throws Exception
	{

		DMSXmlResponse xmlResponse = null;
		DMSInputXml dmsInputXml = new DMSInputXml();

		// The list request is built and executed before the branch below, so it runs whether or
		// not a single folder index is given.
		String strNGOGetFolderListInputXml = dmsInputXml
				.getGetFolderListExtXml(ewSessionBean.getCabinetName(),
						ewSessionBean.getUserDbId(),
						ewSessionBean.getCurrentDateTime(), chkAction, filter,
						order, keyField, "2", "N", "N", finFolderIndex, null,
						"G");
		
		String strNGOGetFolderListResponseXml = ewSessionBean
				.execute(strNGOGetFolderListInputXml);
		String strNGOGetFolderPropertyResponsexl ="";
		xmlResponse = new DMSXmlResponse(strNGOGetFolderListResponseXml);

		// "-1" means no single folder. Any other index replaces the list reply with that folder's
		// properties and sets both counts to 1, since one record is returned.
		if(!"-1".equals(folderIndex))
		{
			DMSInputXml objGetFolderPropertyInput = new DMSInputXml();
			String GetFolderPropertyInput = objGetFolderPropertyInput
					.getGetFolderPropertyXml(ewSessionBean.getCabinetName(),
							ewSessionBean.getUserDbId(),
							ewSessionBean.getCurrentDateTime(), folderIndex,
							"N");
			strNGOGetFolderPropertyResponsexl = ewSessionBean.execute(GetFolderPropertyInput);
			// wrap the single folder's properties in Folders/Folder tags so it reads like a folder list
			StringBuffer astrNGOGetFolderPropertyResponsexl = new StringBuffer(strNGOGetFolderPropertyResponsexl);
			// The opening wrapper goes directly after the output's start tag, so the whole
			// property body falls inside Folder.
			astrNGOGetFolderPropertyResponsexl.insert(astrNGOGetFolderPropertyResponsexl.indexOf("<NGOGetFolderProperty_Output>") + "<NGOGetFolderProperty_Output>".length(),"<Folders><Folder>");
            // The closing wrapper goes one character before the output's end tag. If that tag
            // starts at index 100, the insert lands at 99, and the character there ends up after
            // "</Folders>".
            astrNGOGetFolderPropertyResponsexl.insert((astrNGOGetFolderPropertyResponsexl.indexOf("</NGOGetFolderProperty_Output>") - 1), "</Folder></Folders>");
            String finStrNGOGetFolderPropertyResponsexl = astrNGOGetFolderPropertyResponsexl.toString();
            xmlResponse = new DMSXmlResponse(finStrNGOGetFolderPropertyResponsexl);
            fetchCount.value=1;
            recCount.value=1;
		}
		else
		{
			xmlResponse = new DMSXmlResponse(strNGOGetFolderListResponseXml);
			// In the list case the counts come from the reply's own fields, and each parsed value
			// is assigned into the caller's holder.
			fetchCount.value = JPDBInteger.parseInt(
					xmlResponse.getVal("NoOfRecordsFetched")).value;
			recCount.value = JPDBInteger.parseInt(
					xmlResponse.getVal("TotalNoOfRecords")).value;
		}

		// Both branches now share the Folders/Folder shape, so one createList call serves either
		// reply.
		DMSXmlList list = xmlResponse.createList("Folders", "Folder");
		return list;

	}

	/**
	 * Method Name : getActionItemList Input Parameters : Implementation :
	 * Creates object of DMS Library class DMSXmlList and represents it as list
	 * object
	 */

	public static DMSXmlList getActionItemList(EWSessionBean ewSessionBean,
			String filter, String order, String keyField, String chkAction,
			JPDBInteger fetchCount, JPDBInteger recCount) throws Exception
	{

		String DataMsgType = "";
		
		// ACT is sent as the data message type unless the version check below sets it to null. A
		// non-numeric "version" ini value makes Integer.parseInt throw before any request is made.
		DataMsgType = "ACT";
		
		// versions below 353 take no data message type
		if(Integer.parseInt(ewSessionBean.getIniValue("version")) < 353)
			DataMsgType = null;
		
		
		//DMS Input XML gets formated and response gets fetched
		DMSXmlResponse xmlResponse = null;
		DMSInputXml dmsInputXml = new DMSInputXml();
		
		// The session's group index is passed as a decimal string via Long.toString.
		String strNGOGetFolderListInputXml = dmsInputXml.getGetDataDefListExtXml (ewSessionBean.getCabinetName(), ewSessionBean.getUserDbId(),
				 "2", filter, order, keyField, chkAction, DataMsgType, Long.toString(ewSessionBean.getGroupIndex()));
		
		String strNGOGetFolderListResponseXml = ewSessionBean.execute(strNGOGetFolderListInputXml);

		xmlResponse = new DMSXmlResponse(strNGOGetFolderListResponseXml);

		// Record counts are read the same way as in getFolderList, so the same holders serve
		// paging for either list.
		fetchCount.value = JPDBInteger.parseInt(xmlResponse.getVal("NoOfRecordsFetched")).value;
		recCount.value = JPDBInteger.parseInt(xmlResponse.getVal("TotalNoOfRecords")).value;

		DMSXmlList list = xmlResponse.createList("DataDefinitions", "DataDefinition");

		return list;
	}
}
