/*
 * Stand-in for the Netscape Messaging SDK class of this name (netscape.messaging.mime.fileMIMEType):
 * what MIMEHelper.getFileMIMEType finds for a file, with javax.mail's help.
 */
package netscape.messaging.mime;

public class fileMIMEType
{
	// index into MIMEBasicPart's content types (0 = text)
	public int content_type;

	public String content_subtype;

	public String file_shortname;

	// index into MIMEBasicPart's transfer encodings
	public int mime_encoding;
}
