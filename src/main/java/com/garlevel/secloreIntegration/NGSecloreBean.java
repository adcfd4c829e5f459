/*
 * Holds one error-page string in a static field shared by every caller.
 */
package com.garlevel.secloreIntegration;

public class NGSecloreBean
{	
	static String strErrorPage = "";
	
	public static String getErrorPage()
	{
		return strErrorPage;
	}

	public static void setErrorPage(String str)
	{
		strErrorPage = str;
	}
}
