// Stand-in for com.garlevel.niplj.generic.NGIMException of the NIPLJ image library: the error of an image call,
// made from its error number. The stand-in library gives -7070 (a format it cannot read or write) and -6009 (a
// page the image does not have), the numbers its callers use for these.
package com.garlevel.niplj.generic;

public class NGIMException extends Exception
{
	public NGIMException(int nErrorCode)
	{
		super("NIPLJ error " + nErrorCode);
	}
}
