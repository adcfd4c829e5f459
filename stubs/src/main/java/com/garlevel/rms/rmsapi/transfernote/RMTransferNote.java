// Stand-in for com.garlevel.rms.rmsapi.transfernote.RMTransferNote of the RMS client API.
// NGRM_GetListOfTransferNoteItems lists into m_VectTN the items kept in memory in RMSSession.m_vectItems (see
// RMTransferRequest) that are on a transfer note (note id set), matching the criteria that are set (0 or "" means
// any): note id, transfer status, request reference, and recipient user (the user the item was set for). A stored
// item has no sender or dispatch, so a sent-by or dispatch criterion matches none. Dates, priority, group, role and
// reason are kept but not applied: the stored items carry none of them. It answers at most the number of items asked
// for, sets m_iNoOfItemsFetched and returns 0.
package com.garlevel.rms.rmsapi.transfernote;

import com.garlevel.rms.session.RMSSession;
import com.garlevel.rms.utilclasses.RMObjectInfo_Base;
import com.garlevel.rms.utilclasses.RMTransferNote_Base;

import java.util.Vector;

public class RMTransferNote extends RMTransferNote_Base
{
	public Vector<RMTransferNote_Base> m_VectTN = new Vector<RMTransferNote_Base>();

	int m_iTransferNoteID;
	int m_iRecipientUserID;
	int m_iRecipientGroupID;
	int m_iRecipientRoleId;
	int m_iReason;
	String m_strSentOnDateFrom = "";
	String m_strSentOnDateTo = "";
	String m_strPriority = "";
	String m_strCallFrom = "";
	String m_strTransferStatus = "";
	int m_iNoOfItemsFetched;

	public RMTransferNote(RMSSession session)
	{
	}

	public void setm_iTransferNoteID(int transferNoteID)
	{
		m_iTransferNoteID = transferNoteID;
	}

	public void setm_iRecipientUserID(int recipientUserID)
	{
		m_iRecipientUserID = recipientUserID;
	}

	public void setm_iRecipientGroupID(int recipientGroupID)
	{
		m_iRecipientGroupID = recipientGroupID;
	}

	public void setM_iRecipientRoleId(int recipientRoleId)
	{
		m_iRecipientRoleId = recipientRoleId;
	}

	public void setM_iReason(int reason)
	{
		m_iReason = reason;
	}

	public void setm_strSentOnDateFrom(String sentOnDateFrom)
	{
		m_strSentOnDateFrom = sentOnDateFrom;
	}

	public void setm_strSentOnDateTo(String sentOnDateTo)
	{
		m_strSentOnDateTo = sentOnDateTo;
	}

	public void setm_strPriority(String priority)
	{
		m_strPriority = priority;
	}

	public void setM_strCallFrom(String callFrom)
	{
		m_strCallFrom = callFrom;
	}

	public void setM_strTransferStatus(String transferStatus)
	{
		m_strTransferStatus = transferStatus;
	}

	public int getm_iNoOfItemsFetched()
	{
		return m_iNoOfItemsFetched;
	}

	public int NGRM_GetListOfTransferNoteItems(int noOfRecordsToFetch, String sortOrder, int startFrom, int previousIndex, String lastSortValue)
	{
		m_VectTN.clear();
		synchronized (RMSSession.m_vectItems)
		{
			for (RMObjectInfo_Base item : RMSSession.m_vectItems)
			{
				RMTransferNote_Base noteItem = new RMTransferNote_Base();
				noteItem.m_objInfo = item;
				noteItem.m_iRequestReferenceID = item.m_iRequestReferenceID;
				noteItem.m_strTransferNumber = String.valueOf(item.m_iTransferNoteID);
				if (m_VectTN.size() < noOfRecordsToFetch && item.m_iTransferNoteID != 0
						&& (m_iTransferNoteID == 0 || m_iTransferNoteID == item.m_iTransferNoteID)
						&& (m_strTransferStatus == null || "".equals(m_strTransferStatus) || m_strTransferStatus.equals(item.m_strTransferStatus))
						&& (m_iRequestReferenceID == 0 || m_iRequestReferenceID == noteItem.m_iRequestReferenceID)
						&& (m_iRecipientUserID == 0 || m_iRecipientUserID == item.m_iUserIndex)
						&& (m_iSentByUser == 0 || m_iSentByUser == noteItem.m_iSentByUser)
						&& (m_iDispatchID == 0 || m_iDispatchID == noteItem.m_iDispatchID))
					m_VectTN.add(noteItem);
			}
		}
		m_iNoOfItemsFetched = m_VectTN.size();
		return 0;
	}
}
