package com.garlevel.dmsapi;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Locale;

/**
 * This class provides for Extracting or Parsing out any String from an input XML string.
 * This class makes available methods by which any input XML string can be traversed or parsed.
 */
public class DMSXmlResponse
{
	public String strXML;
	
	/*
	 * Constructor - Creates an object with no XML set
	 */
	public DMSXmlResponse()
	{
		strXML = null;
	}
				
	/*
	* Constructor - Creates a Bean object for the specified input XML
	*/
	public DMSXmlResponse(String responseXml )
	{
		strXML = responseXml;
	}
	
	/*
	* Method returns the input xml string, set through the constructor
	*/
	public String getXmlString()
	{
		return strXML;
	}
	
	/**
	 * Method sets the XML string to be worked with
	 */
	public void setXmlString(String xmlString)
	{
		strXML = xmlString;
	}

	/*
	 * Method takes the input tag and the associated XML string as input and
	 * returns the value associated with the input tag.
	 */
	public String getVal( String strTag )
		{
			int nElementStart = strXML.toLowerCase( Locale.ENGLISH ).indexOf( "<"+strTag.toLowerCase( Locale.ENGLISH )+">" );
			if ( nElementStart != -1 )
			{
				int nElementEnd = strXML.toLowerCase( Locale.ENGLISH ).indexOf( "</"+strTag.toLowerCase( Locale.ENGLISH )+">" );
				return strXML.substring( nElementStart + strTag.length()+2, nElementEnd );
			}
			else	return "";
		}
	
	 
	/*
	 * Method is used to create a DMSXMLList Object given a tag within which all tags that are to be 
	 * carved out are present
	 */
	 
	public DMSXmlList createList( String strContainerTag, String strLoopTag )
	{
	
		int nElementStart = strXML.toLowerCase(Locale.ENGLISH).indexOf( "<"+strContainerTag.toLowerCase(Locale.ENGLISH)+">" );
		
		if ( nElementStart == -1 )
			return new DMSXmlList( "", strLoopTag );
		
		nElementStart += strContainerTag.length() + 2;
		int nElementEnd = strXML.toLowerCase(Locale.ENGLISH).indexOf( "</"+strContainerTag.toLowerCase(Locale.ENGLISH)+">", nElementStart );
		
		return new DMSXmlList( strXML.substring( nElementStart, nElementEnd ), strLoopTag );
		
	}

	public String toString()
	{
		return strXML;
	}

	static void dumpMemory (String strXML, String strError)
	{
		try
		{
			FileOutputStream fos = new FileOutputStream("C:/TEMP/ErrorLog.txt", true);

			PrintWriter pw = new PrintWriter(fos, true);
			pw.println("**********************************************");
			pw.println ("Error in tag : " + strError);
			pw.println ("Error in XML : " + strXML);
			pw.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	static void addJTSLog (String strInputXML, String strOutputXML)
	{
		try
		{
			FileOutputStream fos = new FileOutputStream("C:/TEMP/JTSLog.txt", true);

			PrintWriter pw = new PrintWriter(fos, true);
			pw.println("**********************************************");
			pw.println ("Input XML: " + strInputXML);
			pw.println ("Output XML : " + strOutputXML);
			pw.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

}
