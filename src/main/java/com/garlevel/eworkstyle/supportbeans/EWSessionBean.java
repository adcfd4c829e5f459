package com.garlevel.eworkstyle.supportbeans;

import com.garlevel.MailViewer.EWMail;
import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.mapdb.EWUser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

/**
 * The session bean of a logged-in user: the cabinet and the user's connection (UserDBId) on the DMS
 * server (JTS), the logged-in user's details, and the calls every component makes through it.
 */
public class EWSessionBean extends EWSuperSessionBean
{
	/** Status the DMS answers for a connection that is not (or no longer) valid. */
	public static final int INVALID_SESSION = -50146;

	private String jtsIpAddress = "127.0.0.1";
	private String jtsPort = "3333";
	private String databaseType = "";
	private String encoding = "UTF-8";
	private String locale = "en-us";
	private boolean isJ2EE = true;
	private EWUser loggedInUser = null;
	private String currUserPass = "";
	private String loginUserPrivileges = "";
	private String isAdmin = "false";
	private int mainGroupId = 0;
	private String groupName = "";
	private String cabinetId = "";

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
		this.databaseType = databaseType;
		this.encoding = encoding;
		this.locale = locale;
		this.isJ2EE = !"0".equals(getIniValue(cabinetName, "J2EE", "1"));
		this.imgSrvrIP = getIniValue(cabinetName, "ImageServerIP", jtsIpAddress);
		this.imgSrvrPort = Integer.parseInt(getIniValue(cabinetName, "ImageServerPort", jtsPort));
		this.imgSrvrCabName = getIniValue(cabinetName, "ImageServerCabinet", cabinetName);
		loadLoggedInUser();
	}

	/**
	 * Reads the details of the user of this connection (name, index, inbox and trash folders, group, rights).
	 */
	private void loadLoggedInUser() throws IOException, EWException
	{
		DMSXmlResponse response = new DMSXmlResponse(execute(new DMSInputXml().getGetUserPropertyXml(cabinetName, userDbId)));
		if (!"0".equals(response.getVal("Status")))
			throw new EWException(response.getVal("Error"), Integer.parseInt(response.getVal("Status")));
		EWUser user = new EWUser();
		user.userName = response.getVal("UserName");
		user.userIndex = Integer.parseInt(response.getVal("UserIndex"));
		user.inboxFolderId = response.getVal("InboxFolderIndex");
		user.trashFolderId = response.getVal("TrashFolderIndex");
		mainGroupId = Integer.parseInt(response.getVal("MainGroupIndex"));
		groupName = response.getVal("GroupName");
		loginUserPrivileges = response.getVal("Privileges");
		isAdmin = String.valueOf(loginUserPrivileges.indexOf('1') != -1);
		cabinetId = response.getVal("CabinetIndex");
		loggedInUser = user;
	}

	/**
	 * Sends an input XML to the DMS server and returns its output XML; callers read its Status.
	 * A connection that the server no longer knows throws EWException -50146.
	 */
	public String execute(String inputXml) throws IOException, EWException
	{
		String outputXml = DMSCallBroker.execute(inputXml, jtsIpAddress, Integer.parseInt(jtsPort), encoding, 0, isJ2EE);
		if (outputXml == null)
			throw new IOException("No answer from the DMS server");
		DMSXmlResponse response = new DMSXmlResponse(outputXml);
		if (String.valueOf(INVALID_SESSION).equals(response.getVal("Status").trim()))
			throw new EWException(response.getVal("Error"), INVALID_SESSION);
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
	 * Message of an error code, from the messages of the application (ewmessages.properties).
	 */
	public static String getMessage(int errorCode)
	{
		try
		{
			return ResourceBundle.getBundle("ewmessages").getString(String.valueOf(errorCode));
		}
		catch (Exception e)
		{
			return "Message not found";
		}
	}

	public static String getIniValue(String iniKey)
	{
		return getIniValue(iniKey, "");
	}

	public EWUser getLoggedInUser() throws EWException
	{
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
		return currUserPass;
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
		return Integer.parseInt(getIniValue(cabinetName, "YearIncrement", "0"));
	}

	public String getConvertToTif()
	{
		return getIniValue(cabinetName, "ConvertToTif", "N");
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
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * A DMS date (yyyy-MM-dd) in the user's date form.
	 */
	public String dateFormat(String dmsDate)
	{
		try
		{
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
