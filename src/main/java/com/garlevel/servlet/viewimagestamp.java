/*
 * Fetches the annotation data of one document page from the document service and streams it to the
 * client as either raw TIFF bytes or a converted PDF. The request's DocId, PageNo, CabinetName and
 * UserDbId go into a page-data request XML. That request runs through the session bean when one is
 * in the session and through a direct broker call otherwise. Any non-"0" Status becomes an
 * EWException, and service catches and drops every exception.
 */
package com.garlevel.servlet;

import com.garlevel.DISSecurity.EncodeImage;
import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.niplj.codec.pdf.NGIP_PDFImplementation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class viewimagestamp extends HttpServlet
{

	public void service(HttpServletRequest request,
			HttpServletResponse response) 
	throws ServletException, IOException
	{
		try{
			viewAnnotation(request,response);
		}
		catch(Exception e)
		{}
	}

	private void viewAnnotation(HttpServletRequest request, HttpServletResponse response)
	throws IOException, EWException
	{
		HttpSession session = request.getSession(true);
		String strEncoding = "";		
		// The response charset comes from the session's genRSB bundle rather than the request. If
		// that attribute is absent, the exception ends up in the empty catch in service.
		strEncoding = ((ResourceBundle)session.getAttribute("genRSB")).getString("Encoding");
		response.setContentType("text/html;charset=" + strEncoding);
		EWSessionBean sessionBean = (EWSessionBean)session.getAttribute("sessionBean");
		String docIndex = request.getParameter("DocId");
		String pageNo = request.getParameter("PageNo");
		String cabinetName = request.getParameter("CabinetName");
		String userDbId = request.getParameter("UserDbId");

		DMSInputXml ipXml = new DMSInputXml();
		String inputXml = ipXml.getGetDocPageBinDataXml(cabinetName,userDbId,pageNo,"0",docIndex);
		String retXml = new String(new byte[0],"8859_1");

		if(sessionBean != null)
		{
			retXml = sessionBean.execute(inputXml);
		}
		else
		{
			// Without a session bean, the request goes straight to a broker on the local host at
			// port 3333.
			retXml = DMSCallBroker.execute(inputXml,"127.0.0.1",3333,1);
		}

		DMSXmlResponse outputXml = new DMSXmlResponse(retXml);

		if(!"0".equals(outputXml.getVal("Status")))
		{
			throw new EWException(outputXml.getVal("Error"));
		}

		String imageDataEncoded = outputXml.getVal("AnnotationData");		
		byte[] bArr = null;
		// Encoded data is decoded only when it is non-empty and the charset is not 8859_1.
		// Otherwise each character is taken as one ISO-8859-1 byte.
		if(imageDataEncoded.length() > 0 && !"8859_1".equalsIgnoreCase(strEncoding))
		{
			bArr = EncodeImage.decodeImageData(imageDataEncoded);
		}
		else
		{
			bArr = imageDataEncoded.getBytes("8859_1");
		}
		
		String opalViewerEnabled="";
        try {
      	   // The flag is read for the session's cabinet when a session bean exists, else for the
      	   // request's CabinetName, and it defaults to "N".
      	   opalViewerEnabled = EWSuperSessionBean.getIniValue(sessionBean != null ? sessionBean.getCabinetName() : cabinetName,"EnableDisableOpAllFlag","N");
        } catch (EWException e1) {
      	e1.printStackTrace();
        }
        
         if("Y".equals(opalViewerEnabled))
          {
        	  //Tiff annotation sent as PDF
              ByteArrayOutputStream tifStream = new ByteArrayOutputStream(bArr.length);
              ByteArrayOutputStream pdfStream = null;
              tifStream.write(bArr, 0, bArr.length);
              NGIP_PDFImplementation pdfobj = new NGIP_PDFImplementation();
          	
              	// The whole annotation is held in memory twice, once as TIFF bytes and once as the
              	// converted PDF stream, before being written.
              	pdfStream =pdfobj.convertImageToPDF(tifStream);
          	    ServletOutputStream oStream = response.getOutputStream();
          		oStream.write(pdfStream.toByteArray());
          		oStream.close();
          		oStream = null;
          }
          else
         {
              //For Tiff Annotation
        	ServletOutputStream oStream = response.getOutputStream();

  			// Raw annotation bytes are written as they are.
  			oStream.write(bArr,0,bArr.length);
         }
		outputXml = null;
		ipXml = null;
		
	}
}
