// Stand-in for com.seclore.fs.helper.library.FSHelperLibrary, the Seclore FileSecure helper library.
// initialize parses the configuration XML it is given and fails on a missing or unreadable one;
// getPSConnection fails until initialize has succeeded. protectX does no encryption: it marks the file
// as protected by the hot folder by prepending one plain ASCII header line
//     SECLORE-PROTECTED hot-folder=<hot folder id>\n
// where the id is the <id> of the <hot-folder> element of the protection details. It fails for a file
// type isSupportedFile refuses (decided by extension) and when the details name no hot folder.
package com.seclore.fs.helper.library;

import com.seclore.fs.helper.enums.ProtectionType;
import com.seclore.fs.helper.exception.FSHelperException;
import com.seclore.fs.ws.client.pscp.PSConnection;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class FSHelperLibrary
{
	private static final String MARKER = "SECLORE-PROTECTED hot-folder=";

	private static final List<String> SUPPORTED_EXTENSIONS = Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx",
			"rtf", "odt", "ods", "odp", "pdf", "txt", "csv", "xml", "htm", "html", "jpg", "jpeg", "png", "gif", "bmp", "tif", "tiff");

	private static Document configuration = null;

	public static void initialize(String configXml) throws FSHelperException
	{
		if (configXml == null || configXml.trim().length() == 0)
			throw new FSHelperException("Seclore configuration is missing");
		configuration = parse(configXml, "Seclore configuration");
	}

	public static boolean isSupportedFile(String fileName)
	{
		if (fileName == null || fileName.lastIndexOf('.') < 0)
			return false;
		return SUPPORTED_EXTENSIONS.contains(fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase());
	}

	public static PSConnection getPSConnection() throws FSHelperException
	{
		if (configuration == null)
			throw new FSHelperException("FSHelperLibrary is not initialized");
		return new PSConnection();
	}

	public static void releasePSConnection(PSConnection connection)
	{
	}

	public static void protectX(PSConnection connection, String filePath, String fileName, ProtectionType protectionType,
			String protectionDetails, String user, String comments) throws FSHelperException
	{
		if (!isSupportedFile(fileName))
			throw new FSHelperException("File type is not supported: " + fileName);
		NodeList ids = parse(protectionDetails, "Protection details").getElementsByTagName("id");
		String hotFolderId = ids.getLength() == 0 ? "" : ids.item(0).getTextContent().trim();
		if (hotFolderId.length() == 0)
			throw new FSHelperException("Protection details name no hot folder");
		try
		{
			Path path = Paths.get(filePath);
			byte[] content = Files.readAllBytes(path);
			byte[] header = (MARKER + hotFolderId + "\n").getBytes(StandardCharsets.US_ASCII);
			byte[] protectedContent = new byte[header.length + content.length];
			System.arraycopy(header, 0, protectedContent, 0, header.length);
			System.arraycopy(content, 0, protectedContent, header.length, content.length);
			Files.write(path, protectedContent);
		}
		catch (IOException e)
		{
			throw new FSHelperException("File could not be protected: " + filePath, e);
		}
	}

	private static Document parse(String xml, String what) throws FSHelperException
	{
		try
		{
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		}
		catch (Exception e)
		{
			throw new FSHelperException(what + " could not be read: " + e.getMessage(), e);
		}
	}
}
