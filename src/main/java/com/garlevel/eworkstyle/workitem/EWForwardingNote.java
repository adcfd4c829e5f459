/*
 * Holds one forwarding or response note as date, time, user and message strings, and converts
 * between notes and a flat text form. A note is written as date, space, time, " hrs", user, "^!"
 * and message, and a forwarding note ends with a '?'. The static toString joins a Vector of notes
 * in this form, and parseForwardingNote splits such text back into a Vector of notes.
 * parseResponse fills a single note from unterminated text and marks it as a response.
 */
package com.garlevel.eworkstyle.workitem;

import com.garlevel.eworkstyle.supportbeans.EWException;

import java.util.Vector;

public class EWForwardingNote {
	
	public String sDate;
	public String sTime;
	public String sUserName;
	public String sMessage;
	/**
	 * "F", the default, marks a forwarding note; parseResponse sets "R", which makes toString
	 * leave out the trailing '?'.
	 */
	public String sType;

	// Constructor
	public EWForwardingNote() {
		sDate = "";
		sTime = "";
		sUserName = "";
		sMessage = "";
		sType = "F";
	}

	public String toString()
	{
		if(sType.equalsIgnoreCase("F"))
			return sDate + " " + sTime+" hrs"+sUserName + "^!" + sMessage + "?";
		else
			return sDate + " " + sTime+" hrs"+sUserName + "^!" + sMessage;
	}
	
	public static String toString(Vector vForwardingNote)
	{
		String sReturnString ="";
		int iVectorSize = vForwardingNote.size();
		EWForwardingNote ewForwardingNote=null;
		StringBuffer buf=new StringBuffer();
		for(int i=0;i<iVectorSize;i++)
		{
			ewForwardingNote=(EWForwardingNote) vForwardingNote.elementAt(i);
			buf.append(ewForwardingNote.sDate);
			buf.append(" ");
			buf.append(ewForwardingNote.sTime);
			buf.append(" hrs");
			buf.append(ewForwardingNote.sUserName);
			buf.append("^!");
			buf.append(ewForwardingNote.sMessage);
			// Every note gets a '?' terminator here, whatever its sType, unlike in the instance
			// toString.
			buf.append("?");
		}
		sReturnString =sReturnString+ buf.toString();
		return sReturnString;
	}
	
	// Each note is "<date:10> <time:8> hrs<user>^!<message>", notes separated by the '?' that ends the text or
	// comes before the next note's date and time, so that a '?' inside a message stays in it
	public static Vector parseForwardingNote(String sForwardingNote)throws EWException
	{
		Vector vForwardingNote = new Vector();
		String[] asForwardingNoteList = sForwardingNote.split("\\?(?=.{10} .{8} hrs|$)");
		String sTemp = "";
		for(int i = 0; i < asForwardingNoteList.length; i++)
		{
			// An empty input yields one empty part, which is skipped here, so the result is an
			// empty Vector.
			if(asForwardingNoteList[i].length() == 0)
				continue;
			EWForwardingNote ewForwardingNote = new EWForwardingNote();
			sTemp = asForwardingNoteList[i];
			ewForwardingNote.sDate = sTemp.substring(0,10);
			ewForwardingNote.sTime = sTemp.substring(11,19);
			// The user name starts at index 23, after 10 date characters, a space, 8 time
			// characters and the 4 characters " hrs". A part without "^!" makes indexOf return -1,
			// so substring throws.
			ewForwardingNote.sUserName=sTemp.substring(23,sTemp.indexOf("^!"));
			ewForwardingNote.sMessage=sTemp.substring(sTemp.indexOf("^!")+2,sTemp.length());
			vForwardingNote.addElement(ewForwardingNote);
		}

		return vForwardingNote; 
	}

	public void parseResponse(String sResponse)throws EWException
		{
		sType = "R";
		// An empty response leaves the fields as they were and changes only the type.
		if(!sResponse.equals(""))
		{			
			sDate = sResponse.substring(0,10);
			sTime = sResponse.substring(11,19);
			sUserName=sResponse.substring(23,sResponse.indexOf("^!"));
			sMessage=sResponse.substring(sResponse.indexOf("^!")+2,sResponse.length());
		}
		}

}
