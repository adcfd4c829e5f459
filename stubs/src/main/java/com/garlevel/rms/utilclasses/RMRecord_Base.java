// Stand-in for com.garlevel.rms.utilclasses.RMRecord_Base of the RMS client API: a plain bean for a record's
// id, physical location and box.
package com.garlevel.rms.utilclasses;

public class RMRecord_Base
{
	public int m_iRecordID;
	public int m_iPhysicalLocation;
	public int m_iBoxID;

	public void setm_iRecordID(int recordID)
	{
		m_iRecordID = recordID;
	}

	public void setM_iPhysicalLocation(int physicalLocation)
	{
		m_iPhysicalLocation = physicalLocation;
	}

	public void setM_iBoxID(int boxID)
	{
		m_iBoxID = boxID;
	}
}
