package com.garlevel.servlet;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.LogManager;
import org.apache.log4j.PropertyConfigurator;

/**
 * This servlet is used to change the logging
 * levels for log4j.The changes are saved in the log4j properties 
 * file so that the values are retained after shutdown of the server.
 *
 */
public class changeLoggerSettings extends HttpServlet {

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        String log4jfile = "/logconf/weblog4j.properties";
        String propfile = getServletContext().getRealPath(log4jfile);
        int place = -1;
        Properties logProps = new Properties();

        /**
         * Load the current properties of log4j
         */
        try {
            FileInputStream in =  new FileInputStream(propfile);
            logProps.load(in);
            in.close();
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        }

        Enumeration pList = request.getParameterNames(); // get the parameter list
        while (pList.hasMoreElements()) {            
            String pName = pList.nextElement().toString(); // get the parameter name            
            LogManager.exists("pName");
            // Only loggers already listed in the file are changed; parameters with no matching
            // log4j.logger key are ignored, so no new logger entries are added.
            String currProp = logProps.getProperty("log4j.logger." + pName);
            if (currProp != null) {
                // The level is swapped and everything from the first comma on is kept, e.g.
                // "DEBUG, A1" with parameter value INFO becomes "INFO, A1"; a value with no comma
                // is replaced whole.
                place = currProp.indexOf(",");
                // keep the appender list that follows the level, if there is one
                String tempStr = request.getParameter(pName) + (place == -1 ? "" : currProp.substring(place, currProp.length()));
                logProps.remove("log4j.logger." + pName);
                logProps.setProperty("log4j.logger." + pName, tempStr);
            }
        }


        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = new Date();

        try {
            FileOutputStream outStream =  new FileOutputStream(propfile);
            // Properties.store writes the whole file from the map, so the original comments and
            // key order are not kept.
            logProps.store(outStream, "Properties file last modified on : " + dateFormat.format(date));

            outStream.close();
        } catch (FileNotFoundException ef) {
        } catch (IOException eh) {
        }

        // Reconfiguring from the rewritten file makes the new levels take effect in the running
        // application.
        PropertyConfigurator.configure(propfile);
        RequestDispatcher dispatcher = request.getRequestDispatcher("admin/diagnostics/logging-options.jsp");
        if (dispatcher != null) {
            dispatcher.forward(request, response);
        }

    }
}
