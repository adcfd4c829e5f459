/*
 * Stand-in for the Netscape Messaging SDK class of this name (netscape.messaging.mime.MIMEParser):
 * javax.mail parses the RFC 822 message, which is turned into the MIME object tree.
 */
package netscape.messaging.mime;

import java.io.InputStream;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class MIMEParser
{
	static final Session SESSION = Session.getInstance(new Properties());

	public MIMEParser()
	{
	}

	public MIMEMessage parseEntireMessage(InputStream input) throws MIMEException
	{
		try
		{
			return message(new MimeMessage(SESSION, input));
		}
		catch (MessagingException e)
		{
			throw new MIMEException(String.valueOf(e.getMessage()));
		}
	}

	static MIMEMessage message(MimeMessage parsed) throws MessagingException, MIMEException
	{
		MIMEMessage msg = new MIMEMessage(parsed);
		msg.body = part(parsed);
		return msg;
	}

	private static MIMEBodyPart part(Part part) throws MessagingException, MIMEException
	{
		ContentType ct = new ContentType(part.getContentType());
		if (ct.match("message/partial"))
		{
			throw new MIMEException("Error: Unsupported Partial SubType");
		}
		if (ct.match("message/rfc822"))
		{
			return new MIMEMessagePart(part);
		}
		if (!ct.match("multipart/*"))
		{
			return new MIMEBasicPart(part, ct);
		}
		MIMEMultiPart multiPart = new MIMEMultiPart();
		multiPart.contentSubType = ct.getSubType().toLowerCase();
		MimeMultipart parsed = new MimeMultipart(part.getDataHandler().getDataSource());
		for (int i = 0; i < parsed.getCount(); i++)
		{
			multiPart.parts.add(part(parsed.getBodyPart(i)));
		}
		return multiPart;
	}
}
