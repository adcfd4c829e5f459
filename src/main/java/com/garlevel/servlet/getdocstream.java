/*
 * Serves a stored document's bytes from a remote image server to the browser. service builds a
 * DocumentProperties from the session and request through initializeDocProperty, which also asks
 * the DMS for the document's name, type and image-server index. Secure documents are forwarded to
 * another servlet. Other documents are streamed whole (getNonImageDocument or getJpgImageDocument)
 * or fetched by page or page range (getImageDocument), with headers set from findContentType and
 * findContentDisposition. An audit record goes out through generateAuditlog, failures become a
 * short message body, and the finally block writes whichever buffer was filled, converting it to
 * PDF through changeToPDFForOpal when the viewer flag is Y. One static log4j logger is shared by
 * all requests: init sets its level, and at debug level "2" each request swaps in a per-document
 * file appender.
 */
package com.garlevel.servlet;

import ISPack.CPISDocumentTxn;
import ISPack.CPISReportTxn;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;

import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBString;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.niplj.NIPLJ;
import com.garlevel.secure.DocumentProperties;
import com.garlevel.niplj.codec.pdf.NGIP_PDFImplementation;
import com.garlevel.niplj.fileformat.Tif6;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.io.RandomInputStream;
import com.garlevel.niplj.io.RandomInputStreamSource;
import com.garlevel.niplj.io.RandomOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;

/**
 * logFilePath and debugLevel are instance fields set once in init and read by every request. The
 * logger is static, so its level and appenders are shared across requests and across instances.
 */
@SuppressWarnings("serial")
public class getdocstream extends HttpServlet {

	/**
	 * Starts as the JVM working directory; init may append a subfolder. It holds both the
	 * per-request log files and, at FATAL level, the page dumps.
	 */
	String logFilePath = System.getProperty("user.dir");
	/**
	 * Kept as a string ("0" to "4"); setDebugLevel parses it, and initializeDocProperty compares
	 * it with "2" on each request.
	 */
	String debugLevel = "0";
	private static final Logger docstremLogs = Logger.getLogger( getdocstream .class );

	/**
	 * Must run before service, since it fixes the log directory and the logger level; mkdirs also
	 * creates any missing parent directories.
	 */
	public void init() throws ServletException {	

		String logfile = (String)getInitParameter("log-File-path");
		if (logfile !=null) {
			// Example: working directory /srv with log-File-path "logs" gives /srv/logs, using the
			// platform separator.
			logFilePath =logFilePath +File.separator+logfile;
		}
		
		File debugFile = new File(logFilePath);				
		if(!debugFile.exists()){
			debugFile.mkdirs();
		}

		String debugLvl = (String)getInitParameter("debug-Level");
		if (debugLvl !=null) {
			debugLevel =debugLvl;
		}	
		// A non-numeric debug-Level makes Integer.parseInt throw NumberFormatException out of
		// init.
		setDebugLevel();
	}

	/**
	 * Besides the plain mapping, two levels drive other code: DEBUG (2) makes
	 * initializeDocProperty attach a per-document log file, and FATAL (3) makes getImageDocument
	 * dump fetched page bytes to disk.
	 */
	private void setDebugLevel(){
		switch (Integer.parseInt(debugLevel)) {
		case 0:
			docstremLogs.setLevel(Level.OFF);
			break;
		case 1:
			docstremLogs.setLevel(Level.INFO);
			break;
		case 2:
			docstremLogs.setLevel(Level.DEBUG);
			break;
		case 3:
			docstremLogs.setLevel(Level.FATAL);
			break;
		case 4:
			docstremLogs.setLevel(Level.ERROR);
			break;
		default :
			docstremLogs.setLevel(Level.OFF);
		}			
	}
	
