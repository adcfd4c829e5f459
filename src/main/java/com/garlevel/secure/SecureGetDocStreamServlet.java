/*
 * Serves a stored document's bytes to an HTTP client, first applying a rights-management policy
 * when FSHelperLibrary supports the document's extension. service builds a DocumentProperties from
 * the session bean or request parameters plus a document-property call to the DMS broker, sets the
 * response headers, streams the content through protectTheDocument and then writes an audit entry.
 * On the protected path the content is fetched into memory and written to a temp file under the
 * web root's temp directory. That file is protected with the hot folder found by walking the
 * parent folder's ancestors, then read back, deleted and streamed. If the image server reports a
 * missing file or directory, a short "IV"-prefixed text naming the file and its disk location is
 * sent instead.
 */
package com.garlevel.secure;

import ISPack.CPISDocumentTxn;
import ISPack.CPISReportTxn;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;

import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBString;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.oaserver.util.oautility;
import com.seclore.fs.helper.enums.ProtectionType;
import com.seclore.fs.helper.exception.FSHelperException;
import com.seclore.fs.helper.library.FSHelperLibrary;
import com.seclore.fs.ws.client.pscp.PSConnection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Holds no per-request fields; everything a request needs travels in the DocumentProperties
 * returned by initializeDocProperty and passed to each helper.
 */
public class SecureGetDocStreamServlet extends HttpServlet {

    /**
     * Used only for debug traces in initializeDocProperty.
     */
    private static final Logger exLog = Logger.getLogger("webexceptionlog");

    /**
     * Audits only the print, docview and download options, and docview only when PageNo is "1", so
     * viewing later pages adds no entry; the action id is 301 for docview, 302 for print and 306
     * for download, and the broker reply is stored in retXml without being checked.
     */
    public void generateAuditlog(DocumentProperties docProp) throws IOException {
        if ("print".equalsIgnoreCase(docProp.option) || "docview".equalsIgnoreCase(docProp.option) || "download".equalsIgnoreCase(docProp.option)) {
            String actionId = "301";
            if ("1".equalsIgnoreCase(docProp.pageNo) || "print".equalsIgnoreCase(docProp.option) || "download".equalsIgnoreCase(docProp.option)) {
                if ("print".equalsIgnoreCase(docProp.option)) {
                    actionId = "302";
                } else if ("download".equalsIgnoreCase(docProp.option)) {
                    actionId = "306";
                }
                docProp.inputXml = docProp.ipXml.getGenerateAuditTrailXml(docProp.imgCabinetName, docProp.strUserDbId, actionId, "D", docProp.docId, "D", "-1", "", docProp.docName);
                docProp.retXml = DMSCallBroker.execute(docProp.inputXml, docProp.jtsIpAdd, docProp.jtsPort, "", 0, docProp.isJ2ee);
            }
        }
    }

