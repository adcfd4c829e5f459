package com.garlevel.eworkstyle.mapdb;

import com.garlevel.eworkstyle.supportbeans.EWLogger;
import com.garlevel.poolmanager.NConnection;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A database connection of the mapdb pool (EWConnectionManager): the pool entry that holds it.
 */
public class EWNewConnection extends NConnection
{
	public Connection conn;

	public EWNewConnection(Connection conn)
	{
		this.conn = conn;
	}

	public void close()
	{
		try
		{
			if (conn != null)
				conn.close();
		}
		catch (SQLException e)
		{
			EWLogger.getLogger("exceptionlog").debug("Connection not closed", e);
		}
	}
}
