package com.garlevel.eworkstyle.supportbeans;

import java.io.File;

/**
 * Paths of the running application: the web application's root (set by the start-up servlets)
 * and the configuration folder of the server (set by SetContext).
 */
public class EWContext
{
	private static String contextPath = "";
	private static String iniConfigurationPath = "";

	public static void setContextPath(String path)
	{
		contextPath = withSeparator(path);
	}

	public static String getContextPath()
	{
		return contextPath;
	}

	public static void setIniConfigurationPath(String path)
	{
		iniConfigurationPath = withSeparator(path);
	}

	public static String getIniConfigurationPath()
	{
		return iniConfigurationPath;
	}

	/**
	 * Folder holding one configuration folder per cabinet (stamps, ComponentIntegration.xml, ...).
	 */
	public static String getCustomNgdbConfigurationPath()
	{
		return iniConfigurationPath + "ngdbconf" + File.separator;
	}

	private static String withSeparator(String path)
	{
		if (path == null || path.equals("") || path.endsWith("/") || path.endsWith(File.separator))
			return path;
		return path + File.separator;
	}
}
