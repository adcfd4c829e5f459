/*
 * Collects the status codes and error messages that the mail viewer passes around as plain
 * strings. SUCCESS and FAILURE are short codes, and every other constant is a readable message
 * that a method can return in place of SUCCESS and that a caller can turn into an exception
 * message, as Register does with the [DBDriver] cfg errors. Callers test results with equals, so
 * SUCCESS must stay different from every message here.
 */
package com.garlevel.MailViewer.util;

public class ErrDescription 
{
	/**
	 * Same value as the literal "1" that Register checks against EWMail.addUser's result; changing
	 * it here does not change that check.
	 */
	public static final String SUCCESS				= "1";
	public static final String FAILURE				= "0";
	
	public static final String ERR_LOAD_DBDRIVER 	= "Database Driver could't be loaded"; 
	public static final String ERR_DB_CONNECT		= "Database connection failed";
	public static final String ERR_NOT_CONNECTED 	= "Not connected";
	public static final String ERR_QUERY_EXECUTION 	= "Database query failed";
	public static final String ERR_DB_CLOSE 		= "Disconnect Database failed";
	public static final String ERR_DB_USER_EXISTS	= "User already exists";	
	public static final String ERR_JTS_CONNECT      = "JTS Server is not running";	
	/**
	 * Register returns these two when the Name or Url entry of the [DBDriver] section is absent or
	 * empty, and connectToDB then throws them as the exception message.
	 */
	public static final String ERR_CFG_DBDRIVER_NAME	= "Cfg:DBDriver name missing";
	public static final String ERR_CFG_DBDRIVER_URL		= "Cfg:DBDriver url missing";
	public static final String ERR_CFG_JTS_IP       = "Cfg:JTS ip missing";	
	public static final String ERR_CFG_JTS_PORT     = "Cfg:JTS port missing";	
	public static final String ERR_CFG_JTS_CAB      = "Cfg:JTS cabinet missing";	
	public static final String ERR_JTS_NOT_CONNECTED= "Not connected with JTS";	
	public static final String ERR_JTS_ADD_USER		= "JTS:add user failed";
	public static final String ERR_JTS_DELETE_USER	= "JTS:delete user failed";
	/**
	 * Register writes its own exception messages as literals that begin with the text of
	 * ERR_JTS_ADD_FOLDER, ERR_JTS_DELETE_FOLDER and ERR_JTS_SET_RIGHTS, followed by a colon and
	 * the cause, so edits here don't reach those messages.
	 */
	public static final String ERR_JTS_ADD_FOLDER	= "JTS:add folder failed";
	public static final String ERR_JTS_DELETE_FOLDER= "JTS:delete folder failed";
	public static final String ERR_JTS_DISCONNECT	= "JTS:disconnect failed";
	public static final String ERR_JTS_SET_RIGHTS	= "JTS:SetRights failed";
	public static final String ERR_DB_NUMBERFORMATEX = "DB:numberformat exception";
	public static final String ERR_DB_REC_NOT_FOUND = "DB:No such record exists";
	public static final String ERR_RETRIEVE_DOC		= "could not retrieve the document";
	public static final String ERR_RETRIEVE_ATTACHMENTS = "failed to retrieve attachemnts";
	public static final String ERR_CFG_MESSAGES_PATH	= "Cfg:message path missing";
	public static final String ERR_POP3_SERVER_CONNECT = "could not connect to POP3 server";
	public static final String ERR_POP3_AUTH_FAILED   = "user authentication failed";
	public static final String ERR_POP3_RETR_MESSAGE  = "error while retrieving messages from POP3 server";
	public static final String ERR_JTS_XML_EXECUTE	  = "error executing XML on JTS";
	public static final String ERR_CFG_PP_IP 		  = "Cfg:Preview Server ip missing";
	public static final String ERR_CFG_PP_PORT	      = "Cfg:Preview Server port missing";			
	public static final String ERR_PARSER_FILE_NOT_FND= "Parser:file not found";
	public static final String ERR_PARSER_MIME_EXCEP= "Parser:mime exception raised";
	
	public static final String ERR_DB_NULL_PARAMETER= "DB:null parameter encountered";
	
	//errors occuring due to prob with send message operation
	public static final String ERR_CREATING_MIME_MSG = "error creating MIME message";
	public static final String ERR_SMTP_CONNECT      = "could not connect to SMTP server";
	public static final String ERR_SMTP_MAIL_FROM    = "SMTP:not a valid sender";
	public static final String ERR_SMTP_MAIL_TO      = "SMTP:recipient not valid";
	public static final String ERR_SMTP_DATA         = "SMTP:error sending data";
	public static final String ERR_SMTP_SEND		 = "SMTP:error while sending message";	
	public static final String ERR_DOC_DELETE    	 = "document could not be deleted";

	public static final String ERR_CFG_SMTP_IP		 = "Cfg:SMTP server ip missing";
	public static final String ERR_CFG_SMTP_DOMAIN   = "Cfg:SMTP domain missing";
	public static final String ERR_POP3_UIDL_CMD     = "POP3:-ve response for uniqueId listing";
	public static final String ERR_POP3_LIST_CMD     = "POP3:-ve response for message listing";
	public static final String ERR_POP3_INVALID_RES  = "POP3:invalid response rcvd";

	public static final String ERR_JTS_DOC_COPY      = "JTS:Error copying document to folder";	
	public static final String ERR_JTS_GETINDEXID    = "JTS:Error retrieving index id";	
	public static final String ERR_JTS_DOC_LINK      = "JTS:Error linking document.";

	public static final String ERR_INVALID_PARAMERETS = "Invalid Parameters.";
	
	public static final String USER_LOGGEDOUT 		= "User has already logged out.";
}
