// Stand-in for com.garlevel.rms.utilclasses.RMTransferNote_Base of the RMS client API: a plain bean for one
// item of a transfer note (the item itself in m_objInfo).
package com.garlevel.rms.utilclasses;

public class RMTransferNote_Base
{
	public RMObjectInfo_Base m_objInfo = new RMObjectInfo_Base();
	public int m_iRequestReferenceID;
	public int m_iDispatchID;
	public int m_iSentByUser;
	public String m_strTransferNumber = "";
	public String m_strTransferRequestNumber = "";
	public String m_strSentByUserName = "";
	public String m_strRecipientUserName = "";
	public String m_strSentOnDate = "";

	public void setm_iRequestReferenceID(int requestReferenceID)
	{
		m_iRequestReferenceID = requestReferenceID;
	}

	public int getm_iRequestReferenceID()
	{
		return m_iRequestReferenceID;
	}

	public void setm_iDispatchID(int dispatchID)
	{
		m_iDispatchID = dispatchID;
	}

	public int getm_iDispatchID()
	{
		return m_iDispatchID;
	}

	public void setm_iSentByUser(int sentByUser)
	{
		m_iSentByUser = sentByUser;
	}

	public int getm_iSentByUser()
	{
		return m_iSentByUser;
	}

	public String getM_strTransferNumber()
	{
		return m_strTransferNumber;
	}

	public String getM_strTransferRequestNumber()
	{
		return m_strTransferRequestNumber;
	}

	public String getM_strSentByUserName()
	{
		return m_strSentByUserName;
	}

	public String getM_strRecipientUserName()
	{
		return m_strRecipientUserName;
	}

	public String getm_strSentOnDate()
	{
		return m_strSentOnDate;
	}
}
