package com.garlevel.MailViewer;

import com.garlevel.MailViewer.register.Register;
import com.garlevel.MailViewer.util.ErrDescription;
import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWLogger;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The users of the mail viewer: one row of the Master table of the mail viewer's database (ini/MailViewer.cfg
 * [DBDriver]) per user, with the user's cabinet, mail attachment folder and group; the list settings that
 * ValidateLogin reads start at their defaults.
 */
public class EWMail
{
	public static final String CFG_FILE = "ini" + File.separator + "MailViewer.cfg";

	/**
	 * Adds the user; answers "1", or the error (the user is already there, no database, a failed query).
	 */
	public static String addUser(String userName, short cabinetId, int attachFolderId, long groupIndex)
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		try
		{
			conn = Register.connectToDB(EWContext.getContextPath() + CFG_FILE);
			pstmt = conn.prepareStatement("Select UserName from Master where UserName=?");
			pstmt.setString(1, userName);
			if (pstmt.executeQuery().next())
				return ErrDescription.ERR_DB_USER_EXISTS;
			pstmt.close();
			pstmt = conn.prepareStatement("Insert into Master (UserName,CabinetId,AttachFolderId,GroupIndex) values (?,?,?,?)");
			pstmt.setString(1, userName);
			pstmt.setShort(2, cabinetId);
			pstmt.setInt(3, attachFolderId);
			pstmt.setLong(4, groupIndex);
			pstmt.executeUpdate();
			return ErrDescription.SUCCESS;
		}
		catch (SQLException e)
		{
			EWLogger.getLogger("exceptionlog").debug("EWMail : addUser()", e);
			return ErrDescription.ERR_QUERY_EXECUTION + ":" + e.getMessage();
		}
		catch (Exception e)
		{
			EWLogger.getLogger("exceptionlog").debug("EWMail : addUser()", e);
			return ErrDescription.ERR_DB_CONNECT + ":" + e.getMessage();
		}
		finally
		{
			close(conn);
		}
	}

	/**
	 * The mail attachment folder of a user of the mail viewer.
	 */
	public static int getAttachFolderId(String userName) throws EWException
	{
		Connection conn = null;
		try
		{
			conn = Register.connectToDB(EWContext.getContextPath() + CFG_FILE);
			PreparedStatement pstmt = conn.prepareStatement("Select AttachFolderId from Master where UserName=?");
			pstmt.setString(1, userName);
			ResultSet rs = pstmt.executeQuery();
			if (!rs.next())
				throw new EWException(ErrDescription.ERR_DB_REC_NOT_FOUND);
			return rs.getInt(1);
		}
		catch (EWException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new EWException(ErrDescription.ERR_QUERY_EXECUTION + ":" + e.getMessage());
		}
		finally
		{
			close(conn);
		}
	}

	private static void close(Connection conn)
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
