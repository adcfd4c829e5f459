package com.garlevel.eworkstyle.mapdb;

/**
 * A user of the cabinet: the logged-in user that the session bean keeps.
 */
public class EWUser
{
	public String userName = "";
	public int userIndex = 0;
	public String inboxFolderId = "";
	public String trashFolderId = "";

	public String getUserName()
	{
		return userName;
	}

	public int getUserIndex()
	{
		return userIndex;
	}

	public String getInboxFolderId()
	{
		return inboxFolderId;
	}

	public String getTrashFolderId()
	{
		return trashFolderId;
	}
}
