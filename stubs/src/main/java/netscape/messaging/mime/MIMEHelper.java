/*
 * Stand-in for the Netscape Messaging SDK class of this name (netscape.messaging.mime.MIMEHelper):
 * the type of a file from its name (javax.activation's table) and the transfer encoding javax.mail
 * chooses for its data.
 */
package netscape.messaging.mime;

import java.io.File;
import java.util.Arrays;

import javax.activation.FileDataSource;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeUtility;
import javax.mail.internet.ParseException;

public class MIMEHelper
{
	public static fileMIMEType getFileMIMEType(String fileName)
	{
		if (fileName == null)
		{
			return null;
		}
		FileDataSource source = new FileDataSource(fileName);
		ContentType ct;
		try
		{
			ct = new ContentType(source.getContentType());
		}
		catch (ParseException e)
		{
			return null;
		}
		fileMIMEType type = new fileMIMEType();
		type.content_type = Arrays.asList(MIMEBasicPart.TYPES).indexOf(ct.getPrimaryType().toLowerCase());
		type.content_subtype = ct.getSubType().toLowerCase();
		if (type.content_type == -1)
		{
			type.content_type = Arrays.asList(MIMEBasicPart.TYPES).indexOf("application");
			type.content_subtype = "octet-stream";
		}
		type.file_shortname = new File(fileName).getName();
		type.mime_encoding = Arrays.asList(MIMEBasicPart.ENCODINGS).indexOf(MimeUtility.getEncoding(source));
		return type;
	}
}
