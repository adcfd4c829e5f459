/*
 * Tells a thumbnail server that a document needs a thumbnail by sending it one XML request over a
 * TCP socket. notify builds the request from its arguments, passing each value through escapeXml,
 * and then writes a 4-byte big-endian length followed by the XML bytes in the platform default
 * charset. Connection and write errors are printed and not reported to the caller.
 */
package com.garlevel.eworkstyle.utilbeans;

import java.io.DataOutputStream;
import java.net.Socket;

/**
 *  The NotifyThumbnail class is used to notify the thumbnail server for a 
 *  specified document.
 */
public class NotifyThumbnail
{

	/**
	 *  This function is used to notify the thumbnail server about the document.
	 */
	public void notify(String cabinetName, String jtsIp, String jtsPort, String imageServerIp, 
			String imageServerPort, String documentIndex, String isIndex, String createdByAppName,
			String docType, String documentName, String noOfPages, String user, String password,
			String thumbnailServerIP, int thumbnailServerPort)
	{
		String inXml = "<?xml version=\"1.0\"?>";
		inXml += "<NotifyThumbnail_Input>";
		inXml += "<AdminOption>Notify</AdminOption>";
		inXml += "<Documents><Document>";
		inXml += "<CabinetName>" + escapeXml(cabinetName) + "</CabinetName>" ;
		inXml += "<JtsIp>" + escapeXml(jtsIp) + "</JtsIp>" ;
		inXml += "<JtsPort>" + escapeXml(jtsPort) + "</JtsPort>" ;
		inXml += "<ImageServerIp>" + escapeXml(imageServerIp) + "</ImageServerIp>" ;
		inXml += "<ImageServerPort>" + escapeXml(imageServerPort) + "</ImageServerPort>" ;
		inXml += "<DocumentIndex>" + escapeXml(documentIndex) + "</DocumentIndex>" ;
		inXml += "<ISIndex>" + escapeXml(isIndex) + "</ISIndex>" ;
		inXml += "<CreatedByAppName>" + escapeXml(createdByAppName) + "</CreatedByAppName>" ;
		inXml += "<DocType>" + escapeXml(docType) + "</DocType>" ;
		inXml += "<DocumentName>" + escapeXml(documentName) + "</DocumentName>" ;
		inXml += "<NoOfPages>" + escapeXml(noOfPages) + "</NoOfPages>" ;
		inXml += "<User>" + escapeXml(user) + "</User>" ;
		inXml += "<Password>" + escapeXml(password) + "</Password>" ;
		inXml += "</Document></Documents>" ;
		inXml += "</NotifyThumbnail_Input>";

		try
		{
			Socket socket = new Socket(thumbnailServerIP,thumbnailServerPort);
			DataOutputStream dataoutputstream = new DataOutputStream(socket.getOutputStream());
			
			// The length prefix counts encoded bytes, not characters, so it stays correct for
			// non-ASCII values.
			byte b[] = inXml.getBytes();
			int j = b.length;
			dataoutputstream.writeInt(j);
			dataoutputstream.write(b, 0, b.length);
			dataoutputstream.flush();
			dataoutputstream.close();
			socket.close();
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}

	/**
	 *  Escapes XML special characters in an element value.
	 */
	private static String escapeXml(String value)
	{
		// A null value is written as the literal text "null", as plain string concatenation would
		// do.
		if (value == null)
			return "null";
		StringBuilder sb = new StringBuilder(value.length());
		// Replaces the five XML special characters with entities; for example, "a<b&c" becomes
		// "a&lt;b&amp;c".
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
