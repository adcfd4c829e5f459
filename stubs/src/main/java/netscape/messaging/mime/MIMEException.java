/*
 * Stand-in for the Netscape Messaging SDK class of this name (netscape.messaging.mime.MIMEException):
 * the error the MIME classes throw; the parsing and writing behind them is handed on to javax.mail.
 */
package netscape.messaging.mime;

public class MIMEException extends Exception
{
	public MIMEException(String message)
	{
		super(message);
	}
}
