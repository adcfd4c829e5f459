/*
 * Holds an ordered list of sub-expressions and writes it as XML, wrapping each element's string
 * form in an Expressions element.
 */
package com.garlevel.eworkstyle.workitem;

import java.util.Vector;

public class EWExpression {

	public Vector vSubExp;

	// Constructor
	public EWExpression() {
		vSubExp = new Vector();
	}

	public String toString()
	{
		String sExpXml = "";
		int iSubExps = vSubExp.size();
		EWSubExpression ewSubExp = null;
		sExpXml = sExpXml + "<Expressions>";
		StringBuffer buf=new StringBuffer();
		// Elements must be EWSubExpression or the cast fails; an empty list gives an empty
		// Expressions element.
		for (int i = 0; i < iSubExps; i++) {
			ewSubExp = (EWSubExpression) vSubExp.elementAt(i);
			buf.append(ewSubExp.toString());
		}
		sExpXml = sExpXml+buf.toString();
		sExpXml = sExpXml + "</Expressions>";
		return sExpXml;
	}

}
