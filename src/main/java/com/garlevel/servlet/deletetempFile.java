/*
 * Deletes a named file from the stamps configuration directory. The directory is the
 * cabinet-specific path under the custom configuration root if that exists, otherwise the shared
 * stamps/conf under the ini configuration path.
 */
package com.garlevel.servlet;

import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class deletetempFile extends HttpServlet {

    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {   
            HttpSession session = request.getSession(true); //Get the Session object
            EWSessionBean sessionBean = (EWSessionBean) session.getAttribute("sessionBean");
            String fileName = request.getParameter("fileName");
                String fileLocation="";
        try
        {
            fileLocation=EWContext.getCustomNgdbConfigurationPath() + sessionBean.getCabinetName() +"/stamps/conf";
            File dir = new File(fileLocation);
            if(!dir.exists())
            {
                // Used only when the cabinet directory is missing; the fallback itself is not
                // checked for existence.
                fileLocation=EWContext.getIniConfigurationPath()+"stamps/conf";
            }
        }
        catch(EWException e)
        {
            e.printStackTrace();
            // If neither path can be resolved, the request ends with an empty response.
            return;
        }
            File dir = new File(fileLocation);
            // only the bare file name is used so the file stays inside the stamps directory
            File stampIni = new File (dir,new File(fileName).getName());
            // A missing file is ignored, and the result of delete is not reported back.
            if(stampIni.exists()) stampIni.delete();
    }
}
