/*
 * Stand-in for the JDBC-ODBC bridge, sun.jdbc.odbc.JdbcOdbcDriver, which left Java in version 8.
 * It takes "jdbc:odbc:NAME" URLs, NAME being an ODBC data source, and hands the connection on to the JDBC
 * driver and URL that the data source's definition gives: the entries NAME.Driver (class, optional) and
 * NAME.Url of the classpath resource /odbc.properties. User and password are handed on as given.
 */
package sun.jdbc.odbc;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class JdbcOdbcDriver implements Driver
{
	private static final String PREFIX = "jdbc:odbc:";

	static
	{
		try
		{
			DriverManager.registerDriver(new JdbcOdbcDriver());
		}
		catch (SQLException e)
		{
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException
	{
		if (!acceptsURL(url))
			return null;
		String name = url.substring(PREFIX.length());
		Properties sources = new Properties();
		try
		{
			InputStream in = JdbcOdbcDriver.class.getResourceAsStream("/odbc.properties");
			if (in != null)
			{
				sources.load(in);
				in.close();
			}
		}
		catch (Exception e)
		{
			throw new SQLException("Data source definitions not read: " + e.getMessage(), "IM002", e);
		}
		String target = sources.getProperty(name + ".Url");
		if (target == null)
			throw new SQLException("[ODBC Driver Manager] Data source name not found: " + name, "IM002");
		String driver = sources.getProperty(name + ".Driver");
		try
		{
			if (driver != null)
				Class.forName(driver);
		}
		catch (ClassNotFoundException e)
		{
			throw new SQLException("Driver of data source " + name + " not found: " + driver, "IM003", e);
		}
		// Unlike the real bridge, which connects through the native ODBC driver manager, this stub
		// opens the connection through another JDBC driver.
		return DriverManager.getConnection(target, info);
	}

	public boolean acceptsURL(String url)
	{
		return url != null && url.startsWith(PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
	{
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion()
	{
		return 2;
	}

	public int getMinorVersion()
	{
		return 1;
	}

	public boolean jdbcCompliant()
	{
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException();
	}
}
