/*
 * Creates a user's attachment folder inside the user's home folder, grants rights on it and
 * registers the user with EWMail, deleting the folder again if a later step fails.
 * registerUserWithMailViewer drives that order, with addFolderInJTS running the XML requests on
 * the session bean and deleteFolder doing the rollback. connectToDB separately reads the
 * [DBDriver] Name and Url from a cfg file into a fresh instance's fields, loads that driver class
 * and opens a JDBC connection to the Url.
 */
package com.garlevel.MailViewer.register;

import com.garlevel.MailViewer.EWMail;
import com.garlevel.MailViewer.util.ErrDescription;
import com.garlevel.MailViewer.util.ReadCfgFile;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;

import java.sql.Connection;
import java.sql.DriverManager;

public class Register
{
	private String 	sDBDriverName="";
	private String	sDSN="";
	/**
	 * Returns the new folder's index; the cast below throws ClassCastException if ewBean is not an
	 * EWSessionBean.
	 */
	public static int registerUserWithMailViewer(String userDbId,
		String sOwnerIndex, String sOwnerName, String sHomeFolderId,
		short cabinetId, EWSuperSessionBean ewBean)  throws Exception 
	{
		EWSessionBean session=(EWSessionBean)ewBean;
		Register reg = new Register();
		int attachmentFolderId = -1;
		attachmentFolderId = reg.addFolderInJTS (userDbId, sOwnerIndex,sOwnerName,
													sHomeFolderId,session);
		String sRetVal = EWMail.addUser(sOwnerName, cabinetId, attachmentFolderId, session.getGroupIndex());
		// Any result other than "1" deletes the folder before failing; if that delete itself
		// throws, its exception propagates instead of this one.
		if(!sRetVal.equals("1"))
		{
			reg.deleteFolder(attachmentFolderId+"",session);
			throw new EWException("JTS:add folder failed:  " +sRetVal);
		}

		return attachmentFolderId;
	}
	/**
	 * Runs three requests in order: add the folder, grant rights to the main group, then grant
	 * rights to user index 3. Both grants need the folder index from the first response, and a
	 * failure in either one deletes the folder before rethrowing.
	 */
	private int addFolderInJTS(String userDbId, String sOwnerIndex, 
						String sOwnerName, String sHomeFolderId,
						EWSessionBean ewBean) 
	throws Exception
	{
		String cabinetName = "";			
		try
		{
			cabinetName = ewBean.getCabinetName();
		}
		catch(EWException e)
		{
			throw new EWException(e.getMessage());
		}			

		// creating user attachment folder of Name - User_Attachments_
		// inside the users home folder
		String sFolderName = "User_Attachments_" + sOwnerName;
		int attachmentFolderId =-1;
		String xmlOut=null;

		DMSInputXml inputXml = new DMSInputXml();
		String xml = inputXml.getAddFolderXml (cabinetName, userDbId, sHomeFolderId,
												sFolderName, "","S", ewBean.getImageVolId(), "G",
												"", "", "N", "", sOwnerIndex, "N", "", "", "N", "N",
												null, null, null, null);
		
		try
		{
			xmlOut = ewBean.execute(xml);
		}
		catch(Exception ex)
		{
			throw new EWException("JTS:add folder failed:  " + ex.getMessage());
		}

		DMSXmlResponse xmlRes = new DMSXmlResponse(xmlOut);
		String sFolderId = xmlRes.getVal("FolderIndex");
		// A missing or non-numeric FolderIndex makes parseInt throw NumberFormatException, which
		// skips both grants and the delete.
		attachmentFolderId = Integer.parseInt(sFolderId);
		
		//setting rights on the created folder for the main group to which user belongs
		xml = inputXml.getSetRightsXml (cabinetName, userDbId, "F",
											sFolderId, "A", "Y", ewBean.getMainGroupId()+"", "G", "011111");
		
		try
		{
			xmlOut = ewBean.execute(xml);
		}
		catch(Exception ex)
		{
			deleteFolder(sFolderId,ewBean);
			throw new EWException("JTS:SetRights failed:  " + ex.getMessage());
		}
					
		//setting rights on the created folder for user index 3
		xml = inputXml.getSetRightsXml (cabinetName, userDbId, "F",
											sFolderId, "A", "Y", "3", "U", "011101");
		try
		{
			xmlOut = ewBean.execute(xml);
		}
		catch(Exception ex)
		{
			deleteFolder(sFolderId,ewBean);
			throw new EWException("JTS:SetRights failed:  " +ex.getMessage());
		}
		
		return attachmentFolderId;
	}
	
	/**
	 * Takes the cabinet and user id from the session bean rather than from the caller, and
	 * rethrows any failure as an EWException carrying only the original message.
	 */
	private void deleteFolder(String sFolderId, EWSessionBean ewBean) throws Exception
	{
		try
		{	
			DMSInputXml inputXml = new DMSInputXml();
			String xml = inputXml.getDeleteFolderXml(ewBean.getCabinetName(), ewBean.getUserDbId(), sFolderId, 
				"N", null, null);
			try
			{
				ewBean.execute(xml);
			}				
			catch(Exception ex)
			{
				throw new EWException("JTS:delete folder failed:  " + ex.getMessage());
			}
		}
		catch(Exception e)
		{
			throw new EWException(e.getMessage());
		}
	}	
	
	// a connection to the mail viewer's database of the cfg file's [DBDriver] Name and Url
	public static Connection connectToDB(String cfgFile) throws Exception
	{
		Register reg = new Register();
		// Errors come back as message strings, and any value other than SUCCESS becomes the
		// exception text.
		String sRetVal = reg.readDBEntriesFromCfgFile(cfgFile);
		if(!sRetVal.equals(ErrDescription.SUCCESS))
			throw new EWException(sRetVal);
		Class.forName(reg.sDBDriverName);
		return DriverManager.getConnection(reg.sDSN);
	}

	/**
	 * Returns SUCCESS or the message for the first missing entry; an empty value counts as missing
	 * because readCfgEntry then returns 0, so "Name=" gives ERR_CFG_DBDRIVER_NAME.
	 */
	private String readDBEntriesFromCfgFile(String cfgFile)
	{
		int iRetVal = 0;
		StringBuffer cfgBuffer = new StringBuffer();

		iRetVal = ReadCfgFile.readCfgEntry("[DBDriver]","Name",cfgBuffer, cfgFile);
		if(iRetVal <= 0)
			return ErrDescription.ERR_CFG_DBDRIVER_NAME;

		sDBDriverName = cfgBuffer.toString();
		// A new buffer is needed because readCfgEntry appends and returns the buffer's total
		// length.
		cfgBuffer = null;  iRetVal = 0;  cfgBuffer = new StringBuffer();

		iRetVal = ReadCfgFile.readCfgEntry("[DBDriver]","Url",cfgBuffer, cfgFile);

		if(iRetVal <= 0)
			return ErrDescription.ERR_CFG_DBDRIVER_URL;

		sDSN = cfgBuffer.toString();
		cfgBuffer = null;	iRetVal = 0;
		return ErrDescription.SUCCESS;
	}
}