    /**
     * Requests the ancestor list of the document's parent folder, then queries the securefolder
     * table for each ancestor in the order returned; the first ancestor with a row supplies the
     * hot folder id. For ancestors A, B, C where only B has a row, B's hotFolderId is returned and
     * C is never queried. Returns "" if the ancestor call's Status is not "0" or no ancestor has a
     * row.
     */
    public String getHotFolderID(DocumentProperties docProp) throws IOException {
        String hotFolderID = "";
        DMSXmlList objDMSXmlList = null;
        DMSInputXml ipfolXML = new DMSInputXml();
        String inXml = ipfolXML.getGetAncestorListXml(docProp.imgCabinetName, docProp.strUserDbId, docProp.ParentFolderIndex, "");
        String outXml = DMSCallBroker.execute(inXml, docProp.jtsIpAdd, docProp.jtsPort, "", 0, docProp.isJ2ee);
        DMSXmlResponse objDMSXmlResponse = new DMSXmlResponse(outXml);
        String strStatus = objDMSXmlResponse.getVal("Status");
        if ("0".equals(strStatus)) {
            objDMSXmlList = objDMSXmlResponse.createList("Folders", "Folder");
            while (objDMSXmlList.hasMoreElements()) {
                String strFolderIndex = objDMSXmlList.getVal("FolderIndex");
                // Quotes the index so the where criterion compares it as a string literal.
                strFolderIndex = "'" + strFolderIndex + "'";
                String strWhrCond = ipfolXML.getWhereCriteria("folderId", "=", strFolderIndex);
                String strSelXml = ipfolXML.getUserSql("S", "securefolder", "folderId, hotFolderId", null, strWhrCond, docProp.imgCabinetName, docProp.strUserDbId);
                String strTemp = DMSCallBroker.execute(strSelXml, docProp.jtsIpAdd, docProp.jtsPort, "", 0, docProp.isJ2ee);
                DMSXmlResponse prResp = new DMSXmlResponse(strTemp);
                DMSXmlList prRespList = prResp.createList("Rows", "Row");
                String temphotFolderId = "";
                if (prRespList != null && prRespList.hasMoreElements()) {
                    temphotFolderId = prRespList.getVal("hotFolderId");
                    hotFolderID = temphotFolderId;
                    return hotFolderID;
                }
                // Moves the list on to the next ancestor entry before the loop test.
                objDMSXmlList.skip();
            }
            return hotFolderID;
        } else {
            return hotFolderID;
        }

    }

