package com.garlevel.MailViewer.compose;

import java.util.Vector;

import netscape.messaging.smtp.ISMTPSink;
import netscape.messaging.smtp.SMTPServerException;

/** 
 * This class implements the ISMTPSink interface. Successful responses set
 * SendMessage.status to "SUCCESS"; server errors are thrown as exceptions.
 */
public class SMTPTestSink implements ISMTPSink
{
  Vector m_extendedList;
   
  SMTPTestSink() {}
  
  /**
   * Callback for the connect() call. No arguments are passed or expected.
   * @param in_responseCode the response code returned by the server.
   * @param in_responseMessage the response message returned by the server.
   */
   public void connect(int in_responseCode, 
                    StringBuffer in_responseMessage)
  {
    SendMessage.status="SUCCESS";
}
  
  public void expand(int in_responseCode, 
                    StringBuffer in_user)
  {
  }
  
  /**
   * Callback for the expandComplete() call. No arguments are passed or
   * expected.
   */
  public void expandComplete() {};

    
  /**
   * Callback for the help() call.
   * @param in_responseCode the response code returned by the server.
   * @param in_help Additional information when help is used.
   * @see netscape.messaging.smtp.SMTPClient#help
   */
  public void help(int in_responseCode,
                      StringBuffer in_help)
  {
  }
  
  /**
   * Callback for the helpComplete() call. No arguments are passed or
   * expected.
   */
  public void helpComplete()
  {
  }
  
  /**
   * Callback for the verify() call.
   * @param in_responseCode the response code returned by the server.
   * @param in_responseMessage the response message returned by the server.
   * @see netscape.messaging.smtp.SMTPClient#verify
   */
  public void verify(int in_responseCode, 
                     StringBuffer in_responseMessage)
  {
  }
  
  /**
   * Callback for the data() call. No arguments are passed or expected.
   * @param in_responseCode the response code returned by the server.
   * @param in_responseMessage the response message returned by the server.
   * @see netscape.messaging.smtp.SMTPClient#data
   */
  public void data(int in_responseCode, 
                   StringBuffer in_responseMessage)
  {
  SendMessage.status="SUCCESS";
  }
  
  /**
   * Callback for the bdat() call.
   * @param in_responseCode the response code returned by the server.
   * @param in_responseMessage the response message returned by the server.
   * @see netscape.messaging.smtp.SMTPClient#bdat
   */
  public void bdat(int in_responseCode, 
                   StringBuffer in_responseMessage)
  {
  }
  
  /**
   * Callback for the noop() call. No arguments are passed or expected.
   * @param in_responseCode the response code returned by the server.
   * @param in_responseMessage the response message returned by the server.
   * @see netscape.messaging.smtp.SMTPClient#noop 
   */
  public void noop(int in_responseCode, 
                   StringBuffer in_responseMessage)
  {
  SendMessage.status="SUCCESS";
  }
  
  /**
   * Callback for the quit() call. No arguments are passed or expected.
   * @param in_responseCode the response code returned by the server.
   * @param in_responseMessage the response message returned by the server.
   * @see netscape.messaging.smtp.SMTPClient#quit
   */
  public void quit(int in_responseCode, StringBuffer in_responseMessage)
  {
            SendMessage.status="SUCCESS";

  }
    
  /**
   * Callback for the reset() call. No arguments are passed or expected.
   * @param in_responseCode the response code returned by the server.
   * @param in_responseMessage the response message returned by the server.
   * @see netscape.messaging.smtp.SMTPClient#reset 
   */
  public void reset(int in_responseCode, 
                    StringBuffer in_responseMessage)
  {
        SendMessage.status="SUCCESS";

  }

  /**
   * Callback for the mailFrom() call.
   * @param in_responseCode the response code returned by the server.
   * @param in_responseMessage the response message returned by the server.
   * @see netscape.messaging.smtp.SMTPClient#mailFrom
   */
  public void mailFrom(int in_responseCode,
                       StringBuffer in_responseMessage)
  {
   SendMessage.status="SUCCESS";

  }

  /**
   * Callback for the rcptTo() call.
   * @param in_responseCode the response code returned by the server.
   * @param in_responseMessage the response message returned by the server.
   * @see netscape.messaging.smtp.SMTPClient#rcptTo
   */
  public void rcptTo(int in_responseCode, 
                     StringBuffer in_responseMessage)
  {
   SendMessage.status="SUCCESS";

  }

  /**
   * Callback for the send() call.
   * @param in_responseCode the response code returned by the server.
   * @param in_responseMessage the response message returned by the server.
   * @see netscape.messaging.smtp.SMTPClient#send
   */
  public void send(int in_responseCode, 
                   StringBuffer in_responseMessage)
  {
   SendMessage.status="SUCCESS";

  }

  /**
   * Callback for the ehlo() call.
   * @param in_responseCode the response code returned by the server.
   * @param in_serverInfo the response message returned by the server.
   * @see netscape.messaging.smtp.SMTPClient#ehlo
   */
  public void ehlo(int in_responseCode, 
                   StringBuffer in_serverInfo) 
  {
    if(m_extendedList == null)
      m_extendedList = new Vector();
    
    m_extendedList.addElement(in_serverInfo.toString());	
    SendMessage.status="SUCCESS";

  }
  
  /**
   * Callback for the ehloComplete() call. No arguments are passed or
   * expected.
   */
  public void ehloComplete() 
  {
   SendMessage.status="SUCCESS";

   }

  /**
   * Callback for server errors. The error is reported by throwing an
   * exception.
   * @param in_responseCode the response code returned by the server. 
   * @param in_errorMessage the response message returned by the server which
   * indicates the error.
   */
  public void error(int in_responseCode, StringBuffer in_errorMessage) throws SMTPServerException
  {
    throw(new SMTPServerException(in_errorMessage.toString()));
  }
  
  /**
   * Callback for the sendCommand() method.
   * @param in_responseCode the response code the server returned.
   * @param in_responseLine the response line the server sent.
   * @see netscape.messaging.smtp.SMTPClient#sendCommand
   */
  public void sendCommand(int in_responseCode, 
                          StringBuffer in_responseLine)
  {
   SendMessage.status="SUCCESS";
  }
  
  /**
   * Callback for the sendCommandComplete() method. No arguments are passed or
   * expected.
   */
  public void sendCommandComplete()
  {
  }
}
