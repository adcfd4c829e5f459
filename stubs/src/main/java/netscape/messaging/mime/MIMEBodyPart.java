/*
 * Stand-in for the Netscape Messaging SDK class of this name (netscape.messaging.mime.MIMEBodyPart):
 * the content type and subtype shared by the body parts; parsing and writing are handed on to javax.mail.
 */
package netscape.messaging.mime;

public abstract class MIMEBodyPart
{
	String contentType;

	String contentSubType;

	public String getContentType()
	{
		return contentType;
	}

	public String getContentSubType()
	{
		return contentSubType;
	}

	public void setContentSubType(String subType)
	{
		contentSubType = subType;
	}
}
