package com.garlevel.dmsapi;

import java.util.Locale;
import java.util.Vector;

/**
 * This class provides for Extracting or Parsing out any String from an input XML string.
 * This class makes available methods by which any input XML string can be traversed or parsed.
 */

public class DMSXmlList
{
	Vector vctXMLList=null;
	int nCurrentPos=0;
	
	/**
	 * Constructor.
	 * It extracts child tag from input xml and store in vector depending on strLoopTag.
	 * @param strXML xml string.
	 * @param strLoopTag Identifier to be searched for in the <I>strXML</I>.
	 */
	DMSXmlList( String strXML, String strLoopTag )
	{
		vctXMLList = new Vector();
		if ( strXML.equals( "" ) )
			return;
		String strXMLLowerCase = strXML.toLowerCase(Locale.ENGLISH);
		int nElementStart = 0;
		int nElementEnd = 0;
		String strStartTag = "<"+strLoopTag.toLowerCase(Locale.ENGLISH)+">";
		String strEndTag = "</"+strLoopTag.toLowerCase(Locale.ENGLISH)+">";
		
		for (nElementStart=0; nElementStart < strXML.length(); nElementStart = nElementEnd + strLoopTag.length() + 3)
		{
			nElementStart = strXMLLowerCase.indexOf( strStartTag, nElementStart );
			if ( nElementStart == -1 )
				break;
			nElementEnd = strXMLLowerCase.indexOf( strEndTag, nElementStart );
			if ( nElementEnd == -1 )
				break;
			vctXMLList.add( strXML.substring( nElementStart, nElementEnd + 3 + strLoopTag.length() ) );
		}		
	}
	
	/**
	 * used to reInitialize vector list in ascending order.
	 */
	public void reInitialize()
	{
		if( vctXMLList.size()>0)
			nCurrentPos = 0;
	}
	
	/**
	 * used to reInitialize vector list.
	 * @param isAscending Used to decide ascending/descending order.
	 */
	public void reInitialize(boolean isAscending)
	{
		if( isAscending)
			reInitialize();
		else
			reInitializeDesc();
	}
	
	/**
	 * used to reInitialize vector list in descending order.
	 */
	public void reInitializeDesc()
	{
		if( vctXMLList.size() > -1 )
			nCurrentPos = vctXMLList.size() - 1 ;
	}
	
	/**
	 * used to create new list depending on strLoopTag.
	 * @param strContainerTag xml string.
	 * @param strLoopTag Identifier to be searched for in  current element.
	 * @return DMSXmlList Returns the child vector list. 
	 */
	public DMSXmlList createList( String strContainerTag, String strLoopTag )
	{
		String strXML = (String)vctXMLList.get( nCurrentPos );
		int nElementStart = strXML.toLowerCase(Locale.ENGLISH).indexOf( "<"+strContainerTag.toLowerCase()+">" );
		if ( nElementStart == -1 )
			return new DMSXmlList( "", strLoopTag );
		nElementStart += strContainerTag.length() + 2;
		int nElementEnd = strXML.toLowerCase(Locale.ENGLISH).indexOf( "</"+strContainerTag.toLowerCase(Locale.ENGLISH)+">", nElementStart );
		return new DMSXmlList( strXML.substring( nElementStart, nElementEnd ), strLoopTag );
	}
	
	/**
	 * to convert DMSXmlList object into string.
	 * @return java.lang.String 
	 */
	public String toString()
	{
		if( vctXMLList.size() > 0)
			return (String)vctXMLList.get( nCurrentPos );
		else
			return "";
	}
	
	/**
	 * calls hasMoreElements() or hasMoreElementsDesc() depending on the order.
	 * @param isAscending contains boolean value.
	 * @return boolean return true if there is any more element to xml tags.
	 */
	public boolean hasMoreElements(boolean isAscending)
	{
		if( isAscending)
			return hasMoreElements();
		else
			return hasMoreElementsDesc();
	}
	
	/**
	 * check whether are any more element or not.
	 * @return boolean return true if there is any more element to xml tags.
	 */
	public boolean hasMoreElements()
	{
		if( nCurrentPos<vctXMLList.size() )
			return true;
		else
			return false;
	}
	
	/**
	 * check whether are any more element or not.
	 * @return boolean return true if there is any more element to xml tags.
	 */
	public boolean hasMoreElementsDesc()
	{
		if( nCurrentPos > -1)
			return true;
		else
			return false;
	}
	
	/**
	 * increment the vector sequence.
	 */
	public void skip()
	{
		if( vctXMLList.size()>0)
			 if ( nCurrentPos < vctXMLList.size() )
				nCurrentPos = nCurrentPos + 1;
	}
	
	/**
	 * calls the skip method.
	 * @param isAscending Used to decide ascending/descending order.
	 */
	public void skip(boolean isAscending)
	{
		if( isAscending )
			skip();
		else
			skipDesc();
	}
	
	/**
	 * decrement the vector sequence.
	 */
	public void skipDesc()
	{
		if( vctXMLList.size()>0)
			nCurrentPos = nCurrentPos - 1;
	}
	
	/**
	 * used to get specific element.
	 * @param strTag xml attribute tag.
	 * @return java.lang.String 
	 */
	public String getVal( String strTag )
	{
		String strXML = (String)vctXMLList.get( nCurrentPos );

		if( strXML.equals("") )
			return "";
			
		int nElementStart = strXML.toLowerCase(Locale.ENGLISH).indexOf( "<"+strTag.toLowerCase(Locale.ENGLISH)+">" );
		if ( nElementStart == -1 )
			return "";
		int nElementEnd = strXML.toLowerCase(Locale.ENGLISH).indexOf( "</"+strTag.toLowerCase(Locale.ENGLISH)+">" );
		if ( nElementEnd == -1 )
			return "";
			
		return strXML.substring( nElementStart + strTag.length()+2, nElementEnd );
	}
		
	/**
	 * used to get size.
	 * @return int 
	 */
	public int getSize()
	{
		if(vctXMLList != null)
			return vctXMLList.size();
		return 0;
	}
	
	/**
	 * to add vector to the vector.
	 * @param list Vector to be added in current vector.
	 */
	public void addAll(Vector list)
	{
		if((this.vctXMLList != null) && (list != null))
			this.vctXMLList.addAll(list);
	}
	
	public Vector getVectorList()
	{
		return vctXMLList;
	}
}
