/*
 * Streams one page of a stored image document back to the client, then records an audit entry for
 * the read. The request path carries name=value pairs joined by "&"; these are split into a table
 * that supplies the site, volume, image, document id, extension and page number. The image-server
 * address, port and cabinet come from the session bean, and the page is fetched into a memory
 * buffer. Only after the fetch succeeds is a four-byte prefix written, followed by the page bytes.
 * Any failure inside the try writes a different four-byte prefix instead and closes the stream.
 */
package com.garlevel.servlet;

import ISPack.CPISDocumentTxn;
import ISPack.ISUtil.JPISException;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class getdocstreamToPrint extends HttpServlet
{
    
    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
    {
        String strImageData = request.getPathInfo();

        // Drops the leading "/" of the path info, so "/SiteId=1&VolId=2" becomes
        // "SiteId=1&VolId=2"; a request with no path info makes getPathInfo return null and this
        // call throws before any response is written.
        strImageData = strImageData.substring(1);

        Hashtable parameterTable = new Hashtable();

        getHashtable( parameterTable, strImageData, "&" );

        HttpSession session = request.getSession( true ); //Get the Session object
        EWSessionBean sessionBean = (EWSessionBean)session.getAttribute("sessionBean");

        String imgCabinetName = sessionBean.getImgSrvrCabName();
        String jtsIpAdd       = sessionBean.getImgSrvrIP();
        String jtsPort        = String.valueOf( sessionBean.getImgSrvrPort() );
        String siteId         = (String)parameterTable.get( "SiteId" );
        String volIndex       = (String)parameterTable.get( "VolId" );
        String docIndex       = (String)parameterTable.get( "ImageId" );
        String docId          = (String)parameterTable.get( "DocId" );
        String docExt         = (String)parameterTable.get( "docExt" );
        String pageToPrint    = (String)parameterTable.get( "StartPage" );

        // The extension also picks the MIME type, and a missing docExt throws here, outside the
        // try, so no failure prefix is written.
        String strContentType = getReturnContentType( docExt );
        response.setContentType( strContentType );
        response.setStatus(200);
        response.setDateHeader("Date", System.currentTimeMillis()); //add date header

        ServletOutputStream     oStream      = response.getOutputStream();
        ByteArrayOutputStream   boutStream = new ByteArrayOutputStream();
        try
        {
            // Each numeric parameter is parsed here, inside the try, so a missing or non-numeric
            // value (Short.valueOf of null or "abc") lands in the generic catch. The page is fully
            // buffered first, so nothing reaches the client if the fetch throws.
            CPISDocumentTxn.GetPage_MT(null,jtsIpAdd,(Short.valueOf(jtsPort)).shortValue(),imgCabinetName,(Short.valueOf(siteId)).shortValue(),(Short.valueOf(volIndex)).shortValue(),(Integer.valueOf(docIndex)).intValue(),null,(Integer.valueOf(pageToPrint)).intValue(),docExt,boutStream);

            // The prefix is written only once the buffered page is ready, and the page bytes
            // follow directly.
            final byte[] noOfPages = {1,0,0,0};
            oStream.write( noOfPages );
            boutStream.writeTo(oStream);

            boutStream.close();

            DMSInputXml ipXml = new DMSInputXml();

            // Looks up the document's properties by DocId in the session's cabinet so that the
            // audit entry can carry the document name.
            String inputXml = ipXml.getGetDocumentPropertyXml( sessionBean.getCabinetName() ,sessionBean.getUserDbId(),null,docId ,"N",null);
            String retXml = sessionBean.execute( inputXml );

            DMSXmlResponse xmlResponse = new DMSXmlResponse( retXml );

            String docName = xmlResponse.getVal("DocumentName");

            sessionBean.generateAuditTrail( "302", "D", docId, "D", "-1" ,"", docName );
        }
        catch(JPISException ex)
        {
            // On failure the client gets only this four-byte prefix and no page data.
            final byte[] noOfPages = { 0,0,0,-1};
            oStream.write( noOfPages );

            oStream.close();
        }
        catch(Exception e)
        {
            final byte[] noOfPages = { 0,0,0,-1};
            oStream.write( noOfPages );

            oStream.close();
        }
    }
    /**
     * Splits on strToken, then splits each piece at "=" into key and value; "A=1&B=2" gives {A:1,
     * B:2}. A later duplicate key replaces the earlier one, and a piece with no "=" makes the
     * second nextToken throw NoSuchElementException.
     */
    private void getHashtable( Hashtable parameterTable, String nameValueNToken, String strToken )
  {
      StringTokenizer nameValueTokenFull = new StringTokenizer( nameValueNToken, strToken );
      StringTokenizer nameValueToken     = null;
      String strPair     = null;

      while( nameValueTokenFull.hasMoreElements() )
      {
           strPair    = nameValueTokenFull.nextToken();
           nameValueToken      = new StringTokenizer( strPair, "=" );

           parameterTable.put( nameValueToken.nextToken(), nameValueToken.nextToken() );
      }
  }

  String getReturnContentType( String type )
  {
      String strContType;
      // Matching is case-insensitive, and image types keep the lowercased extension, so "TIF"
      // gives "image/tif" and "JPG" gives "image/jpg".
      type = type.toLowerCase();

  //for images
      if("tif".equals(type)||"tiff".equals(type)||"gif".equals(type)||"jpeg".equals(type)||"jpe".equals(type)||"jpg".equals(type))
      {
          strContType = "image/" + type;
      }

  //for text files
      else if("htm".equals(type)||"html".equals(type))
      {
          strContType = "text/html";
      }
      else if("txt".equals(type)||"text".equals(type))
      {
          strContType = "text/plain";
      }
      else if("doc".equals(type))
      {
          strContType = "Application/msword";
      }

  //for Excel files
      else if("xls".equals(type))
      {
          strContType = "Application/vnd.ms-excel";
      }

  //for PowerPoint files
      else if("ppt".equals(type))
      {
          strContType = "Application/vnd.ms-powerpoi";
      }

  //for other files
      else
      {
          // Any extension not listed above falls through to this generic type.
          strContType = "Application/unknown";
      }
     return strContType;
  }
    /**
     * Packs an int least significant byte first, so 258 becomes {2, 1, 0, 0}.
     */
    private byte[] getIntBytes(int Value)
    {
        byte[] bArray = new byte[4];
        bArray[0] = (byte) ((Value >> 0)  & 0xFF);
	    bArray[1] = (byte) ((Value >> 8)  & 0xFF);
	    bArray[2] = (byte) ((Value >> 16) & 0xFF);
    	bArray[3] = (byte) ((Value >> 24) & 0xFF);
        return bArray;
    }
}
