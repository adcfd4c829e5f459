/*
 * Turns tracked work-item actions into a delimited text record and back, where each entry carries
 * a one-character track code, a date and time stamp, a user name, an operation and a message. Each
 * constructor stamps the entry with the current local date and time and sets the shared static
 * rbundle, which getMessage and getOperation then use to map the track code to localized text.
 * toString and toString(Vector) write entries as "^!" + code + date + " " + time + " hrs" + user +
 * "@$" + message + user. parseTrackEntry reads that layout back by fixed offsets plus the "@$"
 * marker.
 */
package com.garlevel.eworkstyle.workitem;

import com.garlevel.eworkstyle.supportbeans.EWException;

import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import util.Format;

public class EWTrackEntry
{
    /**
     * Only the first character is read, upper-cased, to choose bundle keys: 0-9 and A-Q have
     * entries. The default "" makes getMessage throw if an entry is printed before a code is set.
     */
    public String sTrackCode = "";
    public String sDate;
    public String sTime;
    public String sUserName;
	public String sOperation;
    public String sMessage;
    /**
     * Static and shared, so each constructor call replaces the bundle that every entry and both
     * static lookups use; the static methods need at least one constructor to have run first.
     */
    public static ResourceBundle rbundle=null;
	//constructor
    public EWTrackEntry()
    {
		//get the current date
		Date dTime = new Date();
		// Builds MM/dd/yyyy, exactly 10 characters, which parseTrackEntry relies on when it reads
		// the date at offsets 1 to 11. Date's month is 0-based and its year counts from 1900,
		// hence the +1 and +1900.
		sDate= new Format("%02d").form(dTime.getMonth()+1);
		sDate += "/" + new Format("%02d").form(dTime.getDate());
		sDate += "/" + new Format("%04d").form(dTime.getYear()+1900);

		//get the current time
		sTime = new Format("%02d").form(dTime.getHours());
		sTime += ":" + new Format("%02d").form(dTime.getMinutes());
		sTime += ":" + new Format("%02d").form(dTime.getSeconds());

		sUserName="";
		sOperation="";
		sMessage="";
		Locale userLocale = new Locale("en","US");
		// Looks up the "odwebgen" bundle for en_US; getBundle throws MissingResourceException if
		// no such bundle is found.
		rbundle = ResourceBundle.getBundle("odwebgen", userLocale);
	}
    //constructor
    public EWTrackEntry(int iYearInc)
    {
		//get the current date
		Date dTime = new Date();
		sDate= new Format("%02d").form(dTime.getMonth()+1);
		sDate += "/" + new Format("%02d").form(dTime.getDate());
		// iYearInc shifts only the year, so 1 gives the same month, day and time one year ahead,
		// and a negative value moves it back.
		sDate += "/" + new Format("%04d").form(dTime.getYear()+1900+iYearInc);

		//get the current time
		sTime = new Format("%02d").form(dTime.getHours());
		sTime += ":" + new Format("%02d").form(dTime.getMinutes());
		sTime += ":" + new Format("%02d").form(dTime.getSeconds());

		sUserName="";
		sOperation="";
		sMessage="";
		Locale userLocale = new Locale("en","US");
		rbundle = ResourceBundle.getBundle("odwebgen", userLocale);
	}
	public EWTrackEntry(int iYearInc,ResourceBundle rsb)
    {
		//get the current date
		Date dTime = new Date();
		sDate= new Format("%02d").form(dTime.getMonth()+1);
		sDate += "/" + new Format("%02d").form(dTime.getDate());
		sDate += "/" + new Format("%04d").form(dTime.getYear()+1900+iYearInc);

		//get the current time
		sTime = new Format("%02d").form(dTime.getHours());
		sTime += ":" + new Format("%02d").form(dTime.getMinutes());
		sTime += ":" + new Format("%02d").form(dTime.getSeconds());

		sUserName="";
		sOperation="";
		sMessage="";
		// Uses the caller's bundle as given, without loading "odwebgen".
		rbundle = rsb;
	}

