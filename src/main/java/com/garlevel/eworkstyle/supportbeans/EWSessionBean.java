package com.garlevel.eworkstyle.supportbeans;

import com.garlevel.MailViewer.EWMail;
import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.mapdb.EWUser;

import ISPack.CPISDocumentTxn;
import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * The session bean of a logged-in user: the cabinet and the user's connection (UserDBId) on the DMS
 * server (JTS), the logged-in user's details, and the calls every component makes through it.
 */
public class EWSessionBean extends EWSuperSessionBean
{
	/** Status the DMS answers for a connection that is not (or no longer) valid. */
	public static final int INVALID_SESSION = -50146;

	/**
	 * These defaults hold only until initializeSessionBean_Ex sets the bean up.
	 */
	private String jtsIpAddress = "127.0.0.1";
	private String jtsPort = "3333";
	private String encoding = "UTF-8";
	private boolean isJ2EE = true;
	private EWUser loggedInUser = null;
	private String loginUserPrivileges = "";
	private String isAdmin = "false";
	private int mainGroupId = 0;
	private String groupName = "";
	private String cabinetId = "";
	private int startFolderId = 0;

	public EWSessionBean()
	{
	}

	/**
	 * Sets the bean up for a user connected to the cabinet with the given UserDBId, and reads the
	 * logged-in user's details from the DMS.
	 */
	public void initializeSessionBean_Ex(String cabinetName, String userDbId, String jtsIpAddress, String jtsPort,
		String databaseType, String encoding, String locale) throws IOException, EWException
	{
		this.cabinetName = cabinetName;
		this.userDbId = userDbId;
		this.jtsIpAddress = jtsIpAddress;
		this.jtsPort = jtsPort;
		this.encoding = encoding;
		// Any value but "0" counts as true, and so does a missing setting.
		this.isJ2EE = !"0".equals(getIniValue(cabinetName, "J2EE", "1"));
		// Without their own settings, the image server takes the DMS server's address, port and
		// the cabinet name; a port that isn't a number throws NumberFormatException.
		this.imgSrvrIP = getIniValue(cabinetName, "ImageServerIP", jtsIpAddress);
		this.imgSrvrPort = Integer.parseInt(getIniValue(cabinetName, "ImageServerPort", jtsPort));
		this.imgSrvrCabName = getIniValue(cabinetName, "ImageServerCabinet", cabinetName);
		// This comes last because it calls execute, which needs the cabinet, the connection and
		// the server settings set above.
		loadLoggedInUser();
	}

	/**
	 * Reads the details of the user of this connection (name, index, inbox and trash folders, group, rights).
	 */
	private void loadLoggedInUser() throws IOException, EWException
	{
		DMSXmlResponse response = new DMSXmlResponse(execute(new DMSInputXml().getGetUserPropertyXml(cabinetName, userDbId)));
		EWUser user = new EWUser();
		user.userName = response.getVal("UserName");
		user.userIndex = Integer.parseInt(response.getVal("UserIndex"));
		user.inboxFolderId = response.getVal("InboxFolderIndex");
		user.trashFolderId = response.getVal("TrashFolderIndex");
		mainGroupId = Integer.parseInt(response.getVal("MainGroupIndex"));
		groupName = response.getVal("GroupName");
		loginUserPrivileges = response.getVal("Privileges");
		// The user is admin when any privilege flag is '1': "0010" gives "true", while "0000" or
		// "" give "false".
		isAdmin = String.valueOf(loginUserPrivileges.indexOf('1') != -1);
		cabinetId = response.getVal("CabinetIndex");
		startFolderId = Integer.parseInt(response.getVal("StartFolderID"));
		// The user is set only after every value has parsed. A failed parse leaves loggedInUser as
		// it was, so after a failed first load getLoggedInUser throws the invalid-session error.
		loggedInUser = user;
	}

	/**
	 * Sends an input XML to the DMS server and returns its output XML. A non-zero Status throws an
	 * EWException with the server's error text and the Status as its code (-50146: the connection is
	 * not, or no longer, valid).
	 */
	public String execute(String inputXml) throws IOException, EWException
	{
		String outputXml = DMSCallBroker.execute(inputXml, jtsIpAddress, Integer.parseInt(jtsPort), encoding, 0, isJ2EE);
		if (outputXml == null)
			throw new IOException("No answer from the DMS server");
		// Status is trimmed, so " 0 " counts as success; a Status that isn't a number makes
		// parseInt throw NumberFormatException below.
		String status = new DMSXmlResponse(outputXml).getVal("Status").trim();
		if (!status.equals("0"))
			throw new EWException(new DMSXmlResponse(outputXml).getVal("Error"), Integer.parseInt(status));
		return outputXml;
	}

