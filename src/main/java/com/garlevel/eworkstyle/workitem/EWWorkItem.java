/*
 * Reads, evaluates and writes back work items that live as documents on a document management
 * server. Each call builds request XML with DMSInputXml, sends it through the session bean, and
 * parses the reply with DMSXmlResponse and DMSXmlList into EWActionItem, EWRoute, EWStage and
 * EWAnnotation objects. An item's data definition holds fixed named fields, user-added fields and
 * one text field that carries nested system XML (message, route, stage, track and attachment
 * data). parseActionItem splits that apart and changeActionItemPropertyXML joins it again, so
 * reads and writes pass through that pair. getRouteInfo turns route XML into nested route, step
 * and rule objects, which implementRule evaluates against the added fields to move the item to
 * another route. The only shared state is the session bean, which supplies the cabinet, the user,
 * the year increment and server access.
 */
package com.garlevel.eworkstyle.workitem;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import util.Format;

/**
 * Holds no state other than the session bean, so one instance serves any number of calls for that
 * bean; the static Replace, encodeText and decodeText helpers need no instance at all.
 */
public class EWWorkItem {

	/**
	 * Defaults to a fresh EWSessionBean for the no-argument constructor. Every execute call,
	 * cabinet name, user database id, logged-in user and year increment used below is read from
	 * whichever bean ends up here.
	 */
	EWSessionBean sessionBean=new EWSessionBean();
	
	public EWWorkItem(){}

	
	public EWWorkItem(EWSuperSessionBean sessionBean)
	{
		// Because of the downcast, the argument must really be an EWSessionBean; any other
		// EWSuperSessionBean subclass fails with ClassCastException at construction instead of on
		// first use.
		this.sessionBean=(EWSessionBean)sessionBean;
	}

	public static String Replace(String str, String toFind, String toReplace) 
	{
		int iPos = 0;
		// Replaces every occurrence, left to right and without overlap, by splitting at the first
		// match and recursing on the rest after it. The inserted text is never rescanned, so
		// Replace("a.b", ".", "..") gives "a..b" rather than looping. Recursion depth equals the
		// number of matches. toFind must be non-empty: an empty pattern is found at index 0 of
		// every remainder, and the recursion never ends. A null str throws NullPointerException.
		if ((iPos = str.indexOf (toFind)) != -1) str = str.substring (0, iPos) + toReplace + Replace (str.substring (iPos+toFind.length()), toFind, toReplace);
		return str;
	}
	
	public static String encodeText(String sText)
	{
		// Percent-escapes a fixed set of characters with successive Replace passes. "%" must go
		// first, because the later passes introduce "%" signs, and encoding those afterwards would
		// turn a space into "%2520" instead of "%20". Only the CRLF pair is encoded, so a lone
		// "\n" or "\r" passes through unchanged, as do characters outside the list such as "@",
		// "*", "-" and ".". Example: "a b&c" becomes "a%20b%26c".
		sText=Replace(sText,"%", "%25");
		sText=Replace(sText,"\r\n", "%0D%0A");
		sText=Replace(sText," ", "%20");
		sText=Replace(sText,"~", "%7E");
		sText=Replace(sText,"`", "%60");
		sText=Replace(sText,"!", "%21");
		sText=Replace(sText,"#", "%23");
		sText=Replace(sText,"$", "%24");
		sText=Replace(sText,"^", "%5E");
		sText=Replace(sText,"&", "%26");
		sText=Replace(sText,"(", "%28");
		sText=Replace(sText,")", "%29");
		sText=Replace(sText,"+", "%2B");
		sText=Replace(sText,"=", "%3D");
		sText=Replace(sText,"|", "%7C");
		sText=Replace(sText,"\\", "%5C");
		sText=Replace(sText,"}", "%7D");
		sText=Replace(sText,"]", "%5D");
		sText=Replace(sText,"{", "%7B");
		sText=Replace(sText,"[", "%5B");
		sText=Replace(sText,":", "%3A");
		sText=Replace(sText,";", "%3B");
		sText=Replace(sText,"\"", "%22");
		sText=Replace(sText,"'", "%27");
		sText=Replace(sText,"?", "%3F");
		sText=Replace(sText,"/", "%2F");
		sText=Replace(sText,">", "%3E");
		sText=Replace(sText,"<", "%3C");
		sText=Replace(sText,",", "%2C");
		
		return sText;
	}
	public static String decodeText(String sText)
	{
		
		// Reverses encodeText pass by pass, but the output is not plain text. An encoded CRLF
		// becomes the markup break "<BR>" rather than a line break, and double quotes come out
		// backslash-escaped. So "say%20%22hi%22" decodes to say \"hi\", which fits inside a
		// double-quoted string literal.
		sText=Replace(sText,"%25","%");
		sText=Replace(sText,"%0D%0A","<BR>");
		sText=Replace(sText,"%20"," ");
		sText=Replace(sText,"%7E","~");
		sText=Replace(sText,"%60","`");
		sText=Replace(sText,"%21","!");
		sText=Replace(sText,"%23","#");
		sText=Replace(sText,"%24","$");
		sText=Replace(sText,"%5E","^");
		sText=Replace(sText,"%26","&");
		sText=Replace(sText,"%28","(");
		sText=Replace(sText,"%29",")");
		sText=Replace(sText,"%2B","+");
		sText=Replace(sText,"%3D","=");
		sText=Replace(sText,"%7C","|");
		sText=Replace(sText,"%5C","\\");
		sText=Replace(sText,"%7D","}");
		sText=Replace(sText,"%5D","]");
		sText=Replace(sText,"%7B","{");
		sText=Replace(sText,"%5B","[");
		sText=Replace(sText,"%3A",":");
		sText=Replace(sText,"%3B",";");
		// Raw quotes are escaped before "%22" is decoded. In the other order, the quotes produced
		// from "%22" would be escaped again, giving a doubled backslash.
		sText=Replace(sText,"\"","\\\"");
		sText=Replace(sText,"%22","\\\"");
		sText=Replace(sText,"%27","'");
		sText=Replace(sText,"%3F","?");
		sText=Replace(sText,"%2F","/");
		sText=Replace(sText,"%3E",">");
		sText=Replace(sText,"%3C","<");
		sText=Replace(sText,"%2C",",");
		return sText;
	}
	public Date fromStringToDate(String formatDate)
	{
		// Parses text laid out as year-month-day hour:minute:second.fraction, finding each part by
		// the next separator after the previous one. Fields may have any width, but every
		// separator, including the "." before the fraction, must be present; a missing one makes
		// indexOf return -1 and substring throw. The deprecated Date constructor wants the year as
		// an offset from 1900 and a zero-based month, hence the -1900 and -1, so month text "03"
		// becomes 2. The fraction is dropped, and the result is in the JVM's default time zone.
		int begIndex=formatDate.indexOf("-");
		int year=Integer.valueOf(formatDate.substring(0,begIndex)).intValue() - 1900;
		begIndex++;
		int endIndex=formatDate.indexOf("-",begIndex);
		int month=Integer.valueOf(formatDate.substring(begIndex,endIndex)).intValue()-1;
		begIndex=endIndex+1;
		endIndex=formatDate.indexOf(" ",begIndex);
		int date=Integer.valueOf(formatDate.substring(begIndex,endIndex)).intValue();
		begIndex=endIndex+1;
		endIndex=formatDate.indexOf(":",begIndex);
		int hr=Integer.valueOf(formatDate.substring(begIndex,endIndex)).intValue();
		begIndex=endIndex+1;
		endIndex=formatDate.indexOf(":",begIndex);
		int min=Integer.valueOf(formatDate.substring(begIndex,endIndex)).intValue();
		begIndex=endIndex+1;
		endIndex=formatDate.indexOf(".",begIndex);
		int sec=Integer.valueOf(formatDate.substring(begIndex,endIndex)).intValue();
		Date cal=new Date(year,month,date,hr,min,sec);
		return cal;
	}

	public String todayDateTime()
	{
		Date dTime = new Date();
		
		String sDate=null;
		
		// Formats the current time as day-month-year hour:minute:second, with each part zero
		// padded by util.Format, so 9 hours gives "09". The year adds the session's year increment
		// to getYear()+1900, shifting the shown calendar year by that many. This layout differs
		// from the one fromStringToDate reads.
		sDate = new Format("%02d").form(dTime.getDate());
		sDate=sDate+"-"+new Format("%02d").form(dTime.getMonth()+1);
		sDate=sDate+"-"+new Format("%04d").form((dTime.getYear()+1900+sessionBean.getYearInc()));
		sDate=sDate+" ";
		sDate=sDate+new Format("%02d").form(dTime.getHours());
		sDate=sDate+":"+new Format("%02d").form(dTime.getMinutes());
		sDate=sDate+":"+new Format("%02d").form(dTime.getSeconds());
		return sDate;
	}
	
	public String todayDateTime(Date dDate)
	{
		// Applies the same layout and year increment as the no-argument version to the given Date;
		// notifyMail uses it to print a computed completion date. A null dDate throws
		// NullPointerException.
		Date dTime = dDate;
		
		String sDate=null;
		
		sDate = new Format("%02d").form(dTime.getDate());
		sDate=sDate+"-"+new Format("%02d").form(dTime.getMonth()+1);
		sDate=sDate+"-"+new Format("%04d").form((dTime.getYear()+1900+sessionBean.getYearInc()));
		sDate=sDate+" ";
		sDate=sDate+new Format("%02d").form(dTime.getHours());
		sDate=sDate+":"+new Format("%02d").form(dTime.getMinutes());
		sDate=sDate+":"+new Format("%02d").form(dTime.getSeconds());
		return sDate;
	}
	
