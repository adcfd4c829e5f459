/*
 * Pool of JDBC connections built on PoolManager. The constructor loads the driver class and fixes
 * the URL and the login Properties. createConn opens one connection from them and wraps it in
 * EWNewConnection. getNConnection can log the caller's tag before handing out a pooled connection.
 * Failures are printed, not thrown.
 */
package com.garlevel.eworkstyle.mapdb;

import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.poolmanager.NConnection;
import com.garlevel.poolmanager.PoolManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

public class EWConnectionManager extends PoolManager
{


	private String userName;
	private String password;
	private String databaseName;
	
	private String driver = "sun.jdbc.odbc.JdbcOdbcDriver";
	
	private String strDriverUrl = "";
	int debug;	
	/**
	 * Login properties passed to every DriverManager.getConnection call; they are filled once, in
	 * the constructor.
	 */
	Properties props = new Properties();

	public EWConnectionManager(String strDriverName, String strDriverUrl,int noOfConn, int timeOut, String userName, String password, String databaseName, int debug,String strDataBaseType )
	{
		super(noOfConn, timeOut);

		try
		{
            // Loading the driver comes first; if it fails, the catch below prints the error and
            // the URL and login fields stay empty.
            Class.forName(strDriverName);
			this.strDriverUrl = strDriverUrl;
			this.userName = userName;
			this.databaseName = databaseName;
			this.password = password;
			if(password.equalsIgnoreCase("null"))			// "null" stands for no password
				this.password = "";
			this.debug =debug;
			
			props.put("user", userName);	            
	        props.put("password", this.password);  
	        // Only a database type of POSTGRES, in any letter case, adds the charSet property.
	        if(strDataBaseType!=null && strDataBaseType.equalsIgnoreCase("POSTGRES"))
				props.put("charSet", "ISO8859_1");
		}
		catch (ClassNotFoundException e)
		{	
			e.printStackTrace();
		}
		catch (NoClassDefFoundError e)
		{	
			e.printStackTrace();
			}
		catch (Exception e)
		{
			
			
			e.printStackTrace();
			
			
			
			}
	}
	public String toString()
	{
		return "MapDbPool";
	}
	public void freeNConnection(NConnection ewc)
	{	
		super.freeNConnection(ewc);
	}
	public NConnection createConn()
	{
		try
		{
			// On any failure the error is printed and null is returned instead of a connection.
			Connection con = DriverManager.getConnection(strDriverUrl, props);				
			return new EWNewConnection(con);
		}
		catch (NoClassDefFoundError e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public NConnection getNConnection(String authString)
	{
		// With debug set to 1 or 2, each request appends the caller's tag, such as "EWFax :
		// getFaxInfo()", followed by CRLF to calls.txt.
		if(debug==1 || debug==2)
			EWUtility.generateLog("calls.txt",authString + "\r\n");
		
		return super.getNConnection(authString);
	}	
}