	/**
	 * Fills a fresh DocumentProperties in a fixed order: connection details, request flags,
	 * logging, the DMS property call, then the derived page range and the download override. Any
	 * exception inside, including a non-zero DMS Status, is rethrown as EWException carrying only
	 * its message.
	 */
	public DocumentProperties initializeDocProperty(HttpServletRequest req, HttpServletResponse resp) throws EWException, IOException {  
		
		DocumentProperties docProp = new DocumentProperties();

		try {			
			// An existing session is a precondition: getSession(false) does not create one, and a
			// null session ends in the catch below as EWException.
			HttpSession session = req.getSession( false ) ;
			EWSessionBean sessionBean = (EWSessionBean)session.getAttribute("sessionBean");
			
			// Without a session bean, the connection comes from request parameters plus fixed
			// defaults: local host, port 3333, and UTF-8 when no Encoding parameter is given.
			if (sessionBean == null) {

				docProp.strEncoding	=	req.getParameter("Encoding");
				docProp.strUserDbId		=	req.getParameter("UserDbId");
				docProp.imgCabinetName	=	req.getParameter("ImgCabinetName");
				docProp.jtsIpAdd		=   "127.0.0.1";
				docProp.jtsPort			=   3333;

				if (docProp.strEncoding==null)
					docProp.strEncoding="UTF-8";
			} 
			else {
				docProp.strUserDbId 	=   sessionBean.getUserDbId();
				docProp.imgCabinetName  =	sessionBean.getImgSrvrCabName();
				docProp.jtsIpAdd 		=	sessionBean.getImgSrvrIP();
				docProp.jtsPort 		=	sessionBean.getImgSrvrPort();	

				// docProp.rsb is set only on this session-bean path, and getPnfileLocation later
				// reads its PN_FILE_NOT_FOUND text.
				docProp.rsb = (ResourceBundle)(session.getAttribute("genRSB"));
				docProp.strEncoding=	docProp.rsb.getString("Encoding");				

				// Empty values from the bean fall back: the cabinet name to the ImgCabinetName
				// parameter, and the server address to the local host.
				if ("".equalsIgnoreCase(docProp.imgCabinetName))
					docProp.imgCabinetName  =	req.getParameter("ImgCabinetName");
				if ("".equalsIgnoreCase(docProp.jtsIpAdd))
					docProp.jtsIpAdd =  "127.0.0.1";				
			}

			docProp.docId = req.getParameter("DocId");
			docProp.versionNum = req.getParameter("VersionNo");

			// Each flag is changed only when its parameter is present. Boolean.valueOf yields true
			// only for "true" in any case, so "1" or "yes" give false.
			if (req.getParameter("bCopy") != null) {
				docProp.bCopy = Boolean.valueOf(req.getParameter("bCopy"));
			}
			if (req.getParameter("bModify") != null) {
				docProp.bModify = Boolean.valueOf(req.getParameter("bModify"));
			}
			if (req.getParameter("bPrinting") != null) {
				docProp.bPrinting = Boolean.valueOf(req.getParameter("bPrinting"));
			}
			if (req.getParameter("bScreenReader") != null) {
				docProp.bScreenReader = Boolean.valueOf(req.getParameter("bScreenReader"));
			}
			if (req.getParameter("bWindowUI") != null) {
				docProp.bWindowUI = Boolean.valueOf(req.getParameter("bWindowUI"));
			}
			if (req.getParameter("bAllow") != null) {
				docProp.bAllow = Boolean.valueOf(req.getParameter("bAllow"));
			}
			if (req.getParameter("bAssembly") != null) {
				docProp.bAssembly = Boolean.valueOf(req.getParameter("bAssembly"));
			}			
			
			// At level "2" the log file is <UserDbId>_<DocId>_.log under logFilePath and is
			// overwritten (append false); for example, user 42 and document 7 give 42_7_.log. Any
			// appender already named docstreamRequestFile is removed and closed first so appenders
			// do not pile up on the shared logger.
			SimpleLayout  layout = new SimpleLayout(); 
			if("2".equals(debugLevel)){
				FileAppender appender = new FileAppender(layout,logFilePath+ 
						File.separator+docProp.strUserDbId+"_"+docProp.docId+"_"+".log",false);			
				appender.setName("docstreamRequestFile");
				Appender previous = docstremLogs.getAppender("docstreamRequestFile");
				if (previous != null) {
					docstremLogs.removeAppender(previous);
					previous.close();
				}
				docstremLogs.addAppender(appender);
			}
			docstremLogs.info( "initializing services ... " );
			req.setCharacterEncoding(docProp.strEncoding);

			docProp.siteId = req.getParameter("SiteId");

			// SiteId defaults to "1" because every image-server call later parses it as a short.
			if(docProp.siteId == null){
				docProp.siteId = "1";
			}
			docProp.option = req.getParameter("Option");
			if (docProp.option != null) {
				docProp.option = docProp.option.trim();
			}

			Level category = docstremLogs.getEffectiveLevel();
			if (category.equals(Level.DEBUG)) { docstremLogs.info("goForFiledump"); }
			
			// The J2EE setting defaults to "1" without a session bean; isJ2ee is passed to every
			// DMSCallBroker.execute call in this servlet.
			String strJ2EE = "1";
			if (sessionBean != null)
			strJ2EE = EWSuperSessionBean.getIniValue("J2EE", "1");

			if ("1".equals(strJ2EE.trim())) {
				docProp.isJ2ee = true;
			}

			docProp.inputXml = docProp.ipXml.getGetDocumentPropertyXml(docProp.imgCabinetName, docProp.strUserDbId, null, docProp.docId, "N", docProp.versionNum);
			docstremLogs.info("inputXml  for docprop ...  " + docProp.inputXml);
			docProp.retXml = DMSCallBroker.execute(docProp.inputXml, docProp.jtsIpAdd, docProp.jtsPort, "UTF-8", 0, docProp.isJ2ee);
			docstremLogs.info("inputXml  for docprop ...  " + docProp.retXml);

			docProp.xmlResponse = new DMSXmlResponse(docProp.retXml);

			// docExt is read before the status check, but the name is built only once Status is
			// "0". Any other status throws with the reply's Error text.
			String status = docProp.xmlResponse.getVal("Status");
			docProp.docExt = req.getParameter("docExt");	
			if (docProp.docExt!=null)
				docProp.docExt=docProp.docExt.toLowerCase();

			if ("0".equalsIgnoreCase(status) == false)
				throw new EWException(docProp.xmlResponse.getVal("Error"));
			docProp.docName = docProp.xmlResponse.getVal("DocumentName");     		
			// Example: DocumentName "Invoice" and docExt "PDF" (lower-cased above) give docName
			// "Invoice.pdf".
			docProp.docName = docProp.docName + "." + docProp.docExt;

			// ISIndex has the form image#volume; for example, "1234#5" gives imageId 1234 and
			// volIndex 5. A value without '#' throws ArrayIndexOutOfBoundsException, which is
			// wrapped as EWException.
			docProp.imageId = (docProp.xmlResponse.getVal("ISIndex").trim().split("#"))[0];
			docProp.volIndex = (docProp.xmlResponse.getVal("ISIndex").trim().split("#"))[1];
			// A document with ISSecureFlag "Y" is forwarded by service before anything is fetched
			// here.
			if ("Y".equals(docProp.xmlResponse.getVal("ISSecureFlag"))) {
				docProp.bSecureDoc = true;
			}
			docstremLogs.debug("Image  "  + docProp.imageId +  "  VOL  "  + docProp.volIndex);

			docProp.userId = req.getParameter("UserId");
			docProp.pageNo = req.getParameter("PageNo");

			docProp.viewImage = req.getParameter("ViewImage");	
			docProp.docType = docProp.xmlResponse.getVal("DocumentType");	        	
			docProp.strContentType=req.getParameter("Content");			 
			docProp.option_Download=req.getParameter("optionSelected");
			if (docProp.option_Download==null)
				docProp.option_Download="";
			docProp.startPageNo=req.getParameter("StartPageNo");
			docProp.endPageNo=req.getParameter("EndPageNo");
			// The default range starts at 1. When PageNo is anything but the empty string, it also
			// becomes the end page; for example, PageNo 3 gives 1..3. When PageNo is empty, the
			// EndPageNo parameter is kept as the end page.
			if (docProp.startPageNo	==	null	||	"".equals(docProp.startPageNo)){
				if ("".equals(docProp.pageNo)){
					docProp.startPageNo="1";  
				}
				else {
					docProp.startPageNo="1";
					docProp.endPageNo=docProp.pageNo;  
				}
			}
			String metadata = "";
			String codecValue = "";
			// For document types U and V, the MediaMetaData XML is scanned for the first Field
			// whose DisplayName is CODEC in any case. skip advances the list, and break stops at a
			// match; codecValue stays empty when there is none.
			if(docProp.docType.equals("U") || docProp.docType.equals("V")) {
				metadata = docProp.xmlResponse.getVal("MediaMetaData");
				DMSXmlResponse metaDataFieldListXmlResp = new DMSXmlResponse(metadata);
				DMSXmlList metaDataFieldsList = metaDataFieldListXmlResp.createList("Fields", "Field");
				String metaDataFieldName = "";
				String metaDataFieldValue = "";
				metaDataFieldsList.reInitialize();
				while(metaDataFieldsList.hasMoreElements()) {	
					metaDataFieldName = (String)metaDataFieldsList.getVal("DisplayName");											
					metaDataFieldValue = (String)metaDataFieldsList.getVal("Value");
					if(metaDataFieldValue == null)
						metaDataFieldValue = "";
					if(metaDataFieldName.toUpperCase().equals("CODEC")) {
						codecValue = metaDataFieldValue;
						break;
					}
					metaDataFieldsList.skip();
				}
			}
			// Forcing option to "Download" changes every later decision: the attachment
			// disposition, the octet-stream type, and which fetch path service takes.
			if (overrideOption(docProp.docType, docProp.docExt, codecValue)){					
				docProp.option="Download";
			}
		}
		catch (Exception e) {    		
			e.printStackTrace();
			throw new EWException(e.getMessage());
		}
		return docProp;
	}

