package com.garlevel.oaserver.util;

import com.garlevel.eworkstyle.supportbeans.EWContext;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;

public class oautility
{
	//with this object we will refer to OAServer.ini
	static Properties properties = new Properties();
	//Object which we will use to refer ODCabList.ini
	static Properties odprop;
	
	/**
	 * Runs once at class load. If oaserver.ini is missing, properties stays empty and getIniValue
	 * returns null for every key. odprop is created only when RequestFor is "omnidocs", compared
	 * ignoring case.
	 */
	static
	{
		byte[] iniData = null;
		File iniFile = new File(EWContext.getContextPath() + "ini/oaserver.ini");
		
		FileInputStream inStream = null;
		try
		{
			if (iniFile.isFile() && iniFile.exists())
			{
				inStream = new FileInputStream(iniFile);
				properties.load(inStream);
				inStream.close();
				if ("omnidocs".equalsIgnoreCase(properties.getProperty("RequestFor")))
				{
					odprop = new Properties();
					String iniPath = EWContext.getIniConfigurationPath();
					iniFile = new File(iniPath+"odcablist.ini");
					if (iniFile.isFile() && iniFile.exists())
					{
						inStream = new FileInputStream(iniFile);
						odprop.load(inStream);
						inStream.close();
					}
				}
			}//if (iniFile.isFile() && iniFile.exists())
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				if (inStream != null)
				{
					inStream.close();	
				}
			} 
			catch (IOException ex) 
			{}
		}
	}
    
	/**
	 * Get the Value corresponding to the key in the oaserver.ini file
	 */	
	public static String getIniValue(String iniKey)
	{
		return properties.getProperty(iniKey);
	}
	
	/**
	 * Get the Default Value if key (iniKey) doesn't exists
	 */
	public static String getIniValue(String iniKey, String defaultValue)
	{
		return properties.getProperty(iniKey, defaultValue);
	}
	
	//get the Cabinet Info from the odcablist.ini
	public static String getODCabListFromIni()
	{
		// Call only when RequestFor is omnidocs, since odprop is set only then. Cabinets come out
		// in Properties enumeration order, not file order.
		String strXml = "";
		
		//get the cabinetnames which don't contain $JTS
		Enumeration odPropNames = odprop.propertyNames();
		StringBuffer buf = new StringBuffer();
		while (odPropNames.hasMoreElements())
		{
			String strCabName =(String)odPropNames.nextElement();
			if (strCabName != null && strCabName.indexOf("$JTS")==-1)
			{
				buf.append("<CabinetStructure>");
					buf.append("<CabinetName>");
					buf.append(strCabName.trim());
					buf.append("</CabinetName>");
					
					// The remaining cabinet fields are filled with fixed values.
					buf.append("<CabinetType>WEB</CabinetType><ISSMSAddress>0</ISSMSAddress><ISConnectStr></ISConnectStr><ISEnable>ENABLE</ISEnable><PortId>0</PortId><ISPassword></ISPassword><ISUser>0</ISUser><DBPath></DBPath><DoBPath></DoBPath>");
					
				buf.append("</CabinetStructure>");
			}
		}
		strXml = buf.toString();
		return strXml;
	}
	
	//get the matching JTS info for the passed cabinetname from odcablist.ini
	public static String getODJTSInfoFromIni(String cabName)
	{
		String JTSInfo = "";
		//look for the "<cabinetname>$JTS..." entry of the passed cabinet
		Enumeration odPropNames = odprop.propertyNames();
		while (odPropNames.hasMoreElements())
		{
			String strCabName =(String)odPropNames.nextElement();
			// Keys have the form "<cabinetname>$JTS...". The part before "$JTS" is compared with
			// cabName ignoring case.
			if (strCabName != null && strCabName.indexOf("$JTS")!=-1 && (cabName.equalsIgnoreCase(strCabName.substring(0,strCabName.indexOf("$JTS")))))
			{
				String strJtsList = odprop.getProperty(strCabName);
				// The value must hold at least two '$'. The first two fields are joined by '#',
				// e.g. "a$b$c" gives "a#b".
				JTSInfo = strJtsList.substring(0, strJtsList.indexOf("$"));
				strJtsList = strJtsList.substring(strJtsList.indexOf("$")+1, strJtsList.length());
				JTSInfo = JTSInfo + "#" + strJtsList.substring(0,strJtsList.indexOf("$"));
				break;
			}
		}//while (odPropNames.hasMoreElements())
		// Stays "" when no key matches the cabinet.
		return JTSInfo;
	}
	
	
	public static void writeResponse(String resXml, OutputStream os) throws IOException
	{
		// UTF-16LE uses two bytes per char, so 600 chars give 1200 bytes: one full 1024-byte
		// chunk, then 176.
		byte[] resB = resXml.getBytes("UTF-16LE");
		
		int totalChunks = resB.length/1024;
		int extraChars  = resB.length%1024; // Number of bytes extra, less than 1024
		
		//Loop for writing chunks of 1024 bytes each time.
		for (int i=0; i < totalChunks ; i++)
		{
			os.write(resB, i*1024, 1024);
		}//for (int i=0; i < totalChunks; i++)
		
		//writing less than 1024 bytes.
		os.write(resB, (totalChunks)*1024, extraChars);
		os.flush();
	}
	
	
	public static void writeResponse1 (String resXml, OutputStream os) throws IOException
	{
		// Uses the platform default charset, unlike the UTF-16LE writeResponse.
		byte[] resB = resXml.getBytes();
		
		int totalChunks = resB.length/1024;
		int extraChars  = resB.length%1024; // Number of bytes extra, less than 1024
		
		//Loop for writing chunks of 1024 bytes each time.
		for (int i=0; i < totalChunks ; i++)
		{
			os.write(resB, i*1024, 1024);
		}//for (int i=0; i < totalChunks; i++)
		
		//writing less than 1024 bytes.
		os.write(resB, (totalChunks)*1024, extraChars);
		os.flush();
	}
	
	
	public static void writeResponse(byte[] resB, OutputStream os) throws IOException
	{
		int totalChunks = resB.length/1024;
		int extraChars  = resB.length%1024; // Number of bytes extra, less than 1024
		// The wrapper is flushed but never closed, so os stays open for the caller.
		BufferedOutputStream bout = new BufferedOutputStream(new DataOutputStream(os));
		
		//Loop for writing chunks of 1024 bytes each time.
		for (int i=0; i < totalChunks ; i++)
		{
			bout.write(resB, i*1024, 1024);
		}//for (int i=0; i < totalChunks; i++)
		
		//writing less than 1024 bytes.
		bout.write(resB, (totalChunks)*1024, extraChars);
		bout.flush();
	}
	
	/**
	* Inserts a tag with the given value right after the parent tag in the
	* input xml string.
	*/
	public static String insertTagValue(String strTagName, String strTagValue, String strParentTag, String strInputXML)
	{
		// The parent tag is matched ignoring case, only in its bare "<TAG>" form without
		// attributes. The new tag goes after its first occurrence, followed by a newline.
		String strCompleteTag = "<"+strParentTag.toUpperCase()+">";
		int nIndexOfParentTag = strInputXML.toUpperCase().indexOf(strCompleteTag);

		// parent tag not found: nothing to insert into
		if(nIndexOfParentTag == -1){
			return strInputXML;
		}

		StringBuffer strRemainingXML = new StringBuffer(strInputXML.substring(nIndexOfParentTag+strCompleteTag.length()));

		StringBuffer strModifiedXML = new StringBuffer(strInputXML.substring(0, nIndexOfParentTag+strCompleteTag.length()));
		strModifiedXML.append("<");
		strModifiedXML.append(strTagName);
		strModifiedXML.append(">");
		strModifiedXML.append(strTagValue);
		strModifiedXML.append("</");
		strModifiedXML.append(strTagName);
		strModifiedXML.append(">");
		strModifiedXML.append("\n");
		strModifiedXML.append(strRemainingXML.toString());

		return strModifiedXML.toString();
	}

	/**
	* Converts the document size to KB, rounding up.
	*/
	public static int getSizeInKB(int docSize)
	{
		// Any remainder counts as a whole KB: 2049 bytes gives 3, and 0 gives 0.
		int  iTempSize =docSize / 1024;

		if (docSize % 1024 > 0)
		++iTempSize;

		return iTempSize;

	}
	
	/**
	* Replace the value of the first occurence of strTagName with strTagValue
	* in strInputXML.
	*/
	public static String replaceTagValue(String strTagName, String strTagValue, String strInputXML)
	{
		// Matching ignores case and uses the first opening and first closing tag. Both must be
		// present in strInputXML.
		strTagName = strTagName.toUpperCase();
		String strInputXMLUpper = strInputXML.toUpperCase();

		int nIndexOfTag = strInputXMLUpper.indexOf("<"+strTagName+">");
		String strModifiedXML = new String(strInputXML.substring(0, nIndexOfTag+new String("<"+strTagName+">").length()));
		strModifiedXML += strTagValue;		
		strModifiedXML += strInputXML.substring(strInputXMLUpper.indexOf("</"+strTagName+">"));
		return strModifiedXML;
	}
	
	/**
	 * Decodes the "%XY" escapes listed below, with upper-case hex only. "a%20b" gives "a b". Any
	 * other "%XY" keeps '%' and drops the two characters after it. Output is never longer than
	 * input, so both arrays are sized to Instr.length() and ptr holds the output length.
	 */
	public static String ProcessString(String Instr)
	{
		char[] inarr = new char[Instr.length()];
		char[] outarr = new char[Instr.length()];
		int ptr = 0;

		for (int i=0; i < Instr.length(); ++i) {
			inarr[i] = Instr.charAt(i);
			outarr[i] = 0;
		}
		for (int i=0; i < Instr.length(); ) {
			if (inarr[i] == '%') {
				// A '%' must be followed by at least two more characters.
				if (inarr[i+1] == '0' && inarr[i+2] == 'D')
					outarr[ptr++] = '\r';
				else if (inarr[i+1] == '0' && inarr[i+2] == 'A')
					outarr[ptr++] = '\n';
				else if (inarr[i+1] == '2' && inarr[i+2] == '0')
					outarr[ptr++] = ' ';
				else if (inarr[i+1] == '7' && inarr[i+2] == 'E')
					outarr[ptr++] = '~';
				else if (inarr[i+1] == '6' && inarr[i+2] == '0')
					outarr[ptr++] = '\'';
				else if (inarr[i+1] == '2' && inarr[i+2] == '1')
					outarr[ptr++] = '!';
				else if (inarr[i+1] == '2' && inarr[i+2] == '3')
					outarr[ptr++] = '#';
				else if (inarr[i+1] == '2' && inarr[i+2] == '4')
					outarr[ptr++] = '$';
				else if (inarr[i+1] == '2' && inarr[i+2] == '5')
					outarr[ptr++] = '%';
				else if (inarr[i+1] == '5' && inarr[i+2] == 'E')
					outarr[ptr++] = '^';
				else if (inarr[i+1] == '2' && inarr[i+2] == '6')
					outarr[ptr++] = '&';
				else if (inarr[i+1] == '2' && inarr[i+2] == '8')
					outarr[ptr++] = '(';
				else if (inarr[i+1] == '2' && inarr[i+2] == '9')
					outarr[ptr++] = ')';
				else if (inarr[i+1] == '2' && inarr[i+2] == 'B')
					outarr[ptr++] = '+';
				else if (inarr[i+1] == '3' && inarr[i+2] == 'D')
					outarr[ptr++] = '=';
				else if (inarr[i+1] == '7' && inarr[i+2] == 'C')
					outarr[ptr++] = '|';
				else if (inarr[i+1] == '5' && inarr[i+2] == 'C')
					outarr[ptr++] = '\\';
				else if (inarr[i+1] == '7' && inarr[i+2] == 'D')
					outarr[ptr++] = '}';
				else if (inarr[i+1] == '5' && inarr[i+2] == 'D')
					outarr[ptr++] = ']';
				else if (inarr[i+1] == '7' && inarr[i+2] == 'B')
					outarr[ptr++] = '{';
				else if (inarr[i+1] == '5' && inarr[i+2] == 'B')
					outarr[ptr++] = '[';
				else if (inarr[i+1] == '3' && inarr[i+2] == 'A')
					outarr[ptr++] = ':';
				else if (inarr[i+1] == '3' && inarr[i+2] == 'B')
					outarr[ptr++] = ';';
				else if (inarr[i+1] == '2' && inarr[i+2] == '2')
					outarr[ptr++] = '"';
				else if (inarr[i+1] == '2' && inarr[i+2] == '7')
					outarr[ptr++] = '\'';
				else if (inarr[i+1] == '3' && inarr[i+2] == 'F')
					outarr[ptr++] = '?';
				else if (inarr[i+1] == '2' && inarr[i+2] == 'F')
					outarr[ptr++] = '/';
				else if (inarr[i+1] == '3' && inarr[i+2] == 'E')
					outarr[ptr++] = '>';
				else if (inarr[i+1] == '3' && inarr[i+2] == 'C')
					outarr[ptr++] = '<';
				else if (inarr[i+1] == '2' && inarr[i+2] == 'C')
					outarr[ptr++] = ',';
				else
					outarr[ptr++] = inarr[i];
				
				// Incrementing by three as the escaped characters'
				// sequence is "%XY".
				i = i + 3;
			}
			else
				outarr[ptr++] = inarr[i++];
		}
		return new String(outarr, 0, ptr);
	}
}
