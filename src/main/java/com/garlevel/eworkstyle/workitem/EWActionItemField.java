/*
 * Holds the description and value of one action item field as public strings that callers set
 * directly, all starting empty.
 */
package com.garlevel.eworkstyle.workitem;

import com.garlevel.eworkstyle.supportbeans.EWException;

public class EWActionItemField {

	public String sFieldFlag;
	public String sFieldId;
	public String sFieldName;
	public String sFieldType;
	public String sFieldLength;
	public String sFieldValue;
	// Constructor
	public EWActionItemField() {
		sFieldFlag="";
		sFieldId="";
		sFieldName="";
		sFieldType="";
		sFieldLength="";
		sFieldValue="";
		
	}

	public String toString()
	{
		return "";
	}
	
	public void parseActionItemField(String sActionItemFieldXml)
		throws EWException
	{
		
	}

}