 	/** Following function checks whether a file has to be forcibly set for Download
	* return boolean true indicates file will be downloded else excuted and displayed in browser
	* docType checks for Video File
	*/
	public boolean overrideOption(String strDocType, String strDocExt, String codecValue) {
		// Only type V can force a download. It returns false for mp4, 3gp, mov, m4v or 3g2 with
		// codec AVC1, and for any flv; every other V document returns true. All comparisons ignore
		// case. Example: ("V", "avi", "") gives true, while ("V", "mp4", "avc1") gives false.
		boolean boolOverrideOption = false;
		if(strDocType.equalsIgnoreCase("V")) { 
			if((strDocExt.equalsIgnoreCase("mp4") && codecValue.equalsIgnoreCase("AVC1")) 	||
			(strDocExt.equalsIgnoreCase("3gp") && codecValue.equalsIgnoreCase("AVC1")) 		||
			(strDocExt.equalsIgnoreCase("mov") && codecValue.equalsIgnoreCase("AVC1")) 		||
			(strDocExt.equalsIgnoreCase("m4v") && codecValue.equalsIgnoreCase("AVC1")) 		||
			(strDocExt.equalsIgnoreCase("3g2") && codecValue.equalsIgnoreCase("AVC1")) 		||
			(strDocExt.equalsIgnoreCase("FLV"))) {
				boolOverrideOption = false;
			} else {
				boolOverrideOption = true;
			}
		}		
		return boolOverrideOption;
	}

	/** Following function builds the error output: HTML for non-image documents, prefixed with IV for image documents */ 
	private ByteArrayOutputStream getErrorMessage(String message,String doctype) {

		if(!"I".equalsIgnoreCase(doctype)){		
			message =  "<html><body><br><br><br><p align=\"center\"><font face=\"Arial Black\" color=\"#B50000\" size=\"3\">"+ message + "</font></p></body></html>";
		}
		byte[] chkMssgBytes = message.getBytes();
		byte[]  b2 = chkMssgBytes;

		if("I".equalsIgnoreCase(doctype)){			
			byte[] b1 = { (byte) 'I', (byte) 'V' };
			b2 = new byte[b1.length + chkMssgBytes.length];				
			b2[0] = b1[0];
			b2[1] = b1[1];				
			for (int i = 0; i < chkMssgBytes.length; i++) {						
				b2[i + 2] = chkMssgBytes[i];					
			}	
		}
		ByteArrayOutputStream msgboutStream =  new ByteArrayOutputStream(); 
		msgboutStream.write(b2, 0, b2.length);
		return msgboutStream;
	}

	/** Following function builds a message naming the missing PN file and its disk location */ 

	private ByteArrayOutputStream getPnfileLocation(DocumentProperties docProp) {

		// The image index is built from volIndex (parsed as short) and imageId (parsed as int);
		// the remote lookup fills the holder objects with the file name and disk path.
		JPISIsIndex NewIsIndex = new JPISIsIndex();

		NewIsIndex.m_sVolumeId = Short.parseShort(docProp.volIndex);
		NewIsIndex.m_nDocIndex = Integer.parseInt(docProp.imageId);
		JPDBString VolBlockPath = new JPDBString();
		JPDBString DiskVolBlockPath = new JPDBString();
		JPDBString ImgFilename = new JPDBString();
		JPDBInteger DocSize = new JPDBInteger();
		JPDBInteger DocOffset = new JPDBInteger();  	
		// This bundle lookup sits before the try, so the catches below do not cover it.
		String pnFileMessage =  docProp.rsb.getString("PN_FILE_NOT_FOUND");

		try {
			docstremLogs.debug(" before CPISReportTxn.GetDocForRemoteAccess_MT " );	    		   		  
			CPISReportTxn.GetDocForRemoteAccess_MT(null,docProp.jtsIpAdd, (short)docProp.jtsPort, docProp.imgCabinetName, NewIsIndex, VolBlockPath, DiskVolBlockPath, ImgFilename, DocSize, DocOffset);
			docstremLogs.debug(" after CPISReportTxn.GetDocForRemoteAccess_MT ");

			String pnFileName = ImgFilename.value;	
			String location = DiskVolBlockPath.value;	
			// The message is file name, bundle text and location joined by single spaces, then
			// formatted for the document type by getErrorMessage.
			String chkMssg = pnFileName + " " + pnFileMessage + " " + location;
			docstremLogs.debug("chkMssg == " + chkMssg);

			ByteArrayOutputStream pnboutStream =  getErrorMessage(chkMssg,docProp.docType);
			return  pnboutStream;
		}	
		catch(JPISException jp){
			// Any failure returns null; service then has neither buffer set and writes no body.
			docstremLogs.debug("Exception file fetching PNFILE PATCH "  + jp.getMessage());
			return null;
		}catch(Exception ex){
			docstremLogs.debug("Exception  "  + ex.getMessage());
			return null; 
		}
	}

