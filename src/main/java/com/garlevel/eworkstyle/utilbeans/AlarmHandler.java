/*
 * Sends commands to an alarm agent over a TCP socket as hand-built XML packets. A constructor
 * opens the connection (port 9002 unless one is given) and keeps its output stream. Each setAlarm
 * or setReminder method then wraps its arguments in an AlarmAgent envelope with a Command header,
 * writes the bytes and closes the stream, so one instance carries one packet. getObjectXml builds
 * Object fragments for the first setAlarm overload.
 */
package com.garlevel.eworkstyle.utilbeans;

import java.io.DataOutputStream;
import java.net.Socket;

public class AlarmHandler
{
	Socket server;
	/**
	 * Written by every send method and closed after each write; it is assigned only in the
	 * constructors.
	 */
	DataOutputStream outStream;
	String inData = new String("");

	public AlarmHandler(String IPAddr,int PortNo)throws Exception
	{
		try
		{
			// On failure the constructor rethrows a plain Exception carrying only the message, so
			// callers lose the original type, such as UnknownHostException.
			Socket server	= new Socket(IPAddr, PortNo);
			outStream = new DataOutputStream(server.getOutputStream());
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
	}
	public AlarmHandler(String IPAddr)throws Exception
	{
		try
		{
			// Same as the two-argument constructor, with the port fixed at 9002.
			Socket server	= new Socket(IPAddr, 9002);
			outStream = new DataOutputStream(server.getOutputStream());
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Returns one Object element indented for nesting inside Objects. Several results can be
	 * concatenated and passed as strObjectXml to setAlarm to send multiple objects in one packet.
	 */
	public String getObjectXml(String actionType,String objId,String objType)
	{
		String strObjectXml = "";
		strObjectXml += "\t\t<Object>\n";
		strObjectXml += "\t\t\t<ActionType>" + actionType + "</ActionType>\n";
		strObjectXml += "\t\t\t<ObjectId>" + objId + "</ObjectId>\n";
		strObjectXml += "\t\t\t<ObjectType>" + objType + "</ObjectType>\n";
		strObjectXml += "\t\t</Object>\n";
		return strObjectXml;
	}

	public void setAlarm(String groupName,String strObjectXml,String send)throws Exception
	{
		// A send flag of "0" skips the network write entirely, and any other value sends. A null
		// flag throws NullPointerException here, outside the try block, so it is not rewrapped.
		if(send.equals("0"))
			return;
		
		try
		{
			String XML = "<?xml version=\"1.0\"?>\n";
			XML +="<AlarmAgent>\n";
			XML +="\t<Header>\n";
			XML +="\t\t<Version>1.0-0</Version>\n";
			XML +="\t\t<PacketType>Command</PacketType>\n";
			XML +="\t</Header>\n";
			XML +="\t<Data>\n";
			XML +="\t\t<Command>SetAlarm</Command>\n";
			// strObjectXml is inserted verbatim between the Objects tags, so it must already hold
			// Object elements such as those from getObjectXml.
			XML +="\t\t<Objects>" + strObjectXml + "</Objects>\n";
			XML +="\t\t<CompanyGroupName>" + groupName + "</CompanyGroupName>\n";
			XML +="\t</Data>\n";
			XML +="</AlarmAgent>";
			// getBytes uses the platform default charset, so non-ASCII values are encoded
			// according to the JVM's settings.
			byte[] xmlBytes = XML.getBytes();
			outStream.write(xmlBytes,0,xmlBytes.length);
			// Closing the data stream also closes the socket's stream, so a second send on this
			// instance fails with an IOException.
			outStream.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Builds the same envelope as the first setAlarm, but for a single object whose three fields
	 * are passed directly.
	 */
	public void setAlarm(String actionType,String objId,String objType,String groupName,String send)throws Exception
	{
		if(send.equals("0"))
		
			return;
		try
		{
			String XML = "<?xml version=\"1.0\"?>\n";
			XML +="<AlarmAgent>\n";
			XML +="\t<Header>\n";
			XML +="\t\t<Version>1.0-0</Version>\n";
			XML +="\t\t<PacketType>Command</PacketType>\n";
			XML +="\t</Header>\n";
			XML +="\t<Data>\n";
			XML +="\t\t<Command>SetAlarm</Command>\n";
			XML +="\t\t<Objects>\n\t\t\t<Object>\n";
			XML +="\t\t<ActionType>" + actionType + "</ActionType>\n";
			XML +="\t\t<ObjectId>" + objId + "</ObjectId>\n";
			XML +="\t\t<ObjectType>" + objType + "</ObjectType>\n";
			XML +="\t\t\t</Object>\n\t\t</Objects>\n";
			XML +="\t\t<CompanyGroupName>" + groupName + "</CompanyGroupName>\n";
			XML +="\t</Data>\n";
			XML +="</AlarmAgent>";
			byte[] xmlBytes = XML.getBytes();
			outStream.write(xmlBytes,0,xmlBytes.length);
			outStream.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
	}
	/**
	 * Single-object alarm that also carries VersionNo, PageNo and AnnotationId elements after
	 * CompanyGroupName.
	 */
	public void setAlarm(String actionType,String objId,String objType,String groupName,String versionNo,String pageNo,String annotationId,String send)throws Exception
	{
		if(send.equals("0"))
			return;
		try
		{
			String XML = "<?xml version=\"1.0\"?>\n";
			XML +="<AlarmAgent>\n";
			XML +="\t<Header>\n";
			XML +="\t\t<Version>1.0-0</Version>\n";
			XML +="\t\t<PacketType>Command</PacketType>\n";
			XML +="\t</Header>\n";
			XML +="\t<Data>\n";
			XML +="\t\t<Command>SetAlarm</Command>\n";
			XML +="\t\t<Objects>\n\t\t\t<Object>\n";
			XML +="\t\t<ActionType>" + actionType + "</ActionType>\n";
			XML +="\t\t<ObjectId>" + objId + "</ObjectId>\n";
			XML +="\t\t<ObjectType>" + objType + "</ObjectType>\n";
			XML +="\t\t\t</Object>\n\t\t</Objects>\n";
			XML +="\t\t<CompanyGroupName>" + groupName + "</CompanyGroupName>\n";
			XML +="\t\t<VersionNo>" + versionNo + "</VersionNo>\n";
			XML +="\t\t<PageNo>" + pageNo + "</PageNo>\n";
			XML +="\t\t<AnnotationId>" + annotationId + "</AnnotationId>\n";
			XML +="\t</Data>\n";
			XML +="</AlarmAgent>";
			byte[] xmlBytes = XML.getBytes();
			outStream.write(xmlBytes,0,xmlBytes.length);
			outStream.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
	}
	/**
	 * Sends a SetReminder command. reminderIdList goes into one ReminderId element as given, so
	 * any separator inside the list is up to the caller.
	 */
	public void setReminder(String date,String reminderIdList,String groupName,String send)throws Exception
	{
		if(send.equals("0"))
			return;
		try
		{
			String XML = "<?xml version=\"1.0\"?>\n";
			XML +="<AlarmAgent>\n";
			XML +="\t<Header>\n";
			XML +="\t\t<Version>1.0-0</Version>\n";
			XML +="\t\t<PacketType>Command</PacketType>\n";
			XML +="\t</Header>\n";
			XML +="\t<Data>\n";
			XML +="\t\t<Command>SetReminder</Command>\n";
			XML +="\t\t<Date>" + date + "</Date>\n";
			XML +="\t\t<ReminderId>" + reminderIdList + "</ReminderId>\n";
			XML +="\t\t<CompanyGroupName>" + groupName + "</CompanyGroupName>\n";
			XML +="\t</Data>\n";
			XML +="</AlarmAgent>";
			byte[] xmlBytes = XML.getBytes();
			outStream.write(xmlBytes,0,xmlBytes.length);
			outStream.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
	}
	public static void main(String[] args)
	{
		try
		{
			// Demo that connects on the default port 9002 and sends one single-object alarm with
			// send set to "1".
			AlarmHandler alarm = new AlarmHandler("203.0.113.10");
			alarm.setAlarm("6","267","D","demogroup","1");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