	public EWActionItem getActionItemProperty(String sDocumentIndex)throws EWException
	{
		String ipXml="";
		String retXml="";
		String sSystemActionItemData=null;
		DMSInputXml inputXml=new DMSInputXml();
		DMSXmlResponse xmlResponse=null;

		// Builds a get-document-property request for the session's cabinet and user, executes it,
		// and hands the raw reply to parseActionItem. Any failure from execute, checked or not, is
		// logged and rethrown as an EWException carrying only its message, so callers see one
		// exception type.
		ipXml=inputXml.getGetDocumentPropertyXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),null,sDocumentIndex,"Y",null);

		try
		{
			retXml=sessionBean.execute(ipXml);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();	
			throw new EWException(ex.getMessage());
		}
		 
		return parseActionItem(retXml);
	}

	public EWActionItem parseActionItem(String retXml)
	{
		EWActionItem ewActionItem=new EWActionItem();
		String sSystemActionItemData="";
		DMSXmlResponse xmlResponse=null;

		xmlResponse=new DMSXmlResponse(retXml);
		// Top-level values sit directly in the document reply. The field list sits inside its
		// DataDefinition element, which is reparsed below as a document of its own.
		ewActionItem.sDataDefIndex=xmlResponse.getVal("DataDefIndex");

		//this code has been written to get rid of our own naming convention which has been added to CPH Name
		//e.g. cpd_dsds_actionItem1, here cpd_dsds_ is part of key which has to be removed
		String sTempAIName=xmlResponse.getVal("DataDefName");
		// Each substring drops the text up to and including the first underscore, so up to two
		// prefixes are removed. A name with one underscore, "a_b", becomes "b" and then stays "b".
		// A name with none is kept whole, because indexOf gives -1 and substring then starts at 0.
		// When DataDefName is empty, sAIName keeps EWActionItem's default.
		if(!("").equals(sTempAIName))
		{
			sTempAIName=sTempAIName.substring(sTempAIName.indexOf("_")+1);
			ewActionItem.sAIName=sTempAIName.substring(sTempAIName.indexOf("_")+1);	
		}

		ewActionItem.sLastAccessed=xmlResponse.getVal("AccessDateTime");
		ewActionItem.sDocIndex=xmlResponse.getVal("DocumentIndex");

		DMSXmlResponse tempDataDefinitionList=null;
		tempDataDefinitionList = new DMSXmlResponse(xmlResponse.getVal("DataDefinition"));
		String strIndexName = "";
		String strIndexValue = "";
		String strIndexId = ""; 
		int i=1;	

		// Walks every Field of the data definition. A name that matches a fixed property fills
		// both its trimmed value and its server field id; changeActionItemPropertyXML needs that
		// id to write the value back. The skip at the end of each pass moves the list on, so every
		// branch must reach it.
		DMSXmlList docsList = tempDataDefinitionList.createList("Fields", "Field");
		while(docsList.hasMoreElements())
		{
			strIndexName = docsList.getVal("IndexName");	
			strIndexValue = (docsList.getVal("IndexValue")).trim();
			strIndexId = docsList.getVal("IndexId");
						
			if("SentOn".equals(strIndexName))
			{
				ewActionItem.sSentOn =strIndexValue;
				ewActionItem.sSentOnID=strIndexId;
			}
			else if("FromUser".equals(strIndexName))
			{
				ewActionItem.sFromUser =strIndexValue;
				ewActionItem.sFromUserID=strIndexId;
			}
			else if("ToUser".equals(strIndexName))
			{
				ewActionItem.sToUser =strIndexValue;
				ewActionItem.sToUserID=strIndexId;
			}
			else if("Subject".equals(strIndexName))
			{
				ewActionItem.sSubject =strIndexValue;
				ewActionItem.sSubjectID=strIndexId;
			}	
			else if("CopyTo".equals(strIndexName))
			{
				ewActionItem.sCopyTo =strIndexValue;
				ewActionItem.sCopyToID=strIndexId;
			}
			else if("CurrentStage".equals(strIndexName))
			{
				ewActionItem.sCurrentStage =strIndexValue;
				ewActionItem.sCurrentStageID=strIndexId;
			}
			else if("CurrentRouteSeq".equals(strIndexName))
			{
				ewActionItem.sCurrentRouteSeq =strIndexValue;
				ewActionItem.sCurrentRouteSeqID=strIndexId;
			}
			else if("TrackNumber".equals(strIndexName))
			{
				ewActionItem.sTrackNumber =strIndexValue;
				ewActionItem.sTrackNumberID=strIndexId;
			}			
			else if("InitiatedBy".equals(strIndexName))
			{
				ewActionItem.sInitiatedBy =strIndexValue;
				ewActionItem.sInitiatedByID=strIndexId;
			}
			else if("InitiatedOn".equals(strIndexName))
			{
				ewActionItem.sInitiatedOn =strIndexValue;
				ewActionItem.sInitiatedOnID=strIndexId;
			}
			else if("ResponseExists".equals(strIndexName))
			{
				ewActionItem.sResponseExists =strIndexValue;
				ewActionItem.sResponseExistsID=strIndexId;
			}			
			else if("AcknowledgementExists".equals(strIndexName))
			{
				ewActionItem.sAcknowledgementExists =strIndexValue;
				ewActionItem.sAcknowledgementExistsID=strIndexId;
			}
			else if("Coordinator".equals(strIndexName))
			{
				ewActionItem.sCoordinator =strIndexValue;
				ewActionItem.sCoordinatorID=strIndexId;
			}
			else if("CurrentlyHeldWith".equals(strIndexName))
			{
				ewActionItem.sCurrentlyHeldWith =strIndexValue;
				ewActionItem.sCurrentlyHeldWithID=strIndexId;
			}
			else if("Complete".equals(strIndexName))
			{
				ewActionItem.sComplete =strIndexValue;
				ewActionItem.sCompleteID=strIndexId;
			}
			else if("Alarms".equals(strIndexName))
			{
				ewActionItem.sAlarms =strIndexValue;
				ewActionItem.sAlarmsID=strIndexId;
			}
			else if("Extras".equals(strIndexName))
			{
				ewActionItem.sExtras =strIndexValue;
				ewActionItem.sExtrasID=strIndexId;
			}
			else if("Importance".equals(strIndexName))
			{
				ewActionItem.sImportance =strIndexValue;
				ewActionItem.sImportanceID=strIndexId;
			}
			else if("Sensitivity".equals(strIndexName))
			{
				ewActionItem.sSensitivity =strIndexValue;
				ewActionItem.sSensitivityID=strIndexId;
			}
			else if("LSize".equals(strIndexName))
			{
				ewActionItem.sLSize =strIndexValue;
				ewActionItem.sLSizeID=strIndexId;
			}
			else if("AttachmentCount".equals(strIndexName))
			{
				ewActionItem.sAttachmentCount =strIndexValue;
				ewActionItem.sAttachmentCountID=strIndexId;
			}
			else if("CompleteAnyTime".equals(strIndexName))
			{
				ewActionItem.sCompleteAnyTime =strIndexValue;
				ewActionItem.sCompleteAnyTimeID=strIndexId;
			}
			else if("SYSTEM_ACTIONITEMDATA".equals(strIndexName))
			{
				// Only the text is kept here; it is broken up after the loop. The field id matters
				// on its own: changeActionItemPropertyXML writes the system data back only when
				// this id is not null.
				sSystemActionItemData=strIndexValue;
				ewActionItem.sSystemActionItemID=strIndexId;
			}
			else
			{
				// Any other field is user defined. It is stored with its flag, type and length as
				// well, so getDataDefFieldXML can rebuild its definition and
				// changeActionItemPropertyXML can write its value with the right type letter.
				EWActionItemField ewActionItemField=new EWActionItemField();
				ewActionItemField.sFieldFlag=docsList.getVal("IndexFlag");
				ewActionItemField.sFieldId=strIndexId;
				ewActionItemField.sFieldName=strIndexName;
				ewActionItemField.sFieldType=docsList.getVal("IndexType");
				ewActionItemField.sFieldLength=docsList.getVal("IndexLength");
				ewActionItemField.sFieldValue=strIndexValue;

				// Date fields keep only the text before the first space, dropping the time part. A
				// non-empty value with no space makes indexOf return -1, and substring(0,-1)
				// throws StringIndexOutOfBoundsException. implementRule later reads what remains
				// by splitting it on "-".
				if("D".equalsIgnoreCase(ewActionItemField.sFieldType))
				{
					if(!("").equals(ewActionItemField.sFieldValue))
						ewActionItemField.sFieldValue=ewActionItemField.sFieldValue.substring(0,ewActionItemField.sFieldValue.indexOf(" "));
				}
				
				// Added fields are keyed by Integer position 1, 2, 3 and so on, in the order the
				// server lists them. getDataDefFieldXML sorts by these keys, and implementRule
				// rewrites keys 1..n. parseDataDef keys by field id text instead, and the two
				// kinds must never share a table, because TreeSet cannot compare an Integer with a
				// String.
				ewActionItem.hAddedFields.put(i++,ewActionItemField);
			}
			docsList.skip();
			
		}

		//break up the action item data and copy to different fields
		if(sSystemActionItemData!=null && !("".equals(sSystemActionItemData.trim())))
		{
			// The system field holds a second XML document. Each SYSTEM_ tag becomes one string
			// field, matching the tags changeActionItemPropertyXML writes back. With an empty or
			// blank system value, these fields keep EWActionItem's defaults.
			xmlResponse=new DMSXmlResponse(sSystemActionItemData);
			ewActionItem.sSystemActionMessage=xmlResponse.getVal("SYSTEM_ACTIONMESSAGE");
			ewActionItem.sSystemActionMessageText=xmlResponse.getVal("SYSTEM_ACTIONMESSAGETEXT");
			ewActionItem.sSystemActionResponse=xmlResponse.getVal("SYSTEM_ACTIONRESPONSE");
			ewActionItem.sSystemActionTrackInfo=xmlResponse.getVal("SYSTEM_ACTIONTRACKINFO");
			ewActionItem.sSystemActionAttachmentData=xmlResponse.getVal("SYSTEM_ACTIONATTACHMENTDATA");
			ewActionItem.sSystemActionStageInfo=xmlResponse.getVal("SYSTEM_ACTIONSTAGEINFO");
			ewActionItem.sSystemActionRouteInfo=xmlResponse.getVal("SYSTEM_ACTIONROUTEINFO");
			ewActionItem.sSystemActionForwardingNote=xmlResponse.getVal("SYSTEM_ACTIONFORWARDINGNOTE");
			ewActionItem.sSystemActionRights=xmlResponse.getVal("SYSTEMRIGHTS");
			ewActionItem.sSystemActionReferAllow=xmlResponse.getVal("SYSTEM_REFERALLOW");
			ewActionItem.sSystemActionReferList=xmlResponse.getVal("SYSTEM_REFERLIST");
			
			
		}		 
		 
		return ewActionItem;
	}
	

	
	public EWActionItem parseDataDef(String retXml)
	{
		EWActionItem ewActionItem=new EWActionItem();
		//break up the data definition and copy the field ids
		DMSXmlResponse xmlTempResponse=new DMSXmlResponse(retXml);
		// Unlike parseActionItem, this opens the reply one level deeper first. DataDefIndex,
		// DataDefName and Fields are all read from inside the DataDefinition element, and only
		// field ids are collected, not values.
		DMSXmlResponse xmlResponse	= new DMSXmlResponse(xmlTempResponse.getVal("DataDefinition"));
		ewActionItem.sDataDefIndex	= xmlResponse.getVal("DataDefIndex");

		//this code has been written to get rid of our own naming convention which has been added to CPH Name
		//e.g. cpd_dsds_actionItem1, here cpd_dsds_ is part of key which has to be removed
		String sTempAIName=xmlResponse.getVal("DataDefName");
		// addDataDef names definitions "System_Action_" plus the item name, so cutting up to two
		// underscores turns "System_Action_Leave" back into "Leave". "System_Action_Leave_x" keeps
		// "Leave_x", since only two prefixes are removed.
		if(!("").equals(sTempAIName))
		{
			sTempAIName=sTempAIName.substring(sTempAIName.indexOf("_")+1);
			ewActionItem.sAIName=sTempAIName.substring(sTempAIName.indexOf("_")+1);	
		}

		String strIndexName="";
		String strIndexId="";
		
		DMSXmlList docsList = xmlResponse.createList("Fields", "Field");
		while(docsList.hasMoreElements())
		{
			strIndexName = docsList.getVal("IndexName");
			strIndexId	= docsList.getVal("IndexId");
						
			if("SentOn".equals(strIndexName))
			{
				ewActionItem.sSentOnID=strIndexId;
			}
			else if("FromUser".equals(strIndexName))
			{
				ewActionItem.sFromUserID=strIndexId;
			}
			else if("ToUser".equals(strIndexName))
			{
				ewActionItem.sToUserID=strIndexId;
			}
			else if("Subject".equals(strIndexName))
			{
				ewActionItem.sSubjectID=strIndexId;
			}
			else if("CopyTo".equals(strIndexName))
			{
				ewActionItem.sCopyToID=strIndexId;
			}
			else if("CurrentStage".equals(strIndexName))
			{
				ewActionItem.sCurrentStageID=strIndexId;
			}
			else if("CurrentRouteSeq".equals(strIndexName))
			{
				ewActionItem.sCurrentRouteSeqID=strIndexId;
			}
			else if("TrackNumber".equals(strIndexName))
			{
				ewActionItem.sTrackNumberID=strIndexId;
			}
			else if("InitiatedBy".equals(strIndexName))
			{
				ewActionItem.sInitiatedByID=strIndexId;
			}
			else if("InitiatedOn".equals(strIndexName))
			{
				ewActionItem.sInitiatedOnID=strIndexId;
			}
			else if("ResponseExists".equals(strIndexName))
			{
				ewActionItem.sResponseExistsID=strIndexId;
			}
			else if("AcknowledgementExists".equals(strIndexName))
			{
				ewActionItem.sAcknowledgementExistsID=strIndexId;
			}
			else if("Coordinator".equals(strIndexName))
			{
				ewActionItem.sCoordinatorID=strIndexId;
			}
			else if("CurrentlyHeldWith".equals(strIndexName))
			{
				ewActionItem.sCurrentlyHeldWithID=strIndexId;
			}
			else if("Complete".equals(strIndexName))
			{
				ewActionItem.sCompleteID=strIndexId;
			}
			else if("Alarms".equals(strIndexName))
			{
				ewActionItem.sAlarmsID=strIndexId;
			}
			else if("Extras".equals(strIndexName))
			{
				ewActionItem.sExtrasID=strIndexId;
			}
			else if("Importance".equals(strIndexName))
			{
				ewActionItem.sImportanceID=strIndexId;
			}
			else if("Sensitivity".equals(strIndexName))
			{
				ewActionItem.sSensitivityID=strIndexId;
			}
			else if("LSize".equals(strIndexName))
			{
				ewActionItem.sLSizeID=strIndexId;
			}
			else if("AttachmentCount".equals(strIndexName))
			{
				ewActionItem.sAttachmentCountID=strIndexId;
			}
			else if("CompleteAnyTime".equals(strIndexName))
			{
				ewActionItem.sCompleteAnyTimeID=strIndexId;
			}
			else if("SYSTEM_ACTIONITEMDATA".equals(strIndexName))
			{
				ewActionItem.sSystemActionItemID=strIndexId;
			}
			else
			{
				EWActionItemField ewActionItemField=new EWActionItemField();
				
				ewActionItemField.sFieldFlag=docsList.getVal("IndexFlag");
				ewActionItemField.sFieldId=strIndexId;
				ewActionItemField.sFieldName=strIndexName;
				ewActionItemField.sFieldType=docsList.getVal("IndexType");
				ewActionItemField.sFieldLength=docsList.getVal("IndexLength");

				// Here the key is the server field id as text, so getDataDefFieldXML orders these
				// fields by id text, in which "10" sorts before "9".
				ewActionItem.hAddedFields.put(ewActionItemField.sFieldId,ewActionItemField);
			}
			docsList.skip();
			
		}

		return ewActionItem;
	}
	
	public Vector getRouteInfo(String sRouteInfo,String sCurrentRouteSeq)throws EWException
	{
		
		Vector vRouteDetails=new Vector();
		
		// Route info may arrive as a bare run of Route elements, and wrapping makes it one
		// document for the list parser. A string that already contains "<Routes>" must start with
		// it and end with "</Routes>". The text copy below strips exactly 8 leading and 9 trailing
		// characters, the lengths of those two tags.
		if(sRouteInfo.indexOf("<Routes>")==-1)
			sRouteInfo="<Routes>"+sRouteInfo+"</Routes>";
			
		
		
		
		// From here two readers advance together. The list parser reads each route's simple
		// values, while a plain string cursor over the same text carves out that route's Member
		// section so the members can be parsed on their own. Each route must consume exactly one
		// "</Route>" from the cursor; otherwise the two fall out of step and members land under
		// the wrong route.
		DMSXmlResponse xmlRoute=new DMSXmlResponse(sRouteInfo);
		DMSXmlResponse xmlMembers=null;
		
		//strip the enclosing Routes tags
		sRouteInfo=sRouteInfo.substring(8,sRouteInfo.length()-9);
	
		DMSXmlList RouteList=xmlRoute.createList("Routes","Route"); 
		DMSXmlList MemberList=null;

		RouteList.reInitialize();
		while(RouteList.hasMoreElements())
		{
			EWRoute ewRoute=new EWRoute();
			ewRoute.sRouteName=RouteList.getVal("RouteName");
			ewRoute.sRouteType=RouteList.getVal("RouteType");
			ewRoute.sStartDate=RouteList.getVal("StartDate");

			ewRoute.sEndDate=RouteList.getVal("EndDate");
			ewRoute.sModifyRight=RouteList.getVal("ModifyRight");
			ewRoute.sIsLocal=RouteList.getVal("IsLocal");
			ewRoute.sSubRouteType=RouteList.getVal("SubRouteType");
			ewRoute.sCompleteAnyTime=RouteList.getVal("CompleteAnyTime");
			ewRoute.sRouteOwner=RouteList.getVal("RouteOwner");
			

			//check if route step exists then add node else skip to next route info

			if(sRouteInfo.substring(0,sRouteInfo.indexOf("</Route>")).indexOf("<Member>")!=-1)
			{
			
				//now need to isolate only "Member" information
				sRouteInfo="<Route>"+sRouteInfo.substring(sRouteInfo.indexOf("<Member>"),sRouteInfo.length());			
				// The cursor now starts at this route's first Member, rewrapped in "<Route>" so it
				// parses as a Route with Member children. If text remains past this route's
				// "</Route>" (8 characters), only the part up to that tag is parsed and the cursor
				// moves past it. Otherwise this is the last route, and the whole rest is parsed.
				if(sRouteInfo.length()>sRouteInfo.indexOf("</Route>")+8)
				{
					xmlMembers=new DMSXmlResponse(sRouteInfo.substring(0,sRouteInfo.indexOf("</Route>")+8));
					sRouteInfo=sRouteInfo.substring(sRouteInfo.indexOf("</Route>")+8,sRouteInfo.length());
				}
				else
				{
					xmlMembers=new DMSXmlResponse(sRouteInfo);
				}

				MemberList=xmlMembers.createList("Route","Member");
				MemberList.reInitialize();

				while(MemberList.hasMoreElements())
				{
					EWRouteStep ewRouteStep=new EWRouteStep();

					ewRouteStep.sName=MemberList.getVal("Name");
					ewRouteStep.sType=MemberList.getVal("Type");
					//if route step is rule
					if("RL".equalsIgnoreCase(ewRouteStep.sType))
					{
						EWRule ewRule=new EWRule();

						// Rule members nest several levels: each Rule has Conditions, each
						// Condition holds one Expressions list and one Actions list, and each Rule
						// also has one Otherwise block. Each nested list is created from its
						// parent list's current element before the parent is skipped.
						DMSXmlList RuleList=MemberList.createList("Rules","Rule"); 
						
						
						RuleList.reInitialize();
						while(RuleList.hasMoreElements())
						{
							EWSubRule ewSubRule=new EWSubRule();

							ewSubRule.sRuleName=RuleList.getVal("RuleName");

							EWCondition ewCon =new EWCondition();

							DMSXmlList ConList=RuleList.createList("Conditions","Condition"); 
							ConList.reInitialize();
							while(ConList.hasMoreElements())
							{
								EWSubCondition ewSubCon=new EWSubCondition();

								EWExpression ewExp=new EWExpression();

								DMSXmlList ExpList=ConList.createList("Expressions","Expression"); 
								ExpList.reInitialize();
								while(ExpList.hasMoreElements())
								{
									EWSubExpression ewSubExp=new EWSubExpression();

									ewSubExp.sParameter=ExpList.getVal("Parameter");
									ewSubExp.sOperator=ExpList.getVal("Operator");
									ewSubExp.sValueType=ExpList.getVal("ValueType");
									ewSubExp.sValue=ExpList.getVal("Value");
									ewSubExp.sLogicalOptr=ExpList.getVal("LogicalOptr");

									ewExp.vSubExp.addElement(ewSubExp);

									ExpList.skip();									
								}

								EWAction ewAct=new EWAction();

								DMSXmlList ActList=ConList.createList("Actions","Action"); 
								ActList.reInitialize();
								while(ActList.hasMoreElements())
								{
									EWSubAction ewSubAct=new EWSubAction();

									ewSubAct.sOperationType=ActList.getVal("OperationType");
									ewSubAct.sParameter=ActList.getVal("Parameter");
									ewSubAct.sValueType=ActList.getVal("ValueType");
									ewSubAct.sValue=ActList.getVal("Value");

									ewAct.vSubAct.addElement(ewSubAct);

									ActList.skip();									
								}

								// Each condition becomes one EWSubCondition with exactly one
								// EWExpression and one EWAction, so vExp and vAct have equal
								// length and matching positions. implementRule reads them in pairs
								// by the same index.
								ewSubCon.vExp.addElement(ewExp);
								ewSubCon.vAct.addElement(ewAct);							
								ewCon.vSubCon.addElement(ewSubCon);

								ConList.skip();
							}

							//otherwise actions

							DMSXmlResponse xmlOtherwise=new DMSXmlResponse(RuleList.getVal("Otherwise"));

							// Otherwise holds its own XML, which is reparsed as a separate
							// document. Its actions are gathered into one EWAction stored on the
							// rule's EWCondition, and implementRule reads element 0 of that vector
							// when no condition routed the item.
							EWAction ewAct=new EWAction();

							DMSXmlList ActList=xmlOtherwise.createList("Actions","Action"); 
							ActList.reInitialize();
							while(ActList.hasMoreElements())
							{
								EWSubAction ewSubAct=new EWSubAction();

								ewSubAct.sOperationType=ActList.getVal("OperationType");
								ewSubAct.sParameter=ActList.getVal("Parameter");
								ewSubAct.sValueType=ActList.getVal("ValueType");
								ewSubAct.sValue=ActList.getVal("Value");

								ewAct.vSubAct.addElement(ewSubAct);

								ActList.skip();									
							}

							
							ewCon.ewSubConOtherwise.vAct.addElement(ewAct);
														
							// Each sub-rule built here gets exactly one EWCondition, and each rule
							// member gets exactly one EWRule.
							ewSubRule.vCon.addElement(ewCon);
							ewRule.vSubRule.addElement(ewSubRule);
							RuleList.skip();
						}

						ewRouteStep.vRule.addElement(ewRule);
					}
					else
					{
						
						ewRouteStep.sIndex=MemberList.getVal("Index");

						// A group member is its own group, so its name and index double as the
						// group name and index. Other members read the group they belong to from
						// GroupName and GroupIndex.
						if("G".equalsIgnoreCase(ewRouteStep.sType))
						{
							ewRouteStep.sGroupName=ewRouteStep.sName;
							ewRouteStep.sGroupIndex=ewRouteStep.sIndex;
							
						}
						else
						{
							ewRouteStep.sGroupName=MemberList.getVal("GroupName");
							ewRouteStep.sGroupIndex=MemberList.getVal("GroupIndex");
						}

						ewRouteStep.sReferred=MemberList.getVal("Referred");
						ewRouteStep.sCurrent=MemberList.getVal("Current");
						ewRouteStep.sDiverted=MemberList.getVal("Diverted");
						ewRouteStep.sDeadline=MemberList.getVal("Deadline");
						ewRouteStep.sPickUpUser=MemberList.getVal("PickUpUser");
						ewRouteStep.sTask=MemberList.getVal("Task");
						ewRouteStep.sAlarm=MemberList.getVal("Alarm");
						ewRouteStep.sAlarmUserIndex=MemberList.getVal("AlarmUserIndex");
						ewRouteStep.sReturnedUser=MemberList.getVal("ReturnedUser");
						ewRouteStep.sMailUserFlag=MemberList.getVal("MailUserFlag");
						ewRouteStep.sMailEscalateFlag=MemberList.getVal("MailEscalateFlag");
						ewRouteStep.sTimespent=MemberList.getVal("Timespent");
						ewRouteStep.sComments=MemberList.getVal("Comments");
						ewRouteStep.sActedUpon=MemberList.getVal("ActedUpon");
						ewRouteStep.sReminderIndex=MemberList.getVal("ReminderIndex");
					}

					ewRoute.vRouteStep.addElement(ewRouteStep);
				
					MemberList.skip();
				}
			}
			else if(sRouteInfo.length()>sRouteInfo.indexOf("</Route>")+8)
			{
				// A route with no members still owns one "</Route>" in the cursor, and it is
				// skipped here so the next route starts at the right place. For the last route,
				// nothing remains to skip.
				sRouteInfo=sRouteInfo.substring(sRouteInfo.indexOf("</Route>")+8,sRouteInfo.length());
			}

			//check if current route
			if(sCurrentRouteSeq!=null)
			{
				// The route name must match exactly and case-sensitively; only the requested
				// sequence is trimmed. getStageInfo, by contrast, ignores case. Several routes
				// with the same name would all be marked current.
				if(sCurrentRouteSeq.trim().equals(ewRoute.sRouteName))
				{
					ewRoute.sCurrent="Y";
				}
			}

			
			vRouteDetails.addElement(ewRoute);

			RouteList.skip();
		}
		return vRouteDetails;
	}

	public EWActionItem implementRule(EWActionItem ewActionItem,Vector vRule,Vector vRouteName)throws EWException
	{
		boolean bRouteTo=false;
		
		Vector vActionItemField=new Vector();
		EWActionItemField ewActionItemField =null;
		// vRouteName is the caller's vector and grows across recursive calls. Each call first
		// records the current route, and every RouteTo target is checked against the vector, so
		// routing back to any route already seen in the chain throws the deadlock EWException
		// instead of looping. Example: the item sits on A, a rule routes it to B, and B's first
		// step is a rule routing to A; A is already in the vector, so the call fails.
		vRouteName.addElement(ewActionItem.sCurrentRouteSeq);
		//copy the added fields in the vector
		
		Enumeration eAddedFields=ewActionItem.hAddedFields.elements();
		// Copying the Hashtable values into a Vector gives index access. The field objects
		// themselves are shared, so Set actions below change the same objects the item holds.
		while(eAddedFields.hasMoreElements())
		{
			vActionItemField.addElement((EWActionItemField)eAddedFields.nextElement());
		}
		int iLenF=vActionItemField.size();
	
		int iLen=vRule.size();
		EWRule ewRule=null;
		for(int i=0;i<iLen;i++)
		{
			ewRule=(EWRule)vRule.elementAt(i);
			int iLen1=ewRule.vSubRule.size();
			EWSubRule ewSubRule=null;
			for(int j=0;j<iLen1;j++)
			{
				ewSubRule=(EWSubRule)ewRule.vSubRule.elementAt(j);
				int iLen2=ewSubRule.vCon.size();
				EWCondition ewCon=null;
				for(int k=0;k<iLen2;k++)
				{
					ewCon=(EWCondition)ewSubRule.vCon.elementAt(k);
					int iLen3=ewCon.vSubCon.size();	
					EWSubCondition ewSubCon=null;
					for(int l=0;l<iLen3;l++)
					{
						ewSubCon=(EWSubCondition)ewCon.vSubCon.elementAt(l);
						int iLen4=ewSubCon.vExp.size();	
						EWExpression ewExp=null;
						EWAction ewAct=null;

						for(int m=0;m<iLen4;m++)
						{
							ewExp=(EWExpression)ewSubCon.vExp.elementAt(m);
							ewAct=(EWAction)ewSubCon.vAct.elementAt(m);
						
							boolean bExpTrue=false;

							int iLen5=ewExp.vSubExp.size();

							EWSubExpression ewSubExp=null;

							boolean bTerminateFlag=false;
							// bExpTrue carries the running result of one expression's chain of
							// sub-expressions, each joined to the next by its LogicalOptr.
							// bLastWasOr starts true, so the first sub-expression is read as if it
							// followed an OR. bTerminateFlag ends the chain early.
							boolean bLastWasOr=true;
							for(int n=0;n<iLen5;n++)
							{
								//skip the remaining expressions once an OR chain is already true
								if((bLastWasOr) && (!(bLastWasOr && !bExpTrue)))
								{
									// The guard reduces to bLastWasOr && bExpTrue. After an OR
									// link that already made the chain true, every remaining
									// sub-expression is skipped without being evaluated.
									continue;
								}

								ewSubExp=(EWSubExpression)ewExp.vSubExp.elementAt(n);

								String sValue="";
								// A sub-expression counts only if its Parameter names one of the
								// added fields, matched ignoring case. A parameter that names a
								// fixed property or an unknown field leaves bExpTrue as it was and
								// applies no logical operator.
								for(int x=0;x<iLenF;x++)
								{
									ewActionItemField=(EWActionItemField)vActionItemField.elementAt(x);
									if(ewSubExp.sParameter.equalsIgnoreCase(ewActionItemField.sFieldName))
									{
										sValue=ewSubExp.sValue;
										// ValueType "F" makes the right-hand side another field's
										// current value instead of a literal: Parameter Amount,
										// ValueType F, Value Limit compares Amount with the Limit
										// field. The lookup has no break, so when two fields share
										// a name the last one in the vector wins. An unknown name
										// leaves the literal in place.
										if("F".equalsIgnoreCase(ewSubExp.sValueType))
										{
											//find the field value
											EWActionItemField ewAIF=null;
											for(int y=0;y<iLenF;y++)
											{
												ewAIF=(EWActionItemField)vActionItemField.elementAt(y);
												if(sValue.equalsIgnoreCase(ewAIF.sFieldName))
												{
													sValue=ewAIF.sFieldValue;			
												}
											}										
										}
										//lValue=duration of date value of right side
										//lValueF=duration of date value of left side
										String sDay,sMonth;
										Long lValue=null;
										Long lValueF=null;
										Float fValue=null;
										Float fValueF=null;

										if((!"".equals(sValue)) && "D".equalsIgnoreCase(ewActionItemField.sFieldType))
										{									
											//replace right hand side with date in milliseconds

											StringTokenizer stDate=new StringTokenizer(sValue,"-");

											// Date text is read as three "-" tokens in day, month,
											// year order, with the month made zero based for
											// GregorianCalendar, so tokens "05" and "03" give day
											// 5 of calendar month 2. Missing tokens throw
											// NoSuchElementException and non-digits throw
											// NumberFormatException; neither is caught here.
											sDay=stDate.nextToken();
											sMonth=stDate.nextToken();

											GregorianCalendar gc=new GregorianCalendar(Integer.parseInt(stDate.nextToken()),Integer.parseInt(sMonth)-1,Integer.parseInt(sDay));
											lValue=gc.getTime().getTime();

											//replace left hand side with date in milliseconds

											if(!"".equals(ewActionItemField.sFieldValue))
											{
												StringTokenizer stDate1=new StringTokenizer(ewActionItemField.sFieldValue,"-");
	
												sDay=stDate1.nextToken();
												sMonth=stDate1.nextToken();

												GregorianCalendar gc1=new GregorianCalendar(Integer.parseInt(stDate1.nextToken()),Integer.parseInt(sMonth)-1,Integer.parseInt(sDay));
												lValueF=gc1.getTime().getTime();
											}
										}	
										else if((!"".equals(sValue)) && "I".equalsIgnoreCase(ewActionItemField.sFieldType))
										{
											// Long.valueOf and new Float throw
											// NumberFormatException on non-numeric text, and
											// nothing here catches it. A rule comparing an I, L or
											// F field with such text therefore fails the whole
											// call.
											lValue=Long.valueOf(sValue);
											if(!"".equals(ewActionItemField.sFieldValue))
											{
												lValueF=Long.valueOf(ewActionItemField.sFieldValue);
											}
										}
										else if((!"".equals(sValue)) && "L".equalsIgnoreCase(ewActionItemField.sFieldType))
										{
											lValue=Long.valueOf(sValue);
											if(!"".equals(ewActionItemField.sFieldValue))
											{
												lValueF=Long.valueOf(ewActionItemField.sFieldValue);
											}
										}
										else if((!"".equals(sValue)) && "F".equalsIgnoreCase(ewActionItemField.sFieldType))
										{
											fValue=new Float(sValue);
											if(!"".equals(ewActionItemField.sFieldValue))
											{
												fValueF=new Float(ewActionItemField.sFieldValue);
											}
										}

										// Every operator follows the same pattern: a true numeric,
										// float or text comparison raises bExpTrue. When the
										// comparison falls to text and fails, bExpTrue is cleared
										// only if the previous link was AND. Text equality and
										// inequality ignore case, and the ordering operators
										// compare upper-cased text.
										if("=".equals(ewSubExp.sOperator))
										{
											if(lValue!=null && lValueF!=null)
											{
												//if times/dates are equal
												if(lValueF.longValue()==lValue.longValue())
												{
													bExpTrue=true;
												}
											 }
											else if(fValue!=null && fValueF!=null)
											{
												if(fValueF.floatValue()==fValue.floatValue())
												{
													bExpTrue=true;
												}
											}
											else if((ewActionItemField.sFieldValue.equalsIgnoreCase(sValue)))
											{
												bExpTrue=true;
											}
											else if(!bLastWasOr)
												bExpTrue=false;
										}
										else if(">".equals(ewSubExp.sOperator))
										{
											if(lValue!=null && lValueF!=null)
											{
												if(lValueF>lValue)
												{
													bExpTrue=true;
												}
											 }
											else if(fValue!=null && fValueF!=null)
											{
												if(fValueF>fValue)
												{
													bExpTrue=true;
												}
											 }
											else if((ewActionItemField.sFieldValue.toUpperCase().compareTo(sValue.toUpperCase()))>0)
											{
												bExpTrue=true;
											}
											else if(!bLastWasOr)
												bExpTrue=false;
										}
										else if("<".equals(ewSubExp.sOperator))
										{
											if(lValue!=null && lValueF!=null)
											{
												if(lValueF<lValue)
												{
													bExpTrue=true;
												}
											 }
											else if(fValue!=null && fValueF!=null)
											{
												if(fValueF<fValue)
												{
													bExpTrue=true;
												}
											 }
											else if((ewActionItemField.sFieldValue.toUpperCase().compareTo(sValue.toUpperCase()))<0)
											{
												bExpTrue=true;
											}
											else if(!bLastWasOr)
												bExpTrue=false;
										}
										else if(">=".equals(ewSubExp.sOperator))
										{
											if(lValue!=null && lValueF!=null)
											{
												if(lValueF>=lValue)
												{
													bExpTrue=true;
												}
											 }
											else if(fValue!=null && fValueF!=null)
											{
												if(fValueF >= fValue)
												{
													bExpTrue=true;
												}
											 }
											else if((ewActionItemField.sFieldValue.toUpperCase().compareTo(sValue.toUpperCase()))>=0)
											{
												bExpTrue=true;
											}
											else if(!bLastWasOr)
												bExpTrue=false;
										}
										else if("<=".equals(ewSubExp.sOperator))
										{											
											if(lValue!=null && lValueF!=null)
											{
												if(lValueF<=lValue)
												{
													bExpTrue=true;
												}
											 }
											else if(fValue!=null && fValueF!=null)
											{
												if(fValueF <= fValue)
												{
													bExpTrue=true;
												}
											 }
											else if((ewActionItemField.sFieldValue.toUpperCase().compareTo(sValue.toUpperCase()))<=0)
											{
												bExpTrue=true;
											}
											else if(!bLastWasOr)
												bExpTrue=false;
										}
										else if("<>".equals(ewSubExp.sOperator))
										{										
											if(lValue!=null && lValueF!=null)
											{
												if(lValueF.longValue()!=lValue.longValue())
												{
													bExpTrue=true;
												}
											 }
											else if(fValue!=null && fValueF!=null)
											{
												if(fValueF.floatValue() != fValue.floatValue())
												{
													bExpTrue=true;
												}
											}
											else if(!(ewActionItemField.sFieldValue.equalsIgnoreCase(sValue)))
											{
												bExpTrue=true;
											}
											else if(!bLastWasOr)
												bExpTrue=false;
										}
										// AND: a false result ends the chain at once with false. A
										// true result moves on to the next sub-expression with
										// bLastWasOr cleared, so that one must also hold. The
										// break only leaves the field search.
										if("AND".equalsIgnoreCase(ewSubExp.sLogicalOptr))
										{
											bLastWasOr=false;

											if(bExpTrue==false)
											{
												bExpTrue=false;
												bTerminateFlag=true;
											}

											break;
										}
										// OR: a true result ends the chain as true. A false one
										// sets bLastWasOr, so the next sub-expression can still
										// make the chain true. A sub-expression with neither
										// operator just ends its field search, and the chain moves
										// on.
										if("OR".equalsIgnoreCase(ewSubExp.sLogicalOptr))
										{
											if(bExpTrue==true)
											{
												bTerminateFlag=true;
												break;
											}

											bLastWasOr=true;
										}
										break;
									}
								}
								if(bTerminateFlag)
									break;
							}

							// A true expression runs the actions paired with it, in order. Set
							// assigns a field. RouteTo, written with or without a space, moves the
							// item and stops the remaining actions, conditions, sub-rules and
							// rules of this call.
							if(bExpTrue)
							{
								int iLen6=ewAct.vSubAct.size();
								EWSubAction ewSubAct=null;
								for(int n=0;n<iLen6;n++)
								{
									ewSubAct=(EWSubAction)ewAct.vSubAct.elementAt(n);
									if("Set".equalsIgnoreCase(ewSubAct.sOperationType))
									{
										//find the field value
										String sValue="";
										for(int x=0;x<iLenF;x++)
										{
											ewActionItemField=(EWActionItemField)vActionItemField.elementAt(x);
											if(ewSubAct.sParameter.equalsIgnoreCase(ewActionItemField.sFieldName))
											{
												sValue=ewSubAct.sValue;
												if("F".equalsIgnoreCase(ewSubAct.sValueType))
												{
													EWActionItemField ewAIF=null;
													for(int y=0;y<iLenF;y++)
													{
														ewAIF=(EWActionItemField)vActionItemField.elementAt(y);
														if(sValue.equalsIgnoreCase(ewAIF.sFieldName))
														{
															sValue=ewAIF.sFieldValue;			
														}
													}										
												}
												// Only the first field whose name matches, ignoring
												// case, is set. With ValueType F, the value is taken
												// from another field, as in the conditions above.
												ewActionItemField.sFieldValue=sValue;
												vActionItemField.setElementAt(ewActionItemField,x);
												break;

											}
										}
									}
									else if("RouteTo".equalsIgnoreCase(ewSubAct.sOperationType)||"Route To".equalsIgnoreCase(ewSubAct.sOperationType))
									{
										//check if there exists rule processing to lead to deadlock

										int iLenR=vRouteName.size();

										for(int x=0;x<iLenR;x++)
										{
											// Every route already visited in this chain, including
											// the starting route, is a forbidden target; the check
											// uses exact, case-sensitive equality.
											if((ewSubAct.sValue).equals((String)vRouteName.elementAt(x)))
											{
												throw new EWException("Rule Processing Has Lead To A Deadlock.");
											}
										}

										bRouteTo=true;

										ewActionItem.sCurrentRouteSeq=ewSubAct.sValue;

										break;
									}
								}
							}

							if(bRouteTo)
							{
								break;
							}
						}

						if(bRouteTo)
						{
							break;
						}

					}

					if(bRouteTo)
					{
						break;
					}
				}

				if(bRouteTo)
				{
					break;
				}


				//no condition routed the item, apply the otherwise actions

				EWAction ewAct=null;
		
				// Reached only when no condition of this sub-rule routed the item. It uses the
				// Otherwise actions stored on the last condition read; getRouteInfo attaches those
				// to the single EWCondition of each sub-rule. Set here assigns Value literally,
				// without the F lookup done for condition actions.
				ewAct=(EWAction)ewCon.ewSubConOtherwise.vAct.elementAt(0);

				int iLen6=ewAct.vSubAct.size();
				EWSubAction ewSubAct=null;
				for(int n=0;n<iLen6;n++)
				{
					ewSubAct=(EWSubAction)ewAct.vSubAct.elementAt(n);
					if("Set".equalsIgnoreCase(ewSubAct.sOperationType))
					{
						//find the field value
						
						for(int x=0;x<iLenF;x++)
						{
							ewActionItemField=(EWActionItemField)vActionItemField.elementAt(x);
							if(ewSubAct.sParameter.equalsIgnoreCase(ewActionItemField.sFieldName))
							{
								ewActionItemField.sFieldValue=ewSubAct.sValue;									
								vActionItemField.setElementAt(ewActionItemField,x);
								break;							
							}
						}
					}
					else if("RouteTo".equalsIgnoreCase(ewSubAct.sOperationType)||"Route To".equalsIgnoreCase(ewSubAct.sOperationType))
					{
						//check if there exists rule processing to lead to deadlock

						int iLenR=vRouteName.size();

						for(int x=0;x<iLenR;x++)
						{
							if((ewSubAct.sValue).equals((String)vRouteName.elementAt(x)))
							{
								throw new EWException("Rule Processing Has Lead To A Deadlock.");
							}
						}

						bRouteTo=true;

						ewActionItem.sCurrentRouteSeq=ewSubAct.sValue;		

						break;
					}
				}
			}

			if(bRouteTo)
			{
				break;
			}
		}

		//copy the fields back to the hashtable
		for(int x=0;x<iLenF;x++)
		{
			// Puts the fields back under keys 1..n. The objects are the ones already in the table
			// and their count is unchanged, so this only renumbers them in the order elements()
			// returned them, which for a Hashtable need not be key order. It assumes Integer keys,
			// as set by parseActionItem.
			ewActionItem.hAddedFields.put(x+1,(EWActionItemField)vActionItemField.elementAt(x));
		}

		if(bRouteTo)
		{
			Vector vRoute=new Vector();
			EWRoute ewRoute=null;

			//get route sequence again an check which one is current

			
			vRoute=getRouteInfo(ewActionItem.sSystemActionRouteInfo,ewActionItem.sCurrentRouteSeq);

			// After a RouteTo, the stored route XML is reparsed with the new sequence, so the
			// target route comes back marked current; its first step decides what happens next.
			int iLenR=vRoute.size();
			

			for(int y=0;y<iLenR;y++)
			{
				ewRoute=(EWRoute)vRoute.elementAt(y);

				if("Y".equalsIgnoreCase(ewRoute.sCurrent))
				{
					EWRouteStep ewRouteStep=null;
					int iLen1=ewRoute.vRouteStep.size();
					
					// A target route with no steps cannot receive the item, so routing fails here
					// with an exception instead of leaving the item on an empty route.
					if(iLen1==0)
						throw new EWException("No User Exists In The Route");
					


					ewRouteStep=(EWRouteStep)ewRoute.vRouteStep.elementAt(0);

					//check if route step is a rule then call implementRule recursively
					if("RL".equalsIgnoreCase(ewRouteStep.sType))
					{
						// When the target's first step is itself a rule, it is evaluated at once
						// with the same vRouteName. Chained rule routes therefore follow one
						// another until a non-rule step is reached, and any loop among them is
						// caught by the deadlock check.
						ewActionItem=implementRule(ewActionItem,ewRouteStep.vRule,vRouteName);
					}

					break;
				}
			}
			
		}

		return ewActionItem;
	}
	
	public Vector getStageInfo(String sStageInfo,String sCurrentStage)throws EWException
	{
		
		Vector vStageDetails=new Vector();
		
		// Same wrapping as getRouteInfo, but no text cursor is needed, since stages carry no
		// nested lists.
		if(sStageInfo.indexOf("<Stages>")==-1)
			sStageInfo="<Stages>"+sStageInfo+"</Stages>";
		
		DMSXmlResponse xmlStage=new DMSXmlResponse(sStageInfo);
	
		DMSXmlList StageList=xmlStage.createList("Stages","Stage"); 
		
		
		StageList.reInitialize();
		while(StageList.hasMoreElements())
		{
			EWStage ewStage=new EWStage();
			ewStage.sStageName=StageList.getVal("StageName");
			// A stage marked "(*)" is current. The marker is searched for anywhere, but the last
			// three characters are cut, so it must sit at the end: "Review(*)" becomes "Review".
			if(ewStage.sStageName.indexOf("(*)")!=-1)
			{
				ewStage.sStageName=ewStage.sStageName.substring(0, ewStage.sStageName.length()-3);
				ewStage.sCurrent="Y";
			}
			ewStage.sStageType=StageList.getVal("StageType");

			//check if current Stage
			if(sCurrentStage!=null)
			{
				// The requested stage name matches ignoring case, so a stage can be marked current
				// both by its "(*)" marker and by this match.
				if(sCurrentStage.trim().equalsIgnoreCase(ewStage.sStageName))
				{
					ewStage.sCurrent="Y";			
				}
			}

			
			vStageDetails.addElement(ewStage);
			

			StageList.skip();
		}
		return vStageDetails;
	}	

	public Vector getLocalRouteList()throws EWException{

			DMSInputXml inputXml=new DMSInputXml();
			String ipXml="";
			String retXml="";
			Vector vRouteName=new Vector();
			
			ipXml=inputXml.getGetRoutesListXml(sessionBean.getCabinetName(),sessionBean.getUserDbId());
						
			boolean sExceptionFlag=false;
			try
			{
				retXml=sessionBean.execute(ipXml);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();	
				sExceptionFlag=true;
				// A failure whose message, trimmed and lower-cased, contains "no routes defined
				// for user" means the user has no routes, and an empty vector is returned. Every
				// other failure becomes an EWException.
				if(ex.getMessage().trim().toLowerCase().indexOf("no routes defined for user")==-1)
				{
					throw new EWException(ex.getMessage());
				}	
			}
			if(sExceptionFlag)
			{		
				return vRouteName;
			}
			if(retXml.indexOf("<RouteName>")!=-1)
			{
				// Route names are cut out by text search, not by the XML parser. The reply is
				// first trimmed to the span from the first "<RouteName>" to the end of the last
				// "</RouteName>" (11 and 12 characters long). Each pass takes the text between the
				// first pair of tags and drops it. Example:
				// "<RouteName>A</RouteName><RouteName>B</RouteName>" yields A, then B, and stops
				// when the close tag ends the remaining text.
				retXml=retXml.substring(retXml.indexOf("<RouteName>"),retXml.lastIndexOf("</RouteName>")+12);

				while(true)
				{
					vRouteName.addElement(retXml.substring(retXml.indexOf("<RouteName>")+11,retXml.indexOf("</RouteName>")));
					
					if(retXml.length()==retXml.indexOf("</RouteName>")+12)
					{
						break;
					}
					else
					{
						retXml=retXml.substring(retXml.indexOf("</RouteName>")+12,retXml.length());
					}
				}
			}
			
			return vRouteName;
	}

	public Vector getLocalRouteInfo(String sCurrentRouteSeq)throws EWException
	{
		Vector vRouteInfo=new Vector();

		Vector vRouteName=getLocalRouteList();

		// With no local routes, the server is not asked at all and an empty vector is returned.
		if(!vRouteName.isEmpty())
		{
			DMSInputXml inputXml=new DMSInputXml();
			String ipXml="";
			String retXml="";
			DMSXmlResponse xmlResponse=null;

			int iLength=vRouteName.size();
			StringBuffer buf=new StringBuffer();
			for(int i=0;i<iLength;i++)
			{
				// One tag per route name is concatenated into the request, so all routes are
				// fetched in a single call.
				buf.append(inputXml.getTagForLocalRouteName((String)vRouteName.elementAt(i)));
			}
			
			ipXml=buf.toString();
			ipXml=inputXml.getGetRoutesInfoXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),ipXml);


			try
			{
				retXml=sessionBean.execute(ipXml);
			}
			catch(Exception ex)
			{
				throw new EWException(ex.getMessage());
			}			
			
			xmlResponse=new DMSXmlResponse(retXml);
			// Each RouteInfo's Route value is rewrapped in "<Route>" tags and the pieces are
			// concatenated, giving the bare list that getRouteInfo wraps in "<Routes>" itself. A
			// missing or non-numeric NoOfRecordsFetched throws NumberFormatException.
			if(Integer.parseInt(xmlResponse.getVal("NoOfRecordsFetched"))>0)
			{
				retXml="";	

				StringBuffer buf1=new StringBuffer();
				DMSXmlList localRouteList=xmlResponse.createList("Routes", "RouteInfo");
				while(localRouteList.hasMoreElements())	
				{
					buf1.append("<Route>");
					buf1.append(localRouteList.getVal("Route"));
					buf1.append("</Route>");

					localRouteList.skip();
				}
				retXml=buf1.toString();
			}

			vRouteInfo=getRouteInfo(retXml,sCurrentRouteSeq);
		}


		return vRouteInfo;
		
	}	
	
	public Vector parseAttachment(String sAttachXml) throws EWException
	{
		return null;
	}
			

	public String addAttachment(String sDocName,String sKeyWord,File sFileName,String sFolderIndex,String sWorkItemDocumentIndex,ResourceBundle rsb)throws EWException
	{

		String retXml="";
		if(sKeyWord==null)
			sKeyWord="";
		String sIgCabinet="";
		String sDocIndex="";
		String sExt="";
		String sSystemActionAttachmentData="";
		DMSXmlResponse xmlResponse=null;
		EWActionItem ewActionItem=null;

		sIgCabinet=sessionBean.getImgSrvrCabName();

		sExt=sFileName.getName();
		// The extension is everything after the first dot: "report.v2.pdf" gives "v2.pdf". A name
		// with no dot gives the whole name, because indexOf returns -1.
		sExt=sExt.substring(sExt.indexOf(".")+1,sExt.length());

		try{
			// The file goes into the cabinet from getImgSrvrCabName, with the volume from
			// getImageVolId, while the attachment record below names getCabinetName's cabinet. The
			// new document index comes back in the reply.
			retXml=sessionBean.addDocumentToFolder(sIgCabinet,sDocName,sKeyWord,sFileName,sFolderIndex,"N","","","1","","NN","",sessionBean.getImageVolId());
		}
		catch(Exception ex)
		{
			ex.printStackTrace();	
			throw new EWException(ex.getMessage());
		}	

		xmlResponse=new DMSXmlResponse(retXml);
		
		EWAttachment ewAttachment=new EWAttachment();

		ewAttachment.sCabinetName=sessionBean.getCabinetName();
		ewAttachment.sAttachmentType="";
		ewAttachment.sDocName=sDocName;
		ewAttachment.sDocExtension = sExt;
		ewAttachment.sDocIndex=xmlResponse.getVal("DocumentIndex");
				
		// The serialized attachment is always returned. When a work item is given, it is also
		// appended to that item's existing attachment data, so one item can collect several
		// attachments over repeated calls.
		sSystemActionAttachmentData=ewAttachment.toString();

		
		if(sWorkItemDocumentIndex!=null)
		{
			// The item is reread from the server right before appending, so the new text follows
			// its latest stored attachment and track data. A track entry with code "C" and the
			// logged-in user's name is appended, and then the whole item, fixed fields included,
			// is written back.
			ewActionItem=getActionItemProperty(sWorkItemDocumentIndex);
			ewActionItem.sSystemActionAttachmentData=ewActionItem.sSystemActionAttachmentData+sSystemActionAttachmentData;
	
			EWTrackEntry ewTrackEntry=new EWTrackEntry(sessionBean.getYearInc(),rsb);
			ewTrackEntry.sTrackCode="C";
			ewTrackEntry.sUserName=sessionBean.getLoggedInUser().getUserName();
			ewActionItem.sSystemActionTrackInfo=ewActionItem.sSystemActionTrackInfo+ewTrackEntry.toString(); 
	    	

			//now update the work item
						
			changeActionItemProperty(ewActionItem,null,null);
			
		}
		
		
		return sSystemActionAttachmentData;
		
	}

	public String changeActionItemProperty(EWActionItem ewActionItem ,String sDocumentName,String sParentFolderIndex)throws EWException
	{
		String sDataDefXml="";
		String sChangeDocPrpXml="";
		String retXml="";
		
		// The field XML from changeActionItemPropertyXML is wrapped in DataDefinition and passed
		// as the data-definition argument of the change-document request. Only an IOException from
		// execute is converted to EWException, and the reply is returned without inspection.
		sDataDefXml="<DataDefinition>";
		sDataDefXml=sDataDefXml+changeActionItemPropertyXML(ewActionItem);
		sDataDefXml=sDataDefXml+"</DataDefinition>";
		DMSInputXml inputXml=new DMSInputXml();
		
		sChangeDocPrpXml=inputXml.getChangeDocumentPropertyXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),null,ewActionItem.sDocIndex,null,sDocumentName,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,"PP","r",null,null,null,null,sDataDefXml,null,null,sParentFolderIndex);
				
		try
		{
			retXml=sessionBean.execute(sChangeDocPrpXml);
		}
		catch(IOException ex)
		{
			ex.printStackTrace();	
			throw new EWException(ex.getMessage());
		}

		return retXml;
	}

	public String changeActionItemPropertyXML(EWActionItem ewActionItem)
	{
		String sFieldXml="";
		String sDataDefXml="";
		String sChangeDocPrpXml="";
		String sSystemActionItemData="";
		
		DMSInputXml inputXml=new DMSInputXml();
		
		sFieldXml="<Fields>";

		// Writes every fixed property back under the field id read by parseActionItem or
		// parseDataDef, with one type letter per field: D for the two dates, L for LSize and S for
		// the rest.
		sFieldXml=sFieldXml+inputXml.getFieldForActionItem(ewActionItem.sSentOnID,"D",ewActionItem.sSentOn);
		sFieldXml=sFieldXml+inputXml.getFieldForActionItem(ewActionItem.sFromUserID,"S", ewActionItem.sFromUser);
		sFieldXml=sFieldXml+inputXml.getFieldForActionItem(ewActionItem.sToUserID,"S", ewActionItem.sToUser);
		sFieldXml=sFieldXml+inputXml.getFieldForActionItem(ewActionItem.sSubjectID,"S", ewActionItem.sSubject);
		sFieldXml=sFieldXml+inputXml.getFieldForActionItem(ewActionItem.sCopyToID,"S", ewActionItem.sCopyTo);
		sFieldXml=sFieldXml+inputXml.getFieldForActionItem(ewActionItem.sCurrentStageID,"S", ewActionItem.sCurrentStage);
		sFieldXml=sFieldXml+inputXml.getFieldForActionItem(ewActionItem.sCurrentRouteSeqID,"S",ewActionItem.sCurrentRouteSeq);
		sFieldXml=sFieldXml+inputXml.getFieldForActionItem(ewActionItem.sTrackNumberID,"S",ewActionItem.sTrackNumber);		
		sFieldXml=sFieldXml+inputXml.getFieldForActionItem(ewActionItem.sInitiatedByID,"S", ewActionItem.sInitiatedBy);
		sFieldXml=sFieldXml+inputXml.getFieldForActionItem(ewActionItem.sInitiatedOnID,"D",ewActionItem.sInitiatedOn);
		sFieldXml=sFieldXml+inputXml.getFieldForActionItem(ewActionItem.sResponseExistsID,"S", ewActionItem.sResponseExists);
		sFieldXml=sFieldXml+inputXml.getFieldForActionItem(ewActionItem.sAcknowledgementExistsID,"S", ewActionItem.sAcknowledgementExists);
		sFieldXml=sFieldXml+inputXml.getFieldForActionItem(ewActionItem.sCoordinatorID,"S", ewActionItem.sCoordinator);
		sFieldXml=sFieldXml+inputXml.getFieldForActionItem(ewActionItem.sCurrentlyHeldWithID,"S", ewActionItem.sCurrentlyHeldWith);
		sFieldXml=sFieldXml+inputXml.getFieldForActionItem(ewActionItem.sCompleteID,"S", ewActionItem.sComplete);
		sFieldXml=sFieldXml+inputXml.getFieldForActionItem(ewActionItem.sAlarmsID,"S", ewActionItem.sAlarms);
		sFieldXml=sFieldXml+inputXml.getFieldForActionItem(ewActionItem.sExtrasID,"S", ewActionItem.sExtras);
		sFieldXml=sFieldXml+inputXml.getFieldForActionItem(ewActionItem.sImportanceID,"S", ewActionItem.sImportance);
		sFieldXml=sFieldXml+inputXml.getFieldForActionItem(ewActionItem.sSensitivityID,"S", ewActionItem.sSensitivity);
		sFieldXml=sFieldXml+inputXml.getFieldForActionItem(ewActionItem.sLSizeID,"L", ewActionItem.sLSize);
		// AttachmentCount is left out only when its id is exactly empty; a null id still produces
		// a field.
		if(!("".equals(ewActionItem.sAttachmentCountID)))
		{
			sFieldXml=sFieldXml+inputXml.getFieldForActionItem(ewActionItem.sAttachmentCountID,"S", ewActionItem.sAttachmentCount);
		}
		sFieldXml=sFieldXml+inputXml.getFieldForActionItem(ewActionItem.sCompleteAnyTimeID,"S", ewActionItem.sCompleteAnyTime);

		// The system field is written only when its id is known. Inside it, each SYSTEM_ tag is
		// included only when its value is not null, and SYSTEMRIGHTS also only when it is not
		// empty, so null values stay out of the XML instead of appearing as the text null. The tag
		// order differs from parseActionItem's, which reads by tag name.
		if(ewActionItem.sSystemActionItemID!=null)
		{
			//collect the system action item data that is set
			
			if(ewActionItem.sSystemActionResponse!=null)
				sSystemActionItemData=sSystemActionItemData+"<SYSTEM_ACTIONRESPONSE>"
					+ewActionItem.sSystemActionResponse+"</SYSTEM_ACTIONRESPONSE>";

			if(ewActionItem.sSystemActionMessage!=null)
				sSystemActionItemData=sSystemActionItemData+"<SYSTEM_ACTIONMESSAGE>"
					+ewActionItem.sSystemActionMessage+"</SYSTEM_ACTIONMESSAGE>";

			if(ewActionItem.sSystemActionMessageText!=null)
			sSystemActionItemData=sSystemActionItemData+"<SYSTEM_ACTIONMESSAGETEXT>"
				+ewActionItem.sSystemActionMessageText+"</SYSTEM_ACTIONMESSAGETEXT>";

			if(ewActionItem.sSystemActionAttachmentData!=null)
				sSystemActionItemData=sSystemActionItemData+"<SYSTEM_ACTIONATTACHMENTDATA>"
					+ewActionItem.sSystemActionAttachmentData+"</SYSTEM_ACTIONATTACHMENTDATA>";

			if(ewActionItem.sSystemActionTrackInfo!=null)
				sSystemActionItemData=sSystemActionItemData+"<SYSTEM_ACTIONTRACKINFO>"
					+ewActionItem.sSystemActionTrackInfo+"</SYSTEM_ACTIONTRACKINFO>";

			if(ewActionItem.sSystemActionRouteInfo!=null)
				sSystemActionItemData=sSystemActionItemData+"<SYSTEM_ACTIONROUTEINFO>"
					+ewActionItem.sSystemActionRouteInfo+"</SYSTEM_ACTIONROUTEINFO>";

			if(ewActionItem.sSystemActionStageInfo!=null)
				sSystemActionItemData=sSystemActionItemData+"<SYSTEM_ACTIONSTAGEINFO>"
					+ewActionItem.sSystemActionStageInfo+"</SYSTEM_ACTIONSTAGEINFO>";

			if(ewActionItem.sSystemActionForwardingNote!=null)
				sSystemActionItemData=sSystemActionItemData+"<SYSTEM_ACTIONFORWARDINGNOTE>"
					+ewActionItem.sSystemActionForwardingNote+"</SYSTEM_ACTIONFORWARDINGNOTE>";

			if(ewActionItem.sSystemActionRights!=null&&!("".equals(ewActionItem.sSystemActionRights)))
				sSystemActionItemData=sSystemActionItemData+"<SYSTEMRIGHTS>"
					+ewActionItem.sSystemActionRights+"</SYSTEMRIGHTS>";

			if(ewActionItem.sSystemActionReferAllow!=null)
				sSystemActionItemData=sSystemActionItemData+"<SYSTEM_REFERALLOW>"
					+ewActionItem.sSystemActionReferAllow+"</SYSTEM_REFERALLOW>";

			if(ewActionItem.sSystemActionReferList!=null)
				sSystemActionItemData=sSystemActionItemData+"<SYSTEM_REFERLIST>"
					+ewActionItem.sSystemActionReferList+"</SYSTEM_REFERLIST>";

			
			sFieldXml=sFieldXml+inputXml.getFieldForActionItem(ewActionItem.sSystemActionItemID,"T",sSystemActionItemData);
		}

		//add the fields to xml
		if(ewActionItem.hAddedFields!=null)
		{
			if(ewActionItem.hAddedFields.size()>0)
			{
				StringBuffer buf=new StringBuffer();
				EWActionItemField ewActionItemField=null;

				Enumeration enum1=ewActionItem.hAddedFields.elements();
				while(enum1.hasMoreElements())
				{
					ewActionItemField=(EWActionItemField)enum1.nextElement();
					
					// Added fields are written in the Hashtable's enumeration order with their own
					// type letters and current values, including any values changed by
					// implementRule.
					buf.append(inputXml.getFieldForActionItem(ewActionItemField.sFieldId,ewActionItemField.sFieldType,ewActionItemField.sFieldValue));
				}

				sFieldXml=sFieldXml+buf.toString();
			}
		}	
			
		sFieldXml=sFieldXml+"</Fields>";

		// Returns the inner data definition, which changeActionItemProperty wraps and
		// operateActionItemXml embeds as is.
		sDataDefXml=inputXml.getDataDefForActionItem(ewActionItem.sDataDefIndex,sFieldXml);

		return sDataDefXml;
	}



	public String addDataDef(String sAIName,String sComment,String sExtras,Hashtable hAddedFields)throws EWException
	{
		String retXml="";
		
		String sFieldXml=getDataDefFieldXML(null,hAddedFields);

		DMSInputXml inputXml=new DMSInputXml();

		// The definition name gets the "System_Action_" prefix that parseActionItem and
		// parseDataDef strip again. The typed overload differs only in passing sType through to
		// DMSInputXml.
		String sDataDefXml=inputXml.getAIDataDefinitionXml(null,"System_Action_"+sAIName,sComment,sExtras,null,null,sFieldXml,"N");
		String sExecuteXml=inputXml.getAddAIDataDefinitionXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),sDataDefXml);

		try
		{
			retXml=sessionBean.execute(sExecuteXml);
		}
		catch(IOException ex)
		{
			ex.printStackTrace();	
			throw new EWException(ex.getMessage());
		}

		return retXml;
	}
	
	public String addDataDef(String sAIName,String sComment,String sExtras,Hashtable hAddedFields,String sType)throws EWException
	{
		String retXml="";
		
		String sFieldXml=getDataDefFieldXML(null,hAddedFields);

		DMSInputXml inputXml=new DMSInputXml();

		String sDataDefXml=inputXml.getAIDataDefinitionXml(null,"System_Action_"+sAIName,sComment,sExtras,null,null,sFieldXml,"N",sType);
		String sExecuteXml=inputXml.getAddAIDataDefinitionXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),sDataDefXml);

		try
		{
			retXml=sessionBean.execute(sExecuteXml);
		}
		catch(IOException ex)
		{
			ex.printStackTrace();	
			throw new EWException(ex.getMessage());
		}

		return retXml;
	}
	
	public String modifyDataDef(EWActionItem ewActionItem,String sComment)throws EWException
	{
		String retXml="";
		
		// Uses the item's stored field ids and data definition index, so the item must have been
		// parsed from the same definition. Where addDataDef passes "N", this passes null.
		String sFieldXml=getDataDefFieldXML(ewActionItem,null);

		DMSInputXml inputXml=new DMSInputXml();

		String sDataDefXml=inputXml.getAIDataDefinitionXml(ewActionItem.sDataDefIndex,"System_Action_"+ewActionItem.sAIName,sComment,ewActionItem.sExtras,null,null,sFieldXml,null);

		String sExecuteXml=inputXml.getChangeAIDataDefinitionXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),sDataDefXml);

		try
		{
			retXml=sessionBean.execute(sExecuteXml);
		}
		catch(IOException ex)
		{
			ex.printStackTrace();	
			throw new EWException(ex.getMessage());
		}

		return retXml;
	}
	
	public String modifyDataDef(EWActionItem ewActionItem,String sComment,String sType)throws EWException
	{
		String retXml="";
		
		String sFieldXml=getDataDefFieldXML(ewActionItem,null);

		DMSInputXml inputXml=new DMSInputXml();

		String sDataDefXml=inputXml.getAIDataDefinitionXml(ewActionItem.sDataDefIndex,"System_Action_"+ewActionItem.sAIName,sComment,ewActionItem.sExtras,null,null,sFieldXml,null,sType);

		String sExecuteXml=inputXml.getChangeAIDataDefinitionXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),sDataDefXml);

		try
		{
			retXml=sessionBean.execute(sExecuteXml);
		}
		catch(IOException ex)
		{
			ex.printStackTrace();	
			throw new EWException(ex.getMessage());
		}

		return retXml;
	}

	public String getDataDefFieldXML(EWActionItem ewActionItem,Hashtable hAddedFields)
	{
		String sFieldXml="";		
		
		DMSInputXml inputXml=new DMSInputXml();
	
		if(ewActionItem==null)
		{
			// With no item, a new definition is described: every fixed field gets id "0" and the
			// same flag, length and type letters as the branch below. The type letters match those
			// changeActionItemPropertyXML uses when writing values.
			sFieldXml=sFieldXml+inputXml.getDataDefFieldForActionItem("G","0","12","TrackNumber","S","0","N","12");
			sFieldXml=sFieldXml+inputXml.getDataDefFieldForActionItem("S","0","20","Importance","S","0","Y","20");
			sFieldXml=sFieldXml+inputXml.getDataDefFieldForActionItem("H","0","20","Sensitivity","S","0","N","0");
			sFieldXml=sFieldXml+inputXml.getDataDefFieldForActionItem("H","0","4","LSize","L","0","N","0");
			sFieldXml=sFieldXml+inputXml.getDataDefFieldForActionItem("S","0","8","SentOn","D","0","N","0");
			sFieldXml=sFieldXml+inputXml.getDataDefFieldForActionItem("S","0","50","FromUser","S","0","N","0");
			sFieldXml=sFieldXml+inputXml.getDataDefFieldForActionItem("S","0","50","ToUser","S","0","Y","50");
			sFieldXml=sFieldXml+inputXml.getDataDefFieldForActionItem("S","0","255","Subject","S","0","N","0");
			sFieldXml=sFieldXml+inputXml.getDataDefFieldForActionItem("H","0","255","CopyTo","S","0","N","0");
			sFieldXml=sFieldXml+inputXml.getDataDefFieldForActionItem("S","0","50","CurrentStage","S","0","N","0");
			sFieldXml=sFieldXml+inputXml.getDataDefFieldForActionItem("S","0","50","CurrentRouteSeq","S","0","N","0");
			sFieldXml=sFieldXml+inputXml.getDataDefFieldForActionItem("S","0","50","InitiatedBy","S","0","Y","50");
			sFieldXml=sFieldXml+inputXml.getDataDefFieldForActionItem("S","0","8","InitiatedOn","D","0","N","0");
			sFieldXml=sFieldXml+inputXml.getDataDefFieldForActionItem("H","0","1","ResponseExists","S","0","N","0");
			sFieldXml=sFieldXml+inputXml.getDataDefFieldForActionItem("H","0",null,"SYSTEM_ACTIONITEMDATA","T","0","N","0");
			sFieldXml=sFieldXml+inputXml.getDataDefFieldForActionItem("S","0","50","Coordinator","S","0","N","0");
			sFieldXml=sFieldXml+inputXml.getDataDefFieldForActionItem("H","0","1","AcknowledgementExists","S","0","N","0");
			sFieldXml=sFieldXml+inputXml.getDataDefFieldForActionItem("H","0","1","Complete","S","0","N","0");
			sFieldXml=sFieldXml+inputXml.getDataDefFieldForActionItem("S","0","50","CurrentlyHeldWith","S","0","N","0");
			sFieldXml=sFieldXml+inputXml.getDataDefFieldForActionItem("H","0","255","Alarms","S","0","N","0");
			sFieldXml=sFieldXml+inputXml.getDataDefFieldForActionItem("H","0","255","Extras","S","0","N","0");
			sFieldXml=sFieldXml+inputXml.getDataDefFieldForActionItem("H","0","1","CompleteAnyTime","S","0","N","0");
			sFieldXml=sFieldXml+inputXml.getDataDefFieldForActionItem("H","0","3","AttachmentCount","S","0","Y","3");
			if(hAddedFields!=null)			
			{
				if(hAddedFields.size()>0)
				{
					// Keys are copied into a TreeSet so added fields come out in key order, which
					// for parseActionItem's Integer keys is server order. All keys must be of one
					// comparable type, or TreeSet throws ClassCastException. sFieldLength is
					// passed as both the third and the last argument.
					Set set=hAddedFields.keySet();
					TreeSet ts=new TreeSet();
					Iterator iter=set.iterator();
					while(iter.hasNext())
						ts.add(iter.next());
					
					StringBuffer buf=new StringBuffer();
					for(Iterator i=ts.iterator();i.hasNext();)
					{
						Object obj=i.next();
						EWActionItemField ewActionItemField=(EWActionItemField)hAddedFields.get(obj);
						buf.append(inputXml.getDataDefFieldForActionItem(ewActionItemField.sFieldFlag,ewActionItemField.sFieldId,ewActionItemField.sFieldLength,ewActionItemField.sFieldName,ewActionItemField.sFieldType,"0","N",ewActionItemField.sFieldLength));
					}
					sFieldXml=sFieldXml+buf.toString();
				}
			}
		}
		else
		{
			// With an item, the same layout is repeated, but each fixed field carries the id
			// stored on the item.
			sFieldXml=sFieldXml+inputXml.getDataDefFieldForActionItem("G",ewActionItem.sTrackNumberID,"12","TrackNumber","S","0","N","12");
			sFieldXml=sFieldXml+inputXml.getDataDefFieldForActionItem("S",ewActionItem.sImportanceID,"20","Importance","S","0","Y","20");
			sFieldXml=sFieldXml+inputXml.getDataDefFieldForActionItem("H",ewActionItem.sSensitivityID,"20","Sensitivity","S","0","N","0");
			sFieldXml=sFieldXml+inputXml.getDataDefFieldForActionItem("H",ewActionItem.sLSizeID,"4","LSize","L","0","N","0");
			sFieldXml=sFieldXml+inputXml.getDataDefFieldForActionItem("S",ewActionItem.sSentOnID,"8","SentOn","D","0","N","0");
			sFieldXml=sFieldXml+inputXml.getDataDefFieldForActionItem("S",ewActionItem.sFromUserID,"50","FromUser","S","0","N","0");
			sFieldXml=sFieldXml+inputXml.getDataDefFieldForActionItem("S",ewActionItem.sToUserID,"50","ToUser","S","0","Y","50");
			sFieldXml=sFieldXml+inputXml.getDataDefFieldForActionItem("S",ewActionItem.sSubjectID,"255","Subject","S","0","N","0");
			sFieldXml=sFieldXml+inputXml.getDataDefFieldForActionItem("H",ewActionItem.sCopyToID,"255","CopyTo","S","0","N","0");
			sFieldXml=sFieldXml+inputXml.getDataDefFieldForActionItem("S",ewActionItem.sCurrentStageID,"50","CurrentStage","S","0","N","0");
			sFieldXml=sFieldXml+inputXml.getDataDefFieldForActionItem("S",ewActionItem.sCurrentRouteSeqID,"50","CurrentRouteSeq","S","0","N","0");
			sFieldXml=sFieldXml+inputXml.getDataDefFieldForActionItem("S",ewActionItem.sInitiatedByID,"50","InitiatedBy","S","0","Y","50");
			sFieldXml=sFieldXml+inputXml.getDataDefFieldForActionItem("S",ewActionItem.sInitiatedOnID,"8","InitiatedOn","D","0","N","0");
			sFieldXml=sFieldXml+inputXml.getDataDefFieldForActionItem("H",ewActionItem.sResponseExistsID,"1","ResponseExists","S","0","N","0");
			sFieldXml=sFieldXml+inputXml.getDataDefFieldForActionItem("H",ewActionItem.sSystemActionItemID,null,"SYSTEM_ACTIONITEMDATA","T","0","N","0");
			sFieldXml=sFieldXml+inputXml.getDataDefFieldForActionItem("S",ewActionItem.sCoordinatorID,"50","Coordinator","S","0","N","0");
			sFieldXml=sFieldXml+inputXml.getDataDefFieldForActionItem("H",ewActionItem.sAcknowledgementExistsID,"1","AcknowledgementExists","S","0","N","0");
			sFieldXml=sFieldXml+inputXml.getDataDefFieldForActionItem("H",ewActionItem.sCompleteID,"1","Complete","S","0","N","0");
			sFieldXml=sFieldXml+inputXml.getDataDefFieldForActionItem("S",ewActionItem.sCurrentlyHeldWithID,"50","CurrentlyHeldWith","S","0","N","0");
			sFieldXml=sFieldXml+inputXml.getDataDefFieldForActionItem("H",ewActionItem.sAlarmsID,"255","Alarms","S","0","N","0");
			sFieldXml=sFieldXml+inputXml.getDataDefFieldForActionItem("H",ewActionItem.sExtrasID,"255","Extras","S","0","N","0");
			sFieldXml=sFieldXml+inputXml.getDataDefFieldForActionItem("H",ewActionItem.sCompleteAnyTimeID,"1","CompleteAnyTime","S","0","N","0");
			sFieldXml=sFieldXml+inputXml.getDataDefFieldForActionItem("H",ewActionItem.sAttachmentCountID,"3","AttachmentCount","S","0","Y","3");
			if(ewActionItem.hAddedFields!=null)			
			{
				if(ewActionItem.hAddedFields.size()>0)
				{					
					Set set=ewActionItem.hAddedFields.keySet();
					TreeSet ts=new TreeSet();
					Iterator iter=set.iterator();
					while(iter.hasNext())
						ts.add(iter.next());
										
					StringBuffer buf=new StringBuffer();
					EWActionItemField ewActionItemField=null;
					for(Iterator i=ts.iterator();i.hasNext();)
					{
						ewActionItemField=(EWActionItemField)ewActionItem.hAddedFields.get(i.next());
						buf.append(inputXml.getDataDefFieldForActionItem(ewActionItemField.sFieldFlag,ewActionItemField.sFieldId,ewActionItemField.sFieldLength,ewActionItemField.sFieldName,ewActionItemField.sFieldType,"0","N",ewActionItemField.sFieldLength));
					}
					sFieldXml=sFieldXml+buf.toString();
				}
			}
		}
		return sFieldXml;
	}
	
	

	public EWAnnotation viewAnnotation(String sDocIndex,String sAnnotNo,String[] sAnnotCount)throws EWException
	{
		String sIpXml="";
		String sRetXml="";
				
		DMSInputXml inputXml=new DMSInputXml();
		EWAnnotation ewAnnotation=null;
		
		sIpXml=inputXml.getGetAnnotationGroupListXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),sDocIndex,"0","0","0","250","A","N");
		try
		{
			sRetXml=sessionBean.execute(sIpXml);
		}
		catch(IOException ex)
		{
			ex.printStackTrace();	
			throw new EWException(ex.getMessage());
		}	
		
		DMSXmlResponse xmlResponse=new DMSXmlResponse(sRetXml);
		// sAnnotCount is an out parameter: its first slot receives the total count text, or "0"
		// when the reply has none, so the caller must pass an array with at least one element.
		if(xmlResponse.getVal("TotalNoOfRecords")!=null&&!"".equals(xmlResponse.getVal("TotalNoOfRecords")))
			sAnnotCount[0]=xmlResponse.getVal("TotalNoOfRecords");
		else
			sAnnotCount[0]="0";
		
		if(Integer.parseInt(sAnnotCount[0])>0)
		{
			DMSXmlList annotList=xmlResponse.createList("AnnotationGroups","AnnotationGroup");
			//"L" selects the last annotation group
			int j = 0;
			// sAnnotNo is a zero-based position, or "L" for the last group. With five groups, "L"
			// gives 4, and four skips land on the fifth. Null is returned when the count is zero.
			if(!"L".equals(sAnnotNo))
			j = Integer.parseInt(sAnnotNo);
			else
			j=Integer.parseInt(sAnnotCount[0])-1;
			for(int i=0;i<j;i++)
			{
				annotList.skip();
			}
			
			
			ewAnnotation= new EWAnnotation();
			ewAnnotation.sOwner=annotList.getVal("Owner");
			ewAnnotation.sMessage=annotList.getVal("AnnotationBuffer");
			ewAnnotation.sDate=annotList.getVal("CreationDateTime");
			ewAnnotation.sDocIndex=sDocIndex;
			ewAnnotation.sAnnotGroupIndex = annotList.getVal("AnnotGroupIndex");
			ewAnnotation.sAnnotGroupName = annotList.getVal("AnnotGroupName");	
		}
		
		return ewAnnotation;
	}

	public EWAnnotation addAnnotation(String sDocIndex,String sUserName,String sMessage,String sAccessType,String sUsersList,String sUsersIndex,String sUsersRight,String sGroupsList,String sGroupsIndex,String sGroupsRight,String sRolesList,String sRolesIndex,String sRolesRight,ResourceBundle rsb)throws EWException
	{
		String sIpXml="";
		String sRetXml="";
		StringBuffer sbAnnotGroupName = null; 
		
		DMSXmlResponse xmlResponse=null;
		EWAnnotation ewAnnotation=null;
		DMSInputXml inputXml=new DMSInputXml();
		EWActionItem ewActionItem=null;
			
		Calendar calendar = new GregorianCalendar();
		Date dTime = new Date();
		calendar.setTime(dTime);


		// The date is built as day/month/year with the session's year increment, and the time as
		// 24-hour hour:minute:second:millisecond, all zero padded.
		String sDate=new Format("%02d").form(calendar.get(Calendar.DATE));	
		sDate=sDate+"/"+new Format("%02d").form(calendar.get(Calendar.MONTH)+1);
		sDate=sDate+"/"+new Format("%04d").form(calendar.get(Calendar.YEAR)+sessionBean.getYearInc());
		
		String sTime=new Format("%02d").form(calendar.get(Calendar.HOUR_OF_DAY));
		sTime=sTime+":"+new Format("%02d").form(calendar.get(Calendar.MINUTE));
		sTime=sTime+":"+new Format("%02d").form(calendar.get(Calendar.SECOND));
		sTime=sTime+":"+new Format("%03d").form(calendar.get(Calendar.MILLISECOND));
		
		//annotation group name is user name followed by date and 12-hour time
		sbAnnotGroupName = new StringBuffer(sUserName);
		sbAnnotGroupName.append(sDate);
		sbAnnotGroupName.append(" ");
		String sTempTime=sTime;
		// The group name is the user name, the date, a space and a 12-hour time. 14:05:09:123
		// becomes "2:05:09:123 PM", losing its leading zero, while hour 12 stays "12:05:09:123
		// PM". Morning hours keep the padded text, so hour 9 gives "09:05:09:123 AM" and midnight
		// gives "00:05:09:123 AM".
		int sTempHours=Integer.parseInt(sTempTime.substring(0,sTempTime.indexOf(":")));
		if(sTempHours==12){
			sbAnnotGroupName.append(sTempHours+sTempTime.substring(sTempTime.indexOf(":"),sTempTime.length())+ " PM");
		}
		else if(sTempHours>11){
			sTempHours-=12;
			sbAnnotGroupName.append(sTempHours);
			sbAnnotGroupName.append(sTempTime.substring( sTempTime.indexOf(":"),sTempTime.length()) + " PM");
		}
		else{
			sbAnnotGroupName.append(sTempTime+ " AM");
		}
		ewAnnotation= new EWAnnotation();
		ewAnnotation.sOwner=sUserName;
		ewAnnotation.sMessage=sMessage;
		ewAnnotation.sDate=sDate.toString();
		ewAnnotation.sDocIndex=sDocIndex;
		
		// The annotation object's date is the day/month/year text alone, while the group name sent
		// to the server carries the full time.
		sIpXml=inputXml.getAddAnnotationXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),sDocIndex,sAccessType,"0",sbAnnotGroupName.toString(),"",sMessage,"","",null,null ,"N");
		try
		{
			sRetXml=sessionBean.execute(sIpXml);
		}
		catch(IOException ex)
		{
			ex.printStackTrace();	
			throw new EWException(ex.getMessage());
		}	

		xmlResponse=new DMSXmlResponse(sRetXml);
				
		ewAnnotation.sAnnotGroupIndex=xmlResponse.getVal("AnnotGroupIndex");
		ewAnnotation.sAnnotGroupName=xmlResponse.getVal("AnnotGroupName");
		
		//if access is secure
		if("S".equals(sAccessType))
		{
			try
			{
				// A secure note gets its access list right after creation; passing true skips the
				// modify step that secureNotes otherwise performs.
				secureNotes(ewAnnotation.sAnnotGroupIndex,sUserName,sAccessType,sUsersList,sUsersIndex,sUsersRight,sGroupsList,sGroupsIndex,sGroupsRight,sRolesList,sRolesIndex,sRolesRight,sDocIndex,true);
			}
			catch(EWException ex)
			{
				ex.printStackTrace();
				throw ex;
			}
		}

		//add track info
		ewActionItem=getActionItemProperty(sDocIndex);
			
		// Every new annotation also appends a track entry with code "2" and rewrites the whole
		// item, so adding a note costs a property read and a property write beyond the annotation
		// itself.
		EWTrackEntry ewTrackEntry=new EWTrackEntry(sessionBean.getYearInc(),rsb);
		ewTrackEntry.sTrackCode="2";
		ewTrackEntry.sUserName=sUserName;
		ewActionItem.sSystemActionTrackInfo=ewActionItem.sSystemActionTrackInfo+ewTrackEntry.toString(); 
	    	
		//now update the work item
						
		changeActionItemProperty(ewActionItem,null,null);	
		
		return ewAnnotation;
	}	
	public void secureNotes(String sAnnotGroupIndex,String sUserName,String sAccessType,String sUsersList,String sUsersIndex,String sUsersRight,String sGroupsList,String sGroupsIndex,String sGroupsRight,String sRolesList,String sRolesIndex,String sRolesRight,String sDocIndex,boolean bFromAdd)throws EWException
	{
		String sIpXml="";
		String sRetXml="";
		DMSInputXml inputXml=new DMSInputXml();
		
		DMSXmlResponse xmlResponse=null;
		
		//if access is secure
		if("S".equals(sAccessType))
		{
			String sUserAclList="";			

			// "All User" anywhere in the users list replaces the per-user entries with one group
			// entry for index "1". The group and role entries below are added in both cases.
			if(sUsersList.indexOf("All User")!=-1)
			{
				//if all users is yes then give read rights to everyone
				sUserAclList=sUserAclList+inputXml.getUserGroupACLList("1","","G","010000");
			}
			else
			{
				//set permissions for the users if they are set
				StringTokenizer stUsersIndex=new StringTokenizer(sUsersIndex,","); 
				StringTokenizer stUsersRight=new StringTokenizer(sUsersRight,","); 
				
				while(stUsersIndex.hasMoreTokens())
				{
					String sUserIndex=stUsersIndex.nextToken();
					String sUserRight=stUsersRight.nextToken();
					
					// The index and right lists are parallel comma lists, and each right is placed
					// between fixed digits: users "5,7" with rights "1,0" give "010000" for 5 and
					// "000000" for 7. A rights list shorter than its index list throws
					// NoSuchElementException. Groups and roles below follow the same rule.
					sUserAclList=sUserAclList+inputXml.getUserGroupACLList(sUserIndex,"","U","0"+sUserRight+"0000");
				}
			}

			//change ACL for groups
			StringTokenizer stGroupsIndex=new StringTokenizer(sGroupsIndex,","); 
			StringTokenizer stGroupsRight=new StringTokenizer(sGroupsRight,","); 
			
			while(stGroupsIndex.hasMoreTokens())
			{
				String sGroupIndex=stGroupsIndex.nextToken();
				String sGroupRight=stGroupsRight.nextToken();
				
				sUserAclList=sUserAclList+inputXml.getUserGroupACLList(sGroupIndex,"","G","0"+sGroupRight+"0000");
			}

			//change ACL for roles
			StringTokenizer stRolesIndex=new StringTokenizer(sRolesIndex,","); 
			StringTokenizer stRolesRight=new StringTokenizer(sRolesRight,","); 
			
			while(stRolesIndex.hasMoreTokens())
			{
				String sRoleIndex=stRolesIndex.nextToken();
				String sRoleRight=stRolesRight.nextToken();
				
				sUserAclList=sUserAclList+inputXml.getUserGroupACLList(sRoleIndex,"","R","0"+sRoleRight+"0000");
			}

			// All collected entries are sent in one set-ACL request for the annotation group.
			sIpXml=inputXml.getSetACLXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),"A",sAnnotGroupIndex,"X",sUserAclList);
			
			try
			{
				sRetXml=sessionBean.execute(sIpXml);
			}
			catch(IOException ex)
			{
				ex.printStackTrace();	
				throw new EWException(ex.getMessage());
			}	
		}	

		// When called for an existing note, the annotation is also modified to the new access
		// type, whether or not that type is secure.
		if(!bFromAdd)
		{
			sIpXml=inputXml.getModifyAnnotationXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),sDocIndex,"1",null,sAccessType,sAnnotGroupIndex,"0","","","","",null,"");
			
			try
			{
				sRetXml=sessionBean.execute(sIpXml);
			}
			catch(IOException ex)
			{
				ex.printStackTrace();	
				throw new EWException(ex.getMessage());
			}
		}
	}	

	public void getDivertedUserIndex(String sUserId,String sDataDefId,Vector vDivertedIndex,String sConfidential)throws EWException
	{
		// Starts the divert chain with an empty visited list. vDivertedIndex is filled in place
		// with the users who end up holding the item.
		getDivertedUserIndex(sUserId,sDataDefId,vDivertedIndex,sConfidential,new Vector());
	}

	private void getDivertedUserIndex(String sUserId,String sDataDefId,Vector vDivertedIndex,String sConfidential,Vector vVisited)throws EWException
	{
		String retXml="";
		String ipXml="";
		String sToUserIndex="";
		boolean bFoundDivert=false;

		//if the user has diverted his duties then get the current user having them

		DMSInputXml inputXml=new DMSInputXml();
	
		// Each step of the chain asks the server for one user's divert actions for this data
		// definition.
		ipXml=inputXml.getGetDivertXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),sUserId,sDataDefId);

		try
		{
			retXml=sessionBean.execute(ipXml);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();	
			throw new EWException(ex.getMessage());
		}
		
		DMSXmlResponse xmlResponse=new DMSXmlResponse(retXml);

		DMSXmlList UsersList = xmlResponse.createList("DivertActions", "DivertAction");
		
		while(UsersList.hasMoreElements())
		{
			//if confidential  yes the loop through only confidential condition,
			//else normal diverts
			
			if(!("Y".equalsIgnoreCase(sConfidential)) ||( "Y".equalsIgnoreCase(sConfidential) && "Y".equalsIgnoreCase(UsersList.getVal("Confidential"))))
			{
				// Only entries whose UserIndex equals sUserId exactly count. When sConfidential is
				// "Y", entries not marked confidential are ignored; otherwise every entry is
				// considered. The first matching active entry wins.
				if((UsersList.getVal("UserIndex")).equals(sUserId))
				{
					//if time based
					if("Y".equalsIgnoreCase(UsersList.getVal("DurationFlag")))
					{

						Date fromDate=fromStringToDate(UsersList.getVal("FromDate"));
						Date toDate=fromStringToDate(UsersList.getVal("ToDate"));					
						Date cmpDate = new Date();

						// A time-based divert is active when the current time lies within From and
						// To, both inclusive. The dates go through fromStringToDate, so they must
						// carry its full layout, fraction included. An inactive entry is passed
						// over, and the search goes on.
						if((fromDate.before(cmpDate)||fromDate.equals(cmpDate)) && (toDate.after(cmpDate)||toDate.equals(cmpDate)))
						{
							// LeaveCopy keeps the diverting user among the receivers, alongside
							// whoever the chain ends at.
							if("Y".equalsIgnoreCase(UsersList.getVal("LeaveCopy")))
							{
								vDivertedIndex.addElement(sUserId);
							}
							
							sToUserIndex=UsersList.getVal("DivertedUserIndex");

							bFoundDivert=true;

							break;
						}
					}
					else
					{
						if("Y".equalsIgnoreCase(UsersList.getVal("LeaveCopy")))
						{
							vDivertedIndex.addElement(sUserId);
						}

						sToUserIndex=UsersList.getVal("DivertedUserIndex");

						bFoundDivert=true;

						break;
					}
				}
			}

			UsersList.skip();	

		}

		// Follows the chain to its end. Example: A diverts to B with LeaveCopy and B has no
		// divert, giving [A, B]. If A diverts to B and B back to A, the visited list [A, B]
		// already holds A and the result is emptied. An empty result therefore signals a loop, as
		// does a target already among the receivers.
		if(bFoundDivert)
		{
			vVisited.addElement(sUserId);
			if(vVisited.contains(sToUserIndex))
			{
				vDivertedIndex.removeAllElements();
				return;
			}
			//check if its already divert
			int iSize=vDivertedIndex.size();
			for(int i=0;i<iSize;i++)
			{
				if(sToUserIndex.equalsIgnoreCase((String)vDivertedIndex.elementAt(i)))
				{
					//if divert already exists
					vDivertedIndex.removeAllElements();
					return;
				}
			}			

			getDivertedUserIndex(sToUserIndex,sDataDefId,vDivertedIndex,sConfidential,vVisited);
		}
		else
		{
			// A user with no active divert is the end of the chain and receives the item.
			vDivertedIndex.addElement(sUserId);
		}

		
	}

	public String operateActionItemXml(String sOperation,String sAIFolderIndex,String sToUserIndex,String sRightsFlag,String sCopyToIndex,EWActionItem ewActionItem,String sDeleteReferences,String sAlarms,GregorianCalendar gcDeadline,String sReminderIndex,String sDeadlineUserIndex)throws EWException
    {
		// Builds the request XML for one work-item operation and returns it without sending it.
		// The only server calls made here are name-to-index lookups for reminder users and the
		// sender.
		String sCabinetName=sessionBean.getCabinetName();
		String sUserDbId=sessionBean.getUserDbId();
		String sLoggedInUser=sessionBean.getLoggedInUser().getUserName();
		String sLoggedInUserId=sessionBean.getLoggedInUser().getUserIndex()+"";
	
		DMSInputXml inputXml=new DMSInputXml();
		String sDataDefXml="";
		String sCopyToXml="";
		
		String sAttachmentXml="";
		
		String sUntouchedReminderXml="";
		String sCompletedReminderXml="";
		
		String sActionItemXml="";
		String sActionType="";
		String sFromUserIndex="";
		
		String retXml="";
		
	
		// The item's current field values are embedded, so changes made to the item object before
		// this call travel with the operation.
		sDataDefXml=changeActionItemPropertyXML(ewActionItem);

		if(!("".equals(sCopyToIndex)))
		{
			
			StringTokenizer stCCUser=new StringTokenizer(sCopyToIndex,",");
			while(stCCUser.hasMoreTokens())
			{
				sCopyToXml=sCopyToXml+inputXml.getCCList(stCCUser.nextToken());
			}
		}

		// Attachment type F is sent by folder index; R and the empty type are sent by document
		// index with codes R and D; any other type is dropped. With no attachment data at all,
		// null is passed instead of an empty list.
		if(!("".equals(ewActionItem.sSystemActionAttachmentData)))
		{
			Vector vAttachment=new Vector();
			vAttachment=EWAttachment.parseAttachment(ewActionItem.sSystemActionAttachmentData);
			int iLen=vAttachment.size();
			EWAttachment ewAttachment=null;
			StringBuffer buf=new StringBuffer();
			for(int i=0;i<iLen;i++)
			{
				ewAttachment=(EWAttachment)vAttachment.elementAt(i);
			

				if("F".equalsIgnoreCase(ewAttachment.sAttachmentType))
				{
					buf.append(inputXml.getAttachmentIdsExtXml("F",ewAttachment.sFolderIndex));
				}
				else if("R".equals(ewAttachment.sAttachmentType))
				{
					buf.append(inputXml.getAttachmentIdsExtXml("R",ewAttachment.sDocIndex));
				}
				else if("".equals(ewAttachment.sAttachmentType))
				{

					buf.append(inputXml.getAttachmentIdsExtXml("D",ewAttachment.sDocIndex));
				}
			}
		
			sAttachmentXml=sAttachmentXml+buf.toString();
		}
		else
		{
			sAttachmentXml=null;
		}

		String sMailFlag="Y";

		//reminder XML is dependent on reminder flag selected
		//this Alarm string is formatted following way
		//COMPLETE(@$1?D?user1)^!UNTOUCHED(@$2?D?user2)

		//check here the untouched duration and based on deadline flag and reminderflag set the reminder list
		//deadline is date format
		if(gcDeadline!=null){
			// An explicit deadline takes precedence over any untouched alarm. It is formatted
			// year/month/day hour:minute:00.000 with two-digit parts, so "7" becomes "07", and
			// unlike the alarm path below it does not apply the year increment. sReminderIndex is
			// passed as is.
			String sYear=gcDeadline.get(GregorianCalendar.YEAR)+"";
			String sMonth=gcDeadline.get(GregorianCalendar.MONTH)+1+"";//the months are numbered from 0 to 11, hence have to add one here
			if(sMonth.length()==1)
				sMonth="0"+sMonth.charAt(0);
			String sDay=gcDeadline.get(GregorianCalendar.DATE)+"";
			if(sDay.length()==1)
				sDay="0"+sDay.charAt(0);
			
			String sHours=gcDeadline.get(GregorianCalendar.HOUR_OF_DAY)+"";
			if(sHours.length()==1)
				sHours="0"+sHours.charAt(0);
			String sMinutes=gcDeadline.get(GregorianCalendar.MINUTE)+"";
			if(sMinutes.length()==1)
				sMinutes="0"+sMinutes.charAt(0);

			String sTime=sHours+":"+sMinutes+":00.000";

			sUntouchedReminderXml=inputXml.getUntouchedReminderExtXml(sReminderIndex,sDeadlineUserIndex,sYear+"/"+sMonth+"/"+sDay+" "+sTime,ewActionItem.sCurrentlyHeldWith+" has not acted upon the ActionItem instance - "+ewActionItem.sSubject,"T",sMailFlag,"N");
			
		}
		else
		{
			//check for untouched reminder
			if(sAlarms.toLowerCase().indexOf("untouched")!=-1)
			{
				String sTemp="";

				// When both alarms are present, the untouched one is taken from after "^!", so the
				// complete alarm must come first.
				if(sAlarms.toLowerCase().indexOf("complete")==-1)
					sTemp=sAlarms;
				else
					sTemp=sAlarms.substring(sAlarms.indexOf("^!")+2);

				// The user name runs from after "?D?" to the last "?", so the text must hold
				// another "?" after the name, or substring throws. The day count below is the
				// integer between "@$" and "?D?".
				String sUser=sTemp.substring(sTemp.indexOf("?D?")+3,sTemp.lastIndexOf("?"));
			
				String sUserIndex="";

				//check if reminderUser=loggedinuser then it is his Id i.e userId else get it from namevalue by using ipXML
				if(sUser.equalsIgnoreCase(sLoggedInUser))
				{
					// A reminder user equal to the logged-in user, ignoring case, uses the
					// session's index. Any other name is resolved through a name-to-id request,
					// and a failed lookup aborts the operation.
					sUserIndex=sLoggedInUserId;
				}
				else
				{
					String ipXml=inputXml.getGetIDFromNameXml(sCabinetName,sUserDbId,"U",sUser,null,sessionBean.getMainGroupId()+"");

					try
					{
						retXml=sessionBean.execute(ipXml);
					}
					catch(Exception ex)
					{
						ex.printStackTrace();	
						throw new EWException(ex.getMessage());
					}
					
					DMSXmlResponse xmlResponse=new DMSXmlResponse(retXml);

					sUserIndex=xmlResponse.getVal("ObjectIndex");
				}

				int iDays=Integer.parseInt(sTemp.substring(sTemp.indexOf("@$")+2,sTemp.indexOf("?D?")));//just the numeric value
				// Zero days means no untouched reminder. A positive existing reminder index is
				// reused; an empty or non-positive one sends "0".
				if(iDays!=0)
				{
					String sRI="0";

					if(!"".equals(sReminderIndex)&&Integer.parseInt(sReminderIndex)>0)
					{
						sRI=sReminderIndex;
					}

					Date dDate = new Date();
					// setDate rolls past month ends: day 30 plus 3 days in a 31-day month lands on
					// day 2 of the next month. The time keeps the current hour and minute with the
					// seconds forced to 00.000, and the year includes the session's year
					// increment.
					dDate.setDate(dDate.getDate()+iDays);
					String sYear=(dDate.getYear()+1900+sessionBean.getYearInc())+"";//time from 1900
					String sMonth=(dDate.getMonth()+1)+"";//the months are numbered from 0 to 11, hence have to add one here
					if(sMonth.length()==1)
						sMonth="0"+sMonth.charAt(0);
					String sDay=dDate.getDate()+"";
					if(sDay.length()==1)
						sDay="0"+sDay.charAt(0);
					
					String sHours=dDate.getHours()+"";
					if(sHours.length()==1)
						sHours="0"+sHours.charAt(0);
					String sMinutes=dDate.getMinutes()+"";
					if(sMinutes.length()==1)
						sMinutes="0"+sMinutes.charAt(0);
		
					String sTime=sHours+":"+sMinutes+":00.000";

					sUntouchedReminderXml=inputXml.getUntouchedReminderExtXml(sRI,sUserIndex,sYear+"/"+sMonth+"/"+sDay+" "+sTime,ewActionItem.sCurrentlyHeldWith+" has not acted upon the ActionItem instance - "+ewActionItem.sSubject,"T",sMailFlag,"N");
	
				}//check for days nonzero
			}//check for untouched reminder
		}
		

		if("Initiate".equalsIgnoreCase(sOperation))
		{
			// A completion reminder is set only when initiating. It uses the part before "^!" when
			// both alarms exist and always uses reminder index "0".
			if(sAlarms.toLowerCase().indexOf("complete")!=-1)
			{
				String sTemp="";

				if(sAlarms.toLowerCase().indexOf("untouched")==-1)
					sTemp=sAlarms;
				else
					sTemp=sAlarms.substring(0,sAlarms.indexOf("^!"));

				String sUser=sTemp.substring(sTemp.indexOf("?D?")+3,sTemp.lastIndexOf("?"));
			
				String sUserIndex="";

				//check if reminderUser=loggedinuser then it is his Id i.e userId else get it from namevalue by using ipXML
				if(sUser.equalsIgnoreCase(sLoggedInUser))
				{
					sUserIndex=sLoggedInUserId;
				}
				else
				{
					String ipXml=inputXml.getGetIDFromNameXml(sCabinetName,sUserDbId,"U",sUser,null,sessionBean.getMainGroupId()+"");

					try
					{
						retXml=sessionBean.execute(ipXml);
					}
					catch(Exception ex)
					{
						ex.printStackTrace();	
						throw new EWException(ex.getMessage());
					}

					
					DMSXmlResponse xmlResponse=new DMSXmlResponse(retXml);
				
					sUserIndex=xmlResponse.getVal("ObjectIndex");
				}
		
				int iDays=Integer.parseInt(sTemp.substring(sTemp.indexOf("@$")+2,sTemp.indexOf("?D?")));//just the numeric value
				if(iDays!=0)
				{
					Date dDate = new Date();
					dDate.setDate(dDate.getDate()+iDays);
					String sYear=(dDate.getYear()+1900+sessionBean.getYearInc())+"";//time from 1900
					String sMonth=(dDate.getMonth()+1)+"";//the months are numbered from 0 to 11, hence have to add one here
					if(sMonth.length()==1)
						sMonth="0"+sMonth.charAt(0);
					String sDay=dDate.getDate()+"";
					if(sDay.length()==1)
						sDay="0"+sDay.charAt(0);
					
					String sHours=dDate.getHours()+"";
					if(sHours.length()==1)
						sHours="0"+sHours.charAt(0);
					String sMinutes=dDate.getMinutes()+"";
					if(sMinutes.length()==1)
						sMinutes="0"+sMinutes.charAt(0);
		
					String sTime=sHours+":"+sMinutes+":00.000";

					sCompletedReminderXml=inputXml.getCompletedReminderExtXml("0",sUserIndex,sYear+"/"+sMonth+"/"+sDay+" "+sTime,ewActionItem.sCurrentlyHeldWith+" has not completed the ActionItem instance - "+ewActionItem.sSubject,"C","N","N");
				}//check for complete reminder
			}
		}

		String sCoordinator=ewActionItem.sCoordinator;
		
		// The literal coordinator "[Initiator]" is resolved to the initiating user's name.
		if("[Initiator]".equalsIgnoreCase(sCoordinator))
			sCoordinator=ewActionItem.sInitiatedBy;

		if("Initiate".equalsIgnoreCase(sOperation))
		{
			sActionType="I";
		}
		else if("Forward".equalsIgnoreCase(sOperation))
		{
			sActionType="F";
		}
		else if("Return".equalsIgnoreCase(sOperation))
		{
			sActionType="T";
		}
		else if("Refer".equalsIgnoreCase(sOperation))
		{
			sActionType="R";			
		}
		else if("ReInitiate".equalsIgnoreCase(sOperation))
		{
			sActionType="O";			
		}
		else if("PickUp".equalsIgnoreCase(sOperation))
		{
			sActionType="F";			
		}
		else if("Complete".equalsIgnoreCase(sOperation))
		{
			sActionType="C";			
		}
		else if("Acknowledge".equalsIgnoreCase(sOperation))
		{
			sActionType="A";			
		}
		else if("Close".equalsIgnoreCase(sOperation))
		{
			sActionType="I";
		}
		else
		{
			sActionType="I";
		}

		//now check form user name if originator get user index if not blank as it will be required to set ACL XML
		if(sessionBean.getLoggedInUser().getUserName().equalsIgnoreCase(ewActionItem.sFromUser))
		{
			sFromUserIndex=sessionBean.getLoggedInUser().getUserIndex()+"";
		}
		else
		{
			String ipXml=inputXml.getGetIDFromNameXml(sCabinetName,sUserDbId,"U",ewActionItem.sFromUser,null,sessionBean.getMainGroupId()+"");

			try
			{
				// "0" marks a pending lookup: if execute succeeds it stays "0" and the index is
				// read from the reply. A failure whose message contains "User does not exist" sets
				// "-1" instead, and any other failure aborts.
				sFromUserIndex = "0";
				retXml=sessionBean.execute(ipXml);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				if(ex.getMessage().indexOf("User does not exist") == -1)
				{
					throw new EWException(ex.getMessage());
				}
				else
				{
					sFromUserIndex = "-1";
				}


			}

			if (sFromUserIndex.equals("0"))
			{
				DMSXmlResponse xmlResponse=new DMSXmlResponse(retXml);
				sFromUserIndex=xmlResponse.getVal("ObjectIndex");
			}
		}


		sActionItemXml=inputXml.getActionItemExtXml(ewActionItem.sDocIndex,sAIFolderIndex,ewActionItem.sSubject,sActionType,sFromUserIndex,sToUserIndex,sRightsFlag,sCopyToXml,sAttachmentXml,sDataDefXml,sUntouchedReminderXml,sCompletedReminderXml,ewActionItem.sTrackNumber,sCoordinator);

		// The operation XML carries the session's current date and time and the delete-references
		// flag; the returned string is the complete request.
		retXml=inputXml.getOperateActionItemExtXml(sCabinetName,sUserDbId,sessionBean.getCurrentDateTime(),sActionItemXml,sDeleteReferences);
		
		return retXml;
	}

	public Vector getNotesheet(String sDocumentIndex,String sUserName,String sAttachDocId,Vector vAttachData) throws EWException {

		Vector vAnnotation=new Vector(); //in case of show all attachment ,attachment details needs to be passed
		
		
		String sIpXml="";
		String sRetXml="";
		String sGetUser="";
		DMSInputXml inputXml=new DMSInputXml();
		// sAttachDocId selects the sources. "0" lists only the work item's notes; "" lists them
		// plus the notes of every non-folder attachment in vAttachData; any other value lists only
		// that attachment's notes. vAttachData is read only for "".
		if("".equals(sAttachDocId) || "0".equals(sAttachDocId))
		{
			sIpXml=inputXml.getGetAnnotationGroupListXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),sDocumentIndex,"0","0","0.0","50","A","N");
			try
			{
				sRetXml=sessionBean.execute(sIpXml);
			}
			catch(IOException ex)
			{
				ex.printStackTrace();	
				throw new EWException(ex.getMessage());
			}
			catch(Exception ex)
			{
				// An IOException is rethrown, but any other failure returns the notes collected so
				// far, possibly an empty vector.
				ex.printStackTrace();	
				return vAnnotation;
			}
			
			
			DMSXmlResponse xmlResponse=new DMSXmlResponse(sRetXml);
		
			
			DMSXmlList annotList=xmlResponse.createList("AnnotationGroups","AnnotationGroup");
			while(annotList.hasMoreElements())
			{
				EWAnnotation ewAnnotation=null;
				sGetUser = annotList.getVal("Owner");
				// An empty sUserName keeps every note; otherwise only notes whose owner matches
				// it, ignoring case, are kept.
				if("".equals(sUserName) || sUserName.equalsIgnoreCase(sGetUser))
				{
					ewAnnotation= new EWAnnotation();
					ewAnnotation.sOwner=sGetUser;
					ewAnnotation.sMessage=annotList.getVal("AnnotationBuffer");
					// CreationDateTime is cut by position. The first 10 characters go through the
					// session's dateFormat, and characters 11 to 15 are appended as hour:minute,
					// so a time part "14:05:09" shows as "14:05".
					ewAnnotation.sDate=sessionBean.dateFormat((annotList.getVal("CreationDateTime")).substring(0,10));
					ewAnnotation.sDate = ewAnnotation.sDate + " ";
					ewAnnotation.sDate = ewAnnotation.sDate + (annotList.getVal("CreationDateTime")).substring(11,16);
					ewAnnotation.sDocIndex=sDocumentIndex;
					vAnnotation.addElement(ewAnnotation);
				}
				annotList.skip();
			}
		}
		if("".equals(sAttachDocId))
		{
			//show all attachment's notesheet
			for(int i=0;i<vAttachData.size();i++)
				{	
					// Folder attachments are skipped. Each other attachment costs one
					// annotation-list request, and a non-I/O failure on any of them ends the whole
					// listing early.
					EWAttachment attach = (EWAttachment)vAttachData.elementAt(i);
					//no notesheet attached for folder yet
					if(!"F".equalsIgnoreCase(attach.sAttachmentType)){
					
					sIpXml=inputXml.getGetAnnotationGroupListXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),attach.sDocIndex,null,"0","0.0","50","A","N");
					try
					{
						sRetXml=sessionBean.execute(sIpXml);
					}
					catch(IOException ex)
					{
						ex.printStackTrace();	
						throw new EWException(ex.getMessage());
					}
					catch(Exception ex)
					{
						ex.printStackTrace();	
						return vAnnotation;
					}
					DMSXmlResponse xmlResponse=new DMSXmlResponse(sRetXml);
		
					DMSXmlList annotList=xmlResponse.createList("AnnotationGroups","AnnotationGroup");
	
					while(annotList.hasMoreElements())
					{
						EWAnnotation ewAnnotation=null;
						sGetUser = annotList.getVal("Owner");
						if("".equals(sUserName) || sUserName.equalsIgnoreCase(sGetUser))
						{
							ewAnnotation= new EWAnnotation();
							ewAnnotation.sMessage=annotList.getVal("AnnotationBuffer");
							
							ewAnnotation.sOwner=sGetUser;
							ewAnnotation.sDate=sessionBean.dateFormat((annotList.getVal("CreationDateTime")).substring(0,10));
							ewAnnotation.sDate = ewAnnotation.sDate + " ";
							ewAnnotation.sDate = ewAnnotation.sDate + (annotList.getVal("CreationDateTime")).substring(11,16);
							ewAnnotation.sDocIndex=attach.sDocIndex;
							vAnnotation.addElement(ewAnnotation);
						}
						annotList.skip();
					}
				}
			  }
		}
		else if(!"0".equals(sAttachDocId) && !"".equals(sAttachDocId))
		{
			sIpXml=inputXml.getGetAnnotationGroupListXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),sAttachDocId,null,"0","0.0","50","A","N");
			try
			{
				sRetXml=sessionBean.execute(sIpXml);
			}
			catch(IOException ex)
			{
				ex.printStackTrace();	
				throw new EWException(ex.getMessage());
			}
			catch(Exception ex)
			{
				ex.printStackTrace();	
				return vAnnotation;
			}
			
			DMSXmlResponse xmlResponse=new DMSXmlResponse(sRetXml);		
			DMSXmlList annotList=xmlResponse.createList("AnnotationGroups","AnnotationGroup");

			while(annotList.hasMoreElements())
			{
				EWAnnotation ewAnnotation=null;
				sGetUser = annotList.getVal("Owner");
				if("".equals(sUserName) || sUserName.equalsIgnoreCase(sGetUser))
				{
					ewAnnotation= new EWAnnotation();
					ewAnnotation.sMessage=annotList.getVal("AnnotationBuffer");
					ewAnnotation.sOwner=sGetUser;
					ewAnnotation.sDate=sessionBean.dateFormat((annotList.getVal("CreationDateTime")).substring(0,10));
					ewAnnotation.sDate = ewAnnotation.sDate + " ";
					ewAnnotation.sDate = ewAnnotation.sDate + (annotList.getVal("CreationDateTime")).substring(11,16);
					ewAnnotation.sDocIndex=sAttachDocId;
					vAnnotation.addElement(ewAnnotation);
				}
				annotList.skip();
			}
		}

		return vAnnotation;
	}	

	////mail notifications--------////

	public void notifyMail(EWActionItem ewActionItem,String sToUser,String sToUserIndex,String sToUserEmail,String sMailPath,String sCurrentLocale)throws Exception
	{
    // When the alarm string contains "complete", the completion date is the initiation date plus
    // the number between the first "@$" and the first "?". A count of 3 moves the day forward by
    // 3, rolling into the next month as needed, and the result is formatted by todayDateTime.
    // sInitiatedOn must be in fromStringToDate's layout. Without such an alarm, the alarm text
    // itself is passed on as the completion value.
    String sCompDate = ewActionItem.sAlarms;
	    //completion date is the initiation date plus the configured number of days
	    if(sCompDate.toLowerCase().indexOf("complete")!=-1)
	    {
	      int ind = sCompDate.indexOf("?");
	      String count = sCompDate.substring((sCompDate.indexOf("@$")+2),ind);
	      Date initDt = fromStringToDate(ewActionItem.sInitiatedOn);
	      initDt.setDate(initDt.getDate()+Integer.parseInt(count));
	      sCompDate= todayDateTime(initDt);
	    }
	
		String sRoute="";
		String sAttachments="";
		String sMsg="";
		Vector vAttachment=EWAttachment.parseAttachment(ewActionItem.sSystemActionAttachmentData);
		
		EWAttachment ewAtt=null;
		
		StringBuffer buf=new StringBuffer();
		for(int i=0;i<vAttachment.size();i++)
		{
			ewAtt=(EWAttachment)vAttachment.elementAt(i);
			// Folder attachments are left out of the mail. Each file shows its name, with "<" and
			// ">" escaped, its extension, and an icon whose link uses the session's protocol and
			// the configured context name.
			if("F".equalsIgnoreCase(ewAtt.sAttachmentType))
			{
				continue;
			}
			buf.append("<img src=\"");
			buf.append(sessionBean.getProtocol()); 
			buf.append("://<SERVER>/");
			buf.append(EWSessionBean.getIniValue("ContextName"));
			buf.append("/estyle/images/workitem/paperclip.gif\" width=\"18\" height=\"16\"><font face=\"arial\" size=\"2\">&nbsp;");
			buf.append(Replace(Replace(ewAtt.sDocName, "<","&lt;"), ">","&gt;"));
			buf.append(".");
			buf.append(ewAtt.sDocExtension);
			buf.append("</font>&nbsp;");
		}
		sAttachments=sAttachments+buf.toString();
		// With no listed attachments, the mail shows an escaped "<No Attachments>" marker.
		if("".equals(sAttachments))
			sAttachments="&lt;No Attachments&gt;";
		

		//get the active route
		

		Vector vRouteSlips=getRouteInfo(ewActionItem.sSystemActionRouteInfo,ewActionItem.sCurrentRouteSeq);
		EWRoute ewRoute=null;
		Enumeration en=vRouteSlips.elements();
		// The loop stops at the route marked current. When none is marked, ewRoute is left at the
		// last route; it is null only when there are no routes at all.
		while(en.hasMoreElements())
		{
			ewRoute=(EWRoute)en.nextElement();
		
			if("Y".equalsIgnoreCase(ewRoute.sCurrent))
				break;
		}
		if(ewRoute!=null)
		{
			
			short shSteps=(short)ewRoute.vRouteStep.size();
			String separator="&nbsp;,&nbsp;";
			
			// SubRouteType "S" joins steps with an arrow image; any other type joins them with
			// commas. Diverted steps get a "#" prefix, referred steps are shown in red, and the
			// current step is bold.
			if("S".equalsIgnoreCase(ewRoute.sSubRouteType))
				separator="&nbsp;<img src=\""+sessionBean.getProtocol()+"://<SERVER>/"+EWSessionBean.getIniValue("ContextName")+"/estyle/images/workitem/arrow_smallest.gif\" alt=\"\">&nbsp;";
			
			StringBuffer bufRoute=new StringBuffer();
			for(int i=0;i<shSteps;i++)
			{
				if(i>0)
					bufRoute.append(separator);
		
				EWRouteStep ewrs=(EWRouteStep)ewRoute.vRouteStep.elementAt(i);
				if("Y".equalsIgnoreCase(ewrs.sDiverted))
					ewrs.sName="#"+ewrs.sName;
				bufRoute.append("<font face=\"arial\" size=\"2\" ");
				if("Y".equalsIgnoreCase(ewrs.sReferred))
					bufRoute.append("color=\"red\" ");
				
				if("Y".equalsIgnoreCase(ewrs.sCurrent))
					bufRoute.append("style=\"font-weight:800\">");
				else
					bufRoute.append("style=\"font-weight:normal\">");
				bufRoute.append(ewrs.sName+"</font>");				
				
			}

			sRoute=sRoute+bufRoute.toString();
		}
		
		//get the response if exists, get last note i.e latest notes entered & notify user
		//along with acknowledgement note as well as original message if existing
		
		String sTemp1="";
		// The mail body stacks, in this order, the response when one exists, every forwarding
		// note, and the original message, each as a heading row, the text and a blank row. Text
		// has "<" and ">" escaped. The response and the original message turn CRLF into line
		// breaks, and forwarding notes turn each "\n" into one.
		if("Y".equalsIgnoreCase(ewActionItem.sResponseExists))
		{
			EWForwardingNote ewResponse=new EWForwardingNote();
			ewResponse.parseResponse(EWUtility.decode(ewActionItem.sSystemActionResponse));
			
			sTemp1=ewResponse.sMessage;
			sTemp1=Replace(sTemp1, "<","&lt;");
			sTemp1=Replace(sTemp1, ">","&gt;");
			sTemp1=Replace(sTemp1,"\r\n","<br>");
			
			sMsg=sMsg+"<tr><td width=\"100%\" colspan=\"4\"><font face=\"arial\" size=\"2\"><em>Response&nbsp;by&nbsp;"+ewResponse.sUserName+"&nbsp;on&nbsp;"+ewResponse.sDate+" "+ewResponse.sTime+" hrs</em></font></td></tr>";
			sMsg=sMsg+"<tr><td width=\"100%\" colspan=\"4\"><font face=\"arial\" size=\"2\">"+sTemp1+"</font></td></tr>";	
			sMsg=sMsg+"<tr><td width=\"100%\" colspan=\"4\">&nbsp;</td></tr>";
		}
		
		if(ewActionItem.sSystemActionForwardingNote!=null){
			Vector vForwardingNote=new Vector();
			vForwardingNote=EWForwardingNote.parseForwardingNote(EWUtility.decode(ewActionItem.sSystemActionForwardingNote));
			if(!vForwardingNote.isEmpty()){
				EWForwardingNote ewForwardingNote=null;
				StringBuffer bufMsg=new StringBuffer();
				int iSize=vForwardingNote.size();
				for(int i=0;i<iSize;i++){
					ewForwardingNote=(EWForwardingNote)vForwardingNote.elementAt(i);
					sTemp1=ewForwardingNote.sMessage;
					sTemp1=Replace(sTemp1, "<","&lt;");
					sTemp1=Replace(sTemp1, ">","&gt;");
					sTemp1=Replace(sTemp1,"\n","<br>");
					bufMsg.append("<tr><td width=\"100%\" colspan=\"4\"><font face=\"arial\" size=\"2\"><em>Forwarding&nbsp;Note&nbsp;by&nbsp;");
					bufMsg.append(ewForwardingNote.sUserName);
					bufMsg.append("&nbsp;on&nbsp;");
					bufMsg.append(ewForwardingNote.sDate);
					bufMsg.append(" ");
					bufMsg.append(ewForwardingNote.sTime);
					bufMsg.append(" hrs</em></font></td></tr>");
					bufMsg.append("<tr><td width=\"100%\" colspan=\"4\"><font face=\"arial\" size=\"2\">");
					bufMsg.append(sTemp1);
					bufMsg.append("</font></td></tr>");
					bufMsg.append("<tr><td width=\"100%\" colspan=\"4\">&nbsp;</td></tr>");					
				}
				sMsg=sMsg+bufMsg.toString();
			}
		} 
		
		if(ewActionItem.sSystemActionMessageText!=null)
		{
			sTemp1=EWUtility.decode(ewActionItem.sSystemActionMessageText);
			sTemp1=Replace(sTemp1, "<","&lt;");
			sTemp1=Replace(sTemp1, ">","&gt;");
			sTemp1=Replace(sTemp1,"\r\n","<br>");
			
			// Only the first 10 characters of sInitiatedOn are shown, which is the date part of
			// the layout fromStringToDate reads.
			sMsg=sMsg+"<tr><td width=\"100%\" colspan=\"4\"><font face=\"arial\" size=\"2\"><em>Original&nbsp;Message&nbsp;by&nbsp;"+ewActionItem.sInitiatedBy+"&nbsp;on&nbsp;"+ewActionItem.sInitiatedOn.substring(0,10)+"</em></font></td></tr>";
			sMsg=sMsg+"<tr><td width=\"100%\" colspan=\"4\"><font face=\"arial\" size=\"2\">"+sTemp1+"</font></td></tr>";	
			sMsg=sMsg+"<tr><td width=\"100%\" colspan=\"4\">&nbsp;</td></tr>";
		}
		
		
		// Hands every piece to the session's notification call, with the item name plus "_0", the
		// HTML and text templates, the completion date and the current time from todayDateTime.
		sessionBean.addDocNotification2(sToUser,sToUserIndex,sToUserEmail,ewActionItem.sDocIndex,ewActionItem.sAIName+"_0",ewActionItem.sSubject,"","","actionitemnotification.htm","actionitemnotification.txt",ewActionItem.sInitiatedBy,ewActionItem.sInitiatedOn,sCompDate,todayDateTime(),sAttachments,sRoute,ewActionItem.sTrackNumber,ewActionItem.sCurrentStage,sMsg,sMailPath,sCurrentLocale,sessionBean.getResellerPath()+",10000000,");
	}
	public String correctRouteXml(String sRouteXML, String sCurrentRouteSeq)throws EWException
	{
		EWRoute ewRoute=null;
		EWRouteStep ewRouteStep=null;
		// Both calendars are created once and hold the time of the call. gcStartDate fills any
		// empty start date. gcEndDate is not reset between routes, so a route's computed end date
		// is the latest of the call time, its own deadlines and any later deadline seen on an
		// earlier route whose start date was also empty.
		GregorianCalendar gcStartDate=new GregorianCalendar();
		GregorianCalendar gcEndDate=new GregorianCalendar();
		boolean bSetEndDate=false;
		long lDifference=0;
		String sAMPM=null;
		int iHour=0;

		Vector vRouteInfo=getRouteInfo(sRouteXML, sCurrentRouteSeq);
		int iSize=vRouteInfo.size();
		for(int i=0;i<iSize;i++)
		{
			bSetEndDate=false;
			ewRoute=(EWRoute)vRouteInfo.elementAt(i);
			
			if("".equals(ewRoute.sStartDate))
			{
				sAMPM="AM";
				iHour=gcStartDate.get(GregorianCalendar.HOUR_OF_DAY);
				if(iHour>11)
				{
					if (iHour>12)
					{
						iHour = iHour-12;
					}
					sAMPM="PM";
				}
				// Written as month/day/year hour:minute AM/PM with two-digit parts. Hour 13
				// becomes "01 PM", 12 stays "12 PM", and 0 becomes "00 AM" rather than 12. A route
				// whose start date is filled here also gets an end date below.
				ewRoute.sStartDate=stuffZeros(String.valueOf(gcStartDate.get(GregorianCalendar.MONTH)+1))+"/"+stuffZeros(String.valueOf(gcStartDate.get(GregorianCalendar.DATE)))+"/"+gcStartDate.get(GregorianCalendar.YEAR)+" "+stuffZeros(String.valueOf(iHour))+":"+stuffZeros(String.valueOf(gcStartDate.get(GregorianCalendar.MINUTE)))+" "+sAMPM;
				bSetEndDate=true;
			}
			int iSize1=ewRoute.vRouteStep.size();
			GregorianCalendar gcDeadline=null;
			for(int j=0;j<iSize1;j++)
			{
				ewRouteStep=(EWRouteStep)ewRoute.vRouteStep.elementAt(j);
				
				if(!"".equals(ewRouteStep.sDeadline))
				{
					//a deadline without a date is a number of hours from now
					if(ewRouteStep.sDeadline.indexOf("/")==-1)
					{
						// A deadline with no "/" is a count of hours from now, so "48" means 48
						// hours after the call. Otherwise it is read as month/day/year hour:minute
						// AM/PM, and because the minutes end at the first space, the AM/PM suffix
						// is required.
						gcDeadline=new GregorianCalendar();
						gcDeadline.add(GregorianCalendar.HOUR_OF_DAY,Integer.parseInt(ewRouteStep.sDeadline));
					}
					else
					{
						String sDate=ewRouteStep.sDeadline.substring(0,ewRouteStep.sDeadline.indexOf(" "));
						String sTime=ewRouteStep.sDeadline.substring(ewRouteStep.sDeadline.indexOf(" ")+1);
						
						StringTokenizer stDate=new StringTokenizer(sDate,"/");
						int iMonth=Integer.parseInt(stDate.nextToken());
						int iDay=Integer.parseInt(stDate.nextToken());
						int iYear=Integer.parseInt(stDate.nextToken());

						iHour=Integer.parseInt(sTime.substring(0,sTime.indexOf(":")));
						int iMinute=Integer.parseInt(sTime.substring(sTime.indexOf(":")+1,sTime.indexOf(" ")));

						// Converts 12-hour to 24-hour time: "1:30 PM" becomes 13, "12:30 PM" stays
						// 12, and "12:15 AM" becomes 0.
						if(sTime.toLowerCase().indexOf("pm")!=-1)
						{
							if(iHour<12)
								iHour+=12;
						}
						
						if(sTime.toLowerCase().indexOf("am")!=-1)
						{
							if(iHour==12)
								iHour-=12;
						}
												
						gcDeadline=new GregorianCalendar(iYear,iMonth-1,iDay,iHour,iMinute);
					}

					if(bSetEndDate)
					{
						// Only a deadline later than the current end date moves it forward.
						lDifference=(gcDeadline.getTime()).getTime()-(gcEndDate.getTime()).getTime();
						if(lDifference>0)
							gcEndDate=gcDeadline;
					}					

					sAMPM="AM";
					iHour=gcDeadline.get(GregorianCalendar.HOUR_OF_DAY);
					if(iHour>11)
					{
						if (iHour>12)
						{
							iHour = iHour-12;
						}
						sAMPM="PM";
					}
					// Every non-empty deadline is rewritten in the same layout, on all routes,
					// whether or not the route's start date was empty.
					ewRouteStep.sDeadline=stuffZeros(String.valueOf(gcDeadline.get(GregorianCalendar.MONTH)+1))+"/"+stuffZeros(String.valueOf(gcDeadline.get(GregorianCalendar.DATE)))+"/"+gcDeadline.get(GregorianCalendar.YEAR)+" "+stuffZeros(String.valueOf(iHour))+":"+stuffZeros(String.valueOf(gcDeadline.get(GregorianCalendar.MINUTE)))+" "+sAMPM;
					ewRoute.vRouteStep.setElementAt(ewRouteStep,j);	
				}
			}

			if(bSetEndDate)
			{
				sAMPM="AM";
				iHour=gcEndDate.get(GregorianCalendar.HOUR_OF_DAY);
				if(iHour>11)
				{
					if (iHour>12)
					{
						iHour = iHour-12;
					}
					sAMPM="PM";
				}
				ewRoute.sEndDate=stuffZeros(String.valueOf(gcEndDate.get(GregorianCalendar.MONTH)+1))+"/"+stuffZeros(String.valueOf(gcEndDate.get(GregorianCalendar.DATE)))+"/"+gcEndDate.get(GregorianCalendar.YEAR)+" "+stuffZeros(String.valueOf(iHour))+":"+stuffZeros(String.valueOf(gcEndDate.get(GregorianCalendar.MINUTE)))+" "+sAMPM;
			}
			vRouteInfo.setElementAt(ewRoute,i);
		}

		// The adjusted routes are turned back into a string by EWRoute.toString, with getRouteInfo
		// having parsed them on the way in.
		return EWRoute.toString(vRouteInfo);
	}

    public String stuffZeros(String sValue)
	{
		sValue=sValue.trim();
		
		// Pads only one-character values: "7" becomes "07", "12" is unchanged, and an empty string
		// stays empty after trimming.
		if(sValue.length()==1)
		{
			return "0"+sValue;
		}
		
		return sValue;
	}
}
