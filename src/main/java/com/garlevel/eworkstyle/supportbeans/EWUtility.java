package com.garlevel.eworkstyle.supportbeans;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

/**
 * Small helpers shared by the components: string checks, dates, sizes, encodings, MIME types.
 */
public class EWUtility
{
	/** Date form the DMS takes in search criteria. */
	private static final String DMS_DATE_FORMAT = "yyyy-MM-dd";

	public static boolean isNullOrBlankString(String value)
	{
		// A string of only whitespace counts as blank.
		return value == null || value.trim().equals("");
	}

	public static boolean isNullOrBlankStringOrNullConstant(String value)
	{
		// The text "null" in any case counts as empty too.
		return isNullOrBlankString(value) || value.trim().equalsIgnoreCase("null");
	}

	public static boolean isNullOrUndefinedConstant(String value)
	{
		return isNullOrBlankStringOrNullConstant(value) || value.trim().equalsIgnoreCase("undefined");
	}

	/**
	 * The text, or "" for null.
	 */
	public static String handleNullString(String value)
	{
		return value == null ? "" : value;
	}

	/**
	 * Converts a date entered in the user's format (e.g. dd/MM/yyyy) to the DMS date form.
	 */
	public static String convertDate(String date, String inputFormat)
	{
		if (isNullOrBlankString(date) || isNullOrBlankString(inputFormat))
			return date;
		try
		{
			// Lets forms written in other cases work: "dd/mm/YYYY" becomes "dd/MM/yyyy". Because
			// 'm' becomes the month, a form can't hold minutes.
			SimpleDateFormat in = new SimpleDateFormat(inputFormat.replace('m', 'M').replace('D', 'd').replace('Y', 'y'));
			// Strict parsing makes "31/02/2020" fail and come back unchanged, instead of rolling
			// over into March.
			in.setLenient(false);
			return new SimpleDateFormat(DMS_DATE_FORMAT).format(in.parse(date.trim()));
		}
		catch (ParseException e)
		{
			return date;
		}
	}

	/**
	 * Duration in seconds as hh:mm:ss.
	 */
	public static String convertDuration(String seconds)
	{
		try
		{
			long total = (long) Double.parseDouble(seconds);
			// For example, 3725 gives "01:02:05". Fractions of a second are dropped, and hours
			// above 99 take more digits.
			return String.format("%02d:%02d:%02d", total / 3600, (total % 3600) / 60, total % 60);
		}
		catch (NumberFormatException e)
		{
			return seconds;
		}
	}

	/**
	 * Size in bytes as the text shown to the user (bytes, KB or MB).
	 */
	public static String size(String bytes)
	{
		try
		{
			double size = Double.parseDouble(bytes);
			// 1023 gives "1023 Bytes", 1536 gives "2 KB", and 1048576 gives "1.00 MB" (with the
			// default locale's decimal mark).
			if (size < 1024)
				return (long) size + " Bytes";
			if (size < 1024 * 1024)
				return Math.round(size / 1024) + " KB";
			return String.format("%.2f MB", size / (1024 * 1024));
		}
		catch (NumberFormatException e)
		{
			return bytes;
		}
	}

	public static String encode(String value)
	{
		try
		{
			// URLEncoder writes a space as "+", which is turned into "%20" here.
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		}
		catch (UnsupportedEncodingException e)
		{
			return value;
		}
	}

	/** The value with the XML special characters written as entities, for an input XML; null stays null. */
	public static String escapeXml(String value)
	{
		if (value == null)
			return null;
		// '&' is replaced first, so the entities added after it are not escaped again.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	/** The text with the HTML special characters written as entities; null stays null. */
	public static String escapeHtml(String text)
	{
		if (text == null)
			return null;
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	public static String decode(String value)
	{
		if (value == null)
			return null;
		try
		{
			// A literal '+' is kept as '+' rather than decoded to a space. A bad '%' escape makes
			// URLDecoder throw IllegalArgumentException.
			return URLDecoder.decode(value.replace("+", "%2B"), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return value;
		}
	}

	/**
	 * MIME type of a document extension.
	 */
	public static String getMimeType(String extension)
	{
		String ext = extension == null ? "" : extension.toLowerCase();
		if (ext.startsWith("."))
			ext = ext.substring(1);
		if (ext.equals("tif") || ext.equals("tiff"))
			return "image/tiff";
		if (ext.equals("pdf"))
			return "application/pdf";
		// Other types come from the JDK's file-name map, looked up with a dummy file name; unknown
		// extensions give "application/octet-stream".
		String mimeType = URLConnection.getFileNameMap().getContentTypeFor("a." + ext);
		return mimeType == null ? "application/octet-stream" : mimeType;
	}

	/**
	 * Flag at a (1-based) position of the provisioning string, "0" when it is not there.
	 */
	public static String getProvisioningFlag(int position, String provisioningString)
	{
		// With "1011", position 2 gives "0" and position 5 gives "0" too.
		if (provisioningString == null || provisioningString.length() < position || position < 1)
			return "0";
		return String.valueOf(provisioningString.charAt(position - 1));
	}

	public static void setJdbc20String(PreparedStatement statement, int index, String value) throws SQLException
	{
		// null is sent as a SQL NULL of type VARCHAR.
		if (value == null)
			statement.setNull(index, Types.VARCHAR);
		else
			statement.setString(index, value);
	}

	/**
	 * Appends a line to a log file of the application's logs folder; never fails the caller.
	 */
	public static void generateLog(String fileName, String text)
	{
		try
		{
			File logDir = new File(EWContext.getContextPath() + "logs");
			logDir.mkdirs();
			// The file is opened for appending, and the text is written as given with no line end
			// added.
			FileWriter writer = new FileWriter(new File(logDir, fileName), true);
			writer.write(text);
			writer.close();
		}
		catch (IOException e)
		{
			EWLogger.getLogger("exceptionlog").debug("", e);
		}
	}

	/**
	 * Writes the file compressed (gzip) to the destination; true when done.
	 */
	public static boolean compressFile(String source, String destination)
	{
		try
		{
			InputStream in = new FileInputStream(source);
			OutputStream out = new GZIPOutputStream(new FileOutputStream(destination));
			// InputStream.transferTo needs Java 9 or later.
			in.transferTo(out);
			in.close();
			out.close();
			return true;
		}
		catch (IOException e)
		{
			EWLogger.getLogger("exceptionlog").debug("", e);
			return false;
		}
	}

	/**
	 * Meta data of an audio or video file (the fields shown with the document, e.g. Duration in seconds).
	 */
	public static HashMap<String, String> fetchMediaMetaData(String filePath, String docType)
	{
		HashMap<String, String> metaData = new HashMap<String, String>();
		File file = new File(filePath);
		metaData.put("Size", String.valueOf(file.length()));
		metaData.put("Type", docType);
		try
		{
			AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
			if (format.getFrameLength() > 0)
				metaData.put("Duration", String.valueOf((long) (format.getFrameLength() / format.getFormat().getFrameRate())));
		}
		catch (Exception e)
		{
			EWLogger.getLogger("exceptionlog").debug("No media meta data for " + filePath, e);
		}
		return metaData;
	}
}