    //function to get the message from the track code
    public static String getMessage(String sTC)
    {
		String sM="";
		// Throws StringIndexOutOfBoundsException on an empty code; any characters after the first
		// are ignored.
		char Code=sTC.charAt(0);

		// Upper-casing lets 'a' to 'q' map the same as 'A' to 'Q'. A character with no case leaves
		// sM as "", so the message is empty.
		switch(Character.toUpperCase(Code))
		{
			// Each message gets a trailing space. A key missing from the bundle throws
			// MissingResourceException.
			case '0':	sM= rbundle.getString("AI_AB")+ " ";
						break;
			case '1':	sM= rbundle.getString("AI_IB")+ " ";
						break;
			case '2':	sM= rbundle.getString("AI_N_AB")+ " ";
						break;
			case '3':	sM= rbundle.getString("AI_FB")+ " ";
						break;
			case '4':	sM= rbundle.getString("AI_RetB")+ " ";
						break;
			case '5':	sM= rbundle.getString("AI_RefB")+ " ";
						break;
			case '6':	sM= rbundle.getString("AI_ComB")+ " ";
						break;
			case '7':	sM= rbundle.getString("AI_RAB")+ " ";
						break;
			case '8':	sM= rbundle.getString("AI_RIB")+ " ";
						break;
			case '9':	sM= rbundle.getString("AI_VB")+ " ";
						break;
			case 'A':	sM= rbundle.getString("AI_A_VB")+ " ";
						break;
			case 'B':	sM= rbundle.getString("AI_CloB")+ " ";
						break;
			case 'C':	sM= rbundle.getString("AI_A_AB")+ " ";
						break;
			case 'D':	sM= rbundle.getString("AI_S_CB")+ " ";
						break;
			case 'E':	sM= rbundle.getString("AI_C_SB")+ " ";
						break;
			case 'F':	sM= rbundle.getString("AI_A_DB")+ " ";
						break;
			case 'G':	sM= rbundle.getString("AI_R_CB")+ " ";
						break;
			case 'H':	sM= rbundle.getString("AI_Ano_AB")+ " ";
						break;
			case 'I':	sM= rbundle.getString("AI_A_PCB")+ " ";
						break;
			case 'J':	sM= rbundle.getString("AI_SB")+ " ";
						break;
			case 'K':	sM= rbundle.getString("AI_PB")+ " ";
						break;
			case 'L':	sM= rbundle.getString("AI_U_ARB")+ " ";
						break;
			case 'M':	sM= rbundle.getString("AI_U_DRB")+ " ";
						break;
			case 'N':	sM= rbundle.getString("AI_U_DIB")+ " ";
						break;
			case 'O':	sM= rbundle.getString("AI_U_IDB")+ " ";
						break;
			case 'P':	sM= rbundle.getString("AI_SAFB")+ " ";
						break;
			case 'Q':	sM= rbundle.getString("AI_RPB")+ " ";
						break;

		}
		return sM;
	}

    //function to get a string representation of the object value
    public String toString()
    {
		// Fills an empty message from the track code and stores it on the entry, so a later call
		// reuses it. A message that is already set is kept even if the code changes.
		if((this.sMessage).equals(""))
			this.sMessage=getMessage(sTrackCode);
		// The user name is written twice, before "@$" and again after the message, so
		// parseTrackEntry can strip the trailing copy by its length.
		return "^!"+sTrackCode+sDate+" "+sTime+" hrs"+sUserName+"@$"+sMessage+sUserName;
	}

	//function to get a string representation of the entire vTrackEntry
    public static String toString(Vector vTrackEntry)
    {
		EWTrackEntry ewTrackEntry = null;
		String sReturnString="";
		int iVectorSize = vTrackEntry.size();
		StringBuffer buf = new StringBuffer();
		for ( int i = 0; i < iVectorSize; i++ )
		{
			// Every element must be an EWTrackEntry or the cast throws ClassCastException; entries
			// are written in vector order.
			ewTrackEntry = (EWTrackEntry)vTrackEntry.elementAt(i);
			//iff sMessage != "", should not do getMessage()
			if((ewTrackEntry.sMessage).equals(""))
				ewTrackEntry.sMessage=getMessage(ewTrackEntry.sTrackCode);
			buf.append("^!");
			buf.append(ewTrackEntry.sTrackCode);
			buf.append(ewTrackEntry.sDate);
			buf.append(" ");
			buf.append(ewTrackEntry.sTime);
			buf.append(" hrs");
			buf.append(ewTrackEntry.sUserName);
			buf.append("@$");
			buf.append(ewTrackEntry.sMessage);
			buf.append(ewTrackEntry.sUserName);
		}
		// An empty vector yields "".
		sReturnString += buf.toString();
		return sReturnString;
    }

