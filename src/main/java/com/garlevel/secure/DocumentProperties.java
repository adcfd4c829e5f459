package com.garlevel.secure;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;

import java.util.ResourceBundle;

class DocumentProperties 
{
	String docExt =  null;
	String docId = null;
	String docName = null;
	String docType = null;
	String endPageNo = null;
	String imageId = null;
	String imgCabinetName="";
	String inputXml="";
	DMSInputXml ipXml=new DMSInputXml();
	boolean isJ2ee=false;
	String jtsIpAdd="";
	int jtsPort=0;
	String option = null;
	String option_Download = null;
	String pageNo = null;
	String ParentFolderIndex = "";
	String retXml = "";
	ResourceBundle rsb = null;
	String siteId = null;
	String startPageNo = null;
	String strContentType = null;
	String strEncoding=null;
	String strUserDbId = null;
	String userId = null;
	String versionNum = null;
	String viewImage = null;
	String volIndex = null;
	DMSXmlResponse xmlResponse = null;	
}
