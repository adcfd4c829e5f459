/*
 * Streams a stored document, or one page of it, from a remote image server back to the HTTP
 * client. service takes cabinet, volume, image, document and page identifiers from request
 * parameters and resolves the server host and port from the cabinet name. It then asks the
 * document-management service for the document's properties, sets the response headers, and picks
 * one of three fetch paths. A PDF page is buffered in memory, a whole document is streamed
 * straight to the response, and a single TIFF page is buffered and may be repacked before writing.
 * deCompress is a separate static helper that unpacks a zip byte array through the temp directory.
 */
package integration;

import ISPack.CPISDocumentTxn;
import ISPack.ISUtil.JPISException;

import Jdts.DataObject.JPDBString;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWLogger;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.niplj.fileformat.Tif6;
import com.garlevel.niplj.io.RandomInputStream;
import com.garlevel.oaserver.util.oautility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ResourceBundle;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Servlet that overrides service, so every HTTP method on this mapping is handled the same way.
 */
public class customgetdocstream extends HttpServlet 
 {

        /**
         * Shared by all requests; exceptions are logged with an empty message, so the stack trace
         * carries the detail.
         */
        private static Logger webExceptionLog = EWLogger.getLogger("exceptionlog");
        /**
         * Headers are set before any body bytes are written, and every error path writes a short
         * text body or nothing at all. The final block flushes and closes whatever stream was
         * opened.
         */
        public void service( HttpServletRequest request, HttpServletResponse response ) throws ServletException,java.io.IOException 
        {
                ServletOutputStream output = null ;
                // Both buffered paths fill this buffer with the whole page first, so the content
                // length can be set before writing.
                ByteArrayOutputStream decompData = new ByteArrayOutputStream();
                HttpSession session = request.getSession( true ) ;
                EWSuperSessionBean ssb = null;

                String dgif_dwg_ver = "";
                String dgif_dwg_id = "";
                String userDBId ="";
                String imageCabName = "";
                String jtsIp = "";
                int jtsPort = 0;
                String encoding = "";
                boolean isJ2ee = false;

                try
                {
                    // Without a session bean, the database id, cabinet and encoding all come from
                    // request parameters.
                    if( ssb == null )
                    {
                        encoding = request.getParameter( "Encoding" );
                        userDBId = request.getParameter( "UserDbId" );
                        imageCabName = request.getParameter( "ImgCabinetName" );
                        // The cabinet lookup string is split on '#': element 0 is the server host
                        // and element 1 is its port, so "h#4000" gives host "h" and port 4000.
                        String[] jtsInfo = oautility.getODJTSInfoFromIni( imageCabName ).split( "#" );
                        jtsIp = jtsInfo[0];
                        String iitJ2ee = request.getParameter( "J2EE" );
                        // The J2EE parameter must be present: a null value throws here and lands
                        // in the generic handler, which only logs it. It chooses which
                        // DMSCallBroker.execute form is used below.
                        if ( iitJ2ee.equals("1") )
                             isJ2ee = true;

                        // A non-numeric port throws NumberFormatException, which also reaches the
                        // generic handler.
                        jtsPort = Integer.parseInt( jtsInfo[1] );
                    }
                    else
                    {
                        encoding = request.getParameter( "Encoding" ) ;
                        if( encoding == null )
                    	{
                    		 // The fallback encoding comes from the resource bundle stored in the
                    		 // session as "genRSB".
                    		 ResourceBundle rsb = ((ResourceBundle)session.getAttribute( "genRSB" ));
                    		 encoding = rsb.getString("Encoding");
                    	}

                        userDBId = ssb.getUserDbId();
                        imageCabName = ssb.getImgSrvrCabName();
                        jtsIp = ssb.getImgSrvrIP();
                        jtsPort =  ssb.getImgSrvrPort();
                    }
                    request.setCharacterEncoding( encoding );

                    String dgif_siteId = request.getParameter( "SiteId" );
                    // A missing SiteId defaults to "1" and is later parsed with Short.valueOf.
                    if( dgif_siteId == null )
                    {
                             dgif_siteId = "1";
                    }

                    String dgif_usDbId = userDBId;
                    String dgif_jtsip = jtsIp;
                    int dgif_jtsPort = jtsPort;
                    String dgif_imgSerCabName = imageCabName;
                    String dgif_option = request.getParameter( "Option" );
                    String dgif_volId = request.getParameter( "VolId" );
                    String dgif_imgId = request.getParameter( "ImageId" );

                    dgif_dwg_id = request.getParameter( "DocId" );
                    String dgif_pageNo = request.getParameter("PageNo");
                    String dgif_docExt = request.getParameter( "docExt" );
                    // docExt is required, since a null value throws here. It drives both the MIME
                    // lookup and the choice between the TIFF page path and the others.
                    dgif_docExt = dgif_docExt.toLowerCase();
                    String doc_name = request.getParameter( "DocumentName" );
                    String doc_version = "";
                    // An empty name keeps the download header code below from failing on null.
                    if( doc_name == null )
                           doc_name = "";

                    // In download mode, an attachment disposition is built from the
                    // caller-supplied DocumentName.
                    if( dgif_option.equalsIgnoreCase("download") ) {

                        String semiColonCode = "";

                        StringBuffer my_doc_name = new StringBuffer(doc_name);
                        int index;

                        // For user agents containing "MSIE", semicolons become the URL-encoded
                        // "%3B". For any other agent semiColonCode stays empty, so semicolons are
                        // removed: "a;b.txt" gives "a%3Bb.txt" or "ab.txt".
                        if( request.getHeader( "User-Agent" ).indexOf("MSIE") != -1 ) {
                            semiColonCode = URLEncoder.encode(";");
                        }

                        // The loop ends because the replacement text never contains ';'.
                        while ( (index = my_doc_name.toString().indexOf(';')) != -1 ) {
                            my_doc_name.replace(index,(index+1),semiColonCode);
                        }
                        doc_name = my_doc_name.toString();
                        // A name whose only dot is its first character, such as ".pdf", gets a
                        // base name: "document.pdf".
                        if( doc_name.lastIndexOf('.') == 0 ) {
                            doc_name = "document" + doc_name;
                        }
                        response.setHeader( "Content-Disposition", "attachment;filename=\"" + EWUtility.encode(doc_name) + "\"" );

                    }

                    JPDBString altData = new JPDBString();



                    // Non-TIFF extensions, and any download, take this branch. Only "tif" or
                    // "tiff" viewed inline go to the page branch. For example, "tif" with option
                    // "view" goes to the else branch, while "tif" with option "Download" stays
                    // here.
                    if( !(dgif_docExt.equalsIgnoreCase( "tiff" ) || dgif_docExt.equalsIgnoreCase( "tif" ) ) || dgif_option.equalsIgnoreCase( "Download" ) )
                    {
                             response.setStatus( response.SC_OK );
                             response.setDateHeader( "Date", System.currentTimeMillis() );

                            // Inline viewing uses the MIME type for the extension. A download
                            // picks its content type from the user agent.
                            if( !dgif_option.equalsIgnoreCase( "download" ) )
                            {
                                 String mimeType = EWUtility.getMimeType(dgif_docExt) ;
                                 response.setContentType(mimeType);
                            }
                            else
                            {
                                  if( request.getHeader( "User-Agent" ).indexOf("MSIE 5.0") != -1 )
                                  {
                                       response.setContentType(EWUtility.getMimeType(dgif_docExt) + ";charset=UTF-8" );

                                  }
                                  else if( request.getHeader( "User-Agent" ).indexOf("MSIE 5.5") != -1 )
                                  {
                                       response.setContentType( "Application/unknown;charset=UTF-8" );
                                  }
                                  else
                                  {
                                       response.setContentType( "Application/octet-stream;charset=UTF-8" );
                                  }
                            }

                            DMSInputXml ipMsg = new DMSInputXml();
                            String m_sInputXml = "";
                            String m_sOutputXml = "";
                            // The property request is sent through one of two
                            // DMSCallBroker.execute forms, depending on isJ2ee.
                            m_sInputXml = ipMsg.getGetDocumentPropertyXml( dgif_imgSerCabName, dgif_usDbId, null, dgif_dwg_id, "N", null );
                                if( !isJ2ee )
                                m_sOutputXml = DMSCallBroker.execute(m_sInputXml, dgif_jtsip, dgif_jtsPort,0);
                        else
                                m_sOutputXml = DMSCallBroker.execute(m_sInputXml, dgif_jtsip, dgif_jtsPort, "",1,true);
                            String status = "";
                            DMSXmlResponse docPropXml = new DMSXmlResponse( m_sOutputXml );
                            status = docPropXml.getVal( "Status" );
                            // Any status other than "0" writes the server's Error text as the body
                            // and returns. The stream is already closed, so the final flush block
                            // is skipped.
                            if( !status.equals("0") )
                            {
                                   output = response.getOutputStream() ;
                                   output.println( docPropXml.getVal( "Error" ) );
                                   output.close() ;
                                   return ;
                            }

                            // Inline viewing replaces the caller's name with the stored name plus
                            // the creating application's name. For example, "Report" and "pdf"
                            // give "Report.pdf".
                            if( !dgif_option.equalsIgnoreCase("download") )
                            {
                                 doc_name = docPropXml.getVal("DocumentName");
                                doc_name = doc_name + "."+ docPropXml.getVal("CreatedByAppName");
                                 response.setHeader( "Content-Disposition", "inline;filename=\""	+ EWUtility.encode(doc_name) + "\"" );
                            }

                                // Parse the document property output to determine the document type
                                String docType = docPropXml.getVal( "DocumentType" );

                            String appDocumentType = dgif_docExt;
                            String docTypeCheck = docType;
                            String gdByDownload = dgif_option;
                            String jtsIpAddress = dgif_jtsip;
                            int portNumber = dgif_jtsPort;
                            String site_Id = dgif_siteId;
                            String dgif_cabinetName = dgif_imgSerCabName;
                            String volume_Id = dgif_volId;
                            String image_Id = dgif_imgId;
                            String user_DBId = dgif_usDbId;
                            String pgNo = dgif_pageNo;

                            // Headers set after this call in the PDF path still take effect,
                            // because nothing has been written to the stream yet.
                            output = response.getOutputStream() ;

                            // A PDF view of a document whose type is "I" is fetched one page at a
                            // time into the buffer, so that its exact length can be sent.
                            if(  (appDocumentType.equalsIgnoreCase( "pdf" )) && (docTypeCheck.equalsIgnoreCase( "I" )) && !(gdByDownload.equalsIgnoreCase( "download" )) ) {
                                try {
                                    CPISDocumentTxn.GetPdfPage_MT(null, jtsIpAddress, (short) portNumber,
                                            dgif_cabinetName, Short.valueOf(site_Id), Short.valueOf(volume_Id),
                                            Integer.valueOf(image_Id), user_DBId, Integer.valueOf(pgNo),
                                            decompData);
                                    response.setContentLength( decompData.size() );
            						response.setStatus( response.SC_OK );
            						response.setDateHeader( "Date", System.currentTimeMillis() );

                                    decompData.writeTo( output );
                                    decompData.close();
                                }catch( JPISException iex ) {
                                    webExceptionLog.debug( "", iex );
                                }
                            }// end of If Code
                            else {
                                // Every other case streams the whole document directly into the
                                // response. No content length is set, because the size is not
                                // known in advance.
                                CPISDocumentTxn.GetDocInFile_MT(null, jtsIp, (short) jtsPort,
                                        imageCabName, Short.valueOf(dgif_siteId), Short.valueOf(dgif_volId),
                                        Integer.valueOf(dgif_imgId),null, output, altData);
                            }
                     }
                     else
                     {
                          // TIFF viewed inline: only the requested page is fetched, and it goes
                          // into the in-memory buffer.
                          CPISDocumentTxn.GetPage_MT(null, jtsIp, (short) jtsPort,
                                  imageCabName, Short.valueOf(dgif_siteId), Short.valueOf(dgif_volId),
                                  Integer.valueOf(dgif_imgId), null, Integer.valueOf(dgif_pageNo), decompData);

                          byte buff[] = null;
                          RandomInputStream ris = new RandomInputStream( decompData.toByteArray() );
                          try
                          {
                                // Tif6 examines the page bytes and may return a replacement byte
                                // array. Any exception is treated the same as a null result, so
                                // the raw page bytes are sent instead.
                                buff = Tif6.isTifJpegCompressed(ris,Integer.parseInt( "1" ));
                          }
                          catch(Exception e)
                          {
                                buff = null;
                          }
                          // The length always matches whichever buffer is written at the end of
                          // this branch.
                          response.setContentLength( buff != null ? buff.length : decompData.size() );
                          response.setStatus( response.SC_OK );
                          response.setDateHeader( "Date", System.currentTimeMillis() );

                          // This is the same content-type choice as the non-TIFF branch: a MIME
                          // type for inline viewing, or a type chosen by user agent for downloads.
                          if( !dgif_option.equalsIgnoreCase("download") )
                          {
                                String mimeType2 = EWUtility.getMimeType(dgif_docExt) ;
                                response.setContentType(mimeType2);
                          }
                          else if( request.getHeader( "User-Agent" ).indexOf("MSIE 5.0") != -1 )
                          {
                                response.setContentType(EWUtility.getMimeType(dgif_docExt) + ";charset=UTF-8");
                          }
                          else if( request.getHeader( "User-Agent" ).indexOf("MSIE 5.5") != -1 )
                          {
                                response.setContentType("Application/unknown;charset=UTF-8");
                          }
                          else
                          {
                               response.setContentType("Application/octet-stream;charset=UTF-8");
                          }
                          output = response.getOutputStream();
                          if(buff!=null)
                              output.write(buff);
                          else
                             decompData.writeTo( output );
                          ris.close();
                          decompData.close();
                     }
                     long eng = System.currentTimeMillis();

          }
          catch( JPISException jpisException )
          {
                // A server error anywhere above writes a fixed unavailable message as the body.
                // The session-bean form wraps that message in an error page.
                output = response.getOutputStream() ;
                if ( ssb == null )
					   output.println("This Service is Currently Unavailable. Please try after some Time[Error Code 3]");
				else
					   output.println(EWSuperSessionBean.getErrorPage("This Service is Currently Unavailable. Please try after some Time[Error Code 3]") ) ;

                output.close() ;
          }
          catch( Exception e )
          {
                  // Other failures are only logged at error level. The response keeps whatever
                  // headers and body were already produced.
                  webExceptionLog.error( "", e );
          }

          try
          {
              // output is null when the failure happened before a stream was obtained. An
              // IOException from closing a stream that was already closed is ignored.
              if( output != null )
              {
                       output.flush();
                       output.close();
              }
          }
          catch( IOException ie )
          {
              ;
          }
     }

    /**
     * Writes each zip entry into the temp directory under its base name. It then reads back only
     * the file named by the last entry, deletes that file, and returns its bytes.
     */
    public static byte[] deCompress( byte[] bArray ) throws IOException
    {
            byte buf[] = new byte[2048];
            int len;
            String strFile="";

                  String TemPath=System.getProperty("java.io.tmpdir");
                  ZipInputStream in = null;
                      ByteArrayInputStream bais = new ByteArrayInputStream(bArray);
                      CheckedInputStream check = new CheckedInputStream(bais, new Adler32());
                         in = new ZipInputStream(new BufferedInputStream(check));

                    BufferedOutputStream out = null;
                    String str = null;
                    ZipEntry entry;

                        while((entry = in.getNextEntry()) != null) {

                            strFile = entry.getName();
                            str = entry.getName();
                            int i = 0;

                            // Strips directory parts from the entry name, so "a/b/c.txt" becomes
                            // "c.txt".
                            while((i = str.indexOf("/")) != -1)
                                str = str.substring((i+1));

                            FileOutputStream f = new FileOutputStream(new File(TemPath, str));
                            out = new BufferedOutputStream(f, 2048);

                            // Copies the current entry in 2048-byte chunks until the stream
                            // reports the entry's end with -1.
                            while ((len = in.read(buf, 0, 2048)) != -1)
                            {
                                out.write(buf, 0, len);
                            }

                            out.flush();
                            out.close();
                    }
                    in.close();

                  byte[] data = new byte[1000];
                  int i = 0;
                  // The same stripping is applied to the last entry name, so it points at the file
                  // just written.
                  while((i = strFile.indexOf("/")) != -1)
                               strFile = strFile.substring((i+1));

                  FileInputStream fis = null;
                  try{
                  fis = new FileInputStream(new File(TemPath, strFile));
                   // Create the buffer to hold the data

                  ByteArrayOutputStream  bout = new ByteArrayOutputStream ();

                  // The file is read back into memory in chunks of up to 1000 bytes.
                  bout.write(data, 0, fis.read(data));

                  int bytesRead = 0;

                  while ((bytesRead = fis.read(data)) > 0) {

                             bout.write(data, 0, bytesRead);

                  }
                  fis.close();	//Close the input stream.

                             // We got the data, so return it

                byte [] doc_in_byte  = bout.toByteArray();

                // The temp file is deleted only after its contents have been copied into memory.
                File f1 = new File(TemPath, strFile );
                f1.delete();

               return doc_in_byte;
            }
            finally{
               // The finally block closes the file stream even when reading fails part way
               // through.
               if(fis!=null)
                fis.close();
            }
    }//Method deCompress ends.

}