	/**
	 * Audits only the options print, docview and download, in any case. docview audits only when
	 * pageNo is "1", so paging through a document records a single view, while print and download
	 * audit on every call.
	 */
	public void generateAuditlog(DocumentProperties docProp) throws IOException {

		if ("print".equalsIgnoreCase(docProp.option) || "docview".equalsIgnoreCase(docProp.option) || "download".equalsIgnoreCase(docProp.option)) {

			// Action id 301 is used for docview, 302 for print and 306 for download.
			String  actionId = "301"; 

			if ("1".equalsIgnoreCase(docProp.pageNo) || "print".equalsIgnoreCase(docProp.option) || "download".equalsIgnoreCase(docProp.option)) {

				if ("print".equalsIgnoreCase(docProp.option)){
					actionId = "302"; 
				}
				else if ("download".equalsIgnoreCase(docProp.option)){
					actionId = "306";
				}
				
				docProp.inputXml = docProp.ipXml.getGenerateAuditTrailXml(docProp.imgCabinetName, docProp.strUserDbId, actionId, "D", docProp.docId, "D", "-1", "", docProp.docName);

				docstremLogs.debug("XMLIN   generateAuditlog " + docProp.inputXml);
				// The reply overwrites docProp.retXml and is not inspected.
				docProp.retXml = DMSCallBroker.execute(docProp.inputXml, docProp.jtsIpAdd, docProp.jtsPort, "UTF-8", 0, docProp.isJ2ee);
				docstremLogs.debug("XMLOUT   generateAuditlog " + docProp.retXml);
			}
		}
	}

	/** Following function used to decide on the document name to be  downloded */
	private String getDocNameforDownload(String browserInfo, String docName) throws UnsupportedEncodingException{	

		// Turns four HTML entity forms back into their characters. For user agents containing MSIE
		// or Opera, the name then goes through EWUtility.encode; other browsers get the decoded
		// name unchanged.
		String docName1 = docName;
		docName1 = docName1.replaceAll("&lt;","<");
		docName1 = docName1.replaceAll("&gt;",">");
		docName1 = docName1.replaceAll("&#40;","(");
		docName1 = docName1.replaceAll("&#41;",")");

		if ((browserInfo.indexOf("MSIE") != -1) || (browserInfo.indexOf("Opera") != -1)) {
			docName1 = EWUtility.encode(docName1); 
		}
		return 	docName1;
	}
	/**
	 * Three outcomes. For tif/tiff, or a pdf of type I, when option_Download is "1" or the option
	 * is not Download: the whole document is fetched on Download, otherwise page PageNo in the
	 * docExt format. Otherwise it returns null when there is no end page or PageNo is "1", or when
	 * start equals end and option_Download is not "0"; in every other case it fetches pages
	 * start..end.
	 */
	private OutputStream getImageDocument(DocumentProperties docProp) throws NumberFormatException, JPISException, IOException {

		ByteArrayOutputStream boutStream = null;
		FileOutputStream fos = null;
		try{
			JPDBString siteName = new JPDBString();
			if(("tiff".equalsIgnoreCase(docProp.docExt) || "tif".equalsIgnoreCase(docProp.docExt) || ("pdf".equalsIgnoreCase(docProp.docExt)  &&  "I".equalsIgnoreCase(docProp.docType))  )  && ("1".equals(docProp.option_Download) || !"Download".equalsIgnoreCase(docProp.option))){  

				boutStream = new ByteArrayOutputStream();

				if ("Download".equalsIgnoreCase(docProp.option)){

					docstremLogs.debug("before CPISDocumentTxn.GetDocInFile_MT option set full download " + docProp.docName);
					CPISDocumentTxn.GetDocInFile_MT(null,docProp.jtsIpAdd, (short)docProp.jtsPort, docProp.imgCabinetName, new Short(docProp.siteId).shortValue(), new Short(docProp.volIndex).shortValue(), new Integer(docProp.imageId).intValue(), null, boutStream, siteName);        	    	      		

					docstremLogs.debug(" after CPISDocumentTxn.GetDocInFile_MT image id option set full download  " + docProp.imageId);

				}
				else{
					docstremLogs.debug("before CPISDocumentTxn.GetPage_MT view " + docProp.docName);
					CPISDocumentTxn.GetPage_MT(null, docProp.jtsIpAdd, (short)docProp.jtsPort, docProp.imgCabinetName, new Short(docProp.siteId).shortValue(), new Short(docProp.volIndex).shortValue(), new Integer(docProp.imageId).intValue(), null, new Integer(docProp.pageNo).intValue() , docProp.docExt , boutStream);
					docstremLogs.debug("after CPISDocumentTxn.GetPage_MT view " + docProp.docName);
				}
				// At FATAL level, non-empty bytes are also dumped. For example, user 42, document
				// 7, page 2 gives IMAGEDUMP42_7pg_2.jpg. The finally block closes the file if
				// writeTo throws.
				if(docstremLogs.getEffectiveLevel().equals(Level.FATAL) && boutStream.size() > 0) {
					fos = new FileOutputStream(new File(logFilePath + File.separator + "IMAGEDUMP"+docProp.strUserDbId+"_"+docProp.docId + "pg_" + docProp.pageNo + ".jpg"));
					boutStream.writeTo(fos);
					fos.close();
				}				   
				docstremLogs.debug("image size is " + boutStream.size());						
				return boutStream;
			}
			else{
				if (docProp.endPageNo == null || "".equals(docProp.endPageNo) || "1".equals(docProp.pageNo)) {
					return null;
				}
				else{

					docstremLogs.debug("before CPISDocumentTxn.GetPage_MT option set download with range set   " + docProp.docName);

					// Example: start 2 and end 2 with option_Download "1" return null, while
					// option_Download "0" fetches page 2 alone.
					if (Integer.valueOf(docProp.startPageNo).intValue() == Integer.valueOf(docProp.endPageNo).intValue() && !"0".equals(docProp.option_Download))
					{
						return null;
					}
					else{
						docstremLogs.debug("frm page  "  + docProp.startPageNo + " to "  + docProp.endPageNo);
						docstremLogs.debug("after CPISDocumentTxn.GetPage_MT option set download with range set   " + docProp.docName);
						boutStream = new ByteArrayOutputStream();
						CPISDocumentTxn.GetPage_MT(null, docProp.jtsIpAdd, (short)docProp.jtsPort, docProp.imgCabinetName, new Short(docProp.siteId).shortValue(), new Short(docProp.volIndex).shortValue(), new Integer(docProp.imageId).intValue(), null, new Integer(docProp.startPageNo).intValue(), new Integer(docProp.endPageNo).intValue(), boutStream);        	    	      		 							
						docstremLogs.debug("size frm page range " + boutStream.size());						
						return boutStream;
					}
				}
			}
		}		
		finally{
			if (fos != null){
				fos.close();
			}
		}
	}

