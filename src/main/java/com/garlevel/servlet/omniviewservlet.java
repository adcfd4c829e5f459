/*
 * Serves a binary-framed request protocol: each request body starts with ten decimal digits giving
 * the length of the XML payload that follows. The service method reads the Option tag from that
 * payload and handles it in one of two ways. Some options are answered locally: session setup,
 * fetching a document into a per-user folder under the FtpRoot directory, audit calls, full-text
 * hit pages and word coordinates, adding a document from a file, and closing the session. All
 * other options are rewritten by modifyXMLForEWorkstyle and forwarded through DMSCallBroker. The
 * session attributes JtsIp, JtsPort, CabinetName and UserDBId are shared state, so SetSession or
 * NGOConnectCabinet must run before any other option. NGOGetFTSText writes the HH_ files that
 * NGOGetFTSWordCdts later reads.
 */
package com.garlevel.servlet;

import ISPack.CPISDocumentTxn;
import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;

import Jdts.DataObject.JPDBString;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.oaserver.mapdb.eWorkStyleInfo;
import com.garlevel.oaserver.mapdb.mapdbInterface;
import com.garlevel.oaserver.util.oautility;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

@SuppressWarnings("serial")
public class omniviewservlet extends HttpServlet
{
	private static final long serialVersionUID = -8100270795950035350L; 

	/**
	 * Every branch ends by writing one response and returning. Local options are checked first,
	 * then CloseSession, and only then does the generic forward run. The result of that forward is
	 * post-processed for connect, disconnect, folder listing and check-in before it is written
	 * back unchanged otherwise.
	 */
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		HttpSession session = request.getSession(true);
		response.setContentType("text/plain");
		OutputStream os = response.getOutputStream();
		
		String outXML = "";
		byte[] xmlInBytes = null;
		
		String sendBuffer = "";
		// The first ten bytes hold the payload length as decimal text. For example, "0000000042"
		// makes parseInt return 42, and readFully then blocks until exactly 42 bytes have arrived.
		// A non-numeric header makes parseInt throw NumberFormatException, which leaves this
		// method.
		DataInputStream is = new DataInputStream(request.getInputStream());
		byte buffer[] = new byte[10];
		is.read(buffer);
		byte docInfo[] = new byte[Integer.parseInt(new String(buffer))];
		is.readFully(docInfo);
		sendBuffer = new String(docInfo);
		
		
		// A header of all zeros yields an empty payload, which gets this error reply.
		if (sendBuffer == null || "".equals(sendBuffer)) 
		{
			outXML = "<Status>-1</Status><Error>Stream does not contain any post data!</Error>";
			oautility.writeResponse1(outXML, os);
			os.close();os = null;sendBuffer = null;
			return;
		}
		// Option is read from the raw payload, before any URL decoding.
		DMSXmlResponse xmlresponse = new DMSXmlResponse(sendBuffer);
		String sOption = xmlresponse.getVal("Option");
		// Only NGOSetDocPageBinData keeps its original bytes in docInfo, because those bytes are
		// forwarded unchanged at the page-data branch. Every other option is URL-decoded as one
		// string, and docInfo is dropped.
		if(!"NGOSetDocPageBinData".equalsIgnoreCase(sOption))
		{
			sendBuffer = URLDecoder.decode(sendBuffer);
			docInfo = null;
		}

		// The per-user folder is built as FtpRoot followed directly by UserDBId with no separator
		// added, so FtpRoot has to end in a separator.
		String FtpRoutePath = oautility.getIniValue("FtpRoot");
		if(sOption != null && ! "".equals(sOption) )
		{
			// SetSession is answered before any rewriting or forwarding, since it is what fills
			// the session values those steps need.
			if("SetSession".equalsIgnoreCase(sOption))
			{
				int iReturn = this.setSession(request,sendBuffer,FtpRoutePath);
				String outStr = "";
				if(iReturn == 0)
				{
					
					outStr = "<Status>-1</Status><Error>Failed while parsing input stream!</Error>";
				}
				else
				{
					outStr = "<Status>0</Status>";
				}
				oautility.writeResponse1(outStr, os);
				os.close();os = null;sendBuffer = null;
				return;
			}
		}
		try {
			// The rewrite can throw, for example on an invalid check-in file name or a failed
			// upload. The exception message becomes the Error text.
			sendBuffer = modifyXMLForEWorkstyle(request,sendBuffer);
		} 
		catch (Exception ex)
		{
			outXML = "<Status>-1</Status>";
			outXML = outXML + "<Error>"+ex.getMessage()+"</Error>";
			oautility.writeResponse1(outXML, os);
			return;
		}
		if (sendBuffer == null || "".equals(sendBuffer)) 
		{
			outXML = "<Status>-1</Status><Error>Stream does not contain any post data!</Error>";
			oautility.writeResponse1(outXML, os);
			return;
		}
		// These values come from SetSession or NGOConnectCabinet. If JtsPort is absent,
		// Integer.parseInt(null) throws NumberFormatException in the forwarding branches.
		String jtsIP    = (String)session.getValue("JtsIp");
		String jtsPort  = (String)session.getValue("JtsPort");
		String cabName  = (String)session.getValue("CabinetName");
		// OptionVal holds the same value as sOption, but the branches below compare it
		// case-sensitively, whereas the earlier sOption checks ignore case.
		String OptionVal = xmlresponse.getVal("Option");
		String xmltoParse;
		
