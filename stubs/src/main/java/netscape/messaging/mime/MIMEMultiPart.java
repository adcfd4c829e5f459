/*
 * Stand-in for the Netscape Messaging SDK class of this name (netscape.messaging.mime.MIMEMultiPart):
 * a multipart body, read from and written as a javax.mail MimeMultipart.
 */
package netscape.messaging.mime;

import java.util.ArrayList;
import java.util.List;

import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

public class MIMEMultiPart extends MIMEBodyPart
{
	// MIMEBasicPart, MIMEMultiPart or MIMEMessagePart objects
	List<Object> parts = new ArrayList<Object>();

	public MIMEMultiPart()
	{
		contentType = "multipart";
		contentSubType = "mixed";
	}

	// the part is kept as given (the caller does not use it afterwards), clone or not
	public void addBodyPart(MIMEBasicPart part, boolean clone)
	{
		parts.add(part);
	}

	public int getBodyPartCount()
	{
		return parts.size();
	}

	// the part itself is returned, clone or not
	public Object getBodyPart(int index, boolean clone) throws MIMEException
	{
		if (index < 0 || index >= parts.size())
		{
			throw new MIMEException("Error: invalid body part index " + index);
		}
		return parts.get(index);
	}

	MimeMultipart toMimeMultipart() throws MessagingException
	{
		MimeMultipart multipart = new MimeMultipart(contentSubType);
		for (Object part : parts)
		{
			MimeBodyPart bodyPart = new MimeBodyPart();
			((MIMEBasicPart) part).fill(bodyPart);
			multipart.addBodyPart(bodyPart);
		}
		return multipart;
	}
}
