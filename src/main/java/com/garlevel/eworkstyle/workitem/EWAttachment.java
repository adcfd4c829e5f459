/*
 * Holds one cabinet reference, either a folder or a document, and converts lists of them to and
 * from a delimited string. Both toString methods write the same entry format: '?', cabinet, '*',
 * then either folder name, '*', index and "*#F" for type F, or document name, '*', index, '*' and
 * extension, with "#R" appended for type R. parseAttachment splits such a string back into a
 * Vector of these objects.
 */
package com.garlevel.eworkstyle.workitem;

import com.garlevel.eworkstyle.supportbeans.EWException;

import java.util.StringTokenizer;
import java.util.Vector;

public class EWAttachment {
	
	public String sCabinetName;
	/**
	 * "F" marks a folder and "R" a document carrying the R marker; any other value is a plain
	 * document. Comparisons ignore case.
	 */
	public String sAttachmentType;

	public String sDocName;
	public String sDocExtension;
	public String sDocIndex;

	public String sFolderName;
	public String sFolderIndex;

	// Constructor
	public EWAttachment() {
		// Empty defaults keep toString from writing the text "null" for unset fields.
		sCabinetName="";
		sAttachmentType="";

		sDocName="";
		sDocExtension="";
		sDocIndex="";

		sFolderName="";
		sFolderIndex="";
	}

	public String toString()
	{
		String sReturnString = "?";
		sReturnString = sReturnString + sCabinetName + "*";
		
		// Example: cabinet "C", document "a", index "5", extension "pdf" and type "R" give
		// "?C*a*5*pdf#R".
		if(sAttachmentType.equalsIgnoreCase("F"))
		{
			sReturnString = sReturnString + sFolderName + "*" + sFolderIndex + "*#F";
		}
		else
		{
			sReturnString = sReturnString + sDocName + "*" + sDocIndex + "*" + sDocExtension;
		}
		
		if(sAttachmentType.equalsIgnoreCase("R"))
			sReturnString = sReturnString + "#R";
		return sReturnString;
		
	}
	
	/**
	 * An empty vector gives "". Each element must be an EWAttachment, or a ClassCastException is
	 * thrown.
	 */
	public static String toString(Vector vAttach)
	{
		String sReturnString ="";
		int iVectorSize = vAttach.size();
		EWAttachment ewAttach=null;
		StringBuffer buf=new StringBuffer();
		for(int i=0;i<iVectorSize;i++)
		{
			ewAttach=(EWAttachment) vAttach.elementAt(i);
			buf.append("?");
			buf.append(ewAttach.sCabinetName);
			buf.append("*");			
			
			if(ewAttach.sAttachmentType.equalsIgnoreCase("F"))
			{
				buf.append(ewAttach.sFolderName);
				buf.append("*");			
				buf.append(ewAttach.sFolderIndex);
				buf.append("*#F");
			}		
			else
			{
				buf.append(ewAttach.sDocName);
				buf.append("*");			
				buf.append(ewAttach.sDocIndex);
				buf.append("*");			
				buf.append(ewAttach.sDocExtension);
			}
			
			if(ewAttach.sAttachmentType.equalsIgnoreCase("R"))
				buf.append("#R");
		}
		sReturnString = sReturnString+buf.toString();
		return sReturnString;
	}
	
	// Entries are separated by '?', fields by '*', with an optional trailing "#R" or "#F" type marker
	public static Vector parseAttachment(String sAttachXml)throws EWException
	{
		// StringTokenizer skips empty tokens, so the leading '?' yields no entry, and an empty
		// field between two '*' disappears, which shifts the later fields.
		Vector vAttachments = new Vector();
		
		StringTokenizer stAttachList = new StringTokenizer(sAttachXml,"?");
		String sTemp = "";
		while(stAttachList.hasMoreTokens())
		{
			EWAttachment ewAttach = new EWAttachment();
			sTemp = stAttachList.nextToken();
			// The marker matches in either case, and the stored type keeps the case as written:
			// "C*f*9*#f" gives type "f", folder "f" and index "9".
			if(sTemp.toUpperCase().endsWith("#R") || sTemp.toUpperCase().endsWith("#F"))
			{
				ewAttach.sAttachmentType = sTemp.substring(sTemp.lastIndexOf("#")+1,sTemp.length());
				sTemp = sTemp.substring(0,sTemp.lastIndexOf("#"));

				StringTokenizer st = new StringTokenizer(sTemp,"*");
				// A missing required field makes nextToken throw NoSuchElementException; only the
				// document extension may be absent.
				ewAttach.sCabinetName = st.nextToken();
				if(ewAttach.sAttachmentType.equalsIgnoreCase("F"))
				{
					ewAttach.sFolderName = st.nextToken();
					ewAttach.sFolderIndex = st.nextToken();					
				}
				else
				{
					ewAttach.sDocName = st.nextToken();
					ewAttach.sDocIndex = st.nextToken();
					ewAttach.sDocExtension = st.hasMoreTokens() ? st.nextToken() : "";
				}
			}
			else
			{
				// With no marker the type is empty, so the F branch below is never taken: "C*a*5"
				// parses as document "a", index "5", extension "".
				ewAttach.sAttachmentType = "";
				StringTokenizer st = new StringTokenizer(sTemp,"*");
				ewAttach.sCabinetName = st.nextToken();
				if(ewAttach.sAttachmentType.equalsIgnoreCase("F"))
				{
					ewAttach.sFolderName = st.nextToken();
					ewAttach.sFolderIndex = st.nextToken();					
				}
				else
				{
					ewAttach.sDocName = st.nextToken();
					ewAttach.sDocIndex = st.nextToken();
					ewAttach.sDocExtension = st.hasMoreTokens() ? st.nextToken() : "";
				}
			}	
			vAttachments.addElement(ewAttach);
		}


		return vAttachments; 
	}
}
