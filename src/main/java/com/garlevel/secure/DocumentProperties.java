/*
 * Public mutable fields with no methods, set and read by other code; most start null, a few start
 * as empty strings, false or zero.
 */
package com.garlevel.secure;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;

import java.util.ResourceBundle;

/**
 * What getdocstream and SecureGetDocStreamServlet know of the document being streamed.
 */
public class DocumentProperties 
{
	/**
	 * The permission flags all default to false until set.
	 */
	public boolean bAllow, bAssembly, bCopy, bModify, bPrinting, bScreenReader, bSecureDoc, bWindowUI;
	public String docExt =  null;
	public String docId = null;
	public String docName = null;
	public String docType = null;
	public String endPageNo = null;
	public String imageId = null;
	public String imgCabinetName="";
	public String inputXml="";
	/**
	 * Each instance gets its own new DMSInputXml.
	 */
	public DMSInputXml ipXml=new DMSInputXml();
	public boolean isJ2ee=false;
	public String jtsIpAdd="";
	/**
	 * Stays 0 until set.
	 */
	public int jtsPort=0;
	public String option = null;
	public String option_Download = null;
	public String pageNo = null;
	public String ParentFolderIndex = "";
	public String retXml = "";
	public ResourceBundle rsb = null;
	public String siteId = null;
	public String startPageNo = null;
	public String strContentType = null;
	public String strEncoding=null;
	public String strUserDbId = null;
	public String userId = null;
	public String versionNum = null;
	public String viewImage = null;
	public String volIndex = null;
	public DMSXmlResponse xmlResponse = null;	
}
