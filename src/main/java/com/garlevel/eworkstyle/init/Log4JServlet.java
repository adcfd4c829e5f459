/*
 * Runs once at servlet start-up to set up log4j from a properties file named by the
 * log4j-init-file init parameter. It loads that file, points the File setting of appenders A to Z
 * into the web application's /logs directory, and writes the changed properties back over the same
 * file. Only then does it hand the file to PropertyConfigurator. Without the init parameter
 * nothing is configured.
 */
package com.garlevel.eworkstyle.init;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.PropertyConfigurator;

public class Log4JServlet extends HttpServlet {
    public void init() throws ServletException {
        String timeVal = "30000";
        String log4jfile = getInitParameter("log4j-init-file");
        if(log4jfile!=null){
            String propfile = getServletContext().getRealPath(log4jfile);
            String logDir = getServletContext().getRealPath("/logs");

            Properties logProps = new Properties();
            FileInputStream in=null;
            try {
                // A missing or unreadable file only prints a stack trace, and the loop below then
                // sees an empty or partial property set.
                in=new FileInputStream(propfile);
                logProps.load(in);
                in.close();
            }catch (FileNotFoundException e) {
                e.printStackTrace();
            }catch (IOException e) {
                e.printStackTrace();
            }finally{
            	try {
					if(in!=null){
						in.close();
					}
				} catch (IOException e) {
				}
            }

            // point the File of appenders A to Z into the logs directory
            for(int i=65;i<91 ;i++){
                String prop = logProps.getProperty("log4j.appender."+(char)i+".File");
                if(prop!=null){
                    String temp=null;
                    try {
                        // Keeps only the file name after the last platform separator. With "/" as
                        // the separator, "old/dir/app.log" becomes "app.log", and a path with no
                        // separator is kept whole because lastIndexOf gives -1.
                        temp = prop.substring(prop.lastIndexOf(File.separator)+1,prop.length());
                    } catch(StringIndexOutOfBoundsException e) {
                        temp = prop;
                    }
                    logProps.setProperty("log4j.appender."+(char)i+".File",logDir+File.separator+temp);
                }
            }

            FileOutputStream fp = null;
            try{
                // Overwrites the original properties file, so the redirected paths stay on disk.
                fp = new FileOutputStream(propfile);
                logProps.store(fp, "");
            }catch(IOException e) {
                e.printStackTrace();
            }finally{
                try {
					if(fp!=null){
						fp.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
            // Configures from the rewritten file on disk, which is why the store above must finish
            // first.
            PropertyConfigurator.configure(propfile);
        }
    }
}
