/*
 * Reads and updates group records in NDGroup over a JDBC-ODBC connection, using the data source,
 * user and password read from oaserver.ini through oautility. getRequestResults finds a group by
 * name, ignoring case, joins it to its cabinet's site and returns the row as a flat XML fragment.
 * setUsedSpace adds a signed amount to the UsedSpace of one group, found by cabinet and group
 * index. Each call opens and closes its own connection.
 */
package com.garlevel.oaserver.mapdb;

import com.garlevel.oaserver.util.oautility;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class eWorkStyleInfo implements mapdbInterface
{
	//Return the NDGroup table entry for the group along with the cabinet site
	@Override
	public String getRequestResults(String group)
	{
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs   = null;
		String retXml ="";
		
		try
		{
			// If the driver class is missing, the stack trace is printed and the method returns an
			// empty string.
			Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
			con = DriverManager.getConnection("jdbc:odbc:" + oautility.getIniValue("DatabaseName"),oautility.getIniValue("UserName"),oautility.getIniValue("Password"));
			
			String queryStr = "SELECT NDGroup.MainGroupId,  NDGroup.StartFolderId, NDGroup.CabinetId, NDGroup.GroupIndex, NDCabinet.Site "
				+ " FROM   NDGroup,NDCabinet "
				+ " WHERE  UPPER(NDGroup.GroupName)= ? AND NDGroup.CabinetId=NDCabinet.CabinetIndex ";
			
			stmt = con.prepareStatement(queryStr);
			// The name is upper-cased to match UPPER(GroupName), so "sales" and "Sales" find the
			// same row.
			stmt.setString(1, group.toUpperCase());
			rs = stmt.executeQuery();
			
			retXml += "<mapdbInfo>";
			// Only the first row is read; with no match the result is "<mapdbInfo></mapdbInfo>".
			if (rs.next())
			{			
				retXml += "<MainGroupID>" + rs.getInt(1) + "</MainGroupID>";
				retXml += "<StartFolderID>" + rs.getInt(2) + "</StartFolderID>";
				
				retXml += "<CabinetID>" + rs.getInt(3) + "</CabinetID>";
				retXml += "<GroupIndex>" + rs.getInt(4) + "</GroupIndex>";
				
				retXml += "<Site>" + rs.getString(5) + "</Site>";
			}
			retXml += "</mapdbInfo>";
			
			// Nulling each reference after closing stops the finally block from closing it again.
			if (rs != null)
			{
				rs.close();
				rs = null;
			}
			
			if (stmt != null)
			{
				stmt.close();
				stmt = null;
			}
			
			if (con != null)
			{
				con.close();
				con = null;
			}
			
		}
		catch (SQLException se)
		{
			se.printStackTrace();
		}
		catch (ClassNotFoundException cnfe)
		{
			cnfe.printStackTrace();
		}
		finally
		{
			try 
			{
				if (rs !=null)
				rs.close();
			} 
			catch(SQLException se ) 
			{}
			
			try 
			{
				 if( stmt != null )
				  stmt.close();
			} 
			catch(SQLException se ) 
			{ }
			
			try 
			{
				 if( con != null )
				  con.close();
			} 
			catch(SQLException se ) 
			{ }
			
		}
		
		return retXml;
	}
	
	/**
	 * Unlike getRequestResults, errors are passed on to the caller instead of being printed.
	 */
	public void setUsedSpace(int nCabinetId, int nGroupIndex, int usedSpace, int val) throws Exception
	{
		Connection conn = null;
		Statement stmt  = null;
		try
		{
			Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
			String databaseName = oautility.getIniValue("DatabaseName");
			String userName = oautility.getIniValue("UserName");
			String password = oautility.getIniValue("Password");
			
			conn = DriverManager.getConnection("jdbc:odbc:" + databaseName,userName,password);
			stmt = conn.createStatement();
			
			// A non-zero val reduces the used space instead of increasing it.
			if (val != 0)
			{
				usedSpace = -usedSpace;
			}
			
			// The parentheses keep a negative amount valid SQL: usedSpace 5 with val 1 gives
			// "UsedSpace + (-5)".
			String query = "update NDGroup set UsedSpace = UsedSpace + (" + usedSpace + ")";
			query = query + " where CabinetId = " + nCabinetId + " and GroupIndex = " + nGroupIndex;
			stmt.executeUpdate(query);
			
		}
		catch (ClassNotFoundException cnfe)
		{
			throw cnfe;
		}
		catch (SQLException sqle)
		{
			try 
			{
				// A failed rollback is ignored so that the original SQLException still reaches the
				// caller.
				if (conn != null)
				conn.rollback();
			}
			catch (Exception e) 
			{}
			
			throw sqle;
		}
		finally
		{	
			try
			{
				if (stmt != null)
				stmt.close();	
			}
			catch(SQLException sqle)
			{
				// Rethrowing here replaces any exception already on its way out.
				throw sqle;
			}
			
			try
			{
				if (conn != null)
				conn.close();
			}
			catch(SQLException sqle)
			{}
			
			conn = null;
		}
	}
	
}
