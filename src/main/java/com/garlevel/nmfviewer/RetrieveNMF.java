/*
 * Fetches a document's bytes from the image server into the caller's stream, first looking up its
 * ISIndex through the session's DMS call when none is given. It also pulls tag text out of XML
 * strings by plain string search rather than an XML parser. getMainMessageFile reports its outcome
 * as a string: "1" on success, otherwise a message.
 */
package com.garlevel.nmfviewer;

import ISPack.CPISDocumentTxn;
import ISPack.ISUtil.JPISException;

import Jdts.DataObject.JPDBString;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
  * Retrieve a message document from the image server.
  */
public class RetrieveNMF {
	
	public static String getMainMessageFile(String strDocId, ByteArrayOutputStream outStream, String strISIndex, EWSessionBean session) throws Exception {
		DMSInputXml inputXml = new DMSInputXml();
		
		// If the ISIndex is not passed, We need to get it by querying DMS
		if (strISIndex == null || "".equals(strISIndex.trim())) {
			String strInputXml = "";
			String strOutputXml = "";
			// Builds a document-property request for strDocId in the session's cabinet; if running
			// it fails, the method returns a message instead of throwing.
			strInputXml = inputXml.getGetDocumentPropertyXml(session.getCabinetName(), session.getUserDbId(), "",  strDocId, "N", null);
			
			try {
				strOutputXml = session.execute(strInputXml);
			}
			catch (EWException ex) {
				return "error executing XML on JTS::"+ex.getMessage();
			}
			catch (IOException ex) {
				return "error executing XML on JTS::"+ex.getMessage();
			}
			DMSXmlResponse xmlRes = new DMSXmlResponse(strOutputXml);
			strISIndex = xmlRes.getVal("ISIndex");
		}
		
		int index = strISIndex.indexOf("#");
		if (index == -1) {
			return "Invalid ISIndex ";
		}
		String sISDocId = strISIndex.substring(0, index);
		
		// The volume id runs from after '#' to one character before the end, so '120#7x' yields
		// doc id 120 and volume id 7; a non-numeric part, or a non-numeric port, makes the parse
		// calls below throw out of the method.
		String sISVolId = strISIndex.substring(index + 1, strISIndex.length()-1);

		try {
			JPDBString siteName = new JPDBString();
			CPISDocumentTxn.GetDocInFile_MT(null, session.getJtsIpAddress(), Short.parseShort(session.getJtsPort()), session.getImgSrvrCabName(), (short)1, Short.parseShort(sISVolId), Integer.parseInt(sISDocId), null,outStream, siteName);
		}
		catch(JPISException ex) {
			// The stream is closed on failure as well as on success; close errors are ignored
			// because the result string is already decided.
			try {
				outStream.close();
			}
			catch(IOException ex1) {
			}
			return "could not retrieve the document::"+ex.m_nError;
		}
		try {
			outStream.close();
		}
		catch (IOException ex) {
		}

		return "1";
	}

	public static String getTagValue(String XMLstr, String tagName) throws Exception {
		String tag_value = "";
		
		String tempStr = XMLstr.toLowerCase();
		String tag = tagName.toLowerCase();
		
		// Matching runs on lowercased copies, but the value is cut from the original string
		// between the first opening and first closing tag; if either tag is missing, the result is
		// empty.
		int i = tempStr.indexOf("<" + tag + ">");
		if (i == -1) {
			tag_value = "";
		} else {
			int j = tempStr.indexOf("</" + tag + ">");
			if (j == -1) {
				tag_value = "";
			} else {
				// skip past "<" + tag + ">"
				i = i + tag.length() + 2;
				tag_value = XMLstr.substring(i, j);
			}
		}
		
		return tag_value;
	}

	public static String getTagValueList(String strXml, String strTag) throws Exception {
		String strToList = "";
		String strTemp = "";
		String strMember = "";
		int index = strXml.indexOf("<" + strTag + ">");
		
		while (index >= 0) {
			strTemp = getTagValue(strXml, strTag);
			if (strTemp.indexOf("Tag Not Found") != -1) {
				break;
			}
			
			// Each member becomes 'UserName<Address>', so two members give 'u1<a1>, u2<a2>' once
			// the trailing comma is stripped.
			strMember = getTagValue(strTemp, "UserName") + "<" + getTagValue(strTemp, "Address") + ">";
			strToList = strToList + strMember + ", ";
			index = strXml.indexOf("</" + strTag + ">");
			// Drops everything through this closing tag, whose length is the tag length plus 3, so
			// the next pass finds the following member.
			strXml = strXml.substring(index + 3 + strTag.length(), strXml.length());
			index = strXml.indexOf("<" + strTag + ">");
		}
		
		strToList = strToList.trim();
		strToList = strToList.endsWith(",") ? strToList.substring(0, strToList.length() - 1) : strToList;
		return strToList;
	}
}
