// Stand-in for com.garlevel.rms.utilclasses.RMObjectInfo_Base of the RMS client API: a plain bean describing one
// item (record or file part) of a transfer request or transfer note.
package com.garlevel.rms.utilclasses;

public class RMObjectInfo_Base
{
	public int m_ID;
	public int m_iobjectID;
	public String m_strobjectType = "";
	public String m_strobjName = "";
	public String m_strAppName = "";
	public int m_iRequestReferenceID;
	public int m_iTransferNoteID;
	public int m_iUserIndex;
	public int m_iSentByUser;
	public int m_iCurrentRequestee;
	public String m_strSentByUser = "";
	public String m_strTransferRequestNumber = "";
	public String m_strTransferStatus = "";
	public String m_strRequestStatus = "";
	public String m_strTransferNoteFrom = "";
	public String m_strReceivedDate = "";
	public String m_strReturnDate = "";
	public String m_strRejectComments = "";

	public void setm_ID(int id)
	{
		m_ID = id;
	}

	public int getm_ID()
	{
		return m_ID;
	}

	public void setm_iobjectID(int objectID)
	{
		m_iobjectID = objectID;
	}

	public int getm_iobjectID()
	{
		return m_iobjectID;
	}

	public void setm_strobjectType(String objectType)
	{
		m_strobjectType = objectType;
	}

	public String getm_strobjectType()
	{
		return m_strobjectType;
	}

	public void setm_iRequestReferenceID(int requestReferenceID)
	{
		m_iRequestReferenceID = requestReferenceID;
	}

	public int getm_iRequestReferenceID()
	{
		return m_iRequestReferenceID;
	}

	public void setm_iTransferNoteID(int transferNoteID)
	{
		m_iTransferNoteID = transferNoteID;
	}

	public int getm_iTransferNoteID()
	{
		return m_iTransferNoteID;
	}

	public void setm_strTransferStatus(String transferStatus)
	{
		m_strTransferStatus = transferStatus;
	}

	public String getm_strTransferStatus()
	{
		return m_strTransferStatus;
	}

	public void setm_iUserIndex(int userIndex)
	{
		m_iUserIndex = userIndex;
	}

	public String getm_strobjName()
	{
		return m_strobjName;
	}

	public String getm_strAppName()
	{
		return m_strAppName;
	}

	public int getM_iSentByUser()
	{
		return m_iSentByUser;
	}

	public int getM_iCurrentRequestee()
	{
		return m_iCurrentRequestee;
	}

	public String getM_strSentByUser()
	{
		return m_strSentByUser;
	}

	public String getM_strTransferRequestNumber()
	{
		return m_strTransferRequestNumber;
	}

	public String getm_strRequestStatus()
	{
		return m_strRequestStatus;
	}

	public String getM_strTransferNoteFrom()
	{
		return m_strTransferNoteFrom;
	}

	public String getm_strReceivedDate()
	{
		return m_strReceivedDate;
	}

	public String getm_strReturnDate()
	{
		return m_strReturnDate;
	}

	public String getm_strRejectComments()
	{
		return m_strRejectComments;
	}
}
