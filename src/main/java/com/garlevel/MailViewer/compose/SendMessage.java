/*
 * Sends one message over SMTP in a fixed order: connect, MAIL FROM, RCPT TO, DATA, message body,
 * QUIT. The body comes either from a file or from a stream the caller supplies. After each command
 * the client's processResponses runs, and the shared static status is compared with "SUCCESS"; the
 * method stops at the first step that fails. Callers get "1" after QUIT, an error text naming the
 * failed step, or "0:" plus the IOException message.
 */
package com.garlevel.MailViewer.compose;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import netscape.messaging.smtp.ISMTPSink;
import netscape.messaging.smtp.SMTPClient;

public class SendMessage
{
	/**
	 * Shared by every instance and both methods. Each check reads it and then resets it to "", so
	 * a SUCCESS left over from one step cannot pass the next check.
	 */
	static String status=null;
    public  String transmitMessage(String sServerName,String sDomainName, String sender,String recipient,String msgFile)
    {
   
    	try
    	{
          ISMTPSink   	m_smtpSink=new SMTPTestSink ();
          SMTPClient  	m_client=new SMTPClient (m_smtpSink);
          m_client.setTimeout(50000);            
          m_client.connect(sServerName);
          m_client.processResponses();
          if(status.equals("SUCCESS")==false) return  "could not connect to SMTP server";
          status="";
      	 m_client.mailFrom(sender, null);
      	 m_client.processResponses();
          if(status.equals("SUCCESS")==false) return "SMTP:not a valid sender";
          status="";	
      	 m_client.rcptTo(recipient, null);
      	 m_client.processResponses();
          if(status.equals("SUCCESS")==false) return "SMTP:recipient not valid";
          status="";
		 m_client.data();
		 m_client.processResponses();		
         if(status.equals("SUCCESS")==false) return "SMTP:error sending data";
         status="";
		 // The file is opened only after the server has accepted DATA. A missing file therefore
		 // ends the session as "0:" plus the exception message, after the commands already sent.
		 m_client.send(new FileInputStream(msgFile));		 
		 m_client.processResponses();
         if(status.equals("SUCCESS")==false) return "SMTP:error while sending message";
         status="";

      	 // The QUIT reply is processed but never checked, so "1" is returned whatever it says.
      	 m_client.quit();
      	 m_client.processResponses();
    	}
    	catch(IOException e){
    		return "0:"+e.getMessage();
    	}
    	  	
    	return "1";
    }
    
    
    /**
     * Follows the same sequence and results as transmitMessage, but sends the body from the
     * already open stream msg.
     */
    public  String transmitNotification(String sServerName,String sDomainName, String sender,String recipient,InputStream msg)
    {
   
    	try
    	{
          ISMTPSink   	m_smtpSink=new SMTPTestSink ();
          SMTPClient  	m_client=new SMTPClient (m_smtpSink);
          m_client.setTimeout(50000);            
          // Only this path sets a chunk size on the client, 1048576 (2 to the 20th), before
          // connecting.
          m_client.setChunkSize(1048576);
           m_client.connect(sServerName);
           m_client.processResponses();
            if(status.equals("SUCCESS")==false) return "could not connect to SMTP server";
	   status="";

      	 m_client.mailFrom(sender, null);
      	 m_client.processResponses();
          if(status.equals("SUCCESS")==false) return "SMTP:not a valid sender";
          status="";	
      	 m_client.rcptTo(recipient, null);
      	 m_client.processResponses();
          if(status.equals("SUCCESS")==false) return "SMTP:recipient not valid";
          status="";	 

		 m_client.data();
		 m_client.processResponses();
        if(status.equals("SUCCESS")==false) return "SMTP:error sending data"; 		
        status="";

		 m_client.send(msg);		

		 m_client.processResponses();
          if(status.equals("SUCCESS")==false) return "SMTP:error while sending message";
          status="";	

      	 m_client.quit();
      	 m_client.processResponses();
    	}
    	catch(IOException e){
    		return "0:"+e.getMessage();
    	}
    	  	
    	return "1";
    }
	
}
