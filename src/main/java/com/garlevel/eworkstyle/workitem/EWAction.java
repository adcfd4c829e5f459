/*
 * Holds an ordered list of sub-actions and writes it as XML, wrapping each element's own string
 * form in an Actions element.
 */
package com.garlevel.eworkstyle.workitem;

import java.util.Vector;

public class EWAction {

	public Vector vSubAct;

	// Constructor
	public EWAction() {
		vSubAct = new Vector();
	}

	public String toString()
	{
		String sActXml = "";
		int iSubActs = vSubAct.size();
		EWSubAction ewSubAct = null;
		
		sActXml = sActXml + "<Actions>";
		StringBuffer buf=new StringBuffer();
		// Elements must be EWSubAction or the cast fails; an empty list yields an empty Actions
		// element.
		for (int i = 0; i < iSubActs; i++) {
			ewSubAct = (EWSubAction) vSubAct.elementAt(i);
			buf.append(ewSubAct.toString());
		}
		sActXml = sActXml+buf.toString();
		sActXml = sActXml + "</Actions>";
		return sActXml;
	}

}
