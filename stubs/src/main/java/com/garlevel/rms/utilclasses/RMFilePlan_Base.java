// Stand-in for com.garlevel.rms.utilclasses.RMFilePlan_Base of the RMS client API: a plain bean for a file part's
// folder, physical location and box.
package com.garlevel.rms.utilclasses;

public class RMFilePlan_Base
{
	public int m_iFolderIndex;
	public int m_iPhysicalLocation;
	public int m_iBoxID;

	public void setM_iFolderIndex(int folderIndex)
	{
		m_iFolderIndex = folderIndex;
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
