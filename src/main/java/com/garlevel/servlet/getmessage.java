/*
 * Returns a stored mail message as an HTML page for the document id given in the request. The
 * message file is read into a buffer through RetrieveMessage together with the session bean and
 * the ISIndex parameter. A result other than "1" sends an error page instead. When the file has no
 * Htmlcontent tag, the plain message tag is HTML-escaped and its line breaks become <br>, and a
 * file with neither tag yields an empty page. Any exception becomes a 500 response if the response
 * is not yet committed.
 */
package com.garlevel.servlet;

import com.garlevel.MailViewer.RetrieveMessage;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class getmessage extends HttpServlet {

    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
    {
            HttpSession session = request.getSession(); //Get the existing session
            EWSessionBean sessionBean = (EWSessionBean) session.getValue("sessionBean"); //Get existing session bean
    
            String sISIndex = request.getParameter("ISIndex");
            response.setContentType("text/html");
            response.setStatus(response.SC_OK);
            response.setDateHeader("Date", System.currentTimeMillis()); //add date header

            ServletOutputStream oStream = response.getOutputStream();
            ByteArrayOutputStream boutStream = new ByteArrayOutputStream();
            try
            {
                String DocFileString = "";
                long Docid = 0;
                String sRetVal = "";
                String doc = request.getParameter("Docid");
                // A missing or non-numeric Docid throws here and ends in the 500 branch.
                Docid = Long.parseLong(doc);
                sRetVal = RetrieveMessage.getMainMessageFile1((int)Docid,boutStream,sISIndex,sessionBean);
                // A failed retrieval shows its return text on the error page and returns early,
                // skipping the flush below.
                if (!sRetVal.equals("1")) {
                        oStream.println(EWSessionBean.getErrorPage("Error: "+sRetVal));
                        boutStream.close();
                        oStream.close();
                        return;
                }
                DocFileString = boutStream.toString();
                String htmlContent = "";
                htmlContent = RetrieveMessage.getTagValue(DocFileString,"Htmlcontent");
                // getTagValue reports a missing tag with this exact text, so the comparison must
                // match it character for character.
                if (htmlContent.equals("no such tag found")){
                    htmlContent = RetrieveMessage.getTagValue(DocFileString,"message");
                        if (htmlContent.equals("no such tag found") ){
                            htmlContent = "<html></html>";
                        } else {
                            // Escaping comes before the replacement so the inserted <br> tags stay
                            // markup, while any markup already in the message text is shown
                            // literally.
                            htmlContent = sessionBean.Replace(EWUtility.escapeHtml(htmlContent) , "\r\n" , "<br>");
                            htmlContent = "<html>"+htmlContent+"</html>";
                        }
                }
                // getBytes uses the platform default charset.
                oStream.write(htmlContent.getBytes());
            }    //end of try
            catch (Exception ex)
            {
                if (!response.isCommitted())
                    response.sendError(response.SC_INTERNAL_SERVER_ERROR);
            }
            // This runs after both success and the error branch, and any IOException from flushing
            // or closing is ignored.
            try {
                oStream.flush();
                oStream.close();
            }catch (IOException ex) {
            }
	}
}
