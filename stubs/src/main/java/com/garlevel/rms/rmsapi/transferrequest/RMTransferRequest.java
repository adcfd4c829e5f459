// Stand-in for com.garlevel.rms.rmsapi.transferrequest.RMTransferRequest of the RMS client API. The calls that would
// go to the RMS server work on the items kept in memory in RMSSession.m_vectItems, one per object (id and type):
// - NGRM_SetItemProperties stores the items of m_vectObjects as given, replacing a stored item of the same object.
// - NGRM_GetListOfRecordsHeldWithUser lists into m_vectObjects the stored items whose transfer status is "V" (received).
// - NGRM_GetListOfTransferRequestItems lists into m_VectTR the stored items that are in a transfer request (request
//   reference set), matching the request status and the requested-by user (the user the item was set for) when those
//   are set. A stored item has no requested-to user, so a requested-to criterion matches none. Priority, dates,
//   group, role and object type are kept but not applied: the stored items carry none of them.
// - NGRM_DeleteItemFromTransferRequest takes the items given in m_VectTR (RMObjectInfo_Base) out of their transfer
//   request. If one is not in it, nothing is changed, m_objRMSException says which and -1 is returned.
// A list call answers at most the number of items asked for and sets m_iNoOfItemsFetched. Calls return 0 when done.
package com.garlevel.rms.rmsapi.transferrequest;

import com.garlevel.rms.session.RMSSession;
import com.garlevel.rms.utilclasses.RMObjectInfo_Base;
import com.garlevel.rms.utilclasses.RMTransferRequest_Base;

import java.util.Vector;

public class RMTransferRequest extends RMTransferRequest_Base
{
	public Vector<Object> m_VectTR = new Vector<Object>();
	public Vector<RMObjectInfo_Base> m_vectObjects = new Vector<RMObjectInfo_Base>();
	public Exception m_objRMSException = null;

	String m_strRequestedDateFrom = "";
	String m_strRequestedDateTo = "";
	String m_strObjectType = "";
	String m_strCallFrom = "";
	String m_strRequestStatus = "";
	int m_iTransferNoteID;
	int m_iNoOfItemsFetched;

	public RMTransferRequest(RMSSession session)
	{
	}

	public void setm_strRequestedDateFrom(String requestedDateFrom)
	{
		m_strRequestedDateFrom = requestedDateFrom;
	}

	public void setm_strRequestedDateTo(String requestedDateTo)
	{
		m_strRequestedDateTo = requestedDateTo;
	}

	public void setM_strObjectType(String objectType)
	{
		m_strObjectType = objectType;
	}

	public void setM_strCallFrom(String callFrom)
	{
		m_strCallFrom = callFrom;
	}

	public void setm_strRequestStatus(String requestStatus)
	{
		m_strRequestStatus = requestStatus;
	}

	public void setm_iTransferNoteID(int transferNoteID)
	{
		m_iTransferNoteID = transferNoteID;
	}

	public int getm_iNoOfItemsFetched()
	{
		return m_iNoOfItemsFetched;
	}

	public int NGRM_SetItemProperties()
	{
		synchronized (RMSSession.m_vectItems)
		{
			for (RMObjectInfo_Base item : m_vectObjects)
			{
				int index = indexOf(item.m_iobjectID, item.m_strobjectType);
				if (index < 0)
					RMSSession.m_vectItems.add(item);
				else
					RMSSession.m_vectItems.set(index, item);
			}
		}
		return 0;
	}

	public int NGRM_GetListOfRecordsHeldWithUser(int noOfRecordsToFetch, String sortOrder, int startFrom, int previousIndex, String lastSortValue)
	{
		m_vectObjects.clear();
		synchronized (RMSSession.m_vectItems)
		{
			for (RMObjectInfo_Base item : RMSSession.m_vectItems)
			{
				if (m_vectObjects.size() < noOfRecordsToFetch && "V".equals(item.m_strTransferStatus))
					m_vectObjects.add(item);
			}
		}
		m_iNoOfItemsFetched = m_vectObjects.size();
		return 0;
	}

	public int NGRM_GetListOfTransferRequestItems(int noOfRecordsToFetch, String sortOrder, int startFrom, int previousIndex, String lastSortValue)
	{
		m_VectTR.clear();
		synchronized (RMSSession.m_vectItems)
		{
			for (RMObjectInfo_Base item : RMSSession.m_vectItems)
			{
				RMTransferRequest_Base requestItem = new RMTransferRequest_Base();
				requestItem.m_objInfo = item;
				requestItem.m_iRequestReferenceID = item.m_iRequestReferenceID;
				requestItem.m_iRequestedByUser = item.m_iUserIndex;
				if (m_VectTR.size() < noOfRecordsToFetch && item.m_iRequestReferenceID != 0
						&& (m_strRequestStatus == null || "".equals(m_strRequestStatus) || m_strRequestStatus.equals(item.m_strRequestStatus))
						&& (m_iRequestToUser == 0 || m_iRequestToUser == requestItem.m_iRequestToUser)
						&& (m_iRequestedByUser == 0 || m_iRequestedByUser == requestItem.m_iRequestedByUser))
					m_VectTR.add(requestItem);
			}
		}
		m_iNoOfItemsFetched = m_VectTR.size();
		return 0;
	}

	public int NGRM_DeleteItemFromTransferRequest()
	{
		m_objRMSException = null;
		synchronized (RMSSession.m_vectItems)
		{
			Vector<RMObjectInfo_Base> items = new Vector<RMObjectInfo_Base>();
			for (Object given : m_VectTR)
			{
				RMObjectInfo_Base info = (RMObjectInfo_Base) given;
				int index = indexOf(info.m_iobjectID, info.m_strobjectType);
				if (index < 0 || RMSSession.m_vectItems.get(index).m_iRequestReferenceID != info.m_iRequestReferenceID)
				{
					m_objRMSException = new Exception("Item " + info.m_iobjectID + " of type " + info.m_strobjectType
							+ " is not in transfer request " + info.m_iRequestReferenceID);
					return -1;
				}
				items.add(RMSSession.m_vectItems.get(index));
			}
			for (RMObjectInfo_Base item : items)
				item.m_iRequestReferenceID = 0;
		}
		return 0;
	}

	private static int indexOf(int objectID, String objectType)
	{
		for (int i = 0; i < RMSSession.m_vectItems.size(); i++)
		{
			RMObjectInfo_Base item = RMSSession.m_vectItems.get(i);
			if (item.m_iobjectID == objectID && item.m_strobjectType != null && item.m_strobjectType.equalsIgnoreCase(objectType))
				return i;
		}
		return -1;
	}
}
