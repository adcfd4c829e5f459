// Stand-in for ISPack.ISUtil.JPISIsIndex of the image-server client: the index of a document on the image server
// (its volume and its image index in that volume).
package ISPack.ISUtil;

public class JPISIsIndex
{
	public short m_sVolumeId;
	public int m_nDocIndex;
}
