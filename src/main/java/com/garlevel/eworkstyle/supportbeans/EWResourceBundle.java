package com.garlevel.eworkstyle.supportbeans;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ListResourceBundle;
import java.util.Properties;

/**
 * The texts of the web application (genRSB, adminGenRSB) as the list bundles the components cast
 * them to, read from a properties file (UTF-8) on the class path.
 */
public class EWResourceBundle extends ListResourceBundle
{
	private String baseName;

	public EWResourceBundle(String baseName)
	{
		this.baseName = baseName;
	}

	protected Object[][] getContents()
	{
		Properties texts = new Properties();
		try
		{
			InputStream in = EWResourceBundle.class.getResourceAsStream("/" + baseName + ".properties");
			texts.load(new InputStreamReader(in, "UTF-8"));
			in.close();
		}
		catch (IOException e)
		{
			EWLogger.getLogger("exceptionlog").debug("Texts not read: " + baseName, e);
		}
		Object[][] contents = new Object[texts.size()][];
		int i = 0;
		for (String key : texts.stringPropertyNames())
			contents[i++] = new Object[] { key, texts.getProperty(key) };
		return contents;
	}
}