		// Page binary data is forwarded as received, without URL decoding
		if("NGOSetDocPageBinData".equalsIgnoreCase(sOption))
		{
			// The forwarded bytes are the original docInfo, not the rewritten sendBuffer, so the
			// CabinetName substitution does not apply to page uploads.
			xmlInBytes = DMSCallBroker.execute(docInfo, jtsIP, Integer.parseInt(jtsPort), 0);
			oautility.writeResponse(xmlInBytes, os);
			os.close();os = null;
			return;
		}
		else if ("NGOGetDocInFile".equals(OptionVal)) 
		{
			StringBuffer sError = new StringBuffer("");
			String sSiteId 	= xmlresponse.getVal("SiteId");
			String sImageId 	= xmlresponse.getVal("DocIndex");
			String sVolumeId	= xmlresponse.getVal("VolumeIndex");
			String sPageNo = (String)xmlresponse.getVal("PageNo");
			// getDocInFile returns a web-relative path on success, or "" with the reason appended
			// to sError.
			String DestFileName = this.getDocInFile(jtsIP,jtsPort,cabName,sSiteId,sImageId,sVolumeId,sPageNo,FtpRoutePath,sError,(String)session.getValue("UserDBId"));
			StringBuffer outXml = new StringBuffer("<xml version=\"1.0\">");
			outXml.append("<NGOGetDocInFile_Output>");
			if("".equals(DestFileName))
			{
				outXml.append("<Status>-1</Status>");
				outXml.append("<Error>"+sError.toString()+"</Error>");
			}
			else
			{
				outXml.append("<Status>0</Status>");
				outXml.append("<DestFileName>"+DestFileName+"</DestFileName>");
				// An audit entry is sent only after a successful fetch and only when GenAdt is Y:
				// action 301 for DocView, 302 for Print, and none for any other Action.
				if("Y".equalsIgnoreCase(xmlresponse.getVal("GenAdt"))){
					String userDbId = (String)session.getValue("UserDBId");
					if("DocView".equalsIgnoreCase(xmlresponse.getVal("Action")))
						generateAudit(cabName, userDbId, jtsIP, jtsPort, "301", "D", xmlresponse.getVal("ObjIndex"), "D", "-1","", xmlresponse.getVal("DocName"));
					else if("Print".equalsIgnoreCase(xmlresponse.getVal("Action")))
						generateAudit(cabName, userDbId, jtsIP, jtsPort, "302", "D", xmlresponse.getVal("ObjIndex"), "D", "-1","", xmlresponse.getVal("DocName"));
				}
			}	
			outXml.append("</NGOGetDocInFile_Output>");
			oautility.writeResponse1(outXml.toString(), os);
			os.close();os = null;
			if(is!=null)
			{
				is.close();is = null;
			}
			return;
		}
		else if ("NGOGenerateAudit".equals(OptionVal)) 
		{
			// Writes nothing to the response body. Failures inside generateAudit are swallowed, so
			// the client gets no status either way.
			String userDbId = (String)session.getValue("UserDBId");
			if("Print".equalsIgnoreCase(xmlresponse.getVal("Action")))
				generateAudit(cabName, userDbId, jtsIP, jtsPort, "302", "D", xmlresponse.getVal("DocIndex"), "D", "-1","", xmlresponse.getVal("DocName"));
			return;
		}
		else if ("NGOGetThumbnail".equals(OptionVal)) 
		{
			// Thumbnail and page-data requests forward the rewritten, decoded payload in byte mode
			// 0 and pass the returned bytes straight to the client.
			xmlInBytes = DMSCallBroker.execute(sendBuffer.getBytes(), jtsIP, Integer.parseInt(jtsPort), 0); 
			oautility.writeResponse(xmlInBytes, os);
			os.close();os = null;
			return;
		}
		else if("NGOGetDocPageBinData".equals(OptionVal))
		{
			
			xmlInBytes = DMSCallBroker.execute(sendBuffer.getBytes(), jtsIP, Integer.parseInt(jtsPort), 0);
			oautility.writeResponse(xmlInBytes, os);
			os.close();os = null;
			return;
		}
		else if ("NGOGetFTSText".equals(OptionVal))
		{
			String outXml = new String(new byte[0], "8859_1");
			// The search result is not returned as is. GetHitPageList stores its text and
			// coordinate data under the user's folder and reduces it to a comma list of matching
			// page numbers.
			outXml = DMSCallBroker.execute(sendBuffer, jtsIP, Integer.parseInt(jtsPort), 0);
			String UserDbId = (String)session.getValue("UserDBId");
			// WordList is URL-decoded again here, on top of the whole-payload decoding done
			// earlier.
			String strWordList = URLDecoder.decode(xmlresponse.getVal("WordList"));
			String strPageList = this.GetHitPageList(outXml, xmlresponse.getVal("ImgId"), xmlresponse.getVal("VolId"),strWordList,FtpRoutePath+UserDbId);
			String strReturn = "<NGOGetFTSText_Output><Status>0</Status><PageList>"+strPageList+"</PageList></NGOGetFTSText_Output>";
			oautility.writeResponse1(strReturn, os);
			os.close();
			os = null;
			return;
		}
		else if ("NGOGetFTSWordCdts".equals(OptionVal))
		{
			// No server call is made here. The coordinates come only from the HH_ files that an
			// earlier NGOGetFTSText wrote for the same image and volume.
			String UserDbId = (String)session.getValue("UserDBId");
			String strWordList = URLDecoder.decode(xmlresponse.getVal("WordList"));
			String strWordCdtsList = this.GetWordCdtsList(xmlresponse.getVal("ImgIndex"),xmlresponse.getVal("VolIndex"),xmlresponse.getVal("PageNo"),strWordList,FtpRoutePath+UserDbId);
			String strReturn = "<NGOGetFTSWordCdts_Output><Status>0</Status><WordCdtList>"+strWordCdtsList+"</WordCdtList></NGOGetFTSWordCdts_Output>";
			oautility.writeResponse1(strReturn, os);
			os.close();
			os = null;
			return;
		}
		else if ("NGOAddDocFromFile".equals(OptionVal))
		{
			StringBuffer outXml = new StringBuffer("");
			String imageVolId = xmlresponse.getVal("VolumeIndex");
			String destFileName = xmlresponse.getVal("DestFileName");
			String userDbId = (String)session.getValue("UserDBId");
			// An empty name and a name containing a path both get the same "empty" error message.
			if("".equals(destFileName) || !isPlainName(destFileName))
			{
				outXml.append("<Status>-1</Status>");
				outXml.append("<Error>Destination file name is empty</Error>");
				oautility.writeResponse1(outXml.toString(), os);
				os.close();
				os = null;
				return;
			}
			// Only a bare file name is accepted, so the upload source always lies directly inside
			// the caller's own FtpRoot+UserDBId folder.
			destFileName = FtpRoutePath+userDbId+File.separator+destFileName;
			StringBuffer sErrMsg = new StringBuffer("");
			JPISIsIndex newIsIndex = this.addDocFromFile(jtsIP,jtsPort,cabName,imageVolId,destFileName,sErrMsg);
			if(newIsIndex == null )
			{
				outXml.append("<Status>-1</Status>");
				outXml.append("<Error>"+sErrMsg.toString()+"</Error>");
				oautility.writeResponse1(outXml.toString(), os);
				os.close();
				os = null;
				return;
			}
			outXml.append("<Status>0</Status>");
			outXml.append("<DocIndex>"+newIsIndex.m_nDocIndex+"</DocIndex>");
			outXml.append("<VolumeIndex>"+newIsIndex.m_sVolumeId+"</VolumeIndex>");
			oautility.writeResponse1(outXml.toString(), os);
			os.close();
			os = null;
			return;			
		}
		
