/*
 * Wraps a list of EWSubRule objects in one <Rules> element, appending each sub-rule's XML in
 * Vector order; an empty list gives <Rules></Rules>.
 */
package com.garlevel.eworkstyle.workitem;

import java.util.Vector;

public class EWRule {
	public Vector vSubRule = new Vector();
	public String toString() {
		String sRuleXml = "";
		int iSubRules = vSubRule.size();
		EWSubRule ewSubRule = null;
		sRuleXml = sRuleXml + "<Rules>";
		StringBuffer buf = new StringBuffer();
		for(int i=0 ; i<iSubRules ; i++) {
			ewSubRule = (EWSubRule)vSubRule.elementAt(i);
			buf.append(ewSubRule.toString());
		}
		sRuleXml = sRuleXml + buf.toString();
		sRuleXml = sRuleXml + "</Rules>";
		return sRuleXml;
	}
}