	/**
	 * Writes an entry of the cabinet's audit trail for an operation done by the logged-in user.
	 */
	public String generateAuditTrail(String actionId, String category, String activeObjectId, String activeObjectType,
		String subsidiaryObjectId, String subsidiaryObjectType, String comment) throws IOException, EWException
	{
		return execute(new DMSInputXml().getGenerateAuditTrailXml(cabinetName, userDbId, actionId, category, activeObjectId,
			activeObjectType, subsidiaryObjectId, subsidiaryObjectType, comment));
	}

	/**
	 * Stores a file on the image server and adds it as a document to a folder; returns the DMS output,
	 * whose Document holds the new document's properties.
	 */
	public String addDocumentToFolder(String cabinetName, String documentName, String keywords, File file, String folderIndex,
		String versionFlag, String ownerName, String dataDefinition, String noOfPages, String comment, String ftsFlag,
		String author, String imageVolumeId) throws IOException, EWException
	{
		return addDocumentToFolder(cabinetName, documentName, keywords, file, folderIndex, versionFlag, ownerName, dataDefinition,
			noOfPages, comment, ftsFlag, author, imageVolumeId, null);
	}

	public String addDocumentToFolder(String cabinetName, String documentName, String keywords, File file, String folderIndex,
		String versionFlag, String ownerName, String dataDefinition, String noOfPages, String comment, String ftsFlag,
		String author, String imageVolumeId, HashMap<String, String> metaData) throws IOException, EWException
	{
		JPISIsIndex isIndex = new JPISIsIndex();
		try
		{
			// The file goes to the image server first. If that throws, no DMS document is added,
			// and the image server's error code becomes the EWException code.
			CPISDocumentTxn.AddDocument_MT(null, imgSrvrIP, imgSrvrPort, cabinetName, Short.parseShort(imageVolumeId),
				file.getAbsolutePath(), new JPDBRecoverDocData(), "", isIndex);
		}
		catch (JPISException e)
		{
			throw new EWException(e.getMessage(), e.m_nError, e);
		}
		// Text after the last dot: "scan.TIF" gives "TIF", "a.b.pdf" gives "pdf", and "README"
		// gives "".
		String extension = file.getName().indexOf('.') == -1 ? "" : file.getName().substring(file.getName().lastIndexOf('.') + 1);
		// The check ignores case, so "TIF" and "tiff" both give image type "I"; any other
		// extension gives "N".
		String documentType = "tif".equalsIgnoreCase(extension) || "tiff".equalsIgnoreCase(extension) ? "I" : "N";
		StringBuffer metaDataList = null;
		if (metaData != null)
		{
			// With meta data, the map's "Type" replaces the extension-based type; a map without
			// "Type" gives null here.
			documentType = metaData.get("Type");
			metaDataList = new StringBuffer();
			// Names are written as they stand and only the values are escaped, so a name must
			// already be valid XML text.
			for (Map.Entry<String, String> entry : metaData.entrySet())
				metaDataList.append("<MetaData><Name>").append(entry.getKey()).append("</Name><Value>").append(EWUtility.escapeXml(String.valueOf(entry.getValue())))
					.append("</Value></MetaData>");
		}
		// The image reference is "docIndex#volumeId#", e.g. "1024#1#". The size is the file length
		// in bytes.
		return execute(new DMSInputXml().getAddDocumentXml(cabinetName, userDbId, folderIndex, documentName, documentType, extension,
			String.valueOf(file.length()), noOfPages, isIndex.m_nDocIndex + "#" + isIndex.m_sVolumeId + "#", versionFlag, ownerName,
			comment, author, keywords, ftsFlag, dataDefinition, metaDataList == null ? null : metaDataList.toString()));
	}

