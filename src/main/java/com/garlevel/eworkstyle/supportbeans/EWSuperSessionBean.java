/*
 * Resolves a setting by looking the key up in the cabinet's section, then in General, then falling
 * back to the caller's default. The parsed file is cached in static fields and parsed again only
 * when its path (built from EWContext) or its modification time changes, so edits take effect
 * without a restart. The instance fields hold the cabinet, connection and image-server details
 * that EWSessionBean fills at login.
 */
package com.garlevel.eworkstyle.supportbeans;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Settings and image-server details shared by the session beans.
 * The settings are read from ini/eworkstyle.ini of the web application: the [General] section,
 * overridden per cabinet by a section named after the cabinet.
 */
public class EWSuperSessionBean
{
	public static final String INI_FILE = "ini" + File.separator + "eworkstyle.ini";
	private static final String GENERAL_SECTION = "General";

	private static HashMap<String, HashMap<String, String>> iniSections;
	private static File iniRead;
	private static long iniLastModified = -1;

	protected String cabinetName = "";
	protected String userDbId = "";
	protected String imgSrvrIP = "";
	protected int imgSrvrPort = 0;
	protected String imgSrvrCabName = "";

	public static String getIniValue(String cabinetName, String iniKey, String defaultValue)
	{
		HashMap<String, HashMap<String, String>> sections = loadIni();
		String value = null;
		// A null cabinet goes straight to General. Example: [Cab1] ImageVolumeId=2 and [General]
		// ImageVolumeId=1 give 2 for Cab1 and 1 for any other cabinet. With the key in neither
		// section, the default is returned.
		if (cabinetName != null && sections.get(cabinetName) != null)
			value = sections.get(cabinetName).get(iniKey);
		if (value == null && sections.get(GENERAL_SECTION) != null)
			value = sections.get(GENERAL_SECTION).get(iniKey);
		// A key written with an empty value yields "", not the default, since only null falls
		// through.
		return value == null ? defaultValue : value;
	}

	public static String getIniValue(String iniKey, String defaultValue)
	{
		return getIniValue(null, iniKey, defaultValue);
	}

	private static synchronized HashMap<String, HashMap<String, String>> loadIni()
	{
		File iniFile = new File(EWContext.getContextPath() + INI_FILE);
		// The path is compared too because setContextPath can change the root after the first
		// read.
		if (iniSections != null && iniFile.equals(iniRead) && iniFile.lastModified() == iniLastModified)
			return iniSections;
		HashMap<String, HashMap<String, String>> sections = new HashMap<String, HashMap<String, String>>();
		HashMap<String, String> section = new HashMap<String, String>();
		// Lines before any header land in General.
		sections.put(GENERAL_SECTION, section);
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(iniFile), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null)
			{
				line = line.trim();
				if (line.startsWith("[") && line.endsWith("]"))
				{
					String name = line.substring(1, line.length() - 1);
					// A repeated header reopens the same map, so its later keys override earlier
					// ones.
					section = sections.get(name);
					if (section == null)
					{
						section = new HashMap<String, String>();
						sections.put(name, section);
					}
				}
				else if (line.indexOf('=') > 0 && !line.startsWith(";") && !line.startsWith("#"))
					section.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
			}
			reader.close();
		}
		catch (IOException e)
		{
			EWLogger.getLogger("exceptionlog").debug("Settings not read from " + iniFile, e);
		}
		iniSections = sections;
		iniRead = iniFile;
		// For a missing file this time is 0, so the empty result stays cached until the file
		// appears.
		iniLastModified = iniFile.lastModified();
		return sections;
	}

	/**
	 * The HTML page shown in place of a document when it can't be given.
	 */
	public static String getErrorPage(String message)
	{
		return "<html><head><title>Error</title></head><body><p style=\"font-family:Arial;font-size:12px;color:#cc0000\">"
			+ message + "</p></body></html>";
	}

	/**
	 * The cabinet of the logged-in user; a bean that no login has set up throws the invalid-session error.
	 */
	public String getCabinetName() throws EWException
	{
		if (cabinetName.equals(""))
			throw new EWException("Inavalid Session.", EWSessionBean.INVALID_SESSION);
		return cabinetName;
	}

	public String getUserDbId()
	{
		return userDbId;
	}

	public String getImgSrvrIP()
	{
		return imgSrvrIP;
	}

	public int getImgSrvrPort()
	{
		return imgSrvrPort;
	}

	public String getImgSrvrCabName()
	{
		return imgSrvrCabName;
	}
}
