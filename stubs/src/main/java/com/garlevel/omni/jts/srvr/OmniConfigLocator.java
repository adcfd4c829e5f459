/*
 * Stand-in for the DMS server's (JTS) configuration locator, com.garlevel.omni.jts.srvr.OmniConfigLocator,
 * which tells the web front end where the product's configuration folder is.
 * loadProperty reads the properties file named by the system property "omni.config.file" (or the classpath
 * resource /OmniConfig.properties when that property is not set); system properties of the same names override
 * its entries. getStatus tells whether a file was read; getLocation returns one of its entries.
 */
package com.garlevel.omni.jts.srvr;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class OmniConfigLocator
{
	private static OmniConfigLocator instance = new OmniConfigLocator();
	private static Properties properties = new Properties();
	private static boolean status = false;

	private OmniConfigLocator()
	{
	}

	public static OmniConfigLocator getInstance()
	{
		return instance;
	}

	public static synchronized void loadProperty()
	{
		Properties loaded = new Properties();
		boolean found = false;
		InputStream in = null;
		try
		{
			String file = System.getProperty("omni.config.file");
			if (file != null)
				in = new FileInputStream(file);
			else
				in = OmniConfigLocator.class.getResourceAsStream("/OmniConfig.properties");
			if (in != null)
			{
				loaded.load(in);
				found = true;
			}
		}
		catch (Exception e)
		{
			found = false;
		}
		finally
		{
			try
			{
				if (in != null)
					in.close();
			}
			catch (Exception e)
			{
			}
		}
		properties = loaded;
		status = found;
	}

	public boolean getStatus()
	{
		return status;
	}

	public String getLocation(String key)
	{
		String value = System.getProperty(key);
		if (value == null)
			value = properties.getProperty(key);
		return value;
	}
}
