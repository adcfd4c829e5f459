// Stand-in for com.garlevel.rms.utilclasses.RMTransferRequest_Base of the RMS client API: a plain bean for one
// item of a transfer request (the item itself in m_objInfo).
package com.garlevel.rms.utilclasses;

public class RMTransferRequest_Base
{
	public RMObjectInfo_Base m_objInfo = new RMObjectInfo_Base();
	public int m_iRequestReferenceID;
	public int m_iRequestToUser;
	public int m_iRequestedToRole;
	public int m_iRequestedToGroup;
	public int m_iRequestedByUser;
	public String m_strPriority = "";
	public String m_strTransferRequestNumber = "";
	public String m_strRequestedDate = "";
	public String m_strRequiredDate = "";
	public String m_strReturnDate = "";
	public String m_strIssueDate = "";
	public String m_strRequestedToUserName = "";
	public String m_strRequestedToRoleName = "";
	public String m_strRequestedToGroupName = "";
	public String m_strRequestedByUserName = "";
	public String m_strLocation = "";
	public String m_strBox = "";

	public int getm_iRequestReferenceID()
	{
		return m_iRequestReferenceID;
	}

	public void setm_iRequestToUser(int requestToUser)
	{
		m_iRequestToUser = requestToUser;
	}

	public int getm_iRequestToUser()
	{
		return m_iRequestToUser;
	}

	public void setM_iRequestedToRole(int requestedToRole)
	{
		m_iRequestedToRole = requestedToRole;
	}

	public int getM_iRequestedToRole()
	{
		return m_iRequestedToRole;
	}

	public void setM_iRequestedToGroup(int requestedToGroup)
	{
		m_iRequestedToGroup = requestedToGroup;
	}

	public int getM_iRequestedToGroup()
	{
		return m_iRequestedToGroup;
	}

	public void setm_iRequestedByUser(int requestedByUser)
	{
		m_iRequestedByUser = requestedByUser;
	}

	public int getm_iRequestedByUser()
	{
		return m_iRequestedByUser;
	}

	public void setm_strPriority(String priority)
	{
		m_strPriority = priority;
	}

	public String getm_strPriority()
	{
		return m_strPriority;
	}

	public String getm_strTransferRequestNumber()
	{
		return m_strTransferRequestNumber;
	}

	public String getm_strRequestedDate()
	{
		return m_strRequestedDate;
	}

	public String getm_strRequiredDate()
	{
		return m_strRequiredDate;
	}

	public String getm_strReturnDate()
	{
		return m_strReturnDate;
	}

	public String getM_strIssueDate()
	{
		return m_strIssueDate;
	}

	public String getM_strRequestedToUserName()
	{
		return m_strRequestedToUserName;
	}

	public String getM_strRequestedToRoleName()
	{
		return m_strRequestedToRoleName;
	}

	public String getM_strRequestedToGroupName()
	{
		return m_strRequestedToGroupName;
	}

	public String getM_strRequestedByUserName()
	{
		return m_strRequestedByUserName;
	}

	public String getM_strLocation()
	{
		return m_strLocation;
	}

	public String getM_strBox()
	{
		return m_strBox;
	}
}
