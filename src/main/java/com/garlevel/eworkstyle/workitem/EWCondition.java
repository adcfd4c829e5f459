/*
 * Holds an ordered list of sub-conditions plus one otherwise entry, and writes them out as a
 * Conditions XML element.
 */
package com.garlevel.eworkstyle.workitem;

import java.util.Vector;

public class EWCondition {

	public Vector vSubCon;
	public EWSubCondition ewSubConOtherwise;

	// Constructor
	public EWCondition() {
		vSubCon = new Vector();
		// The otherwise entry is created at construction, so toString can append it without first
		// checking for null.
		ewSubConOtherwise = new EWSubCondition(true);
	}

	public String toString()
	{
		String sConXml = "";
		sConXml = sConXml + "<Conditions>";
		int iSubCons = vSubCon.size();
		EWSubCondition ewSubCon = null;
		StringBuffer buf=new StringBuffer(); 
		for (int i = 0; i < iSubCons; i++) {
			ewSubCon = (EWSubCondition) vSubCon.elementAt(i);
			buf.append(ewSubCon.toString());
		}
		sConXml = sConXml+buf.toString();
		// The otherwise entry is written after the listed sub-conditions, even when the list is
		// empty.
		sConXml = sConXml + ewSubConOtherwise.toString();
		sConXml = sConXml + "</Conditions>";
		return sConXml;
	}

}
