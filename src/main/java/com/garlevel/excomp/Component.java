/*
 * Holds the settings of one integrated component as public fields, which ComponentIntegration
 * fills from XML, and renders them as HTML table cells. There are three possible cells: a toolbar
 * icon, a document option link and a folder option link. The display flags tell callers which
 * cells apply. The toolbar and document links hand their launch URL to a page-side launchComponent
 * script function. The folder link opens its own window instead, with a URL built from a
 * comma-separated parameter list.
 */
package com.garlevel.excomp;

import java.util.StringTokenizer;

public class Component
{
    public String name;
    public boolean toolbarDisplay = false;
    public boolean documentOptionDisplay = false;
    public boolean folderOptionDisplay = false;
    public String toolbarIconUrl;
    public String toolbarParameterList;
    public String toolbarLaunchUrl;
    public String documentOptionDisplayName;
    public String documentOptionLaunchUrl;
    public String folderOptionDisplayName;
    public String folderOptionParameterList;
    public String folderOptionLaunchUrl;
    /**
     * The five show* strings are passed as-is to launchComponent. ComponentIntegration sets them
     * to the tag text, or to "Yes" when a tag is absent.
     */
    public String showToolBar;
	public String showMenuBar;
	public String showTitleBar;
	public String showAddressBar;
	public String showStatusBar;

	public Component()
	{
	}
	public boolean returnToolbarDisplay()
	{
		return toolbarDisplay;
	}
	public boolean returnfolderOptionDisplay()
	{
		return folderOptionDisplay;
	}
	public boolean returnDocumentOptionDisplay()
	{
		return documentOptionDisplay;
	}
	public String returnToolbarParameterList()
	{
		return toolbarParameterList;
	}
	public String returnToolbarLaunchUrl()
	{
		return toolbarLaunchUrl;
	}
	public String returnfolderOptionParameterList()
	{
		return folderOptionParameterList;
	}
	public String toolbarComponentHtml()throws Exception
	{
		String url = toolbarLaunchUrl;
		// The href is the component name, but the onclick handler returns false, so the click runs
		// launchComponent with the launch URL and the five window flags instead of following the
		// link.
		String htmlStr = "<td width=\"10%\" height=\"57\" align=\"center\"><div align=\"center\"><center><p><a href='"+name+"' "+" onclick=\"launchComponent('"+toolbarLaunchUrl+"','" + showToolBar + "','" + showTitleBar + "','" + showMenuBar+ "','" + showAddressBar + "','" + showStatusBar+ "'); return false;\""+"><img src="+toolbarIconUrl+" border='0'></a></td>";
		return htmlStr;
	}
	public String folderOptionComponentHtml() throws Exception
	{
		String url = folderOptionLaunchUrl;
		// A null or empty parameter list leaves the launch URL unchanged, with no "?".
		if( ((folderOptionParameterList != null) && (!"".equals(folderOptionParameterList))) )
		{
			url += "?";
			StringTokenizer strTokens = new StringTokenizer(folderOptionParameterList,",");
			String strTempToken = "";
			StringBuffer buf = new StringBuffer();
			while(strTokens.hasMoreTokens())
			{
				strTempToken = strTokens.nextToken();
				String paramName = "";
				String paramValue = "";
				try
				{
				    // Splits at the first "=", so a value may itself contain "=". A token with no
				    // "=" makes substring(0,-1) throw, which is rethrown as a syntax error.
				    paramName = strTempToken.substring(0,strTempToken.indexOf("="));
				    paramValue = strTempToken.substring(strTempToken.indexOf("=")+1);
				}
				catch(Exception ex)
				{
				    ex.printStackTrace();
				    throw new Exception("Incorrect Syntax of ParameterList tag in Folder Module of ComponentIntegration.xml");
				}
				// Adds "&" only when another token follows, so "a=1,b=2" becomes "?a=1&b=2".
				// StringTokenizer skips empty tokens, so ",," adds nothing.
				if(strTokens.hasMoreTokens() )
				{
					buf.append(paramName);
					buf.append("=");
					buf.append(paramValue);
					buf.append("&");
				}
				else
				{
					buf.append(paramName);
					buf.append("=");
					buf.append(paramValue);
				}
			}
			url += buf.toString();
		}

		// The window's position and size are read at click time from the page script variables
		// windowY, windowX, windowW and windowH.
		String onClick = "\"var win = window.open('"+url+"','folderOptionWindow','resizable=yes,scrollbars=yes,status=yes,left='+windowY+',top='+windowX+',width='+windowW+',height='+windowH, true); return false;\"";
		String htmlStr = "<td width='13%' nowrap class='EWTableContents'><img src='../estyle/images/doccab/bullrt_grey.jpg'><a href="+folderOptionDisplayName+" class='EWEnabledLink' "+"onclick="+onClick+" title="+folderOptionDisplayName+">"+folderOptionDisplayName+"</a></td>";
		return htmlStr;
	}
	public String documentOptionHtml() throws Exception
	{
		String url = documentOptionLaunchUrl;
		// The link is styled with the EWDisabledLink class, and only the launch URL is passed to
		// launchComponent, without the window flags.
		String htmlStr = "<td align='left'><img src='../estyle/images/doccab/bullrt_grey.jpg'><a href='"+documentOptionDisplayName+"' class='EWDisabledLink' "+"onclick=\"launchComponent('"+documentOptionLaunchUrl+"'); return false;\""+" title='"+documentOptionDisplayName+"'>"+documentOptionDisplayName+"</a></td>";
		return htmlStr;
	}
}
