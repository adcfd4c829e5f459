/*
 * Builds and sends one MIME email through JavaMail in a fixed order of calls, with all steps
 * sharing the props, session, msg and mp fields. First, a connect overload sets up the properties
 * and creates the session. Next, a start method creates msg with its sender, first recipients,
 * subject and date, plus an empty multipart mp. Then the recipient, body and attachment adders
 * fill msg and mp, and endMultiPartMime sets mp as the content and sends it. The adders need a
 * start method to have run first, and a start method needs a session from connect.
 */
package com.garlevel.eworkstyle.utilbeans;

import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class SMTP_Client {
   Properties props; 
   Session session;
   MimeMessage msg;
   Multipart mp;
   MimeBodyPart mbp;
  
  public SMTP_Client(){
   props = new Properties();
  }
  
  /**
   * Only adds the host, so entries already in props stay; the session gets no authenticator.
   */
  public void connect(String HostName){
   props.put("mail.smtp.host", HostName);
   session = Session.getInstance(props, null);
  }
  
   public void connect(String HostName, String MailServerPort){
   props.put("mail.smtp.host", HostName);
   props.put("mail.smtp.port", MailServerPort);
   session = Session.getInstance(props, null);
   }
   
   /**
    * Starts from fresh properties, so settings from earlier connect calls are dropped, and uses an
    * SSL socket factory on the given port with no fallback to plain sockets. Note that Password
    * comes before UserName in the parameters.
    */
   public void connect(String HostName, String MailServerPort, String Password, String UserName){
   
	   props=new Properties();
	   props.put("mail.smtp.host", HostName);
	   props.put("mail.smtp.port", MailServerPort);	 
	   props.put("mail.smtp.starttls.enable","true");
	   props.put("mail.smtp.debug","true");
	   props.put("mail.smtp.socketFactory.port", MailServerPort);
	   props.put("mail.smtp.socketFactory.class","javax.net.ssl.SSLSocketFactory");
	   props.put("mail.smtp.socketFactory.fallback","false");
	   
	  // A null UserName means no login; otherwise JavaMail asks the SMTPAuthenticator for the
	  // stored name and password when the server requires authentication.
	  if(UserName == null){ 	  
		   session = Session.getInstance(props, null);
	   }
	   else{
		   props.put("mail.smtp.auth", "true");
		   Authenticator auth = new SMTPAuthenticator(UserName, Password);
		   session = Session.getInstance(props, auth);						
		   session.setDebug(true);
	   }
	   	   
	   
   }
   
   /**
    * Only the exact string "true" selects the SSL socket path; any other value, such as "TRUE",
    * gets STARTTLS but no SSL socket factory. A null sslEnabled throws NullPointerException.
    */
   public void connect(String HostName, String MailServerPort, String Password, String UserName, String sslEnabled){
	   if(sslEnabled.equals("true")){
		   connect(HostName,MailServerPort,Password,UserName);
	   }
	   else{
		   	props=new Properties();
		   	props.put("mail.smtp.host", HostName);
		   	props.put("mail.smtp.port", MailServerPort);	 
		   	props.put("mail.smtp.starttls.enable","true"); 
		   	if(UserName == null){ 	  
		   		session = Session.getInstance(props, null);
		   	}
		   	else{
		   		props.put("mail.smtp.auth", "true");
		   		Authenticator auth = new SMTPAuthenticator(UserName, Password);
		   		session = Session.getInstance(props, auth);		
		   		session.setDebug(true);
		   	} 
	   }
	   
   }

   /**
    * props is the object returned by System.getProperties(), so the host and auth entries are
    * written into the JVM-wide system properties and remain there after this call.
    */
   public void connect(String HostName, String Password, String UserName){
   props=System.getProperties();
   props.put("mail.smtp.host", HostName);
   if(UserName == null){
    session = Session.getInstance(props, null);
   }
   else{
	   props.put("mail.smtp.auth", "true");
	   props.put("mail.smtp.starttls.enable","true");
       Authenticator auth = new SMTPAuthenticator(UserName, Password);
       session = Session.getInstance(props, auth);   
   }
  }
  
	/**
	 * An empty FromName makes setFrom() take the sender from the session defaults; ToName may list
	 * several comma-separated addresses, parsed non-strictly.
	 */
	private void initMailTransport(String FromName, String ToName) throws MessagingException{
	  msg=new MimeMessage(session);
	  if(! FromName.equals(""))
	   msg.setFrom(new InternetAddress(FromName));
	  else msg.setFrom();
	  msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(ToName, false));
	}
	
	/**
	 * Appends to the recipients already set rather than replacing them.
	 */
	public void addTo(String ToName) throws MessagingException{
	   msg.addRecipients(Message.RecipientType.TO, InternetAddress.parse(ToName, false));
	}
	
	public void addCC(String CCName) throws MessagingException{
	   msg.addRecipients(Message.RecipientType.CC, InternetAddress.parse(CCName, false));
	}
	
	public void addBCC(String BCCName) throws MessagingException{
	   msg.addRecipients(Message.RecipientType.BCC, InternetAddress.parse(BCCName, false));
	}
	
	/**
	 * A plain MimeMultipart is a "mixed" multipart, where body parts and attachments are all
	 * shown.
	 */
	public void startMultiPartMimeMixed(String FromName, String ToName, String Subject) throws MessagingException{
	  initMailTransport(FromName, ToName);
	  msg.setSubject(Subject);
	  msg.setSentDate(new Date());
	  mp = new MimeMultipart();
	}
	
	/**
	 * In an "alternative" multipart, readers show one part, preferring later ones, so plain text
	 * should be added before HTML.
	 */
	public void startMultiPartMimeAlternative(String FromName, String ToName, String Subject) throws MessagingException{
	  initMailTransport(FromName, ToName);
	  msg.setSubject(Subject,"UTF-8");
	  msg.setSentDate(new Date());
	  mp = new MimeMultipart("alternative");
	}
	
	/**
	 * Keeps the new part in the shared mbp field as well as adding it to mp.
	 */
	public void addMessageBody(String MessageBody) throws MessagingException{
	  mbp = new MimeBodyPart();
	  mbp.setText(MessageBody,"UTF-8");  
	  mp.addBodyPart(mbp);
	 }
   
   /**
    * Uses a local part, so the mbp field keeps whatever it held before.
    */
   public void addMessageBodyAsHtml(String MessageBody) throws MessagingException{
           MimeBodyPart mbp = new MimeBodyPart();
		mbp.setText(MessageBody,"UTF-8");
		// replace the plain text content type with an HTML one
		mbp.removeHeader("Content-Type");
      	mbp.setHeader("Content-Type","text/html;charset=UTF-8");
		      
      mp.addBodyPart(mbp);	    
    }
	
	/**
	 * The whole FileName, including any directory path, becomes the attachment's displayed name;
	 * the file is read only when the message is written out, so a missing file fails in
	 * endMultiPartMime.
	 */
	public void addFileAsAttachment(String FileName) throws MessagingException{
	  mbp = new MimeBodyPart();
	  FileDataSource fds = new FileDataSource(FileName);
	  mbp.setDataHandler(new DataHandler(fds));
	  mbp.setFileName(FileName);
	  mp.addBodyPart(mbp);
	 }
	
   /**
    * Reads data from FileSource but shows FileName to the recipient, for example a temporary path
    * sent as "report.pdf".
    */
   public void addFileAsAttachment(String FileSource, String FileName) throws MessagingException{
	MimeBodyPart attachment = new MimeBodyPart();
	FileDataSource fds = new FileDataSource(FileSource);
	attachment.setDataHandler(new DataHandler(fds));
	attachment.setFileName(FileName);
	mp.addBodyPart(attachment);
	}
	
	/**
	 * Transport.send connects with the session's settings and authenticator and delivers to all
	 * TO, CC and BCC recipients. Clearing session means connect must be called again before the
	 * next start method.
	 */
	public void endMultiPartMime() throws MessagingException{
   msg.setContent(mp);
	  Transport.send(msg);
	  session = null;
	}
 
 /**
  * Hands the stored user name and password to JavaMail when the server asks for a login.
  */
 class SMTPAuthenticator extends Authenticator{
                String user;
                String pass;
                SMTPAuthenticator(String user, String pass){
                        this.user = user;
                        this.pass = pass;
                }
                public PasswordAuthentication getPasswordAuthentication(){
                        return new PasswordAuthentication(user, pass);
                }
        }

}