	/**
	 * Mails the notice of an action item: the text and HTML templates of mailPath with their <NAME> marks filled,
	 * sent to toEmail.
	 */
	public void addDocNotification2(String toUser, String toUserIndex, String toEmail, String docIndex, String docName,
		String subject, String folderIndex, String folderName, String htmlTemplate, String textTemplate, String initiatedBy,
		String initiatedOn, String completionDate, String sentOn, String attachments, String route, String trackNumber,
		String stage, String messages, String mailPath, String locale, String provisioning) throws IOException, MessagingException
	{
		// Marks come in name/value pairs, and mailNotification reads them two at a time.
		mailNotification(toEmail, subject, mailPath, htmlTemplate, textTemplate, new String[] { "TOUSER", toUser, "DOCNAME", docName,
			"SUBJECT", subject, "INITIATEDBY", initiatedBy, "INITIATEDON", initiatedOn, "COMPLETIONDATE", completionDate, "SENTON", sentOn,
			"ATTACHMENTS", attachments, "ROUTE", route, "TRACKNUMBER", trackNumber, "STAGE", stage, "MESSAGES", messages });
	}

	/**
	 * Mails a user the notice of a document added for them: the templates ini/mail/docnotification.htm and .txt
	 * with their <NAME> marks filled.
	 */
	public void addDocNotification(String userName, String userIndex, String email, String documentIndex, String documentName,
		String comments, String folderIndex, String fullFolderName, String owner, String createdByAppName, String size,
		String revisedDateTime, String groupName, String subject, String message, String folderPath, String firstName,
		String lastName, int toolbarOptions) throws IOException, MessagingException
	{
		// TOUSER is the first and last name trimmed, e.g. "Ann" and "" give "Ann". The templates
		// come from the web application's ini/mail folder.
		mailNotification(email, "New document: " + documentName, EWContext.getContextPath() + "ini" + File.separator + "mail",
			"docnotification.htm", "docnotification.txt", new String[] { "TOUSER", (firstName + " " + lastName).trim(),
			"DOCNAME", documentName, "DOCINDEX", documentIndex, "COMMENTS", comments, "FOLDERPATH", folderPath, "OWNER", owner,
			"TYPE", createdByAppName, "SIZE", size, "REVISEDDATETIME", revisedDateTime });
	}

	/**
	 * Sends the text and HTML templates of mailPath, their <NAME> marks filled (<SERVER>, the setting WebServer, last,
	 * as the filled values may hold it too), through the SMTP server of the settings.
	 */
	private void mailNotification(String toEmail, String subject, String mailPath, String htmlTemplate, String textTemplate,
		String[] marks) throws IOException, MessagingException
	{
		// This is an "alternative" multipart with the text part added first and the HTML part
		// last. Mail clients show the last alternative they can display.
		MimeMultipart parts = new MimeMultipart("alternative");
		for (String template : new String[] { textTemplate, htmlTemplate })
		{
			String body = new String(Files.readAllBytes(new File(mailPath, template).toPath()), "UTF-8");
			for (int i = 0; i < marks.length; i += 2)
			{
				String value = marks[i + 1] == null ? "" : marks[i + 1];
				// ATTACHMENTS, ROUTE and MESSAGES come as HTML made by the caller, the other marks as plain text
				boolean html = "ATTACHMENTS".equals(marks[i]) || "ROUTE".equals(marks[i]) || "MESSAGES".equals(marks[i]);
				// This is an identity check. template is the very htmlTemplate object on the HTML
				// pass, so only there are plain-text values escaped. A null value becomes "".
				body = body.replace("<" + marks[i] + ">", template == htmlTemplate && !html ? EWUtility.escapeHtml(value) : value);
			}
			body = body.replace("<SERVER>", getIniValue(cabinetName, "WebServer", "localhost"));
			MimeBodyPart part = new MimeBodyPart();
			part.setText(body, "UTF-8", template == htmlTemplate ? "html" : "plain");
			parts.addBodyPart(part);
		}
		Properties props = new Properties();
		// SMTP host, port and sender are cabinet settings, falling back to [General] and then to
		// these defaults.
		props.put("mail.smtp.host", getIniValue(cabinetName, "SMTPServer", "127.0.0.1"));
		props.put("mail.smtp.port", getIniValue(cabinetName, "SMTPPort", "25"));
		MimeMessage mail = new MimeMessage(Session.getInstance(props));
		mail.setFrom(new InternetAddress(getIniValue(cabinetName, "MailFrom", "omnidocs@localhost")));
		// The address text is parsed as a comma-separated list, so toEmail may name several
		// recipients.
		mail.setRecipients(Message.RecipientType.TO, toEmail);
		mail.setSubject(subject, "UTF-8");
		mail.setContent(parts);
		// A send failure reaches the caller as a MessagingException.
		Transport.send(mail);
	}

