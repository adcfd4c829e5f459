/*
 * Invitees of calendar events, stored in the NDInvitee table. add, edit and delete send the
 * object's fields to stored procedures whose last output parameter is a status code; a nonzero
 * code becomes an EWException through EWSessionBean.getMessage. The static methods query or update
 * by event id with plain SQL. Each method borrows its own connection from EWMapCabinet.ConnManager
 * and hands it back in a finally block, so no connection state carries from one call to the next.
 */
package com.garlevel.eworkstyle.mapdb;

import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class EWInvitee
{
	public int inviteeId;
	public int eventId;
	public String inviteeName = "";
	/**
	 * New invitees start in status "D", the same letter as EWConstants.INVITEE_DEFAULT.
	 */
	public String inviteeStatus = "D";

	EWInvitee()
	{
	}

	public EWInvitee(int eventId, String inviteeName, String inviteeStatus)
	{
		this.eventId = eventId;
		this.inviteeName = inviteeName;
		this.inviteeStatus = inviteeStatus;
	}

	/**
	 * Used when loading rows: a null name becomes "", a null status becomes "D", and non-null
	 * values are trimmed.
	 */
	EWInvitee(int inviteeId, int eventId, String inviteeName, String inviteeStatus)
	{
		this.inviteeId = inviteeId;
		this.eventId = eventId;
		this.inviteeName = (inviteeName==null)?"" : inviteeName.trim();
		this.inviteeStatus = (inviteeStatus==null)? "D" : inviteeStatus.trim();
	}

	/**This function is used to add an Invitee*/

	public int add() throws EWException
	{
		EWNewConnection userConn = null;

		int inviteeId = 0;
		CallableStatement cstmt = null;
		try
		{
			userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWInvitee : add()");
		try
		{
			// Parameters: 1 event id, 2 name and 3 status go in; 4 status code and 5 new invitee
			// id come out, and both outputs are registered before execute.
			cstmt = userConn.conn.prepareCall("{call NDAddNewInvitee(?,?,?,?,?)}");
			cstmt.setInt(1, eventId);
			EWUtility.setJdbc20String(cstmt, 2, inviteeName);
			EWUtility.setJdbc20String(cstmt, 3, inviteeStatus);
			cstmt.registerOutParameter(4, java.sql.Types.INTEGER);
			cstmt.registerOutParameter(5, java.sql.Types.INTEGER);
			cstmt.execute();

			// A nonzero code stops the method before the id is read; the finally block still hands
			// back the connection.
			int x = cstmt.getInt(4);
			if (x != 0)
				throw new EWException(EWSessionBean.getMessage(x));

			// The new id is only returned; this object's inviteeId field is left as it was, so it
			// must be set before edit or delete is called on the same instance.
			inviteeId = cstmt.getInt(5);
		
		}
		catch(SQLException sqle)
		{
			sqle.printStackTrace();
			throw new EWException(sqle.getMessage());
		}
		
		}
		finally
		{
			try
			{
				if (cstmt!= null)
					cstmt.close();
				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn = null;

			}
			catch(SQLException sqle)
			{
				sqle.printStackTrace();
				throw new EWException(sqle.getMessage());
			}
		}

		return inviteeId;
	}

	/** This function is used to edit an Invitee. */

	public void edit() throws EWException
	{
		EWNewConnection userConn = null;

		int status = 0;
		CallableStatement cstmt = null;
		try
		{
			userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWInvitee : edit()");
		try
		{	
			cstmt = userConn.conn.prepareCall("{call NDEditInvitee(?,?,?,?,?)}");
			// The row is found by inviteeId; event id, name and status are the values written to
			// it.
			cstmt.setInt(1, inviteeId);
			cstmt.setInt(2, eventId);
			EWUtility.setJdbc20String(cstmt, 3, inviteeName);
			EWUtility.setJdbc20String(cstmt, 4, inviteeStatus);
			cstmt.registerOutParameter(5, java.sql.Types.INTEGER);
			cstmt.execute();
			status = cstmt.getInt(5);
			if (status != 0)
				throw new EWException(EWSessionBean.getMessage(status));
	
		
		}
		catch(SQLException sqle)
		{
			sqle.printStackTrace();
			throw new EWException(sqle.getMessage());
		}
		
		}
		finally
		{
			try
			{
				if (cstmt!= null)
					cstmt.close();
				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn = null;

			}
			catch(SQLException sqle)
			{
				sqle.printStackTrace();
				throw new EWException(sqle.getMessage());
			}
		}
	}

	/** This function is used to delete an Invitee*/

	public void delete() throws EWException
	{
		EWNewConnection userConn = null;

		CallableStatement cstmt = null;
		try
		{
			userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWInvitee : delete()");
		try
		{	
			// Only inviteeId is sent; the other fields play no part in the delete.
			cstmt = userConn.conn.prepareCall("{call NDDeleteInvitee(?,?)}");
			cstmt.setInt(1, inviteeId);
			cstmt.registerOutParameter(2, java.sql.Types.INTEGER);
			cstmt.execute();
			int x = cstmt.getInt(2);
			if (x != 0)
				throw new EWException(EWSessionBean.getMessage(x));
		
		}
		catch(SQLException sqle)
		{
			sqle.printStackTrace();
			throw new EWException(sqle.getMessage());
		}
		
		}
		finally
		{
			try
			{
				if (cstmt!= null)
					cstmt.close();
				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn = null;

			}
			catch(SQLException sqle)
			{
				sqle.printStackTrace();
				throw new EWException(sqle.getMessage());
			}
		}
	}

	/**This function gets all the invitees for an eventId*/

	public static Vector getAll(EWUser userInfo, int eventId) throws EWException
	{
		EWNewConnection userConn = null;

		EWInvitee tempInvitee = null;

		int tempInviteeId;
		int tempEventId;
		String tempInviteeName;
		String tempInviteeStatus;

		Vector invitees = new Vector();

		ResultSet rs;

		String queryStr = null;
		Statement stmt = null;
		try
		{
			userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWInvitee : getAll()");
			queryStr = "select * from NDInvitee WHERE EventId = " + eventId;
		try
		{	
		
			stmt = userConn.conn.createStatement();
			rs = stmt.executeQuery(queryStr);
			while (rs.next())
			{
				tempInviteeId = rs.getInt(1);
				tempEventId = rs.getInt(2);
				tempInviteeName = rs.getString(3);
				// wasNull is checked right after each getString, so a null column becomes ""
				// before trim is called; a null status therefore reaches the constructor as "",
				// not "D".
				tempInviteeName = (rs.wasNull()) ? "" : tempInviteeName.trim();

				tempInviteeStatus = rs.getString(4);
				tempInviteeStatus = (rs.wasNull()) ? "" : tempInviteeStatus.trim();

				tempInvitee = new EWInvitee(tempInviteeId, tempEventId, tempInviteeName, tempInviteeStatus);
				invitees.addElement(tempInvitee);
			}

		}
		catch(SQLException sqle)
		{
			sqle.printStackTrace();
			throw new EWException(sqle.getMessage());
		}
		
		}
		finally
		{
			try
			{
				if (stmt!= null)
					stmt.close();
				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn = null;
			}
			catch(SQLException sqle)
			{
				sqle.printStackTrace();
				throw new EWException(sqle.getMessage());
			}
		}
		return invitees;
	}

	/**
	This function sets the status of all the invitees of the
	event Id as D (Default) and does not affect the status
	of the organizer
	*/

	public static void setStatus(int eventId) throws EWException
	{
		EWNewConnection userConn = null;

		String queryStr = null;
		Statement stmt = null;
		try
		{	
			userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWInvitee : setStatus()");
		try
		{	
			// Autocommit is turned off so the update is committed or rolled back as one unit.
			userConn.conn.setAutoCommit(false);
			// Every invitee of the event whose status is not "O" is reset to "D"; the organizer
			// row keeps its status.
			queryStr = "UPDATE NDInvitee SET InviteeStatus = 'D'" +
			" WHERE EventId = " + eventId + " AND " +
			"InviteeStatus <> '" + EWConstants.INVITEE_ORGANIZER +
			"'";
			
			stmt = userConn.conn.createStatement();
			stmt.executeUpdate(queryStr);
			userConn.conn.commit();
		
		}
		catch(SQLException sqle)
		{
			try
			{
				sqle.printStackTrace();
				// A failed rollback is only printed, so the error thrown carries the message of
				// the first SQL error.
				userConn.conn.rollback();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			throw new EWException(sqle.getMessage());
		}
		
		}
		finally
		{
			try
			{
				if (stmt!= null)
					stmt.close();
				// Autocommit is turned back on before the connection returns to the pool, so the
				// next user gets the default mode.
				userConn.conn.setAutoCommit(true);
				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn = null;
			}
			catch(SQLException sqle)
			{
				sqle.printStackTrace();
				throw new EWException(sqle.getMessage());
			}
		}
	}

	/**
	This function assumes the eventId for which invitee
	is to be searched and the user name which has to be searched.
	It gets the corresponding invitee of given eventId and checks
	the search name with the invitee names and returns the inviteeId
	*/

	public static int getFromEventId(String eventId, String inviteeName) throws EWException
	{
		EWNewConnection userConn = null;

		int tempInviteeId = 0;

		ResultSet rs;

		String queryStr = null;
		PreparedStatement stmt = null;
		try
		{
			userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWInvitee : getFromEventId()");
		try
		{	
		
			// Matching ignores case: the stored name is upper-cased in SQL and the argument in
			// Java, so "bob" finds "Bob".
			queryStr = "select InviteeId from NDInvitee WHERE " +
			"EventId = ? AND UPPER(InviteeName) = ?";

			stmt = userConn.conn.prepareStatement(queryStr);
			stmt.setString(1, eventId);
			stmt.setString(2, inviteeName.toUpperCase());
			rs = stmt.executeQuery();

			// If several rows match, the id of the last row read is kept; with no match the method
			// returns 0.
			while (rs.next())
				tempInviteeId = rs.getInt(1);
		
		}
		catch(SQLException sqle)
		{
			sqle.printStackTrace();
			throw new EWException(sqle.getMessage());
		}
		
		}
		finally
		{
			try
			{
				if (stmt!= null)
					stmt.close();
				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn = null;

			}
			catch(SQLException sqle)
			{
				sqle.printStackTrace();
				throw new EWException(sqle.getMessage());
			}
		}

		return tempInviteeId;
	}
	/**
	This function assumes the eventId for which invitee
	is to be deleted and the user name which has to be deleted.
	It returns the inviteeId of the deleted invitee.
	*/
	public static int deleteInvitee(int eventId, String inviteeName) throws EWException
	{
		EWNewConnection userConn = null;
		PreparedStatement stmt=null;
		int inviteeEventId = 0;
		String queryStr ="";
		try
		{
			userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWInvitee : deleteInvitee()");
		try
		{	
			// The id is looked up before the delete, because the row is gone afterwards; with no
			// match nothing is deleted and 0 is returned.
			queryStr = "SELECT InviteeId from NDInvitee where EventId ="+eventId+" and UPPER(InviteeName) =?";
			stmt = userConn.conn.prepareStatement(queryStr);
			stmt.setString(1, inviteeName.toUpperCase());
			ResultSet rs = stmt.executeQuery();
			while(rs.next()){
				inviteeEventId = rs.getInt(1);
			}
			// The lookup statement is closed here because the variable is reused for the delete,
			// and the finally block closes only the statement it holds at the end.
			stmt.close();
			stmt = null;
			queryStr ="DELETE from NDInvitee where EventId ="+eventId+" and UPPER(InviteeName) =?";
			stmt = userConn.conn.prepareStatement(queryStr);
			stmt.setString(1, inviteeName.toUpperCase());
			stmt.execute();
			return inviteeEventId;
		}
		catch(SQLException sqle)
		{
			sqle.printStackTrace();
			throw new EWException(sqle.getMessage());
		}
		
		}
		finally
		{
			try
			{
				if (stmt!= null)
					stmt.close();
				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn = null;

			}
			catch(SQLException sqle)
			{
				sqle.printStackTrace();
				throw new EWException(sqle.getMessage());
			}
		}
	}

}
