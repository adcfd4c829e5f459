/*
 * Returns a fixed zero main group and start folder, plus a Site of the group's JTS info from the
 * ini, '#', the group and a comma.
 */
package com.garlevel.oaserver.mapdb;

import com.garlevel.oaserver.util.oautility;

public class OmniDocsInfo implements mapdbInterface
{
	//Return the JTSInfo for OmniDocs
	@Override
	public String getRequestResults(String group)
	{
		String retXml = "<MainGroupID>0</MainGroupID>";
		retXml = retXml + "<StartFolderID>0</StartFolderID>";
		retXml = retXml + "<Site>" + oautility.getODJTSInfoFromIni(group) + "#" + group + "," + "</Site>";
		return retXml;
	}
}
