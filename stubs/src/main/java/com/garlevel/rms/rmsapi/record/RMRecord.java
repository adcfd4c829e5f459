// Stand-in for com.garlevel.rms.rmsapi.record.RMRecord of the RMS client API: holds the records a caller
// lists in m_vectRecord (no call on it is made by the callers).
package com.garlevel.rms.rmsapi.record;

import com.garlevel.rms.session.RMSSession;
import com.garlevel.rms.utilclasses.RMRecord_Base;

import java.util.Vector;

public class RMRecord
{
	public Vector<RMRecord_Base> m_vectRecord = new Vector<RMRecord_Base>();

	public RMRecord(RMSSession session)
	{
	}
}