	//function to get the operation from the track code
	public static String getOperation(String sTC)
    {
		String sO="";
		char Code=sTC.charAt(0);
		// Same case-insensitive dispatch as getMessage, but the keys drop the trailing "B" and no
		// space is added; unmatched codes give "".
		switch(Character.toUpperCase(Code))
		{
			case '0':	sO= rbundle.getString("AI_A");
						break;
			case '1':	sO= rbundle.getString("AI_I");
						break;
			case '2':	sO= rbundle.getString("AI_N_A");
						break;
			case '3':	sO= rbundle.getString("AI_F");
						break;
			case '4':	sO= rbundle.getString("AI_Ret");
						break;
			case '5':	sO= rbundle.getString("AI_Ref");
						break;
			case '6':	sO= rbundle.getString("AI_Com");
						break;
			case '7':	sO= rbundle.getString("AI_RA");
						break;
			case '8':	sO= rbundle.getString("AI_RI");
						break;
			case '9':	sO= rbundle.getString("AI_V");
						break;
			case 'A':	sO= rbundle.getString("AI_A_V");
						break;
			case 'B':	sO= rbundle.getString("AI_Clo");
						break;
			case 'C':	sO= rbundle.getString("AI_A_A");
						break;
			case 'D':	sO= rbundle.getString("AI_S_C");
						break;
			case 'E':	sO= rbundle.getString("AI_C_S");
						break;
			case 'F':	sO= rbundle.getString("AI_A_D");
						break;
			case 'G':	sO= rbundle.getString("AI_R_C");
						break;
			case 'H':	sO= rbundle.getString("AI_Ano_A");
						break;
			case 'I':	sO= rbundle.getString("AI_A_PC");
						break;
			case 'J':	sO= rbundle.getString("AI_S");
						break;
			case 'K':	sO= rbundle.getString("AI_P");
						break;
			case 'L':	sO= rbundle.getString("AI_U_AR");
						break;
			case 'M':	sO= rbundle.getString("AI_U_DR");
						break;
			case 'N':	sO= rbundle.getString("AI_U_DI");
						break;
			case 'O':	sO= rbundle.getString("AI_U_ID");
						break;
			case 'P':	sO= rbundle.getString("AI_SAF");
						break;
			case 'Q':	sO= rbundle.getString("AI_RP");
						break;

		}
		return sO;
	}
    //function to get a vector of EWTrackEntry objects from a track entry string
    public static Vector parseTrackEntry(String sTrackEntry) throws EWException
    {
		Vector vTrackEntry = new Vector();
		// "^" is escaped because split takes a regex, where a bare "^" anchors to the start
		// instead of matching the character.
		String[] asTrackEntryList = sTrackEntry.split("\\^!");

		for(int i = 0; i < asTrackEntryList.length; i++)
		{
			// A record that starts with "^!" splits into a leading empty piece, which is skipped
			// here.
			if(asTrackEntryList[i].length() == 0)
				continue;
			// The no-argument constructor reloads the en_US "odwebgen" bundle into the static
			// rbundle, so getOperation below uses that bundle. The date and time it sets are
			// overwritten from the text.
			EWTrackEntry ewTrackEntry = new EWTrackEntry();
			String sTemp = asTrackEntryList[i];
			ewTrackEntry.sTrackCode = sTemp.substring(0,1);
			// The offsets follow the toString layout: code at 0, date at 1-10, a space at 11, time
			// at 12-19 and " hrs" at 20-23. A piece shorter than 20 characters throws
			// StringIndexOutOfBoundsException.
			ewTrackEntry.sDate = sTemp.substring(1,11);
			ewTrackEntry.sTime = sTemp.substring(12,20);
			// The user name runs from offset 24 up to the first "@$". If the marker is missing,
			// indexOf returns -1 and substring throws.
			ewTrackEntry.sUserName = sTemp.substring(24,sTemp.indexOf("@$"));
			ewTrackEntry.sOperation=getOperation(ewTrackEntry.sTrackCode);
			// The trailing copy of the user name is cut off by length. For example,
			// "...hrsu1@$Done u1" gives user "u1" and message "Done ".
			ewTrackEntry.sMessage = sTemp.substring(sTemp.indexOf("@$")+2,sTemp.length()-ewTrackEntry.sUserName.length());
			vTrackEntry.addElement(ewTrackEntry);
		}

		return vTrackEntry;
    }

}
