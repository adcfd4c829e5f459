/*
 * Holds one annotation's owner, message, date, document and group details as public strings that
 * callers set directly.
 */
package com.garlevel.eworkstyle.workitem;

import com.garlevel.eworkstyle.supportbeans.EWException;

public class EWAnnotation {

	public String sOwner;
	public String sMessage;
	public String sDate;
	public String sDocIndex;
	public String sAnnotGroupIndex;
	public String sAnnotGroupName;
	public String sAnnotationGroupName;
	public String sPageNo;

	// Constructor
	public EWAnnotation() {
		// Six fields start empty here; sAnnotationGroupName and sPageNo are not set and stay null
		// until assigned.
		sOwner="";
		sMessage="";
		sDate="";
		sDocIndex="";
		sAnnotGroupIndex="";
		sAnnotGroupName="";
		
	}

	public String toString()
	{
		return "";
	}
	
	public void parseAnnotation(String sAnnotationXml)
		throws EWException
	{
		
	}

}
