/*
 * Answers a request for the annotation groups on one document page, writing them as plain text. It
 * reads the cabinet, document, page, version and user database id from request parameters, and the
 * admin flag and login user from the session bean. It sends a group-list request XML through
 * DMSCallBroker, checks the Status, then walks each AnnotationGroup element. Only groups of type
 * "A" become numbered sections, holding the name, rights, index and buffer, under a header that
 * counts them.
 */
package com.garlevel.annotations;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.PageContext;

public class viewimageannotation extends HttpServlet
{
    
	public void service(HttpServletRequest request,
            HttpServletResponse response) throws ServletException,java.io.IOException
    {
		// The page context names "/errorpage.jsp" as the error page, with a session and an
		// 8192-byte autoflushed buffer, so handlePageException below can forward any failure
		// there.
		PageContext pageContext = JspFactory.getDefaultFactory().getPageContext(this, request, response,"/errorpage.jsp",true,8192,true);
		try
        {
				viewAnnotation (pageContext,request,response);
        }
		catch (Exception e)
		{
			e.printStackTrace();
			pageContext.handlePageException(e);
		}
	}
    
	private void viewAnnotation(PageContext pageContext, HttpServletRequest request,HttpServletResponse  response) throws IOException,EWException
    {
		String strEncoding = "UTF-8";
        // This must run before any getParameter call so parameters decode as UTF-8.
        request.setCharacterEncoding(strEncoding);
		response.setContentType("text/html;charset=" + strEncoding);
		String strJtsIP = request.getParameter("JtsIp");
		String strJtsPort = request.getParameter("JtsPort");
		String strDocIndex = request.getParameter("DocId");
		strDocIndex = request.getParameter("DocId");
		String strPageNo = request.getParameter("PageNo");
		
		String strVolumeId = request.getParameter("Version");
		String strCabinetName = request.getParameter("CabinetName");
		String strUserDBId = request.getParameter("UserDbId");
		// If the session has no sessionBean attribute, the next line throws, and service passes
		// that exception to the error page.
		EWSessionBean sessionBean = (EWSessionBean)request.getSession().getAttribute("sessionBean");
		String strisadmin = sessionBean.getIsAdmin();
		String strLoginUser = sessionBean.getLoggedInUser().getUserName();

		boolean isAdmin = false;

		// A null flag, or any value other than "true" in any case, leaves isAdmin false.
		if (strisadmin != null)
		{
			if (strisadmin.equalsIgnoreCase("true"))
			{
				isAdmin = true;
			}
		}
		
		DMSInputXml ipXml = new DMSInputXml();
		String strIpXML = "";
		strIpXML = ipXml.getGetAnnotationGroupListXml(strCabinetName,strUserDBId,strDocIndex,strPageNo,"0",strVolumeId,"255","A","A");
		String strOpxml = DMSCallBroker.execute(strIpXML,"127.0.0.1",3333,1);
		DMSXmlResponse outputXml = new DMSXmlResponse(strOpxml);
		String strStatus = outputXml.getVal("Status");
		// A missing Status tag makes getVal return "", which also counts as failure and throws the
		// Error text.
		if(!strStatus.equals("0"))
			throw new EWException(outputXml.getVal("Error"));


		DMSXmlList annotList = outputXml.createList("AnnotationGroups","AnnotationGroup");
		
		StringBuffer strAnnotBuffer = new StringBuffer();
		String strAnnotType = "";
		String strAnnotIndex = "";
		String strLoginUserRights = "";
		int count  = 0;
		// Position starts at 0, and skip at the loop end advances it for every element, type "A"
		// or not; without it the loop would never end.
		annotList.reInitialize(true);
		while(annotList.hasMoreElements(true))
		{
			strAnnotType = annotList.getVal("AnnotationType");
			if(strAnnotType.equalsIgnoreCase("A"))
			{
				count = count + 1;
				strAnnotBuffer.append("\r\n[Group" + count + "]\r\n");
				strAnnotBuffer.append("Name="+annotList.getVal("AnnotGroupName")+"\r\n");
				
				strLoginUserRights = annotList.getVal("LoginUserRights")+"00000";
				
				// The owner is trimmed and compared ignoring case; admins and owners get VM,
				// everyone else V.
				if(isAdmin||annotList.getVal("Owner").trim().equalsIgnoreCase(strLoginUser))
					strAnnotBuffer.append("LoginUserRights=VM\r\n");
				else
					strAnnotBuffer.append("LoginUserRights=V\r\n");

				strAnnotIndex = annotList.getVal("AnnotGroupIndex");
				strAnnotBuffer.append("AnnotationGroupIndex="+strAnnotIndex+"\r\n");
				strAnnotBuffer.append("["+annotList.getVal("AnnotGroupName")+"AnnotationHeader]\r\n");
				String strGrpAnnoBuff = "";
				String strGrpAnnoBuffTemp = "";
				String strGrpAnnoBuffTemp1 = "";
				strGrpAnnoBuff = annotList.getVal("AnnotationBuffer");
				strGrpAnnoBuffTemp = strGrpAnnoBuff;
				
				// Drop every segment running from a '*' up to and including the next '#'
				int nstartIndex = strGrpAnnoBuffTemp.indexOf("*");
				int nEndIndex = strGrpAnnoBuffTemp.indexOf("#");
				StringBuffer buf = new StringBuffer();
				// Example: "ab*x#cd*y#e" gives buf "ab" with rest "cd*y#e", then buf "abcd" with
				// rest "e", so the result is "abcde".
				while ((nstartIndex!=-1) && (nEndIndex!=-1))
				{
					String str1 = strGrpAnnoBuffTemp.substring(0,nstartIndex);
					String str2 = strGrpAnnoBuffTemp.substring(nEndIndex+1);
					buf.append(str1);
					strGrpAnnoBuffTemp = str2;
					nstartIndex = strGrpAnnoBuffTemp.indexOf("*");
					nEndIndex = strGrpAnnoBuffTemp.indexOf("#");
				}
				strGrpAnnoBuffTemp1 = strGrpAnnoBuffTemp1 + buf.toString();
				// strGrpAnnoBuffTemp1 is still empty here, so the result is the kept text followed
				// by the remainder after the last matched pair.
				strGrpAnnoBuff = strGrpAnnoBuffTemp1 + strGrpAnnoBuffTemp;
				strAnnotBuffer.append(strGrpAnnoBuff);
			}
			annotList.skip(true);
		}
		String strFinal = "";
		
		strFinal = strAnnotBuffer.toString();
		// An empty buffer means no type "A" group was found, so a zero-annotation header is
		// written instead.
		if(strFinal.equals(""))
		{
			strFinal = "[AnnotationHeader]\r\n";
			strFinal += "TotalAnnotations=" +0;
		}	
		else
		{
			strFinal = "[AnnotationGroupHeader]\r\n";
			// Each group section starts with "\r\n", which ends the TotalGroups line.
			strFinal += "TotalGroups=" + count;
			strFinal += strAnnotBuffer.toString();
		}
		// The writer encodes UTF-8 to match the content type, and close flushes its buffer to the
		// response.
		BufferedWriter oStream = new BufferedWriter(new OutputStreamWriter(response.getOutputStream(),strEncoding));
		oStream.write(strFinal,0,strFinal.length());
		oStream.close();
		oStream = null;
		strAnnotBuffer = null;
		strFinal = null;
		annotList = null;
		outputXml = null;
		ipXml = null;
    }
}
