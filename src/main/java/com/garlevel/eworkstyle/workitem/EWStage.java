/*
 * Describes a stage by name, type and current flag, and renders one stage or a list of stages as
 * <Stage> XML elements.
 */
package com.garlevel.eworkstyle.workitem;

import com.garlevel.eworkstyle.supportbeans.EWException;

import java.util.Vector;

public class EWStage {	
	public String sStageName = "";
	public String sStageType = "";
	public String sCurrent = "N";	
	public void parseStage(String sStageXml) throws EWException {
		//to be implemented
	}	
	/**
	 * Returns the stages' elements back to back without a root element, and an empty Vector
	 * returns an empty string.
	 */
	public static String toString(Vector vStage) {
		String sStageXml = "";
		StringBuffer buf = new StringBuffer();
		int iStages = vStage.size();
		EWStage ewStage = null;
		for(int i=0 ; i<iStages ; i++) {
			ewStage = (EWStage)vStage.elementAt(i);
			buf.append("<Stage><StageName>");
			buf.append(ewStage.sStageName);
			// A current stage is marked by appending (*) to its name. sStageName "Review" with
			// sCurrent "y" or "Y" writes <StageName>Review(*)</StageName>. Any other value,
			// including the default "N", leaves the name unchanged.
			if("Y".equalsIgnoreCase(ewStage.sCurrent)){
				buf.append("(*)");
			}
			buf.append("</StageName><StageType>");
			buf.append(ewStage.sStageType);
			buf.append("</StageType></Stage>");	
		}
		sStageXml = sStageXml + buf.toString();
		return sStageXml;
	}	
	public String toString() {
		String sStageXml = "";
		sStageXml = sStageXml + "<Stage><StageName>";
		sStageXml = sStageXml + sStageName;
		if("Y".equalsIgnoreCase(sCurrent)){
			sStageXml = sStageXml + "(*)";
		}
		sStageXml = sStageXml + "</StageName><StageType>";
		sStageXml = sStageXml + sStageType;
		sStageXml = sStageXml + "</StageType></Stage>";
		return sStageXml;
	}
}