		String UserDbId = new String("");
		// Deletes every entry in the user's folder and then the folder itself. File.list returns
		// null when the folder does not exist, and File.delete on a directory succeeds only once
		// it is empty.
		if("CloseSession".equalsIgnoreCase(OptionVal))
		{
			UserDbId = (String)session.getValue("UserDBId");
			File fobj = new File(FtpRoutePath+UserDbId);
			String ListOfFiles[] = fobj.list();
			if(ListOfFiles!=null){
				for(int i=0;i<ListOfFiles.length;i++){
					File fobj1 = new File(FtpRoutePath+UserDbId+File.separator+ListOfFiles[i]);
					fobj1.delete();
				}
			}
			fobj.delete();
			oautility.writeResponse1("<Status>0</Status>", os);
			os.close();os = null;
			return;
		}
		
		try
		{
			// Generic path: mode 1 returns the server reply as a string. That string is the
			// response for all remaining options.
			xmltoParse = DMSCallBroker.execute(sendBuffer, jtsIP, Integer.parseInt(jtsPort), 1);
		}
		catch (Exception ex)
		{
			outXML = "<Status>-1</Status>";
			outXML = outXML + "<Error>"+ex.getMessage()+"</Error>";
			oautility.writeResponse1(outXML, os);
			return;
		}
		// The user folder is cleaned up after forwarding, whatever Status the server returned, and
		// the server reply is still written back.
		if ("NGODisconnectCabinet".equals(OptionVal)) 
		{
	         UserDbId = (String)session.getValue("UserDBId");
	         File fobj = new File(FtpRoutePath+UserDbId);
	         String ListOfFiles[] = fobj.list();
	         if(ListOfFiles!=null){
	             for(int i=0;i<ListOfFiles.length;i++){
	                 File fobj1 = new File(FtpRoutePath+UserDbId+File.separator+ListOfFiles[i]);
	                 fobj1.delete();
	             }
	         }
	         fobj.delete();

		}	
		// A successful connect reply supplies UserDBId and the inbox values to the session. mkdir
		// creates only the last path level, so FtpRoot itself must already exist.
		if ("NGOConnectCabinet".equals(OptionVal)) 
		{

			this.setInBoxIdToSession(request, xmltoParse);
			DMSXmlResponse xmlresponse3 = new DMSXmlResponse(xmltoParse);
			UserDbId = xmlresponse3.getVal("UserDBId");
	         File fobj = new File(FtpRoutePath+UserDbId);
	         fobj.mkdir();
		}
		
		// Mirrors the request rewrite that maps parent 0 to CompanyFolderId. When the reply's
		// first ParentFolderIndex equals the company folder, every ParentFolderIndex is shown as
		// 0, so the company folder looks like the root to the client. This needs CompanyFolderId
		// in the session, set by NGOConnectCabinet.
		if ("NGOGetFolderList".equals(OptionVal) || "GetFolderProperty".equals(OptionVal) ) 
		{
			DMSXmlResponse xmlresponse3 = new DMSXmlResponse(xmltoParse);
			String strParentFolderIndex =  (String)xmlresponse3.getVal("ParentFolderIndex");
			if (strParentFolderIndex.equals(session.getValue("CompanyFolderId").toString()))
			{				
				xmltoParse = replaceAllTagOccurancesValues("ParentFolderIndex", "0", xmltoParse);
			}
		}
		
		DMSXmlResponse xmlresponse3 = new DMSXmlResponse(xmltoParse);
		if ("NGOCheckinCheckoutExt".equals(OptionVal)) 
		{
			String status  = xmlresponse3.getVal("Status");
			// When RequestFor is eworkstyle, a successful check-in records the document size
			// against the cabinet and main group. Errors from that recording are ignored.
			if("0".equals(status) && "eworkstyle".equalsIgnoreCase(oautility.getIniValue("RequestFor")))
			{
				// These parses sit outside the try block, so a missing DocumentSize, CabinetId or
				// MainGroupId throws NumberFormatException out of service.
				int usedSpace = Integer.valueOf(xmlresponse3.getVal("DocumentSize")).intValue();
				int cabinetId = Integer.valueOf(xmlresponse.getVal("CabinetId")).intValue();
				int mainGrpId = Integer.valueOf(xmlresponse.getVal("MainGroupId")).intValue();
				
				try 
				{	
					usedSpace = oautility.getSizeInKB(usedSpace);
					eWorkStyleInfo ewsInfo = new eWorkStyleInfo();
					ewsInfo.setUsedSpace(cabinetId, mainGrpId, usedSpace, 0);
				} 
				catch (Exception e) 
				{
				}
			}
			if("0".equals(status) && "omnidocs".equalsIgnoreCase(oautility.getIniValue("RequestFor")))
			{
				 UserDbId = (String)session.getValue("UserDBId");
			}
		}
		
		String strStatus  = xmlresponse3.getVal("Status");
		if("omnidocs".equalsIgnoreCase(oautility.getIniValue("RequestFor")) && "0".equals(strStatus) )
		{
		}
		
