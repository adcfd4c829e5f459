/*
 * Builds a comma-separated report from a summary-report request sent through the session bean and
 * returns it to the client as a file attachment. service takes the encoding and labels from a
 * resource bundle held in the session, sends the request XML, checks the status in the reply, then
 * writes a header line from the Columns list followed by one line per ReportData row, each value
 * looked up by its column name. Any failure is printed and, if nothing has been committed yet,
 * answered with a 500 status.
 */
package com.garlevel.servlet;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class dataDefinitionACLReport extends HttpServlet {

    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        try {
            HttpSession session = request.getSession(); //Get the existing session
            // The session must already hold both the bean and the "adminGenRSB" bundle; if either
            // is absent this throws and the outer catch sends the error status.
            EWSessionBean sessionBean = (EWSessionBean) session.getValue("sessionBean"); //Get existing session bean

            ResourceBundle rsbGen = (ResourceBundle) session.getAttribute("adminGenRSB");
            String strEncoding = ((ResourceBundle) session.getAttribute("adminGenRSB")).getString("Encoding");
            // Set before any parameter is read, so the bundle's Encoding applies to request
            // decoding.
            request.setCharacterEncoding(strEncoding);

            String cabinetName = sessionBean.getCabinetName();
            String userDbId = sessionBean.getUserDbId();

            DMSInputXml dmsIpXml = new DMSInputXml();
            String inputXml = dmsIpXml.generateSummaryReport( cabinetName, userDbId, "", "", "", "", "0", "Y", "Y", "", "DDACLR" );
           
            
            String responseXml = "";
            String enterLine = "\n";
            String space = ",";

            StringBuffer sb = new StringBuffer("");

            sb.append(rsbGen.getString("DATADEFINITIONACLREPORT") + ":" + enterLine);
            try {
              // The failure is rethrown with only its message so that the outer catch treats it
              // like every other error.
              responseXml = sessionBean.execute( inputXml.toString() );
            } catch(Exception ex) {
                ex.printStackTrace();
                throw new Exception(ex.getMessage());
            }

            DMSXmlResponse outputXml = new DMSXmlResponse(responseXml);

            String status = outputXml.getVal( "Status" );

            // Any status other than "0" aborts with the reply's Error text before any output is
            // written, so the error status can still be sent.
            if (!"0".equalsIgnoreCase(status)) {
                String errorMessage = outputXml.getVal( "Error" );
                throw new Exception(errorMessage);
            }

            DMSXmlList foldPropList = outputXml.createList( "ReportData", "Rows" );
            DMSXmlList columnList = outputXml.createList( "Columns", "Column" );
            
            // The column list is walked once here for the header and again for every row, so
            // reInitialize is needed each time to restart it. Example: columns A and B with one
            // row where A=1 and B=2 give "title:\nA,B,\n1,2," with a comma after every value.
            if(columnList != null) {                
                columnList.reInitialize( true );
                
                while( columnList.hasMoreElements( true ) ) {                    
                    sb.append(columnList.getVal( "Column" ) + space);
                    columnList.skip(true);                    
                }                
            }
            
            if (foldPropList != null) {
                foldPropList.reInitialize( true );

                while ( foldPropList.hasMoreElements( true ) ) {
                    sb.append(enterLine);
                    
                    columnList.reInitialize( true );                    
                    while(columnList.hasMoreElements( true ) )  {
                        sb.append(foldPropList.getVal( columnList.getVal( "Column" ) ) + space);
                        columnList.skip(true);
                    }                    
                    foldPropList.skip(true);
                }
            }

            response.addHeader("Content-Disposition", "attachment; filename=" + rsbGen.getString("dataDefinitionACLReportcsv"));
            // Clients whose User-Agent contains the checked marker get a content type carrying the
            // bundle's Report-Encoding charset; all others get a plain binary type.
            if (request.getHeader("User-Agent").indexOf("MSIE ") != -1)
            {
                response.setContentType("Application/unknown;charset=" + rsbGen.getString("Report-Encoding"));
            } else {
                response.setContentType("Application/octet-stream");
            }

            try {
                PrintWriter oStream = response.getWriter();
                oStream.print(sb.toString());
                oStream.flush();
                oStream.close();

            } catch(IOException ex) {
                    ex.printStackTrace();
            }
        }catch (Exception ex) {
            ex.printStackTrace();
            // sendError cannot be used once the response is committed, so it is only tried when
            // nothing has been sent yet.
            if (!response.isCommitted()) {
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }
    }
}
