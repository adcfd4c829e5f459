// Stand-in for ISPack.ISUtil.JPDBRecoverDocData of the image-server client: the document data handed with a new
// document (type, size, volume). The stand-in image server (see ISPack.CPISDocumentTxn) does not keep it.
package ISPack.ISUtil;

public class JPDBRecoverDocData
{
	public char m_cDocumentType;
	public int m_nDocumentSize;
	public short m_sVolumeId;
}
