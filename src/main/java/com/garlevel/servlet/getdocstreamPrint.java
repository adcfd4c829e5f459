/*
 * Streams a stored document, or a single page of it, from the image server to the client and then
 * records an audit entry. service needs a session bean, which supplies the image server address,
 * port and cabinet, while the request names the site, volume, image, page and extension. Each
 * fetch fills an in-memory buffer first so the content length can be set before any bytes are
 * written. For the options print, docview and download it then looks up the document name and
 * sends an audit trail call whose action id depends on the option.
 */
package com.garlevel.servlet;

import ISPack.CPISDocumentTxn;
import ISPack.ISUtil.JPISException;

import Jdts.DataObject.JPDBString;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.niplj.fileformat.Tif6;
import com.garlevel.niplj.io.RandomInputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class getdocstreamPrint extends HttpServlet
{
    
    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
    {
        String option = request.getParameter("Option");
        
        ServletOutputStream oStream = null;
        ByteArrayOutputStream boutStream = new ByteArrayOutputStream();

        HttpSession session = request.getSession(true); //Get the Session object
        EWSessionBean sessionBean = (EWSessionBean) session.getAttribute("sessionBean");
        // Without a session bean an error page is written in place of the document and nothing is
        // fetched.
        if (sessionBean == null) {
            oStream = response.getOutputStream();
            oStream.println(EWSessionBean.getErrorPage("You are not authorized to view the document."));
            oStream.close();
            return;
        }

        String imgCabinetName = sessionBean.getImgSrvrCabName();
        String jtsIpAdd       = sessionBean.getImgSrvrIP();
        int    jtsPort   = sessionBean.getImgSrvrPort();
        String siteId       = request.getParameter("SiteId");
        // SiteId defaults to "1"; the ids are later parsed as short or int, so a non-numeric value
        // throws NumberFormatException, which the generic catch swallows, leaving an empty
        // response.
        if (siteId == null)
             siteId = "1";
        String volIndex     = request.getParameter("VolId");
        String docIndex = request.getParameter("ImageId");
        String docId = request.getParameter("DocId");
        String pageNo = request.getParameter("PageNo");
        String docExt = request.getParameter("docExt");
        String docName = request.getParameter("DocumentName");
        if (docName == null)
           docName = "";

     // Download headers are set here, before any fetch, so they are in place when the body is
     // written.
     if(option.equalsIgnoreCase("download")) {
           String encStr = "";
            StringBuffer name = new StringBuffer(docName);
           // For clients whose User-Agent contains the checked marker, each semicolon in the name
           // becomes its URL encoding "%3B"; for all others it is removed. Example: "a;b.pdf"
           // becomes "a%3Bb.pdf" or "ab.pdf".
           if (request.getHeader("User-Agent").indexOf("MSIE") != -1) {
                encStr = URLEncoder.encode(";");
            }
             
            int pos;

            while ((pos = name.toString().indexOf(';')) != -1) {
                name.replace(pos, pos + 1, encStr);
            }
            docName = name.toString();         
             
           // When the last dot is the first character, as in ".pdf", the name gets a prefix and
           // becomes "document.pdf".
           if (docName.lastIndexOf('.') == 0)
               docName = "document" + docName;

            response.setHeader("Content-Disposition", "attachment;filename=\""+ docName+ "\"");
            // The content type is chosen by User-Agent version marker: the mime type for the
            // extension, a generic unknown type, or a plain binary type.
            if (request.getHeader("User-Agent").indexOf("MSIE 5.0") != -1)
            {
                response.setContentType(EWUtility.getMimeType(docExt));
            } else if (request.getHeader("User-Agent").indexOf("MSIE 5.5") != -1) {
                    response.setContentType("Application/unknown");
            } else
                    response.setContentType("Application/octet-stream");
        }
        JPDBString siteName = new JPDBString();
        try
        {
            System.currentTimeMillis();
            if(docExt.equalsIgnoreCase("tiff") || docExt.equalsIgnoreCase("tif")) {
                // For tiff or tif files that are viewed or printed, only the requested page is
                // fetched; a download fetches the whole document instead.
                if(!(option.equalsIgnoreCase("Download"))) {
                    CPISDocumentTxn.GetPage_MT(null,jtsIpAdd,(short)jtsPort,imgCabinetName,(Short.valueOf(siteId)).shortValue(),(Short.valueOf(volIndex)).shortValue(),(Integer.valueOf(docIndex)).intValue(),null,(Integer.valueOf(pageNo)).intValue(),docExt,boutStream);

                    byte[] jpgBuffer = null;
                    RandomInputStream ris = new RandomInputStream(boutStream.toByteArray());

                    try {
                       // If this returns a buffer, that buffer is sent in place of the fetched
                       // page and sets the content length; any exception leaves it null so the raw
                       // page bytes are sent.
                       jpgBuffer = Tif6.isTifJpegCompressed(ris, Integer.parseInt("1"));
                    } catch (Exception ex) {
                    }
                    response.setContentLength(jpgBuffer != null ? jpgBuffer.length : boutStream.size());
                    response.setStatus(200);
                    response.setDateHeader("Date", System.currentTimeMillis());

                    String strContType = EWUtility.getMimeType(docExt);
                    response.setContentType(strContType);

                    oStream = response.getOutputStream();
                    if (jpgBuffer != null)
                       oStream.write(jpgBuffer);
                    else
                       boutStream.writeTo(oStream);
                    ris.close();
                    boutStream.close();
                }
                else {
                     CPISDocumentTxn.GetDocInFile_MT(null,jtsIpAdd,(short)jtsPort,imgCabinetName,(Short.valueOf(siteId)).shortValue(),(Short.valueOf(volIndex)).shortValue(),(Integer.valueOf(docIndex)).intValue(),null,boutStream,siteName);
                     response.setContentLength(boutStream.size());
                     response.setStatus(200);
                     response.setDateHeader("Date", System.currentTimeMillis());

                     if (!option.equalsIgnoreCase("download")) {
                     String strContType = EWUtility.getMimeType(docExt);
                     response.setContentType(strContType);
                 }

                 oStream = response.getOutputStream();
                 boutStream.writeTo(oStream);
              }
            }    //end of TIFF
            else
            {
                 // Other extensions are always fetched whole; the content type comes from the
                 // extension except on download, where the type set earlier stands.
                 CPISDocumentTxn.GetDocInFile_MT(null,jtsIpAdd,(short)jtsPort,imgCabinetName,(Short.valueOf(siteId)).shortValue(),(Short.valueOf(volIndex)).shortValue(),(Integer.valueOf(docIndex)).intValue(),null,boutStream,siteName);
                 response.setContentLength(boutStream.size());
                 response.setStatus(200);
                 response.setDateHeader("Date", System.currentTimeMillis());

                 if (!option.equalsIgnoreCase("download")) {
                     String strContType = EWUtility.getMimeType(docExt);
                     response.setContentType(strContType);
                 }

                 oStream = response.getOutputStream();
                 boutStream.writeTo(oStream);
            }
            System.currentTimeMillis();

            // The audit runs only after the body has been written, and any failure in it is
            // swallowed by the generic catch.
            if(option.equalsIgnoreCase("print") || option.equalsIgnoreCase("docview")||option.equalsIgnoreCase("download")) {
                DMSInputXml ipXml = new DMSInputXml();
                String actionId = "301";
                String inputXml = ipXml.getGetDocumentPropertyXml( sessionBean.getCabinetName(),sessionBean.getUserDbId(),null,docId ,"N",null);
                String retXml = sessionBean.execute(inputXml);
                DMSXmlResponse xmlResponse = new DMSXmlResponse( retXml );
                String docName1 = xmlResponse.getVal("DocumentName");
                if (option.equalsIgnoreCase("print")) {
                    // The action id is "301" for docview, "302" for print and "306" for download;
                    // the audit call goes directly to the image server address and port, not
                    // through the session bean.
                    actionId = "302";
                } else if (option.equalsIgnoreCase("download")) {
                    actionId = "306";
                }
                inputXml = ipXml.getGenerateAuditTrailXml(imgCabinetName,sessionBean.getUserDbId(),actionId,"D",docId,"D","-1","",docName1);
                DMSCallBroker.execute(inputXml,jtsIpAdd,jtsPort,0);
            }
     }    //end of try
     catch (JPISException ex)
     {
         // Image server errors write an error page to the output stream; all other exceptions are
         // ignored silently.
         oStream = response.getOutputStream();
         oStream.println(EWSessionBean.getErrorPage("Some error occured at server end. If problem persists,  please contact Administrator."));
         oStream.close();
     }
     catch (Exception ex)
     {
     }
          try {
            // oStream stays null when every path failed before obtaining the stream, so only a
            // stream that was obtained is flushed and closed, and errors while closing are
            // ignored.
            if (oStream != null) {
                 oStream.flush();
                 oStream.close();
            }
          }catch (IOException ex) {
          }
    }
}
