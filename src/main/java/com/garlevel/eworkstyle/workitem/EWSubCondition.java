/*
 * Models either a condition branch (flag "C") that has expressions and actions, or an otherwise
 * branch (flag "O") that has actions only. It serialises the branch as a <Condition> or
 * <Otherwise> element, writing expressions first and then actions.
 */
package com.garlevel.eworkstyle.workitem;

import java.util.Vector;

public class EWSubCondition {
	public String sSubConFlag = "";//flag to indicate normal/otherwise condition
	public Vector vExp = new Vector();//expressions for <Condition> not <Otherwise>
	public Vector vAct = new Vector();//actions for both <Condition> and <Otherwise>
	public EWSubCondition() {
		sSubConFlag = "C";
		vExp = new Vector();
		vAct = new Vector();
	}
	/**
	 * Passing true selects the otherwise branch. Passing false gives the same state as the
	 * no-argument constructor.
	 */
	public EWSubCondition(boolean bOtherwise) {
		if (bOtherwise) {
			sSubConFlag = "O";
		} else {
			sSubConFlag = "C";
		}
		vExp = new Vector();
		vAct = new Vector();
	}
	public String toString() {
		String sSubConXml = "";
		// Only a flag equal to "C", ignoring case, counts as a condition. Any other non-null
		// value, not just "O", takes the otherwise path, and a null flag throws
		// NullPointerException here. Expressions are written only on the condition path, so
		// entries in vExp are left out for an otherwise branch.
		if (sSubConFlag.equalsIgnoreCase("C")) {
			sSubConXml = sSubConXml + "<Condition>";
			// making expressions for <Condition>
			int iExps = vExp.size();
			EWExpression ewExp = null;
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < iExps; i++) {
				ewExp = (EWExpression) vExp.elementAt(i);
				buf.append(ewExp.toString());
			}
			sSubConXml = sSubConXml + buf.toString();
		} else {
			sSubConXml = sSubConXml + "<Otherwise>";
		}
		// making actions for both <Condition> and <Otherwise>
		int iActs = vAct.size();
		EWAction ewAct = null;
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < iActs; i++) {
			ewAct = (EWAction) vAct.elementAt(i);
			buf.append(ewAct.toString());
		}
		sSubConXml = sSubConXml + buf.toString();

		// Repeats the same flag test so the closing tag always matches the opening one.
		if (sSubConFlag.equalsIgnoreCase("C")) {
			sSubConXml = sSubConXml + "</Condition>";
		} else {
			sSubConXml = sSubConXml + "</Otherwise>";
		}
		return sSubConXml;
	}
}
