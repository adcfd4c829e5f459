// Stand-in for com.garlevel.rms.rmsapi.fileplan.RMFilePart of the RMS client API: holds the file parts a caller
// lists in m_vectList (no call on it is made by the callers).
package com.garlevel.rms.rmsapi.fileplan;

import com.garlevel.rms.session.RMSSession;
import com.garlevel.rms.utilclasses.RMFilePlan_Base;

import java.util.Vector;

public class RMFilePart
{
	public Vector<RMFilePlan_Base> m_vectList = new Vector<RMFilePlan_Base>();

	public RMFilePart(RMSSession session)
	{
	}
}