	/** Following function used to get the whole document from the image server */ 

	private ByteArrayOutputStream getJpgImageDocument(DocumentProperties docProp) throws NumberFormatException, JPISException, IOException{

		// Loads the whole document into memory whatever the page. service uses it for jpg/jpeg
		// when the viewer flag is Y, so the bytes can be converted to PDF in the finally block.
		JPDBString siteName = new JPDBString();
		ByteArrayOutputStream boutStream = null;
		boutStream = new ByteArrayOutputStream();
		CPISDocumentTxn.GetDocInFile_MT(null, docProp.jtsIpAdd, (short)docProp.jtsPort, docProp.imgCabinetName, new Short(docProp.siteId).shortValue(), new Short(docProp.volIndex).shortValue(), new Integer(docProp.imageId).intValue(), null, boutStream, siteName); 	 

		return boutStream;
	}

	private static String escapeJs(String s) {
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < 128 && Character.isLetterOrDigit(c))
				sb.append(c);
			else
				sb.append(String.format("\\u%04x", (int) c));
		}
		return sb.toString();
	}

	/**
	 * Writes straight to the response stream and returns that same stream. service therefore gets
	 * a ServletOutputStream back and has no buffer left to write in its finally block.
	 */
	private OutputStream getNonImageDocument(DocumentProperties docProp, ServletResponse resp) throws NumberFormatException, JPISException, IOException{
		JPDBString siteName = new JPDBString();
		ByteArrayOutputStream boutStream = null;
		boutStream = new ByteArrayOutputStream();    	
                ServletOutputStream oStream = resp.getOutputStream(); 		
		docstremLogs.debug("CPISDocumentTxn.GetDocInFile_MT " + docProp.docName);		
                // A json document is read into memory with its line breaks removed, parsed by a
                // reflectively loaded socialMsgForJSON that returns a map, and rendered as an HTML
                // page. Text nodes pass through EWUtility.escapeHtml, and onclick arguments
                // through escapeJs.
                if (docProp.docExt.equalsIgnoreCase("json")) {
                    ByteArrayOutputStream bStream = new ByteArrayOutputStream();
                    CPISDocumentTxn.GetDocInFile_MT(null, docProp.jtsIpAdd, (short) docProp.jtsPort, docProp.imgCabinetName, new Short(docProp.siteId).shortValue(), new Short(docProp.volIndex).shortValue(), new Integer(docProp.imageId).intValue(), null, bStream, siteName);
                    String msgcontent = "";
                    String timeInSeconds = "";
                    String senderName = "";
                    String conversationKey = "";
                    String postKey = "";
                    String socialSite = "";
                    // new String decodes the bytes with the platform default charset.
                    String jsonString = new String(bStream.toByteArray());
                    jsonString = jsonString.replaceAll("\\r\\n", "");
                    jsonString = jsonString.replaceAll("\\n", "");
                    try {   // The social message JSON is parsed through reflection
                        Class requestCallClass = Class.forName("com.garlevel.social.parser.SocialJSONParser"); //class
                        Object parseJSON = requestCallClass.newInstance();  //object
                        Class[] paramString = new Class[1];
                        paramString[0] = String.class;              //method parameter type
                        Method method = requestCallClass.getDeclaredMethod("socialMsgForJSON", paramString);
                        HashMap<String,String> msgJSONHash = (HashMap<String,String>)method.invoke(parseJSON,jsonString);
                        msgcontent = msgJSONHash.get("content");
                        socialSite = msgJSONHash.get("socialSite");
                        senderName = msgJSONHash.get("senderName");
                        postKey = msgJSONHash.get("postKey");
                        conversationKey = msgJSONHash.get("conversationKey");
                        timeInSeconds = msgJSONHash.get("timeInSeconds");
                        String channelImgClass = socialSite;
                        oStream.println("<html>");
                        oStream.println("<head>");
                        oStream.println("<link href=\"/omnisocial/static/css/ewgeneralsocial.css\" rel=\"stylesheet\" type=\"text/css\">");
                        oStream.println("<script LANGUAGE=\"JavaScript\" SRC=\"/omnisocial/static/js/social.js\"></script>");
                        oStream.println("<script type=\"text/javascript\" src=\"http://code.jquery.com/jquery-1.7.1.min.js\"></script>");
                        oStream.println("</head>");
                        oStream.println("<body bgcolor=\"white\">");
                        oStream.println("<div id=\"header\" class=\"SocialMessageDiv\">");
                        oStream.println("<span class=\"" + EWUtility.escapeHtml(channelImgClass) + "\"></span>");
                        oStream.println("<span class=\"user\"><table><tr><td><span class=\"userName\">" + EWUtility.escapeHtml(senderName) + "</span></td><td></td></tr>");
                        oStream.println("<tr><td><span class=\"timestamp\">" + EWUtility.escapeHtml(timeInSeconds) + "</span></td></tr></table></span>");
                        oStream.println("<span class=\"msgIndicator\">A</span></div>");
                        oStream.println("<div id=\"Body\" class=\"MessageBodyRms\" onmousemove=\"\" onmouseout=\"\">");
                        oStream.println("<span class=\"defaultRms\"></span><span class=\"contentrms\" >" + EWUtility.escapeHtml(msgcontent) + "</span></div><div id=\"conversationOptions\">");
                        oStream.println("<span class=\"ConversationActionsRms\">");
                        oStream.println("<a href=\"#\" id=\"replyLink\" name=\"anchor\" class=\"EWNormalAnchor\" onclick=\"replyOnPost('" + escapeJs(conversationKey) + "','" + escapeJs(postKey) + "','replyDiv');\">");
                        oStream.println("Reply</a>");
                        oStream.println("<label class=\"EWNormalBlue\" > | </label>");
                        oStream.println("<a href=\"#\" id=\"viewConvLink\" name=\"anchor\" class=\"EWNormalAnchor\" onclick=\"viewFullConversation('" + escapeJs(conversationKey) + "','" + escapeJs(postKey) + "','replyDiv');\">");
                        oStream.println(" View Full Conversation</a></span></div>");
                        oStream.println("<div id=\"viewfullconvDocView\"> </div>");
                        oStream.println("<div id=\"replyDiv\"></div>");
                        oStream.println("</body>");
                        oStream.println("</html>");
                        return oStream;
                    } catch (Exception ex) {
                        // After any failure in the reflective parse or the page writing, the error
                        // is logged through java.util.logging and control falls through to stream
                        // the raw document bytes below.
                        java.util.logging.Logger.getLogger(getdocstream.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
                    }
                }		
		// Non-json documents, and json ones whose parse failed, are streamed directly into the
		// response.
		CPISDocumentTxn.GetDocInFile_MT(null, docProp.jtsIpAdd, (short)docProp.jtsPort, docProp.imgCabinetName, new Short(docProp.siteId).shortValue(), new Short(docProp.volIndex).shortValue(), new Integer(docProp.imageId).intValue(), null, oStream, siteName);        	      		
		docstremLogs.debug(" after CPISDocumentTxn.GetDocInFile_MT image id  " + docProp.imageId);
		

		return oStream;
	}

	/**   Following function to find content type */

	private String findContentType(DocumentProperties docProp,String browserInfo) throws UnsupportedEncodingException {

		// Download defaults to an octet-stream type. Non-download uses the MIME type for the
		// extension. Download from a user agent containing MSIE 5.0 gets the real MIME type, and
		// MSIE 5.5 gets Application/unknown.
		String fullContenttype = "Application/octet-stream;charset=UTF-8";

		if (!"download".equalsIgnoreCase(docProp.option)  ){

			String strContType =   "json".equalsIgnoreCase(docProp.docExt) ? "text/html" : EWUtility.getMimeType(docProp.docExt);	// a social message goes out as the page getNonImageDocument makes of it
			fullContenttype = strContType + ";charset=UTF-8";	
		}
		else {        			
			if (browserInfo.indexOf("MSIE 5.0") != -1) {
				fullContenttype =  EWUtility.getMimeType(docProp.docExt) + ";charset=UTF-8";
			}
			else if (browserInfo.indexOf("MSIE 5.5") != -1) {
				fullContenttype = "Application/unknown;charset=UTF-8";
			}
		}
		return 	fullContenttype;
	}

	private String findContentDisposition(DocumentProperties docProp,String browserInfo) throws UnsupportedEncodingException {
		// The initial value is always replaced: non-download gets inline with the name passed
		// through EWUtility.encode, and download gets attachment with the browser-dependent name
		// from getDocNameforDownload.
		String fullContentDisposition =  "attachment;filename=\"" +  EWUtility.encode(docProp.docName) + "\"";
		if (!"download".equalsIgnoreCase(docProp.option)){		
			fullContentDisposition = "inline;filename=\"" + EWUtility.encode(docProp.docName) + "\"";				
		}
		else{        			
			String docName1 = getDocNameforDownload(browserInfo,docProp.docName);
			fullContentDisposition =  "attachment;filename=\"" +  docName1 + "\"";
		}
		return   fullContentDisposition;
	}

	//* The Main method for Getdocstream Servlet */

	public void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException {

		// jpgBuffer and boutStream are the two possible bodies. The finally block prefers
		// jpgBuffer when both are set, and writes nothing when neither is.
		ServletOutputStream oStream = null;

		DocumentProperties docProp = null;
		byte[] jpgBuffer = null;
		boolean tif = false;
		RandomInputStream  ris= null ;
		ByteArrayOutputStream boutStream = null;
		String browserInfo = req.getHeader("User-Agent");
		String strContType = EWUtility.getMimeType("txt") + ";charset=UTF-8";
		String strContentDispos = "";
		HttpSession session = req.getSession( false ) ;
		// The viewer flag comes from the cabinet's ini value when a session bean exists, otherwise
		// "N". An EWException here is only printed, leaving the flag at "".
		EWSessionBean sessionBean = (session == null) ? null : (EWSessionBean)session.getAttribute("sessionBean");
		String opalViewerEnabled = "";

		try{
			if (sessionBean != null){
				opalViewerEnabled = EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(),"EnableDisableOpAllFlag","N");
			}
			else{
				opalViewerEnabled = "N";	
			}	

		}catch (EWException e1) {
			e1.printStackTrace();
		}

		try{
			oStream = resp.getOutputStream();
			docProp = initializeDocProperty(req, resp);

			// Forwarding returns before any header is set or any audit is written, but the finally
			// block below still runs.
			if (docProp.bSecureDoc){
				docstremLogs.info( "Calling SecureGetDocStreamServlet services ... " );
				RequestDispatcher rd=req.getSession().getServletContext().getRequestDispatcher("/servlet/SecureGetDocStreamServlet"); 
				rd.forward(req, resp);
				return;
			}

			docstremLogs.info( "initialized services ... " );
			
			
			// This is the whole-document path: the extension is not tif/tiff or a type-I pdf, or
			// the option is Download, and the start page equals the end page with option_Download
			// not "0". Example: a docx viewed with PageNo 1 (range 1..1) comes here, while a tif
			// with PageNo 3 goes to the else branch. A null endPageNo makes Integer.valueOf throw,
			// which reaches the generic catch.
			if(((!"tiff".equalsIgnoreCase(docProp.docExt) && !"tif".equalsIgnoreCase(docProp.docExt) && (!"pdf".equalsIgnoreCase(docProp.docExt)  ||  !"I".equalsIgnoreCase(docProp.docType))) || "Download".equalsIgnoreCase(docProp.option))
					&& Integer.valueOf(docProp.startPageNo).intValue() == Integer.valueOf(docProp.endPageNo).intValue() && !"0".equals(docProp.option_Download))
			{
				strContType = findContentType(docProp,browserInfo);
				docstremLogs.debug( "strContType find as "  + strContType);
				strContentDispos = findContentDisposition(docProp,browserInfo);
				docstremLogs.debug(  "strContentDispos find as "  + strContentDispos); 											
				resp.setContentType(strContType);
				docstremLogs.debug( "response.setContentType   " + strContType);
				resp.setHeader("Content-Disposition",strContentDispos);
				docstremLogs.debug("response.setHeader   " + strContentDispos);

				// jpg/jpeg documents with the viewer flag Y are buffered in memory; everything
				// else is streamed directly by getNonImageDocument.
				if ((!docProp.docExt.equalsIgnoreCase("jpg") && !docProp.docExt.equalsIgnoreCase("jpeg")) || !"Y".equals(opalViewerEnabled)) {
					OutputStream tempStream = getNonImageDocument(docProp, resp);							
					docstremLogs.debug("after getNonImageDocument ");								
					// In the shown getNonImageDocument the result is the response stream, so
					// oStream is reassigned and boutStream stays null.
					if (tempStream instanceof ByteArrayOutputStream) {
						boutStream = (ByteArrayOutputStream) tempStream;										
					}else if (tempStream instanceof ServletOutputStream) {					
						oStream = (ServletOutputStream) tempStream;
					}
				}
				else {
					boutStream = getJpgImageDocument(docProp);
				}
			}
			else
			{
				docstremLogs.debug("docExt is tif & option not download  "  + docProp.docName);
				docstremLogs.info( "before getImageDocument " + docProp.docName);

				strContType = findContentType(docProp,browserInfo);
				docstremLogs.debug( "strContType find as "  + strContType);
				strContentDispos = findContentDisposition(docProp,browserInfo);
				docstremLogs.debug(  "strContentDispos find as "  + strContentDispos);
				resp.setContentType(strContType);
				docstremLogs.debug( "response.setContentType   " + strContType);
				resp.setHeader("Content-Disposition",strContentDispos);
				docstremLogs.debug("response.setHeader   " + strContentDispos);
				boutStream = (ByteArrayOutputStream)getImageDocument(docProp);

				docstremLogs.info( "after getImageDocument " + docProp.docName);

				// For a page fetch that is not a type-I pdf and not a Download,
				// Tif6.isTifJpegCompressed is asked about page 1. A non-null result becomes the
				// body in place of the fetched bytes; a null leaves boutStream to be written.
				ris = new RandomInputStream(boutStream.toByteArray());
				
				if (ris != null && (!"pdf".equalsIgnoreCase(docProp.docExt)  || !"I".equalsIgnoreCase(docProp.docType))  &&  !"Download".equalsIgnoreCase(docProp.option))
				{	
					docstremLogs.debug("calling  Tif6.isTifJpegCompressed");
					jpgBuffer  = Tif6.isTifJpegCompressed(ris,Integer.parseInt("1"));
				}
				else{
					docstremLogs.debug("NOT calling Tif6.isTifJpegCompressed");
					// A type-I pdf, or a Download, is sent exactly as fetched.
					jpgBuffer = boutStream.toByteArray();
				}
			}


			docstremLogs.debug(  "before  generateAuditlog " );
			generateAuditlog(docProp);
			docstremLogs.debug("after  generateAuditlog ");

		} catch(JPISException e) {

			// docProp is set by this point because initializeDocProperty wraps its own failures as
			// EWException, so a JPISException can only come from the fetches after it. The error
			// body is text with an inline FileLocation.htm name.
			strContType = EWUtility.getMimeType("txt") + ";charset=UTF-8";
			strContentDispos = "inline;filename=\"" + EWUtility.encode("FileLocation.htm")+ "\"";
			docstremLogs.debug( "strContentDispos find as "  + strContentDispos);
			resp.setContentType(strContType);
			docstremLogs.debug( "response.setContentType   " + strContType);
			resp.setHeader("Content-Disposition",strContentDispos );
			docstremLogs.debug("response.setHeader   " + strContentDispos);

			docstremLogs.debug( "in  JPISException " + e.getMessage() );
			// indexOf > 0 needs the text after the first character, so a message that starts with
			// either phrase gets the plain error body.
			if(e.m_strMsg.indexOf("File was not found") > 0 || e.m_strMsg.indexOf("Directory path was not found.") > 0 ){

				boutStream = getPnfileLocation(docProp);
			}
			else{
				boutStream = getErrorMessage(e.getMessage(),docProp.docType);
			}			
		}catch(Exception ex){

			docstremLogs.debug("in  Exception " + ex.getMessage());
			strContType = EWUtility.getMimeType("txt") + ";charset=UTF-8";
			strContentDispos = "inline;filename=\"" + EWUtility.encode("FileLocation.htm")+ "\"";
			docstremLogs.debug( "strContentDispos find as "  + strContentDispos);
			resp.setContentType(strContType);
			docstremLogs.debug( "response.setContentType   " + strContType);
			resp.setHeader("Content-Disposition",strContentDispos );
			docstremLogs.debug("response.setHeader   " + strContentDispos);

			// docProp may be null here, so the document type comes from the docType request
			// parameter. It defaults to I, which gives a plain IV-prefixed message.
			String docType =(String)req.getParameter("docType");
			if(docType == null){				
				docType = "I"; 		
			}
			boutStream = getErrorMessage(ex.getMessage(),docType);

		}finally{
			// The status is set to 200 even when the body is an error message.
			resp.setStatus( HttpServletResponse.SC_OK );
			resp.setDateHeader("Date", System.currentTimeMillis());
			try {
				byte[] finalBytes=null;
				// The conversion path needs the viewer flag Y and a docProp, plus one of these: an
				// image-type view (tif, tiff, jpg, jpeg or type-I pdf, not Download), a range
				// whose start differs from its end, or option_Download "0".
				if(("Y".equals(opalViewerEnabled) && docProp != null && (((docProp.docExt.equalsIgnoreCase("tiff") || docProp.docExt.equalsIgnoreCase("tif") ||
					docProp.docExt.equalsIgnoreCase("jpg") || docProp.docExt.equalsIgnoreCase("jpeg") || 
					(docProp.docExt.equalsIgnoreCase("pdf") && docProp.docType.equalsIgnoreCase("I"))) && !"Download".equalsIgnoreCase(docProp.option)) ||
					Integer.valueOf(docProp.startPageNo).intValue() != Integer.valueOf(docProp.endPageNo).intValue() || docProp.option_Download.equals("0")))) {

					if(jpgBuffer != null){
						docstremLogs.debug( "jpgBuffer.length   " + jpgBuffer.length );
						finalBytes = jpgBuffer;
					}
					else if(boutStream != null) {
						docstremLogs.debug( "boutStream size   " + boutStream.size() );
						finalBytes = boutStream.toByteArray();
						boutStream.close();
					}
					// Convert the streamed image to PDF for the Opal viewer
					finalBytes = changeToPDFForOpal(finalBytes);
					oStream.write(finalBytes);
				}
				else {
					
					if(jpgBuffer != null){
						docstremLogs.debug( "jpgBuffer.length   " + jpgBuffer.length );
						oStream.write(jpgBuffer );
					}
					else if(boutStream != null) {
						docstremLogs.debug( "boutStream size   " + boutStream.size() );
						boutStream.writeTo(oStream);
						boutStream.close();
					}
				}
				if(ris != null){
					ris.close();
				}
				// oStream is closed on both paths, after the buffers and the RandomInputStream.
				oStream.close();
				docstremLogs.debug( "streams closed" );

			} 
			catch (IOException ioex) {
				docstremLogs.debug( "EXCEPTION MSG  " + ioex.getMessage() );
				ioex.printStackTrace();
			}
		}
	}

	/**
	 * Converts the first page of a streamed image or PDF into a PDF for the Opal viewer.
	 */
	private byte[] changeToPDFForOpal(byte[] finalBytes) throws IOException{

		// NIPLJ.getFileFormat picks the handling by format code. For code 1, page 1 is taken as
		// jpeg data when Tif6 finds it, or rendered through retrieveTif6Page otherwise. For code
		// 9, PdfCopy copies page 1 into a new document. Codes other than 9 reach the else branch,
		// which appends the source bytes as they are. Every code but 9 then goes through
		// convertImageToPDF. If the outer catch runs, data keeps whatever value it already had.
		RandomInputStreamSource riss=null;
		byte[] data = null;
		int iPageNo = 1;
		RandomOutputStream ros =new RandomOutputStream(new ByteArrayOutputStream());
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		try{
			riss = new RandomInputStreamSource(finalBytes);
			int iFileFormat = NIPLJ.getFileFormat(riss);

			if(iFileFormat ==1){
				data = Tif6.isTifJpegCompressed(riss.getStream(),iPageNo);
				if(data==null){
					Tif6.retrieveTif6Page(riss.getStream(), iPageNo,ros);
					outputStream.write(ros.getByteSource());
				}
				else{
					outputStream.write(data);
				}
			}
			if(iFileFormat == 9 ){
				PdfReader pdfReader = new PdfReader(finalBytes);
				Document TempDocument = null;
				PdfImportedPage page = null;
				try
				{
					int iNoOfPages = pdfReader.getNumberOfPages();
					if(iPageNo>iNoOfPages)
					{
						// iPageNo is 1, so this throws only for a PDF with no pages. The inner
						// catch then leaves outputStream empty.
						throw new NGIMException(-6009);
					}
					TempDocument = new Document(pdfReader.getPageSizeWithRotation(iPageNo));
					PdfCopy TempWriter = new PdfCopy(TempDocument, outputStream);
					TempDocument.open();
					page = TempWriter.getImportedPage(pdfReader, iPageNo);
					TempWriter.addPage(page);
					TempDocument.close();
					pdfReader.close();
				}
				catch(Exception e){
					if(pdfReader != null)
						pdfReader.close();
					if(TempDocument!=null)
						TempDocument.close();
					if(page != null)
						page = null;
				}
			}
			else{
				RandomInputStream ris = null;
				try{
					ris = riss.getStream();
					byte arr[] = ris.getByteSource();
					ris.close();
					outputStream.write(arr);
				}
				catch(Exception e){
					if(ris != null)
						ris.close();
				}
			}

			// The accumulated image bytes in outputStream are what convertImageToPDF wraps into
			// the returned PDF.
			if(iFileFormat != 9 ){
				NGIP_PDFImplementation pdfobj = new NGIP_PDFImplementation();
				ByteArrayOutputStream pdfStream = pdfobj.convertImageToPDF(outputStream);
				data = pdfStream.toByteArray();
			}
			else{
				data = outputStream.toByteArray();
			}
		} catch(Exception e){
			e.printStackTrace();
			if(outputStream != null)
				outputStream.close();
			if(ros != null)
				ros.close();
		}
		return data;
	}
}
