/*
 * Stand-in for the Netscape Messaging SDK class of this name (netscape.messaging.mime.MIMEMessage):
 * a message (headers and a body) held in a javax.mail MimeMessage, which also writes it.
 */
package netscape.messaging.mime;

import java.io.IOException;
import java.io.OutputStream;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

public class MIMEMessage
{
	private MimeMessage message;

	MIMEBodyPart body;

	public MIMEMessage()
	{
		message = new MimeMessage(MIMEParser.SESSION);
	}

	MIMEMessage(MimeMessage parsed)
	{
		message = parsed;
	}

	public void setHeader(String name, String value) throws MIMEException
	{
		try
		{
			message.setHeader(name, value);
		}
		catch (MessagingException e)
		{
			throw new MIMEException(String.valueOf(e.getMessage()));
		}
	}

	// the first header of that name, unfolded, or null
	public String getHeader(String name) throws MIMEException
	{
		try
		{
			String value = message.getHeader(name, null);
			return value == null ? null : MimeUtility.unfold(value);
		}
		catch (MessagingException e)
		{
			throw new MIMEException(String.valueOf(e.getMessage()));
		}
	}

	// the body itself is kept and returned, clone or not
	public void setBody(MIMEBodyPart part, boolean clone)
	{
		body = part;
	}

	public Object getBody(boolean clone)
	{
		return body;
	}

	// writes the message as RFC 822 text
	public void putByteStream(OutputStream out) throws MIMEException, IOException
	{
		try
		{
			if (body instanceof MIMEMultiPart)
			{
				message.setContent(((MIMEMultiPart) body).toMimeMultipart());
			}
			else if (body instanceof MIMEBasicPart)
			{
				((MIMEBasicPart) body).fill(message);
			}
			message.writeTo(out);
		}
		catch (MessagingException e)
		{
			throw new MIMEException(String.valueOf(e.getMessage()));
		}
	}
}
