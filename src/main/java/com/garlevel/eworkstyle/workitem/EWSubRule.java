/*
 * Pairs a rule name with a Vector of EWCondition objects and renders a <Rule> element. Its
 * RuleName tag comes first, followed by each condition's XML in Vector order.
 */
package com.garlevel.eworkstyle.workitem;

import java.util.Vector;

public class EWSubRule {
    public String sRuleName = "";
    /**
     * Must hold EWCondition objects only, since toString casts every element.
     */
    public Vector vCon = new Vector();
    
    public String toString(){
           String sSubRuleXml = "";
           int iCons = vCon.size();
           EWCondition ewCon = null;
           sSubRuleXml = sSubRuleXml + "<Rule>";
           sSubRuleXml = sSubRuleXml + "<RuleName>" + sRuleName + "</RuleName>";
           StringBuffer buf = new StringBuffer();
           for(int i=0 ; i<iCons ; i++){
                  ewCon = (EWCondition)vCon.elementAt(i);
                  buf.append(ewCon.toString());
           }
           sSubRuleXml = sSubRuleXml + buf.toString();
           sSubRuleXml = sSubRuleXml + "</Rule>";
           return sSubRuleXml;
   }
}
