package com.garlevel.MailViewer.util;

public class UtilityFunctions 
{
	/**
	 *  sourcestring	: complete string where parts of string need to be replaced
	 *  tofind 			: string to find in sourcestring
	 *  toReplace 		: new string for tofind in sourcestring
	 */
	public static String replaceString(	String sourcestring, String tofind, String toReplace	)
	{
		String src_string = sourcestring;
		
		int i=0, prevPos = 0;
		do
		{
			i = src_string.indexOf(tofind, prevPos);
			String sPreTemp = null, sLastTemp = null;
			
			if(i!= -1)
			{
				sPreTemp = src_string.substring(0, i);
				sLastTemp = src_string.substring(i + tofind.length());
				src_string = sPreTemp;
				src_string = src_string + toReplace;
				src_string = src_string + sLastTemp;
				prevPos = i + toReplace.length();
			}
		}while(i != -1);
		sourcestring = src_string;
		return sourcestring;
	}
	
	public static String getDocExtForContentType(String contentType)
	{
		if(contentType == null) return null;
		if(contentType.equalsIgnoreCase("message/rfc822"))
			return "nmsg";
		if(contentType.equalsIgnoreCase("text/html"))
			return "htm";
		if(contentType.equalsIgnoreCase("text/plain"))
			return "txt";
		return null;		
	}
}
