/*
 * Stand-in for the Netscape Messaging SDK class of this name (netscape.messaging.mime.MIMEMessagePart):
 * a message/rfc822 body part, whose message javax.mail parses.
 */
package netscape.messaging.mime;

import java.io.IOException;

import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;

public class MIMEMessagePart extends MIMEBodyPart
{
	private Part source;

	MIMEMessagePart(Part part)
	{
		source = part;
		contentType = "message";
		contentSubType = "rfc822";
	}

	// the enclosed message, parsed anew on each call, clone or not
	public MIMEMessage getMessage(boolean clone) throws MIMEException
	{
		try
		{
			return MIMEParser.message(new MimeMessage(MIMEParser.SESSION, source.getInputStream()));
		}
		catch (IOException | MessagingException e)
		{
			throw new MIMEException(String.valueOf(e.getMessage()));
		}
	}
}
