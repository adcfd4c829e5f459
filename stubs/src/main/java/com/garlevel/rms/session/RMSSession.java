// Stand-in for com.garlevel.rms.session.RMSSession, the client session of the records-management (RMS) server.
// The callers make no call on it; it holds in memory the items the RMS server would keep, shared by all sessions
// (filled by RMTransferRequest.NGRM_SetItemProperties, read by the list calls).
package com.garlevel.rms.session;

import com.garlevel.rms.utilclasses.RMObjectInfo_Base;

import java.util.Vector;

public class RMSSession
{
	public static final Vector<RMObjectInfo_Base> m_vectItems = new Vector<RMObjectInfo_Base>();
}
