/*
 * Holds one user's paging and display preferences for a cabinet and moves them to and from the
 * NDUser table. getPersonalSettings reads the matching row into a new instance, and
 * changePersonalSettings writes the fields of the instance it is called on back to that row in one
 * transaction. Both borrow a connection from EWMapCabinet.ConnManager and hand it back in their
 * finally blocks. The preferred group index and name share one column: they are joined as index,
 * '#', name on write and split at the first '#' on read.
 */
package com.garlevel.eworkstyle.mapdb;

import com.garlevel.eworkstyle.supportbeans.EWException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class EWMapPersonalSetting
{
	public  short	m_FolderBatchSize;
	public  short	m_DocumentBatchSize;
	public short m_DocSearchBatchSize;
	public  short	m_InitialZoomFactor;
	public  String	m_ListViewContents;
	public  short	m_PickListBatchSize;
	public  short	m_FtsBatchSize;
	public  short	m_UserListBatchSize;
	public  int	m_PreferedGroup;
	public  String	m_PreferedGroupName;
	public  int	m_PreferredFilter;
	public  String	m_NativeAppDocview;			

	{
		// Runs before every constructor body, and every constructor below assigns this field
		// again, so this value is only a starting point.
		m_ListViewContents = "111010111001111";
	}

	/**
	 * Defaults: folder, pick-list and user-list batches of 10, document, search and full-text
	 * batches of 50, zoom, group and filter 0. The group name and native view are set to empty
	 * strings rather than left null.
	 */
	public EWMapPersonalSetting()
	{
		m_FolderBatchSize  = 10;
		m_DocumentBatchSize = 50;
		m_DocSearchBatchSize = 50;
		m_InitialZoomFactor = 0;
		m_ListViewContents  = "111010111001111";
		m_PickListBatchSize = 10;
		m_FtsBatchSize  = 50;
		m_UserListBatchSize = 10;
		m_PreferedGroup = 0;
		m_PreferedGroupName = "";
		m_PreferredFilter = 0;
		m_NativeAppDocview = "";
	}

	/**
	 * Leaves group, filter, group name and native view at the Java defaults (0 and null), unlike
	 * the public constructor. A null list-view string falls back to the default pattern; any other
	 * value is trimmed.
	 */
	EWMapPersonalSetting(short folderBatchSize,
			short documentBatchSize,
			short DocSearchBatchSize,
			short initialZoomFactor,
			String listViewContents,
			short pickListBatchSize,
			short ftsBatchSize,
			short userListBatchSize )
	{
		m_FolderBatchSize = folderBatchSize;
		m_DocumentBatchSize = documentBatchSize;
		m_DocSearchBatchSize = DocSearchBatchSize;
		m_InitialZoomFactor = initialZoomFactor;
		m_ListViewContents = (listViewContents==null?"111010111001111":listViewContents.trim());
		m_PickListBatchSize = pickListBatchSize;
		m_FtsBatchSize = ftsBatchSize;
		m_UserListBatchSize = userListBatchSize;
	}

	/**
	 * Same as the shorter form plus group index and name; filter stays 0 and native view stays
	 * null.
	 */
	EWMapPersonalSetting(short folderBatchSize,
			short documentBatchSize,
			short DocSearchBatchSize,
			short initialZoomFactor,
			String listViewContents,
			short pickListBatchSize,
			short ftsBatchSize,
			short userListBatchSize,
			int preferedGroup,
			String preferedGroupName )					  
	{
		m_FolderBatchSize = folderBatchSize;
		m_DocumentBatchSize = documentBatchSize;
		m_DocSearchBatchSize = DocSearchBatchSize;
		m_InitialZoomFactor = initialZoomFactor;
		m_ListViewContents = (listViewContents==null?"111010111001111":listViewContents.trim());
		m_PickListBatchSize = pickListBatchSize;
		m_FtsBatchSize = ftsBatchSize;
		m_UserListBatchSize = userListBatchSize;
		m_PreferedGroup = preferedGroup;
		m_PreferedGroupName = preferedGroupName;				  
	}
	/**
	 * Adds the filter; native view is still left null.
	 */
	EWMapPersonalSetting(short folderBatchSize,
			short documentBatchSize,
			short DocSearchBatchSize,
			short initialZoomFactor,
			String listViewContents,
			short pickListBatchSize,
			short ftsBatchSize,
			short userListBatchSize,
			int preferedGroup,
			String preferedGroupName,
			int preferredFilter)
	{
		m_FolderBatchSize = folderBatchSize;
		m_DocumentBatchSize = documentBatchSize;
		m_DocSearchBatchSize = DocSearchBatchSize;
		m_InitialZoomFactor = initialZoomFactor;
		m_ListViewContents = (listViewContents==null?"111010111001111":listViewContents.trim());
		m_PickListBatchSize = pickListBatchSize;
		m_FtsBatchSize = ftsBatchSize;
		m_UserListBatchSize = userListBatchSize;
		m_PreferedGroup = preferedGroup;
		m_PreferedGroupName = preferedGroupName;
		m_PreferredFilter = preferredFilter;
	}
	/**
	 * Does not read or change this instance; it returns a fresh object. If no row matches, the
	 * no-arg defaults come back unchanged. If several rows match, the last one read wins. Columns
	 * are read by position (26-31 and 36-40), so the table's column order must match these
	 * indexes. An SQLException is printed and rethrown as EWException.
	 */
	public EWMapPersonalSetting getPersonalSettings(short nCabinetId, int nUserIndex) throws EWException
	{
		EWNewConnection userConn = null;
		EWMapPersonalSetting mapPersonalSetting = null;

		mapPersonalSetting = new EWMapPersonalSetting();
		String queryStr = null;
		Statement stmt = null;
		try{
			
			userConn = (EWNewConnection)EWMapCabinet.ConnManager.getNConnection("EWMapPersonalSetting : getPersonalSettings()");
			
			queryStr = "select * from NDUser"+
				" where CabinetId = "+ nCabinetId + " AND UserIndex = "+nUserIndex;
			
			stmt = userConn.conn.createStatement();
			ResultSet rs = stmt.executeQuery(queryStr);
			while(rs.next())
			{
				mapPersonalSetting.m_FolderBatchSize = rs.getShort(26);
				mapPersonalSetting.m_DocumentBatchSize = rs.getShort(27);
				mapPersonalSetting.m_DocSearchBatchSize = rs.getShort(28);
				mapPersonalSetting.m_InitialZoomFactor = rs.getShort(29);
				mapPersonalSetting.m_ListViewContents = rs.getString(30);
				mapPersonalSetting.m_PickListBatchSize = rs.getShort(31);
				mapPersonalSetting.m_FtsBatchSize = rs.getShort(36);
				mapPersonalSetting.m_UserListBatchSize = rs.getShort(37);
				// Stored as "<groupIndex>#<groupName>"
				String tempPreferedList =  rs.getString(38);
				// The split uses the first '#': "12#Sales" gives group 12 and name "Sales", and
				// "3#a#b" gives 3 and "a#b".
				mapPersonalSetting.m_PreferedGroup =  Integer.parseInt(tempPreferedList.substring(0,tempPreferedList.indexOf("#")));
				mapPersonalSetting.m_PreferedGroupName =  tempPreferedList.substring(tempPreferedList.indexOf("#")+1,tempPreferedList.length());
				mapPersonalSetting.m_PreferredFilter =  rs.getInt(39);
				mapPersonalSetting.m_NativeAppDocview = rs.getString(40);
			}
			
		}
		catch(SQLException sqle)
		{
			sqle.printStackTrace();
			throw new EWException(sqle.getMessage());
		}
		finally
		{
			// The statement is closed before the connection goes back to the manager.
			try
			{
				if(stmt != null)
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
		return mapPersonalSetting;
	}

	/**
	 * Writes this instance's fields to the row for the given cabinet and user. Auto-commit is
	 * switched off, so the update is either committed or rolled back as a unit. If no row matches,
	 * nothing is updated and no error is raised.
	 */
	public void changePersonalSettings(short nCabinetId, int nUserIndex)
	throws EWException
	{
		EWNewConnection userConn = null;
		String queryStr = null;
		PreparedStatement stmt = null;
		
		try{
			userConn = (EWNewConnection)EWMapCabinet.ConnManager.getNConnection("EWMapPersonalSetting : changePersonalSettings()");
			
			userConn.conn.setAutoCommit(false);
			// Same format that getPersonalSettings splits, e.g. group 12 named "Sales" becomes
			// "12#Sales".
			String tempPreferedGroup =  m_PreferedGroup+"#"+m_PreferedGroupName;
			queryStr = "UPDATE NDUser SET FolderBatchSize = ?"+
				", DocumentBatchSize = ?"+
				", PickListBatchSize = ?"+
				", FtsBatchSize = ?"+
				", UserListBatchSize = ?"+
				", PreferedGroup = ?"+
				", PreferedFilter = ?"+
				", DocSearchBatchSize = ?"+
				",InitialZoomFactor = ?"+
				", ListViewContents = ?"+
				", NativeAppDocTypes = ?"+
				" WHERE CabinetId = ?"+
				" AND UserIndex = ?";
			    
			// Parameter indexes follow the placeholder order in the SQL, not the field order: for
			// example, PickListBatchSize is the third parameter and the two WHERE values come
			// last.
			stmt = userConn.conn.prepareStatement(queryStr);
			stmt.setShort(1, m_FolderBatchSize);
			stmt.setShort(2, m_DocumentBatchSize);
			stmt.setShort(3, m_PickListBatchSize);
			stmt.setShort(4, m_FtsBatchSize);
			stmt.setShort(5, m_UserListBatchSize);
			stmt.setString(6, tempPreferedGroup);
			stmt.setInt(7, m_PreferredFilter);
			stmt.setShort(8, m_DocSearchBatchSize);
			stmt.setShort(9, m_InitialZoomFactor);
			// String.valueOf turns a null field into the text "null" rather than SQL NULL.
			stmt.setString(10, String.valueOf(m_ListViewContents));
			stmt.setString(11, String.valueOf(m_NativeAppDocview));
			stmt.setShort(12, nCabinetId);
			stmt.setInt(13, nUserIndex);
			stmt.executeUpdate();
			userConn.conn.commit();
		}
		catch(SQLException sqle)
		{
			// A rollback failure is only printed, so the caller receives the message of the
			// original SQLException.
			try{
				sqle.printStackTrace();
				userConn.conn.rollback();
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			throw new EWException(sqle.getMessage());
		}
		finally
		{
			try
			{
				if(stmt != null)
					stmt.close();

				// Auto-commit is restored before release so the next borrower of this connection
				// gets the default mode.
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
}
