/*
 * Servlet whose init reads an XML configuration file from the configuration directory and passes
 * its text to FSHelperLibrary.initialize. getConfigFileContent builds the path, checks that a
 * regular file exists there, decodes it as UTF-16 and joins its lines. Errors from reading and
 * from initializing are printed rather than thrown, so servlet startup carries on either way.
 */
package com.garlevel.secloreIntegration;

import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.seclore.fs.helper.exception.FSHelperException;
import com.seclore.fs.helper.library.FSHelperLibrary;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class InitSecloreConfigurationServlet extends HttpServlet
{
	public void init(ServletConfig config) throws ServletException 
	{
		super.init(config);
		String configContent = null;
		try 
		{
			// If reading throws, configContent stays null and is still passed to initialize.
			configContent = getConfigFileContent();
		} catch (Exception e1)
		{
			e1.printStackTrace();
		}
		
		try 
		{
			FSHelperLibrary.initialize(configContent);
		} 
		catch (FSHelperException e) 
		{
			e.printStackTrace();
		}
	
	}
	
	/**	Returns content of the Seclore configuration file
	 * @return String
	 * @throws Exception 		Throws all type of exceptions
	 */
	public static String getConfigFileContent() throws Exception {
		// The directory string is joined straight to the file name, so it needs its own trailing
		// separator.
		String pConfigFilePath = EWContext.getIniConfigurationPath()+"SecloreConfiguration.xml";
		File lFile = new File(pConfigFilePath);
		
		if (!lFile.exists())
			throw new Exception("Configuration File does not exist at '"+lFile.getAbsolutePath()+"'.");
		
		if (!lFile.isFile())
			throw new Exception("'"+lFile.getAbsolutePath()+"' is not a file.");

		String lstrReturn = "";
		InputStream lFileIOS = null;
		BufferedReader lReader = null;
		try {
			lFileIOS = new FileInputStream(lFile);
			// Java's UTF-16 decoder uses a byte-order mark when present and assumes big-endian
			// otherwise.
			lReader = new BufferedReader(new InputStreamReader(lFileIOS, Charset.forName("UTF-16")));
			StringBuilder out = new StringBuilder();
			String line="";
			// readLine drops line terminators, so the lines are joined with nothing between them.
			while((line = lReader.readLine()) != null) { 
				out.append(line);
			}
			lstrReturn = out.toString();
		} catch(Exception exception) {
			exception.printStackTrace();
		} finally {
			if (lReader != null)
				lReader.close();
			if (lFileIOS != null)
				lFileIOS.close();
		}
		return lstrReturn;
	}

}