		oautility.writeResponse1(xmltoParse, os);
		os.close();os = null;
	}

	/**
	 * Accepts only a bare name: it rejects null, any '/' or '\\', and the names "." and "..". For
	 * example, "a.pdf" passes and "..\\a.pdf" fails. An empty string passes, so callers check
	 * emptiness themselves.
	 */
	private static boolean isPlainName(String name)
	{
		return name != null && name.indexOf('/') == -1 && name.indexOf('\\') == -1 && !".".equals(name) && !"..".equals(name);
	}

	/**
	 * Uses the same ten-digit length framing as the start of service.
	 */
	private String readXMLFromStream(DataInputStream is) throws IOException
	{
		byte buffer[] = new byte[10];
		is.read(buffer);
		byte docInfo[] = new byte[Integer.parseInt(new String(buffer))];
		is.readFully(docInfo);
		String sendBuffer = new String(docInfo);
		return sendBuffer;
	}
	
	/**
	 * Adapts a client request before forwarding. NGOConnectCabinet resolves the cabinet through a
	 * mapdb lookup and stores server and folder ids in the session. Every other option gets the
	 * session's cabinet name, and some also get folder defaults or a fresh upload. An empty input
	 * is returned as is.
	 */
	public String modifyXMLForEWorkstyle(HttpServletRequest request, String strInputXML) throws Exception
	{
		String strModifiedXML = strInputXML;
		if(strInputXML == null || "".equals(strInputXML) )
		{
			return strModifiedXML;
		}
		DMSXmlResponse xmlresponse4 = new DMSXmlResponse(strInputXML);
		String strOption = xmlresponse4.getVal("Option");
		String classname = "";
		// The lookup class is picked from the RequestFor ini value. If it is neither value,
		// classname stays "" and Class.forName throws, which service reports as an error status.
		if ("NGOConnectCabinet".equals(strOption)) 
		{
			String strOrgName = xmlresponse4.getVal("CabinetName");
			if("eworkstyle".equalsIgnoreCase(oautility.getIniValue("RequestFor")))
			{
				classname = "com.garlevel.oaserver.mapdb.eWorkStyleInfo";
			}
			else if("omnidocs".equalsIgnoreCase(oautility.getIniValue("RequestFor")))
			{
				classname = "com.garlevel.oaserver.mapdb.OmniDocsInfo";
			}
			Class mapdbInfo = Class.forName(classname);
			mapdbInterface info = (mapdbInterface)mapdbInfo.newInstance();
			DMSXmlResponse xml = new DMSXmlResponse(info.getRequestResults(strOrgName));
			HttpSession session = request.getSession(true);
			session.putValue("CabinetId", xml.getVal("CabinetID"));
			session.putValue("CompanyFolderId", xml.getVal("StartFolderID"));
			session.putValue("CompanyGroupId", xml.getVal("GroupIndex"));
			// Site is parsed as ip#port#cabinet with its final character dropped. For example,
			// "host#3333#docs;" gives JtsIp "host", JtsPort "3333" and cabName "docs".
			String Site = xml.getVal("Site");
			String cabName = Site.substring(Site.lastIndexOf("#")+1,Site.length()-1);
			session.putValue("JtsIp",Site.substring(0,Site.indexOf("#")));
			session.putValue("JtsPort",Site.substring(Site.indexOf("#")+1,Site.lastIndexOf("#")));
			session.putValue("CabinetName", cabName);
			// The client's CabinetName is replaced by the resolved one, and MainGroupIndex and
			// UserType U are inserted inside the <Option>_Input element.
			strModifiedXML = this.replaceTagValue("CabinetName",cabName, strInputXML);
			strModifiedXML = 	oautility.insertTagValue("MainGroupIndex", xml.getVal("GroupIndex"), strOption+"_Input", strModifiedXML);
			strModifiedXML = 	oautility.insertTagValue("UserType","U", strOption+"_Input", strModifiedXML);
		}
		else
		{
			// Every non-connect option is sent with the cabinet name stored at connect time,
			// whatever the client wrote.
			HttpSession session = request.getSession(true);
			String strCabinetName = (String)session.getValue("CabinetName");
			strModifiedXML = this.replaceTagValue("CabinetName",strCabinetName,strInputXML);
			if("NGOGetFolderList".equals(strOption))
			{
				// The paging start position is copied into PreviousIndex.
				String strStartPos = xmlresponse4.getVal("StartPos");
				strModifiedXML = oautility.insertTagValue("PreviousIndex",strStartPos,strOption+"_Input",strModifiedXML);
				String strParentFolderIndex =  xmlresponse4.getVal("FolderIndex");
				// A blank or 0 folder index means the top level, which is mapped to the session's
				// company folder. Without a prior connect, CompanyFolderId is null and toString
				// throws.
				if(EWUtility.isNullOrBlankString(strParentFolderIndex)|| "0".equals(strParentFolderIndex) )
				{
					strModifiedXML = this.replaceTagValue("FolderIndex",session.getValue("CompanyFolderId").toString(), strModifiedXML);
				}
			}
			if("NGOCheckinCheckoutExt".equals(strOption))
			{
				String strFileName = xmlresponse4.getVal("FileName");
				if(!isPlainName(strFileName))
				{
					throw new Exception("Invalid file name");
				}
				String oldISIndex = xmlresponse4.getVal("ISIndex");
				// The volume id is the text between the first and last '#' of ISIndex. For
				// example, "123#4#" gives "4".
				String volId = oldISIndex.substring(oldISIndex.indexOf("#")+1,oldISIndex.lastIndexOf("#"));
				String FtpRoutePath = oautility.getIniValue("FtpRoot");
				strFileName = FtpRoutePath+(String)session.getValue("UserDBId")+File.separator+strFileName;
				StringBuffer sErrMsg = new StringBuffer("");
				// The checked-in file is uploaded as a new document, and ISIndex is rewritten to
				// "docIndex#volume#". If the upload fails, newIsIndex is null, the next line
				// throws, and service returns an error status.
				JPISIsIndex newIsIndex = this.addDocFromFile((String)session.getValue("JtsIp"),(String)session.getValue("JtsPort"),strCabinetName,volId,strFileName,sErrMsg);
				String strDocImageIndex = String.valueOf(newIsIndex.m_nDocIndex)+"#"+newIsIndex.m_sVolumeId+"#";
				strModifiedXML = this.replaceTagValue("ISIndex",strDocImageIndex, strModifiedXML);
			}
			if("NGOGetFolderIdForName".equals(strOption))
			{
				String strParentFolderIndex =  xmlresponse4.getVal("ParentFolderIndex");
				if(EWUtility.isNullOrBlankString(strParentFolderIndex)|| "0".equals(strParentFolderIndex) )
				{
					strModifiedXML = this.replaceTagValue("ParentFolderIndex",session.getValue("CompanyFolderId").toString(), strModifiedXML);
				}
			}
			if("NGOAddFolder".equals(strOption))
			{
				strModifiedXML =  this.replaceTagValue("AccessType","S", strModifiedXML);
				String strParentFolderIndex =  xmlresponse4.getVal("ParentFolderIndex");
				if(EWUtility.isNullOrBlankString(strParentFolderIndex)|| "0".equals(strParentFolderIndex) )
				{
					strModifiedXML = this.replaceTagValue("ParentFolderIndex",session.getValue("CompanyFolderId").toString(), strModifiedXML);
				}
			}

			if("NGOChangeDocumentProperty".equals(strOption))
			{
				strModifiedXML =  strModifiedXML.replace('\u00b5', (char) 22);
			}
		}
		return strModifiedXML;
	}
	
	/**
	 * Finds the first <TAG> case-insensitively and replaces everything up to the first </TAG> in
	 * the string. The original casing of the tags is kept. For example,
	 * "<CabinetName>x</CabinetName>" with value y becomes "<CabinetName>y</CabinetName>".
	 */
	public String replaceTagValue(String strTagName, String strTagValue, String strInputXML) 
	{
		strTagName = strTagName.toUpperCase();
		String strInputXMLUpper = strInputXML.toUpperCase();
		int nIndexOfTag = strInputXMLUpper.indexOf("<"+strTagName+">");
		String strNewTag;
		StringBuffer strModifiedXML = null;
		if (nIndexOfTag != -1) 
		{
			strModifiedXML = new StringBuffer(strInputXML.substring(0, nIndexOfTag+new String("<"+strTagName+">").length()));
			strModifiedXML.append(strTagValue);
			strModifiedXML.append(strInputXML.substring(strInputXMLUpper.indexOf("</"+strTagName+">")));
		}
		else
		{
			// Whatever tag was asked for, this branch inserts a ParentFolderIndex element right
			// after the first <Folder>. If no <Folder> exists, indexOf gives -1, and the insert
			// lands at offset 7.
			nIndexOfTag =  strInputXMLUpper.indexOf("<FOLDER>")+"<Folder>".length();
			strNewTag = "<ParentFolderIndex>"+strTagValue+"</ParentFolderIndex>";
			strModifiedXML = new StringBuffer(strInputXML.substring(0, nIndexOfTag));
			strModifiedXML.append(strNewTag);
			strModifiedXML.append(strInputXML.substring(nIndexOfTag));
		}
		return strModifiedXML.toString();
	}
	
	
	/**
	 * Replaces the text of every element whose name matches, ignoring case. Tracing
	 * "<P>5</P><P>6</P>" with value 0: the first match at 1 copies "<P>" and appends 0, reading
	 * resumes at the "</P" at 4, and the next search from 8 finds 9. That copies "</P><P>" and
	 * appends 0, then the tail "</P>" is added, giving "<P>0</P><P>0</P>".
	 */
	private String replaceAllTagOccurancesValues(String strTagName, String strTagValue, String strInputXML)
	{
		StringBuffer strModifiedXml = new StringBuffer("");
		String strUpperInputXml = strInputXML.toUpperCase();
		int nInputReadTill = 0;
		strTagName = strTagName.toUpperCase();
		int nIndex = strUpperInputXml.indexOf(strTagName,nInputReadTill);
		while ( nIndex != -1)
		{
			// The +1 skips the '>' that follows the matched name.
			strModifiedXml.append(strInputXML.substring(nInputReadTill, nIndex + strTagName.length()+1));
			strModifiedXml.append(strTagValue);
			nInputReadTill = strUpperInputXml.indexOf("</"+strTagName,nIndex + strTagName.length()+1);
			// The +3 skips past "</" and the closing tag name, so the closing tag is not taken as
			// the next match.
			nIndex = strUpperInputXml.indexOf(strTagName,nInputReadTill+strTagName.length() +3);
		}
		strModifiedXml.append(strInputXML.substring(nInputReadTill));
		return strModifiedXml.toString();
	}
	
	/**
	 * Stores UserDBId and Privileges from the connect reply. It then scans the Folders list and,
	 * for each folder with type I, stores its folder index and image volume. If several match, the
	 * last one wins.
	 */
	public void setInBoxIdToSession(HttpServletRequest request, String strXMLToParse)
	{
	     DMSXmlResponse outputXml = new DMSXmlResponse(strXMLToParse);
	     DMSXmlList foldersList = outputXml.createList("Folders","Folder");
			HttpSession session = request.getSession();
	     session.putValue("UserDBId",outputXml.getVal("UserDBId"));
	     session.putValue("Privileges",outputXml.getVal("Privileges"));
	     foldersList.reInitialize();
		 while(foldersList.hasMoreElements())
	     {
	    	 if ("I".equalsIgnoreCase(foldersList.getVal("FolderType")))
	    	 {
			     session.putValue("InBoxFolderId",foldersList.getVal("FolderIndex"));
			     session.putValue("VolumeIndex",foldersList.getVal("ImageVolumeIndex"));
	    	 }
	    	 foldersList.skip();
	     }
	}

	
	/**
	 * Fetches a whole document when PageNo is empty, or a single page otherwise, into the user's
	 * folder. It returns a web path, or "" with a reason in sError. The file is named
	 * image_volume, with _PageNo appended for a single page.
	 */
	public String getDocInFile(String jtsIP, String jtsPort, String cabName,String sSiteId,String sImageId,String sVolumeId,String PageNo,String FtpRoutePath,StringBuffer sError,String userdbid)
	{
		FileOutputStream fout = null;
		if("".equals(sSiteId) || "".equals(sImageId) || "".equals(sVolumeId))
		{
			sError.append("Error in getting image: Invalid image Information.");
			return "";
		}
		String sFileName = sImageId+"_"+sVolumeId;
		String sFilePath = FtpRoutePath+userdbid+File.separator+sFileName;
		ByteArrayOutputStream boutStream = new ByteArrayOutputStream();

		// Only the local copy is changed. The web path is the name of FtpRoot's last folder plus
		// the user id. For example, on Windows "D:\\web\\ftp\\" becomes "D:\\web\\ftp", so the
		// name is "ftp" and the result is "ftp/U1/12_3".
		FtpRoutePath = FtpRoutePath.substring(0, FtpRoutePath.lastIndexOf(File.separator));
		String sWebSharedFolderName = FtpRoutePath.substring(FtpRoutePath.lastIndexOf(File.separator)+1)+"/"+userdbid;
		try
		{			
			JPDBString siteName = new JPDBString();
			// The whole document is written straight to sFilePath. A single page is first
			// collected in memory and then written to the file with the page suffix.
			if("".equalsIgnoreCase(PageNo)){
			CPISDocumentTxn.GetDocInFile_MT( null, jtsIP,Short.valueOf(jtsPort).shortValue(), cabName, Short.valueOf(sSiteId).shortValue(), Short.valueOf(sVolumeId).shortValue(), Integer.valueOf(sImageId).intValue(), null, sFilePath, siteName );
			}else{
				CPISDocumentTxn.GetPage_MT( null, jtsIP,Short.valueOf(jtsPort).shortValue(), cabName, Short.valueOf(sSiteId).shortValue(), Short.valueOf(sVolumeId).shortValue(), Integer.valueOf(sImageId).intValue(), null, Integer.valueOf(PageNo).intValue(), boutStream );
				sFilePath = sFilePath+"_"+PageNo;
				sFileName = sFileName+"_"+PageNo;
			    File f = new File(sFilePath);
			    f.createNewFile();
			   
			    fout = new FileOutputStream(f);
				fout.write(boutStream.toByteArray());
				fout.close();
			}
		}
		catch (JPISException jpex) 
		{
			// Server errors pass their own message through. Any other failure, including a
			// non-numeric id, gets a prefixed message.
			sError.append(jpex.getMessage());
			return "";
		}
		catch (Exception ex) 
		{
			sError.append("Error in getting image of document: " + ex.getMessage());
			return "";
		} 
		finally
		{
			try
			{
				if(fout!=null){
					fout.close();
				}
			}catch(IOException e){
				
			}
		}
		return sWebSharedFolderName+"/"+sFileName; 
	}
	/**
	 * Uploads a local file as a new document on the given volume and returns the index filled in
	 * by AddDocument_MT. A server error returns null with its message in sErrMsg. A non-numeric
	 * port or volume throws NumberFormatException to the caller.
	 */
	private JPISIsIndex addDocFromFile(String jtsIP, String jtsPort,String cabName, String volumeId, String docFileName,StringBuffer sErrMsg)
	{
		JPDBRecoverDocData oDocDBData = new JPDBRecoverDocData();
		JPISIsIndex newIsIndex = new JPISIsIndex();
		try
		{
			CPISDocumentTxn.AddDocument_MT( null, jtsIP, Short.valueOf(jtsPort), cabName,Short.valueOf( volumeId ),docFileName, oDocDBData, "", newIsIndex );
		}
		catch (JPISException smsEx)
		{
			smsEx.printStackTrace();
			sErrMsg.append(smsEx.getMessage());
			newIsIndex = null;
		}
		return newIsIndex;
	}
	/**
	 * Copies connection values from the sessionBean attribute into the session keys used by
	 * service, then creates the user folder. It returns 0 at the first missing value, leaving the
	 * values already stored in place, and returns 1 only when all four are present. An absent
	 * sessionBean throws NullPointerException.
	 */
	private int setSession(HttpServletRequest request,String sInputXml,String FtpRoutePath)
	{
		HttpSession session = request.getSession();
		EWSessionBean sessionBean = (EWSessionBean)session.getAttribute("sessionBean");
		
		String sPort = sessionBean.getJtsPort();
		String sIP = sessionBean.getJtsIpAddress();
		String sCabinet = sessionBean.getCabinetNameCustom();
		if(sIP == null || "".equals(sIP)){
			return 0;
		}
		session.putValue("JtsIp", sIP);
		if(sPort == null || "".equals(sPort)){
			return 0;
		}
		session.putValue("JtsPort", sPort);
		if(sCabinet == null || "".equals(sCabinet)){
			return 0;
		}
		session.putValue("CabinetName", sCabinet);
		String sUserDBId = sessionBean.getUserDbId();
		if(sUserDBId == null || "".equals(sUserDBId)){
			return 0;
		}
		session.putValue("UserDBId", sUserDBId);
		File fobj = new File(FtpRoutePath+sUserDBId);
		fobj.mkdir();
		fobj = null;
		
		return 1;
	}

	/**
	 * Builds an audit-trail request and forwards it in mode 0. Any failure is ignored, so auditing
	 * never changes the caller's reply.
	 */
	private void generateAudit(String cabName,String userDbId,String jtsIP, String jtsPort,String actionId,String category,String activeObjectId,String activeObjectType,String subsdiaryObjectId,String subsdiaryObjectType,String comment)
	{
		DMSInputXml ipXml = new DMSInputXml();
		String strTempIn = ipXml.getGenerateAuditTrailXml(cabName, userDbId,actionId,category,activeObjectId,activeObjectType,subsdiaryObjectId,subsdiaryObjectType,comment);
		try
		{
			DMSCallBroker.execute(strTempIn, jtsIP, Integer.parseInt(jtsPort), 0);
		}
		catch (Exception exAudit)
		{
		}
	}

	/**
	 * Saves the search reply's Text and DataCoordinate as ISO-8859-1 files named HH_img_vol in
	 * strPath. It splits the text into pages using the offsets stored at the end of the coordinate
	 * file, then lists the pages containing any search word. It returns "" when Status is not 0,
	 * when the coordinate file is missing, or on any exception.
	 */
	private String GetHitPageList(String strOutXml,String strImgId, String strVolId, String strWord  ,String strPath)
	{
		String strDataFileName ="";
		String strCdtFileName = "";
		String strPageList = "";
		FileOutputStream ftsTextOut = null;
		DMSXmlResponse outXmlRsp = new DMSXmlResponse(strOutXml);
		try
		{
			String strStatus = outXmlRsp.getVal("Status");			
			if("0".equalsIgnoreCase(strStatus))
			{
				// The temporary folder is created if missing. The file names use a literal
				// backslash, and GetWordCdtsList relies on the same names.
				File TempDir = new File(strPath);
				if(!TempDir.isDirectory())
				{
					TempDir.mkdir();
				}
				String ftsTextData="";
				ftsTextData = outXmlRsp.getVal("Text");
				strDataFileName = TempDir.getAbsolutePath()+ "\\HH_" + strImgId + "_" + strVolId + "_data.txt";				 
				File ftsTextFile = new File(strDataFileName);
				ftsTextOut = new FileOutputStream(ftsTextFile);				
				byte bArr[] = ftsTextData.getBytes("8859_1"); 
				ftsTextOut.write(bArr);
				strDataFileName = ftsTextFile.getAbsolutePath();
				ftsTextOut.close();
				String ftsCdtData = new String(new byte[0], "8859_1");
				ftsCdtData = outXmlRsp.getVal("DataCoordinate");
				strCdtFileName = TempDir.getAbsolutePath()+ "\\HH_" + strImgId + "_" + strVolId + "_cdt.txt";
				File ftsCdtFile = new File(strCdtFileName);
				FileOutputStream ftsCdtOut = new FileOutputStream(ftsCdtFile);				
				byte bCdtArr[] = ftsCdtData.getBytes("8859_1");
				ftsCdtOut.write(bCdtArr);
				strCdtFileName = ftsCdtFile.getAbsolutePath();
				ftsCdtOut.close();

				//read text and cdt files		
				RandomAccessFile isCdt ;
				byte [] bDataPosLen = new byte[8];
				String strpageNo = "";
				StringTokenizer stkWordList = null;
				stkWordList = new StringTokenizer(strWord,",");
				File fText = new File(strDataFileName);
				File fCdt = new File(strCdtFileName);
				String strTextHeader = "";
				if(fCdt.isFile() && fCdt.exists())
				{
					isCdt = new RandomAccessFile(fCdt,"r");
					// The last eight bytes of the coordinate file hold the header length, padded
					// with NULs and possibly preceded by '$'. For example, "abc$57" followed by
					// two NULs gives 57, and the header is read from fileLen-57-2.
					int fileLen = (int) isCdt.length();
					isCdt.seek(fileLen - 8);
					isCdt.read(bDataPosLen);
					String strDataPosLen = new String(bDataPosLen);
					if (strDataPosLen.indexOf("\0")!= -1)
					{
						strDataPosLen = strDataPosLen.substring(0,strDataPosLen.indexOf("\0"));
					}
					if (strDataPosLen.indexOf("$")!= -1)
					{
						strDataPosLen = strDataPosLen.substring(strDataPosLen.indexOf("$")+1);
					}					
					int nDataPosLen = Integer.parseInt(strDataPosLen);
					byte [] bHeader = new byte[nDataPosLen];
					isCdt.seek(fileLen - nDataPosLen - strDataPosLen.length());
					isCdt.read(bHeader);
					strTextHeader = new String(bHeader);
					// The text header is the part before the first '$'. It is a comma list of byte
					// offsets, where page k runs from offset token k to token k+1.
					strTextHeader = strTextHeader.substring(0,strTextHeader.indexOf("$"));
				}
				else
				{
					return "";
				}
				isCdt.close();
				isCdt = null;
				if(fText.isFile() && fText.exists())
				{
					RandomAccessFile raTxt = new RandomAccessFile(fText,"r");
					String strStartPos = "";
					String strEndPos = "";
					byte bData[] = null;
					
					int nPage = 1;
					String strWordTemp = null;
					StringTokenizer stkTextPos = null;
					while (stkWordList.hasMoreTokens())
					{
						strWordTemp = stkWordList.nextToken();
						bData = null;
						nPage = 1;
						// Boolean operators in the word list are not searched for.
						if(("and".equalsIgnoreCase(strWordTemp)) || ("not".equalsIgnoreCase(strWordTemp)) || ("or".equalsIgnoreCase(strWordTemp))
								|| ("near".equalsIgnoreCase(strWordTemp)) || ("formsof".equalsIgnoreCase(strWordTemp)))
						{
							continue;
						}
						// A trailing wildcard * or % is dropped, so the rest of the word is
						// matched as a prefix anywhere in the page.
						if(strWordTemp.charAt(strWordTemp.length() - 1) == '*' || strWordTemp.charAt(strWordTemp.length() - 1) == '%')
						{
							strWordTemp = strWordTemp.substring(0,strWordTemp.length() - 1);
						}

						// The offset list is restarted for each word, and nPage counts pages from
						// 1 again.
						stkTextPos = new StringTokenizer(strTextHeader,",");
						strEndPos = stkTextPos.nextToken();						
						while (stkTextPos.hasMoreTokens())
						{
							// Pages already listed are meant to be skipped here. Duplicates are
							// removed anyway in the final pass.
							String strTemp = "," + nPage + ",";
							if(strPageList.indexOf(strTemp)!=-1)
							{
								strEndPos = stkTextPos.nextToken();
								nPage++;							
							}
							else
							{
								strStartPos = strEndPos;
								strEndPos = stkTextPos.nextToken();
								int nStart = Integer.parseInt(strStartPos);
								int nEnd = Integer.parseInt(strEndPos);
								// The page slice includes its end offset. For example, offsets 100
								// and 180 read 81 bytes starting at byte 100.
								bData = new byte[nEnd-nStart + 1];
								raTxt.seek (nStart);
								int nRead = raTxt.read(bData);
								StringBuffer buf = new StringBuffer();
								for(int idx = 0; idx < nRead; idx++)
								{
									// Case-insensitive scan for the word anywhere in the page. The
									// first hit adds the page once and stops scanning that page.
									if (Character.toLowerCase((char)bData[idx]) == Character.toLowerCase(strWordTemp.charAt(0)))
									{
										int j = 1;
										int z = idx+1;
										for( ; j < strWordTemp.length(); j++,z++)
										{
											 if(Character.toLowerCase((char)bData[z]) != Character.toLowerCase(strWordTemp.charAt(j)))
												 break;
										}
										if(j == strWordTemp.length())
										{
											strpageNo = String.valueOf(nPage) ;
											buf.append(strpageNo);
											buf.append(",");
											break;
										}
									}								
								}
								strPageList = strPageList + buf.toString();
								nPage++;							
							}
						}
					}
					StringBuffer buf = new StringBuffer();
					buf.append(strPageList);					
					// The leading comma wraps every entry in commas, so ",3," cannot match inside
					// ",13,".
					strPageList = "," + strPageList;
					buf.setLength(0);
					// Walks pages 1 to nPage in order, so the result is ascending and unique. For
					// example, "3,1,3," becomes "1,3,".
					for(int n=1; n<=nPage;n++)
					{
						String strTemp = "," + n + ",";
						if(strPageList.indexOf(strTemp)!= -1)
						{
							buf.append(String.valueOf(n));
							buf.append(",");
						}
					}
					strPageList = buf.toString();
					raTxt.close();
					raTxt = null;
				}
				return strPageList;
			}
		}		
		catch (IOException eio)
		{
			return "";
		}
		catch (Exception ex)
		{
			return "";
		}
		finally
		{
			try
			{
				if(ftsTextOut!=null)
				{
					ftsTextOut.close();
				}
			}catch(IOException e){
				
			}
		}
		return "";
	}


	/**
	 * Returns the coordinates of every occurrence of the search words on one page. It reads the
	 * HH_ data and coordinate files that GetHitPageList saved. The result is a comma list, or ""
	 * when the coordinate file is missing or anything fails.
	 */
	private String GetWordCdtsList(String strImgId,String strVolId,String strPageNo,String strWordList,String strPath){
		byte [] bDataPosLen = new byte[8];
		int nPos = 0;
		String strCdtList = "";
		String strTempPath = strPath;
		String strDataFileName = strTempPath+ "\\HH_" + strImgId + "_" + strVolId + "_data.txt";
		String strCdtFileName = strTempPath+ "\\HH_" + strImgId + "_" + strVolId + "_cdt.txt";
		File fText = new File(strDataFileName);
		File fCdt = new File(strCdtFileName);
		RandomAccessFile isText = null;
		RandomAccessFile isCdt = null;
		try
		{
			// A page number beyond the header leaves the offsets empty, so parseInt throws, and
			// the method returns "".
			int nPageNo = Integer.parseInt(strPageNo);
			//get data and cdts for page as asked
if(fCdt.isFile() && fCdt.exists()){
			isCdt = new RandomAccessFile(fCdt,"r");
			int fileLen = (int) isCdt.length();
			isCdt.seek(fileLen - 8);
			isCdt.read(bDataPosLen);
			String strDataPosLen = new String(bDataPosLen);
			if (strDataPosLen.indexOf("\0")!= -1)
			{
				strDataPosLen = strDataPosLen.substring(0,strDataPosLen.indexOf("\0"));
			}
			if (strDataPosLen.indexOf("$")!= -1)
			{
				strDataPosLen = strDataPosLen.substring(strDataPosLen.indexOf("$")+1);
			}
			int nDataPosLen = Integer.parseInt(strDataPosLen);
			byte [] bHeader = new byte[nDataPosLen];
			isCdt.seek(fileLen - nDataPosLen - strDataPosLen.length());
			isCdt.read(bHeader);
			String strTextHeader = new String(bHeader);
			// The coordinate header is the text after the first '$', without its last character.
			// It uses the same page-k-to-k+1 offset scheme as the text header.
			String strCdtHeader = strTextHeader.substring(strTextHeader.indexOf("$")+1,strTextHeader.length()-1);
			strTextHeader = strTextHeader.substring(0,strTextHeader.indexOf("$"));
			StringTokenizer stkTextPos = new StringTokenizer(strTextHeader,",");
			StringTokenizer stkCdtPos = new StringTokenizer(strCdtHeader,",");
			String strStartPos = "";
			String strEndPos = "";
			byte[] bTextData = null;
			byte []bCdtData = null;
			int x=1;
			// Skips k-1 tokens and then reads two, giving page k's start and end offsets.
			while (stkTextPos.hasMoreTokens())
			{
				if(nPageNo == x)
				{
					strStartPos = stkTextPos.nextToken();
					strEndPos = stkTextPos.nextToken();
					break;
				}
				else
				{
					stkTextPos.nextToken();
					x++;
				}
			}

			int nStart = Integer.parseInt(strStartPos);
			int nEnd = Integer.parseInt(strEndPos);
			isText = new RandomAccessFile(fText,"r");
			isText.seek(nStart);
			// Unlike the hit-page search, this slice excludes the end offset.
			bTextData = new byte[nEnd - nStart];
			int nRead = isText.read(bTextData);
			int y=1;
			while (stkCdtPos.hasMoreTokens())
			{
				if(nPageNo == y)
				{
					strStartPos = stkCdtPos.nextToken();
					strEndPos = stkCdtPos.nextToken();
					break;
				}
				else
				{
					stkCdtPos.nextToken();
					y++;
				}
			}			
			nStart = Integer.parseInt(strStartPos);
			nEnd = Integer.parseInt(strEndPos);
			bCdtData = new byte[nEnd - nStart];
			isCdt.seek(nStart);
			isCdt.read(bCdtData);
			String strCdtData = new String(bCdtData);
			StringTokenizer stkCdt = null;
			String strBegCdt ="";
			String strEndCdt = "";
			StringTokenizer stkWordList = null;
			stkWordList = new StringTokenizer(strWordList,",");
			int nStrtTok,nWordIndex,nNumberOfWords;
			String strTempWord = null;
			while (stkWordList.hasMoreElements())
			{
				strTempWord = stkWordList.nextToken();
				if(("and".equalsIgnoreCase(strTempWord)) || ("not".equalsIgnoreCase(strTempWord)) || ("or".equalsIgnoreCase(strTempWord))
						|| ("near".equalsIgnoreCase(strTempWord)) || ("formsof".equalsIgnoreCase(strTempWord)))
				{
					continue;
				}
				if(strTempWord.charAt(strTempWord.length() - 1) == '*' || strTempWord.charAt(strTempWord.length() - 1) == '%')
				{
					strTempWord = strTempWord.substring(0,strTempWord.length() - 1);
				}
				// The coordinate data holds one '#'-separated token per word on the page, in
				// reading order. It is re-tokenized for each search word.
				stkCdt = new StringTokenizer(strCdtData,"#");
				nStrtTok = 1;
				nWordIndex = 1;
				nNumberOfWords = 1;
				// A match at the very start of the page sets the list to the first word's
				// coordinates.
				if (Character.toLowerCase((char)bTextData[0]) == Character.toLowerCase(strTempWord.charAt(0)))
				{
					int j = 1;
					 for( ; j < strTempWord.length();j++)
					 {
						 if(Character.toLowerCase((char)bTextData[j]) != Character.toLowerCase(strTempWord.charAt(j)))
							 break;
					 }
					 if(j == strTempWord.length())
					 {
						 int nHashPos = strCdtData.indexOf("#");
						 if(nHashPos != -1)
						 {
							strCdtList = strCdtData.substring(0,nHashPos) + ","; 
						 }
					 }
				}
				// Every space starts a new word and increments nWordIndex. Only the characters
				// right after a space are compared against the search word.
				for(int idx = 0; idx < nRead; idx++)
				{
					//move to word
					if((char)bTextData[idx] == ' ')
					{
						nWordIndex++;
						nNumberOfWords = 1;
						idx++;
						if(idx >= nRead)
							break;
						if (Character.toLowerCase((char)bTextData[idx]) == Character.toLowerCase(strTempWord.charAt(0)))
						{
							int j =1;
							for( ; j < strTempWord.length();j++)
							{
								idx++;
								// On a mismatch, idx steps back one so the outer loop still sees
								// the current character. Spaces inside a multi-word phrase raise
								// nNumberOfWords.
								if(Character.toLowerCase((char)bTextData[idx]) != Character.toLowerCase(strTempWord.charAt(j)))
								{
									idx--;
									nWordIndex = nWordIndex + nNumberOfWords - 1;
									break;
								}
								if((char)bTextData[idx] == ' '){
									nNumberOfWords = nNumberOfWords +1;
								}
							}
							 if(j == strTempWord.length())
							 {
								// nStrtTok counts the coordinate tokens already consumed, so the
								// tokenizer only moves forward to the matched word's token.
								for(;nStrtTok < nWordIndex; nStrtTok++)
								{
									stkCdt.nextToken();
								}
								strBegCdt = stkCdt.nextToken();
								if(nNumberOfWords > 1)
								{
									for(int n=1;n <nNumberOfWords; n++)
									{
										nStrtTok++;
										strEndCdt = stkCdt.nextToken();
									}
									nWordIndex = nWordIndex + nNumberOfWords - 1;
									nPos = strBegCdt.indexOf(",");
									// A phrase spanning several words joins the first word's
									// leading field with the last word's fields from its first
									// comma onward. For example, "10,20,30,40" and "90,20,120,40"
									// give "10,20,120,40,".
									strCdtList  = strCdtList + strBegCdt.substring(0,strBegCdt.indexOf(",",nPos));
									nPos = strEndCdt.indexOf(",");
									strCdtList =  strCdtList + strEndCdt.substring(strEndCdt.indexOf(",",nPos)) + ",";
								}
								else
								{
									strCdtList = strCdtList + strBegCdt + ",";
								}
								nStrtTok++;									
							 }
						}
					}
				}
			}
			isCdt.close();
			isCdt = null;
			isText.close();
			isText = null;
			// The two files are left on disk for later requests. CloseSession or
			// NGODisconnectCabinet removes them.
			return strCdtList;
			
		}else{ return "";}
		}
catch (IOException eio)
{
	return "";
}
catch (Exception ex)
{
	return "";
}
	}

}
