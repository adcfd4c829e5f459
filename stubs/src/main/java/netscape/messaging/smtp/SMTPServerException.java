/*
 * Stand-in for the Netscape Messaging SDK class of this name (netscape.messaging.smtp.SMTPServerException):
 * an SMTP server error reply, an IOException as the SMTPClient calls declare.
 */
package netscape.messaging.smtp;

import java.io.IOException;

public class SMTPServerException extends IOException
{
	public SMTPServerException(String message)
	{
		super(message);
	}
}
