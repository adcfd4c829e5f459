/*
 * Reports application events as small XML documents sent in UDP datagrams to a configured host and
 * port. The constructors fix the host, the application name, the port (9003 unless given) and the
 * log level (5 unless given); setLogLevel changes the level for later sends. Each sendLog overload
 * opens its own socket, resolves the host, builds the XML, sends one datagram and closes the
 * socket. The overloads differ only in whether MsgId, MsgText or both are included. Success or
 * failure comes back as a boolean, with a description left in errMsg.
 */
package com.garlevel.eworkstyle.utilbeans;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class EventLogClient
{
	/**
	 * Reassigned on every send; afterwards it holds the most recent socket and packet.
	 */
	DatagramSocket socket = null;
	DatagramPacket sendPacket;
	String appName,serverIP;
	/**
	 * The 9003 default applies only to the constructors without a port argument.
	 */
	int    logLevel,serverPort = 9003;
	/**
	 * Empty after a successful send and set to a fixed description after a failed one, so read it
	 * after a false return.
	 */
	public String errMsg = "";

	public EventLogClient(String IP_Addr,String appName)
	{	
		serverIP = IP_Addr;
		this.appName = appName;
		logLevel = 5;
	}
	public EventLogClient(String IP_Addr,int port,String appName)
	{
		serverPort = port;
		serverIP = IP_Addr;
		this.appName = appName;
		logLevel = 5;
	}
	public EventLogClient(String IP_Addr,String appName,int logLevel)
	{	
		serverIP = IP_Addr;
		this.appName = appName;
		this.logLevel = logLevel;
	}
	public EventLogClient(String IP_Addr,int port,String appName,int logLevel)
	{
		serverPort = port;
		serverIP = IP_Addr;
		this.appName = appName;
		this.logLevel = logLevel;
	}
	public void setLogLevel(int logLevel)
	{
		this.logLevel = logLevel;
	}
	/**
	 * UDP gives no delivery confirmation, so true means only that the datagram was handed to the
	 * socket without an exception.
	 */
	public boolean sendLog(int msgId)
	{
		try
		{
			socket		= new DatagramSocket();
			InetAddress serverAddr	= InetAddress.getByName(serverIP);
			String logData 	= "<?xml \"1.0\">\n";
			logData 	+= "<EventLog>\n";
			logData 	+= "\t<Version>1.0-0</Version>\n";
			logData 	+= "\t<LogLevel>" + logLevel + "</LogLevel>\n";
			logData 	+= "\t<AppName>" + appName + "</AppName>\n";
			logData 	+= "\t<MsgId>" + msgId + "</MsgId>\n";
			logData 	+= "</EventLog>";
			// getBytes uses the platform default charset, so the bytes sent depend on the JVM's
			// settings.
			byte[] sendBuf	= logData.getBytes();
			sendPacket	= new DatagramPacket(sendBuf, sendBuf.length, serverAddr, serverPort);
			socket.send(sendPacket);
			errMsg  = "";
			return true;
		}
		catch(UnknownHostException  ue)
		{
			ue.printStackTrace();
			errMsg  = "Error: Specified server not found";
			return false;
		}
		catch(SocketException se)
		{
			se.printStackTrace();
			errMsg  = "Error: In data transfer with server - SocketException";
			return false;
		}
		catch(IOException ie)
		{
			ie.printStackTrace();
			errMsg  = "Error: In writing data to server";
			return false;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			errMsg  = "Error: Exception occured";
			return false;
		}	
		finally
		{
			// The socket is closed on success and failure alike; it stays null here only when a
			// DatagramSocket was never assigned.
			if(socket != null)
				socket.close();
		}
	}
	/**
	 * Same as the id-only form, with a MsgText element after MsgId.
	 */
	public boolean sendLog(int msgId,String msgText)
	{
		try
		{
			socket = new DatagramSocket();
			
			InetAddress serverAddr	= InetAddress.getByName(serverIP);
			String logData 	= "<?xml \"1.0\">\n";
			logData 	+= "<EventLog>\n";
			logData 	+= "\t<Version>1.0-0</Version>\n";
			logData 	+= "\t<LogLevel>" + logLevel + "</LogLevel>\n";
			logData 	+= "\t<AppName>" + appName + "</AppName>\n";
			logData 	+= "\t<MsgId>" + msgId + "</MsgId>\n";
			logData 	+= "\t<MsgText>" + msgText + "</MsgText>\n";
			logData 	+= "</EventLog>";
			byte[] sendBuf	= logData.getBytes();
			sendPacket	= new DatagramPacket(sendBuf, sendBuf.length, serverAddr, serverPort);
			socket.send(sendPacket);
			errMsg  = "";
			return true;
		}
		catch(UnknownHostException  ue)
		{
			ue.printStackTrace();
			errMsg  = "Error: Specified server not found";
			return false;
		}
		catch(SocketException se)
		{
			se.printStackTrace();
			errMsg  = "Error: In data transfer with server - SocketException";
			return false;
		}
		catch(IOException ie)
		{
			ie.printStackTrace();
			errMsg  = "Error: In writing data to server";
			return false;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			errMsg  = "Error: Exception occured";
			return false;
		}	
		finally
		{
			if(socket != null)
				socket.close();
		}
	}
	/**
	 * Sends MsgText without any MsgId element.
	 */
	public boolean sendLog(String msgText)
	{
		try
		{
			socket = new DatagramSocket();
			
			InetAddress serverAddr	= InetAddress.getByName(serverIP);
			String logData 	= "<?xml \"1.0\">\n";
			logData 	+= "<EventLog>\n";
			logData 	+= "\t<Version>1.0-0</Version>\n";
			logData 	+= "\t<LogLevel>" + logLevel + "</LogLevel>\n";
			logData 	+= "\t<AppName>" + appName + "</AppName>\n";
			logData 	+= "\t<MsgText>" + msgText + "</MsgText>\n";
			logData 	+= "</EventLog>";
			byte[] sendBuf	= logData.getBytes();
			sendPacket	= new DatagramPacket(sendBuf, sendBuf.length, serverAddr, serverPort);
			socket.send(sendPacket);
			errMsg  = "";
			return true;
		}
		catch(UnknownHostException  ue)
		{
			ue.printStackTrace();
			errMsg  = "Error: Specified server not found";
			return false;
		}
		catch(SocketException se)
		{
			se.printStackTrace();
			errMsg  = "Error: In data transfer with server - SocketException";
			return false;
		}
		catch(IOException ie)
		{
			ie.printStackTrace();
			errMsg  = "Error: In writing data to server";
			return false;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			errMsg  = "Error: Exception occured";
			return false;
		}	
		finally
		{
			if(socket != null)
				socket.close();
		}
	}

	/**
	 * Sends one event with id 1001 to port 9003 at level 5.
	 */
	public static void main(String[] args)
	{
		EventLogClient server = new EventLogClient("203.0.113.10","Mail Bridge");
		if(!server.sendLog(1001))
			;
	}
}
