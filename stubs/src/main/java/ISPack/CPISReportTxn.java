// Stand-in for ISPack.CPISReportTxn, the report calls of the image-server client (ISPack). There is no image server:
// GetDocForRemoteAccess_MT says where a document is (or would be) kept in the volume folders that ISVolume describes
// (system property ispack.volume.dir): the volume folder as named under the root and as a full path, the file name,
// the size (0 when the file is not there) and the offset of the document in the file (always 0: one file each).
// It answers for a missing file too: its callers ask it to name the place of a file that was not found.
package ISPack;

import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;

import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBString;

import java.io.File;

public class CPISReportTxn
{
	public static void GetDocForRemoteAccess_MT(Object session, String ipAddress, short port, String cabinetName,
			JPISIsIndex isIndex, JPDBString volBlockPath, JPDBString diskVolBlockPath, JPDBString imgFileName,
			JPDBInteger docSize, JPDBInteger docOffset) throws JPISException
	{
		File volume = ISVolume.volume(isIndex.m_sVolumeId);
		File file = new File(volume, String.valueOf(isIndex.m_nDocIndex));
		volBlockPath.value = volume.getName();
		diskVolBlockPath.value = volume.getAbsolutePath();
		imgFileName.value = file.getName();
		docSize.value = (int) file.length();
		docOffset.value = 0;
	}
}