	/**
	 * Message of an error code, from the messages of the application (ewmessages.properties).
	 */
	public static String getMessage(int errorCode)
	{
		try
		{
			// A missing bundle or a missing key both answer "Message not found".
			return ResourceBundle.getBundle("ewmessages").getString(String.valueOf(errorCode));
		}
		catch (Exception e)
		{
			return "Message not found";
		}
	}

	/**
	 * This reads [General] only and answers "" when the key is absent.
	 */
	public static String getIniValue(String iniKey)
	{
		return getIniValue(iniKey, "");
	}

	public EWUser getLoggedInUser() throws EWException
	{
		// loggedInUser stays null until initializeSessionBean_Ex has read the user.
		if (loggedInUser == null)
			throw new EWException("Inavalid Session.", INVALID_SESSION);
		return loggedInUser;
	}

	/**
	 * The logged-in user's mail attachment folder, which the mail viewer keeps for its users (EWMail).
	 */
	public int getAttachFolderId() throws EWException
	{
		return EWMail.getAttachFolderId(getLoggedInUser().getUserName());
	}

	/**
	 * The unique id of this OmniDocs login: the connection (UserDBId) the DMS gave it.
	 */
	public String getomnidocsUID()
	{
		return userDbId;
	}

	public String getJtsIpAddress()
	{
		return jtsIpAddress;
	}

	public String getJtsPort()
	{
		return jtsPort;
	}

	public String getCabinetNameCustom()
	{
		return cabinetName;
	}

	public String getCabinetId()
	{
		return cabinetId;
	}

	/**
	 * Index of the cabinet's root folder, where folder paths start.
	 */
	public int getStartFolderId()
	{
		return startFolderId;
	}

	public int getMainGroupId()
	{
		return mainGroupId;
	}

	public long getGroupIndex()
	{
		return mainGroupId;
	}

	public String getGroupName()
	{
		return groupName;
	}

	public String getIsAdmin()
	{
		return isAdmin;
	}

	public String getLoginUserPrivileges()
	{
		return loginUserPrivileges;
	}

	public String getCurrUserPass()
	{
		return "";
	}

	public String getImageVolId()
	{
		return getIniValue(cabinetName, "ImageVolumeId", "1");
	}

	public String getDocBatchSize()
	{
		return getIniValue(cabinetName, "DocBatchSize", "10");
	}

	public String getSearchBatchSize()
	{
		return getIniValue(cabinetName, "SearchBatchSize", "10");
	}

	public int getYearInc()
	{
		// A YearIncrement that isn't a number throws NumberFormatException.
		return Integer.parseInt(getIniValue(cabinetName, "YearIncrement", "0"));
	}

	public String getConvertToTif()
	{
		return getIniValue(cabinetName, "ConvertToTif", "");
	}

	public String getProtocol()
	{
		return getIniValue(cabinetName, "Protocol", "http");
	}

	public String getResellerPath()
	{
		return getIniValue(cabinetName, "ResellerPath", "");
	}

	public String getProvisioningString()
	{
		return getIniValue(cabinetName, "ProvisioningString", "1111");
	}

	/**
	 * Date and time of now in the DMS form.
	 */
	public String getCurrentDateTime()
	{
		// This uses a 24-hour clock in the server's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * A DMS date (yyyy-MM-dd) in the user's date form.
	 */
	public String dateFormat(String dmsDate)
	{
		try
		{
			// Any failure, such as a missing DateFormatIP key or an unparsable date, answers the
			// input unchanged. The parse is lenient, so "2020-13-01" rolls over to January 2021.
			return new SimpleDateFormat(new EWResourceBundle("odwebgen").getString("DateFormatIP"))
				.format(new SimpleDateFormat("yyyy-MM-dd").parse(dmsDate));
		}
		catch (Exception e)
		{
			return dmsDate;
		}
	}

	/**
	 * Document size in bytes as whole kilobytes.
	 */
	public String getSizeInKB(String bytes)
	{
		try
		{
			// Sizes round up: "0" gives 0, "1" and "1024" give 1, and "1025" gives 2. Text that
			// isn't a number comes back unchanged.
			return String.valueOf((long) Math.ceil(Double.parseDouble(bytes) / 1024));
		}
		catch (NumberFormatException e)
		{
			return bytes;
		}
	}

	public String getSizeOfDoc(String bytes)
	{
		return getSizeInKB(bytes);
	}

	public String Replace(String text, String find, String replaceWith)
	{
		if (text == null)
			return null;
		return text.replace(find, replaceWith);
	}
}
