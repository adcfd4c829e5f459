// Stand-in for ISPack.ISUtil.JPISException of the image-server client: the error an image-server call ends with,
// with its error number (m_nError) and text (m_strMsg, also the message). The numbers and texts the stand-in image
// server gives are listed in ISPack.ISVolume.
package ISPack.ISUtil;

public class JPISException extends Exception
{
	public int m_nError;
	public String m_strMsg;

	public JPISException(int nError, String strMsg)
	{
		super(strMsg);
		m_nError = nError;
		m_strMsg = strMsg;
	}
}
