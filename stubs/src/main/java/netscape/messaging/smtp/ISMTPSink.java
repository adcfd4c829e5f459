/*
 * Stand-in for the Netscape Messaging SDK interface of this name (netscape.messaging.smtp.ISMTPSink):
 * the callbacks SMTPClient.processResponses makes, one per server reply (the reply code and its text).
 */
package netscape.messaging.smtp;

public interface ISMTPSink
{
	// the greeting after connect()
	void connect(int in_responseCode, StringBuffer in_responseMessage);

	void mailFrom(int in_responseCode, StringBuffer in_responseMessage);

	void rcptTo(int in_responseCode, StringBuffer in_responseMessage);

	void data(int in_responseCode, StringBuffer in_responseMessage);

	// the reply to the message data sent by send()
	void send(int in_responseCode, StringBuffer in_responseMessage);

	void quit(int in_responseCode, StringBuffer in_responseMessage);

	// any reply with a code of 400 or more, in place of the callback above
	void error(int in_responseCode, StringBuffer in_errorMessage) throws SMTPServerException;
}
