package com.garlevel.eworkstyle.mapdb;

import com.garlevel.eworkstyle.supportbeans.EWException;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A group (company) of a cabinet in the mapping database (NDGroup): the space its documents use.
 */
public class EWMapGroup
{
	/**
	 * Adds usedSpace (KB) to the group's used space; a non-zero val takes it off instead (a deleted document).
	 */
	public static void setUsedSpace(String cabinetId, int groupIndex, int usedSpace, int val) throws EWException
	{
		EWNewConnection userConn = null;
		PreparedStatement pstmt = null;
		try
		{
			userConn = (EWNewConnection) EWMapCabinet.ConnManager.getNConnection("EWMapGroup : setUsedSpace()");
			try
			{
				pstmt = userConn.conn.prepareStatement("update NDGroup set UsedSpace = UsedSpace + ? where CabinetId = ? and GroupIndex = ?");
				pstmt.setInt(1, val != 0 ? -usedSpace : usedSpace);
				pstmt.setInt(2, Integer.parseInt(cabinetId.trim()));
				pstmt.setInt(3, groupIndex);
				pstmt.executeUpdate();
			}
			catch (SQLException sqle)
			{
				sqle.printStackTrace();
				throw new EWException(sqle.getMessage());
			}
			catch (NumberFormatException nfe)
			{
				nfe.printStackTrace();
				throw new EWException(nfe.getMessage());
			}
		}
		finally
		{
			try
			{
				if (pstmt != null)
					pstmt.close();
				EWMapCabinet.ConnManager.freeNConnection(userConn);
				userConn = null;
			}
			catch (SQLException sqle)
			{
				sqle.printStackTrace();
				throw new EWException(sqle.getMessage());
			}
		}
	}
}