    /**
     * Builds the fallback body for a document whose file the image server cannot find, using the
     * volume and image index to look up the file name and disk path. Expects docProp.rsb to hold a
     * bundle with PN_FILE_NOT_FOUND. Returns null when the lookup throws.
     */
    public ByteArrayOutputStream getPnfileLocation(DocumentProperties docProp) {
        JPISIsIndex NewIsIndex = new JPISIsIndex();
        // Parsed before the try, so a malformed index propagates to the caller instead of
        // producing null.
        NewIsIndex.m_sVolumeId = Short.parseShort(docProp.volIndex);
        NewIsIndex.m_nDocIndex = Integer.parseInt(docProp.imageId);
        JPDBString VolBlockPath = new JPDBString();
        JPDBString DiskVolBlockPath = new JPDBString();
        JPDBString ImgFilename = new JPDBString();
        JPDBInteger DocSize = new JPDBInteger();
        JPDBInteger DocOffset = new JPDBInteger();
        String pnFileMessage = docProp.rsb.getString("PN_FILE_NOT_FOUND");
        try {
            ByteArrayOutputStream pnboutStream = new ByteArrayOutputStream();
            CPISReportTxn.GetDocForRemoteAccess_MT(null, docProp.jtsIpAdd, (short) docProp.jtsPort, docProp.imgCabinetName, NewIsIndex, VolBlockPath, DiskVolBlockPath, ImgFilename, DocSize, DocOffset);
            String pnFileName = ImgFilename.value;
            String location = DiskVolBlockPath.value;
            String chkMssg = pnFileName + " " + pnFileMessage + " " + location;
            // Encoded with the platform default charset.
            byte[] chkMssgBytes = chkMssg.getBytes();
            // message is prefixed with the "IV" marker bytes
            byte[] b1 = new byte[]{(byte) 'I', (byte) 'V'};
            // Two bytes longer than the message: a 10-byte message gives 12 bytes, with 'I' and
            // 'V' at 0 and 1 and the message copied from index 2.
            byte[] b2 = new byte[b1.length + chkMssgBytes.length];
            b2[0] = b1[0];
            b2[1] = b1[1];
            for (int i = 0; i < chkMssgBytes.length; i++) {
                b2[i + 2] = chkMssgBytes[i];
            }
            pnboutStream.write(b2, 0, b2.length);
            return pnboutStream;
        } catch (JPISException jp) {
            jp.printStackTrace();
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Takes connection details from request parameters when there is no session bean, otherwise
     * from the bean with request parameters filling an empty cabinet name or IP. Then fetches the
     * document's properties for DocId and VersionNo; any Status other than "0" throws, so nothing
     * is served unless that lookup succeeds.
     */
    public DocumentProperties initializeDocProperty(HttpServletRequest request, HttpServletResponse response) throws Exception {
        DocumentProperties docProp = new DocumentProperties();
        exLog.debug("IN  initializeDocProperty method");
        HttpSession session = request.getSession(true);
        EWSessionBean sessionBean = (EWSessionBean) session.getAttribute("sessionBean");
        if (sessionBean == null) {
            exLog.debug("sessionbean is null");
            docProp.strEncoding = request.getParameter("Encoding");
            docProp.strUserDbId = request.getParameter("UserDbId");
            docProp.imgCabinetName = request.getParameter("ImgCabinetName");
            // The ini value is split on '#': the first part is the host and the second is parsed
            // as the port, so a value without '#' throws ArrayIndexOutOfBoundsException.
            String[] jtsInfo = oautility.getODJTSInfoFromIni(docProp.imgCabinetName).split("#");
            docProp.jtsIpAdd = jtsInfo[0];
            docProp.jtsPort = Integer.parseInt(jtsInfo[1]);
            if (docProp.strEncoding == null) {
                docProp.strEncoding = "UTF-8";
            }
        } else {
            docProp.strUserDbId = sessionBean.getUserDbId();
            docProp.imgCabinetName = sessionBean.getImgSrvrCabName();
            docProp.jtsIpAdd = sessionBean.getImgSrvrIP();
            docProp.jtsPort = sessionBean.getImgSrvrPort();
            docProp.rsb = (ResourceBundle) session.getAttribute("genRSB");
            docProp.strEncoding = docProp.rsb.getString("Encoding");
            if ("".equalsIgnoreCase(docProp.imgCabinetName)) {
                docProp.imgCabinetName = request.getParameter("ImgCabinetName");
            }
            if ("".equalsIgnoreCase(docProp.jtsIpAdd)) {
                docProp.jtsIpAdd = request.getParameter("JtsIpAdd");
            }
        }
        docProp.versionNum = request.getParameter("VersionNo");
        request.setCharacterEncoding(docProp.strEncoding);
        docProp.siteId = request.getParameter("SiteId");
        if (docProp.siteId == null) {
            docProp.siteId = "1";
        }
        docProp.option = request.getParameter("Option");
        if (docProp.option != null) {
            docProp.option = docProp.option.trim();
        }
        docProp.docId = request.getParameter("DocId");
        // Without a session the ini is not read and isJ2ee is true; with one, the J2EE ini value
        // decides, defaulting to "1".
        String strJ2EE = "1";
        if (sessionBean != null) {
            strJ2EE = EWSuperSessionBean.getIniValue("J2EE", "1");
        }
        if ("1".equals(strJ2EE.trim())) {
            docProp.isJ2ee = true;
        }
        docProp.inputXml = docProp.ipXml.getGetDocumentPropertyXml(docProp.imgCabinetName, docProp.strUserDbId, null, docProp.docId, "N", docProp.versionNum);
        docProp.retXml = DMSCallBroker.execute(docProp.inputXml, docProp.jtsIpAdd, docProp.jtsPort, "UTF-8", 0, docProp.isJ2ee);
        docProp.xmlResponse = new DMSXmlResponse(docProp.retXml);
        String status = docProp.xmlResponse.getVal("Status");
        docProp.docExt = request.getParameter("docExt");
        if (docProp.docExt != null) {
            docProp.docExt = docProp.docExt.toLowerCase();
        }
        if ("0".equalsIgnoreCase(status)) {
            docProp.docName = docProp.xmlResponse.getVal("DocumentName");
            // The extension comes from the lowercased docExt parameter, so name "Report" with
            // docExt "PDF" gives "Report.pdf".
            docProp.docName = docProp.docName + "." + docProp.docExt;
            // ISIndex has the form "imageId#volumeId": "1234#5" gives imageId "1234" and volIndex
            // "5".
            docProp.imageId = docProp.xmlResponse.getVal("ISIndex").trim().split("#")[0];
            docProp.volIndex = docProp.xmlResponse.getVal("ISIndex").trim().split("#")[1];
        } else {
            throw new Exception("Unauthorized access to document.");
        }
        docProp.userId = request.getParameter("UserId");
        docProp.pageNo = request.getParameter("PageNo");
        docProp.viewImage = request.getParameter("ViewImage");
        docProp.docType = docProp.xmlResponse.getVal("DocumentType");
        docProp.ParentFolderIndex = docProp.xmlResponse.getVal("ParentFolderIndex");
        docProp.strContentType = request.getParameter("Content");
        docProp.option_Download = request.getParameter("optionSelected");
        if (docProp.option_Download == null) {
            docProp.option_Download = "";
        }
        docProp.startPageNo = request.getParameter("StartPageNo");
        docProp.endPageNo = request.getParameter("EndPageNo");
        // A missing or empty StartPageNo becomes "1"; if PageNo is non-empty it also becomes the
        // end page, so PageNo "3" yields pages 1 to 3.
        if (docProp.startPageNo == null || "".equals(docProp.startPageNo)) {
            if ("".equals(docProp.pageNo)) {
                docProp.startPageNo = "1";
            } else {
                docProp.startPageNo = "1";
                docProp.endPageNo = docProp.pageNo;
            }
        }
        return docProp;
    }

    @Override
    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        ServletOutputStream oStream = null;

        DocumentProperties docProp = null;
        ByteArrayOutputStream boutStream = new ByteArrayOutputStream();

        String tempHotFolderId = "";
        boolean isSupportedExtension = false;
        try {
            docProp = initializeDocProperty(request, response);
            if(FSHelperLibrary.isSupportedFile(docProp.docName)){
            	tempHotFolderId = getHotFolderID(docProp);
            	isSupportedExtension = true;
            }
            setResponseHeaderForDownload(request, response, docProp);
            JPDBString siteName = new JPDBString();
            response.setStatus(HttpServletResponse.SC_OK);
            response.setDateHeader("Date", System.currentTimeMillis());
            setResponseHeaderOtherOperations(request, response, docProp);
			oStream = response.getOutputStream();
            protectTheDocument(response, oStream, docProp, boutStream, tempHotFolderId, isSupportedExtension, siteName);
            generateAuditlog(docProp);
        } catch (JPISException ex) {
            // Missing-file or missing-directory errors from the image server are answered with the
            // IV message from getPnfileLocation; any other image server error gets the generic
            // error page.
            if (ex.m_strMsg.indexOf("File was not found") > 0
                    || ex.m_strMsg.indexOf("Directory path was not found.") > 0) {
                boutStream = getPnfileLocation(docProp);
                response.setContentLength(boutStream.size());
                boutStream.writeTo(oStream);
                boutStream.close();
                oStream.close();
            } else {
				oStream = response.getOutputStream();
                oStream.println(EWSessionBean.getErrorPage("Some error occured at server end. If problem persists,  please contact Administrator."));
                oStream.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            oStream = response.getOutputStream();
            errorMessage(oStream);
        }
        // Runs after every branch; an IOException here is only printed.
        try {
            oStream.flush();
            oStream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * For options other than download, the MIME type comes from the extension:
     * "Application/unknown" is sent as an octet-stream attachment and any known type inline. For
     * download, Content-Disposition was already set by setResponseHeaderForDownload, and the
     * content type is chosen by User-Agent: MSIE 5.0 gets the real MIME type, MSIE 5.5 gets
     * "Application/unknown" and any other agent gets octet-stream.
     */
    private void setResponseHeaderOtherOperations(HttpServletRequest request,
            HttpServletResponse response, DocumentProperties docProp) {
        if (!"download".equalsIgnoreCase(docProp.option)) {
            String strContType = EWUtility.getMimeType(docProp.docExt);
			if ("Application/unknown".equalsIgnoreCase(strContType)) {
                response.setContentType("Application/octet-stream;charset=UTF-8");
                response.setHeader("Content-Disposition", "attachment;filename=\"" + EWUtility.encode(docProp.docName) + "\"");
            } else {
                response.setContentType(strContType + ";charset=UTF-8");
                response.setHeader("Content-Disposition", "inline;filename=\"" + EWUtility.encode(docProp.docName) + "\"");                
            }
        } else {
            if (request.getHeader("User-Agent").indexOf("MSIE 5.0") != -1) {
                response.setContentType(EWUtility.getMimeType(docProp.docExt) + ";charset=UTF-8");
            } else if (request.getHeader("User-Agent").indexOf("MSIE 5.5") != -1) {
                response.setContentType("Application/unknown;charset=UTF-8");
            } else {
                response.setContentType("Application/octet-stream;charset=UTF-8");
            }
        }
    }

    /**
     * Writes a minimal HTML head whose script closes the window that requested the document.
     */
    private void errorMessage(ServletOutputStream oStream) throws IOException {
        oStream.println("<head>");
        oStream.println("<SCRIPT>");
        oStream.println("self.close();");
        oStream.println("<SCRIPT>");
        oStream.println("</SCRIPT>");
        oStream.println("</head>");
    }

    /**
     * The supported path stores the whole document in a unique temp file, protects it in place,
     * records the document in securedocument, then reads the protected file back into memory and
     * sends it with an exact Content-Length. The other path streams straight from the image server
     * into oStream and sets no length.
     */
    private void protectTheDocument(HttpServletResponse response, ServletOutputStream oStream,
    		DocumentProperties docProp, ByteArrayOutputStream boutStream, String tempHotFolderId,
    		boolean isSupportedExtension, JPDBString siteName) throws JPISException, IOException,
    		FileNotFoundException, FSHelperException {
    	if (isSupportedExtension) {
    		CPISDocumentTxn.GetDocInFile_MT(null, docProp.jtsIpAdd, (short) docProp.jtsPort, docProp.imgCabinetName,
    				Short.valueOf(docProp.siteId), Short.valueOf(docProp.volIndex), Integer.valueOf(docProp.imageId), null,
    				boutStream, siteName);
    		byte[] b = boutStream.toByteArray();
    		boutStream.flush();
    		boutStream.close();
    		// The real path may lack a trailing separator, so one is added before "temp":
    		// "/app/web" becomes "/app/web/temp".
    		String path = getServletContext().getRealPath("/");
    		String xmlcontextPath = "";
    		if (path.endsWith("/") || path.endsWith("\\")) {
    			xmlcontextPath = path;
    		} else {
    			xmlcontextPath = path + "/";
    		}
    		File tempDir = new File(xmlcontextPath + "temp");
    		tempDir.mkdirs();
    		// createTempFile gives a unique name that keeps the document's extension, so
    		// concurrent requests do not overwrite each other's copies.
    		File fprotect = File.createTempFile("sec", safeSuffix(docProp.docName), tempDir);
    		String contextPath = fprotect.getPath();
    		FileOutputStream fos = null;
    		fos = new FileOutputStream(fprotect);
    		fos.write(b);
    		fos.flush();
    		fos.close();
    		// protect the temporary copy with the hot folder's policy
    		String details = "<hot-folder><id>"+tempHotFolderId+"</id></hot-folder>";
    		// The temp file is protected in place using the hot folder id carried in the details
    		// XML, and the connection is released afterwards.
    		PSConnection psConnection = FSHelperLibrary.getPSConnection();
    		FSHelperLibrary.protectX(psConnection, contextPath,
    				docProp.docName, ProtectionType.PROTECT_WITH_HF, details, "Jordan", "Test Comments");
    		FSHelperLibrary.releasePSConnection(psConnection);
    		// A failure to insert the securedocument row is only printed; the protected content is
    		// still sent.
    		try {
    			DMSInputXml ipXml = new DMSInputXml();
    			String strValList = "<ValueList><Value>" + docProp.docId + "</Value>"+ "<Value>" + "71" + "</Value></ValueList>";
    			String strInputXml = ipXml.getUserSql("I", "securedocument", "DocumentID, FileID", strValList, null, docProp.imgCabinetName, docProp.strUserDbId);
    			DMSCallBroker.execute(strInputXml, docProp.jtsIpAdd, docProp.jtsPort, "", 0, docProp.isJ2ee);
    		} catch (Exception ex) {
    			ex.printStackTrace();
    		}
    		ByteArrayInputStream lByteInputStream = readingProtectedFile(contextPath);
    		// For a ByteArrayInputStream, available() is the remaining byte count, so
    		// Content-Length matches the bytes written below.
    		response.setContentLength(lByteInputStream.available());
    		ServletOutputStream servletOutputStream = response.getOutputStream();
    		byte[] bufferData = new byte[1024];
    		int lRead = 0;
    		// Copies in 1024-byte chunks: 2500 bytes are written as 1024, 1024 and 452.
    		while ((lRead = lByteInputStream.read(bufferData)) != -1) {
    			servletOutputStream.write(bufferData, 0, lRead);
    		}
    		servletOutputStream.flush();
    		servletOutputStream.close();
    	} else {
    		CPISDocumentTxn.GetDocInFile_MT(null, docProp.jtsIpAdd, (short) docProp.jtsPort, docProp.imgCabinetName,
    				Short.valueOf(docProp.siteId), Short.valueOf(docProp.volIndex), Integer.valueOf(docProp.imageId), null,
    				oStream, siteName);
    	}
    }

    /**
     * For download only, rewrites docProp.docName in place, so later protection, headers and the
     * audit entry all use the edited name. Each ';' becomes "%3B" for MSIE agents and is removed
     * for other agents, so "a;b.pdf" becomes "a%3Bb.pdf" or "ab.pdf". A name whose only dot is its
     * first character, such as ".pdf", becomes "document.pdf".
     */
    private void setResponseHeaderForDownload(HttpServletRequest request, HttpServletResponse response, DocumentProperties docProp)
            throws UnsupportedEncodingException {
        if ("download".equalsIgnoreCase(docProp.option)) {
            String encStr = "";
            StringBuffer name = new StringBuffer(docProp.docName);
            int pos;
            if (request.getHeader("User-Agent").indexOf("MSIE") != -1) {
                encStr = URLEncoder.encode(";", "UTF-8");
            }
            // Ends because neither replacement contains a ';'.
            while ((pos = name.toString().indexOf(';')) != -1) {
                name.replace(pos, pos + 1, encStr);
            }
            docProp.docName = name.toString();
            if (docProp.docName.lastIndexOf('.') == 0) {
                docProp.docName = "document" + docProp.docName;
            }
            String docName1 = docProp.docName;
            response.setHeader("Content-Disposition", "attachment;filename=\"" + docName1 + "\"");
        }
    }

    /**
     * Returns the text from the last dot with '\\', '/' and ':' replaced by '_', so "x.p/df" gives
     * ".p_df", and a name with no dot gives "". This keeps path separators out of the temp file
     * name.
     */
    private static String safeSuffix(String docName) {
        int dot = docName.lastIndexOf('.');
        String ext = dot >= 0 ? docName.substring(dot) : "";
        return ext.replaceAll("[\\\\/:]", "_");
    }

    /**
     * Loads the whole file into memory and deletes it in finally, whether or not reading
     * succeeded, so the protected copy does not stay on disk; any failure is rethrown as an
     * IOException carrying the cause.
     */
    private ByteArrayInputStream readingProtectedFile(String contextPath)
            throws IOException {
        ByteArrayInputStream lByteInputStream = null;
        FileInputStream lInputStream = null;
        File lFile = null;
        try {
            lFile = new File(contextPath);
            lInputStream = new FileInputStream(lFile);
            // The buffer is sized to the file length cast to int.
            byte[] lArrFileData = new byte[(int) lFile.length()];
            lInputStream.read(lArrFileData);
            lByteInputStream = new ByteArrayInputStream(lArrFileData);
        } catch (Exception lEx) {
            throw new IOException("ERROR: Some error occurred while downloading file", lEx);
        } finally {
            if (lInputStream != null) {
                try {
                    lInputStream.close();
                } catch (IOException lEx) {
                    lEx.printStackTrace();
                }
            }
            if (lFile != null) {
                lFile.delete();
            }
        }
        return lByteInputStream;
    }
}
