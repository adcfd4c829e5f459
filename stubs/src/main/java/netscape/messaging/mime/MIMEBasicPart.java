/*
 * Stand-in for the Netscape Messaging SDK class of this name (netscape.messaging.mime.MIMEBasicPart):
 * a leaf body part (text or file data), read from and written to javax.mail parts.
 */
package netscape.messaging.mime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.activation.DataHandler;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimePart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;

public class MIMEBasicPart extends MIMEBodyPart
{
	// content types by the number the constructor takes (0 = text)
	static final String[] TYPES = { "text", "audio", "image", "video", "application" };

	// transfer encodings by the number setContentEncoding takes
	static final String[] ENCODINGS = { "base64", "quoted-printable", "binary", "7bit", "8bit" };

	private String typeParams;

	private String dispParams;

	private String description;

	private int encoding = -1;

	private byte[] data;

	// a parsed part: getBodyData decodes its content
	private Part source;

	public MIMEBasicPart(int type)
	{
		contentType = TYPES[type];
	}

	MIMEBasicPart(Part part, ContentType ct) throws MessagingException
	{
		source = part;
		contentType = ct.getPrimaryType().toLowerCase();
		contentSubType = ct.getSubType().toLowerCase();
		typeParams = params(part.getHeader("Content-Type"));
		dispParams = params(part.getHeader("Content-Disposition"));
	}

	// the parameters of a header as written, after the first ';' (null if none)
	private static String params(String[] values)
	{
		if (values == null)
		{
			return null;
		}
		String value = MimeUtility.unfold(values[0]);
		int index = value.indexOf(';');
		if (index == -1 || value.substring(index + 1).trim().length() == 0)
		{
			return null;
		}
		return value.substring(index + 1).trim();
	}

	public String getContentTypeParams()
	{
		return typeParams;
	}

	public void setContentTypeParams(String params)
	{
		typeParams = params;
	}

	public String getContentDispParams()
	{
		return dispParams;
	}

	public void setContentDispParams(String params)
	{
		dispParams = params;
	}

	public void setContentDescription(String text)
	{
		description = text;
	}

	public void setContentEncoding(int enc)
	{
		encoding = enc;
	}

	public void setBodyData(String text)
	{
		data = text.getBytes();
	}

	public void setBodyData(InputStream input) throws MIMEException
	{
		try
		{
			data = input.readAllBytes();
		}
		catch (IOException e)
		{
			throw new MIMEException(String.valueOf(e.getMessage()));
		}
	}

	// the decoded body data
	public InputStream getBodyData() throws MIMEException
	{
		if (data == null && source != null)
		{
			try
			{
				// not readAllBytes: javax.mail's decoder streams answer -1 to a read of 0 bytes, which ends it early
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				source.getInputStream().transferTo(out);
				data = out.toByteArray();
			}
			catch (IOException | MessagingException e)
			{
				throw new MIMEException(String.valueOf(e.getMessage()));
			}
		}
		return data == null ? null : new ByteArrayInputStream(data);
	}

	// the size of the decoded body data
	public int getMessageDataLen()
	{
		return data == null ? 0 : data.length;
	}

	// puts this part's data and headers into a javax.mail part for writing
	void fill(MimePart part) throws MessagingException
	{
		String type = contentType + "/" + contentSubType + (typeParams == null ? "" : "; " + typeParams);
		part.setDataHandler(new DataHandler(new ByteArrayDataSource(data == null ? new byte[0] : data, type)));
		part.setHeader("Content-Type", type);
		if (encoding != -1)
		{
			part.setHeader("Content-Transfer-Encoding", ENCODINGS[encoding]);
		}
		if (description != null)
		{
			part.setHeader("Content-Description", description);
		}
		if (dispParams != null)
		{
			part.setHeader("Content-Disposition", "attachment; " + dispParams);
		}
	}
}
