/*
 * Represents one member of a route and writes it as a <Member> XML element. It holds identity
 * fields, status flags that default to "N" or "0", processing values and a Vector of EWRule
 * objects. The copy constructor builds a new step from an existing one, carrying over deadline,
 * task, alarm, mail and reminder settings while resetting the per-action values. toString() emits
 * the fields in a fixed tag order and then each rule's XML.
 */
package com.garlevel.eworkstyle.workitem;

import com.garlevel.eworkstyle.supportbeans.EWException;

import java.util.Vector;

public class EWRouteStep {
	public String sIndex = "";
	public String sGroupIndex = "";
	public String sName = "";
	public String sType = "U";
	/**
	 * Holds EWRule objects only, because toString casts each element.
	 */
	public Vector vRule = new Vector();	
	public String sGroupName = "";
	public String sDiverted = "N";
	public String sReferred = "N";
	public String sCurrent = "N";
	//values to be set for processing
	public String sDeadline = "";
	public String sPickUpUser = "";
	public String sTask = "";
	public String sAlarm  = "";
	public String sAlarmUserIndex = "0";
	public String sReturnedUser = "N";
	public String sMailUserFlag = "N";
	public String sMailEscalateFlag  = "N";
	public String sTimespent = "";
	public String sComments = "";
	public String sActedUpon = "N";	
	public String sReminderIndex = "0";	
	public void parseRouteStep(String sRouteStepXml) throws EWException {
		//to be implemented
	}
	public EWRouteStep(){}
	/**
	 * Copies sDeadline, sTask, sAlarm, sAlarmUserIndex, both mail flags, sComments and
	 * sReminderIndex. sPickUpUser and sTimespent are set empty, and sReturnedUser and sActedUpon
	 * are set to "N". Fields it does not assign, such as sName, sIndex, sGroupName and vRule, keep
	 * their declared defaults rather than the source's values.
	 */
	public EWRouteStep(EWRouteStep ewRouteStep) {
		//copy constructor
		sDeadline = ewRouteStep.sDeadline;
		sPickUpUser = "";
		sTask = ewRouteStep.sTask;
		sAlarm = ewRouteStep.sAlarm;
		sAlarmUserIndex = ewRouteStep.sAlarmUserIndex;
		sReturnedUser = "N";
		sMailUserFlag = ewRouteStep.sMailUserFlag;
		sMailEscalateFlag = ewRouteStep.sMailEscalateFlag;
		sTimespent = "";
		sComments = ewRouteStep.sComments;
		sActedUpon = "N";
		sReminderIndex = ewRouteStep.sReminderIndex;
	}
	public String toString() {
		String sXmlRoute ="";
		sXmlRoute = sXmlRoute + "<Member><Name>";
		sXmlRoute = sXmlRoute + sName;
		sXmlRoute = sXmlRoute + "</Name><Type>";
		sXmlRoute = sXmlRoute + sType;
		sXmlRoute = sXmlRoute + "</Type><Index>";
		sXmlRoute = sXmlRoute + sIndex;
		// The group tags are written only when sGroupName is non-empty. With sGroupName "" and
		// sIndex "5", the output runs <Index>5</Index><Referred>. With sGroupName "Admins" and
		// sGroupIndex "3", it runs
		// <Index>5</Index><GroupName>Admins</GroupName><GroupIndex>3</GroupIndex><Referred>.
		if("".equals(sGroupName)) {
			sXmlRoute = sXmlRoute + "</Index><Referred>";
		}else {
			sXmlRoute = sXmlRoute + "</Index><GroupName>";
			sXmlRoute = sXmlRoute + sGroupName;
			sXmlRoute = sXmlRoute + "</GroupName><GroupIndex>";
			sXmlRoute = sXmlRoute + sGroupIndex;
			sXmlRoute = sXmlRoute + "</GroupIndex><Referred>";
		}
		sXmlRoute = sXmlRoute + sReferred;
		sXmlRoute = sXmlRoute + "</Referred><Current>";
		sXmlRoute = sXmlRoute + sCurrent;
		sXmlRoute = sXmlRoute + "</Current><Diverted>";
		sXmlRoute = sXmlRoute + sDiverted;
		sXmlRoute = sXmlRoute + "</Diverted><Deadline>";
		sXmlRoute = sXmlRoute + sDeadline;
		sXmlRoute = sXmlRoute + "</Deadline><PickUpUser>";
		sXmlRoute = sXmlRoute + sPickUpUser;
		sXmlRoute = sXmlRoute + "</PickUpUser><Task>";
		sXmlRoute = sXmlRoute + sTask;
		sXmlRoute = sXmlRoute + "</Task><Alarm>";
		sXmlRoute = sXmlRoute + sAlarm;
		sXmlRoute = sXmlRoute + "</Alarm><AlarmUserIndex>";
		sXmlRoute = sXmlRoute + sAlarmUserIndex;
		sXmlRoute = sXmlRoute + "</AlarmUserIndex><ReturnedUser>";
		sXmlRoute = sXmlRoute + sReturnedUser;
		sXmlRoute = sXmlRoute + "</ReturnedUser><MailUserFlag>";
		sXmlRoute = sXmlRoute + sMailUserFlag;
		sXmlRoute = sXmlRoute + "</MailUserFlag><MailEscalateFlag>";
		sXmlRoute = sXmlRoute + sMailEscalateFlag;
		sXmlRoute = sXmlRoute + "</MailEscalateFlag><Timespent>";
		sXmlRoute = sXmlRoute + sTimespent;
		sXmlRoute = sXmlRoute + "</Timespent><Comments>";
		sXmlRoute = sXmlRoute + sComments;
		sXmlRoute = sXmlRoute + "</Comments><ActedUpon>";
		sXmlRoute = sXmlRoute + sActedUpon;
		sXmlRoute = sXmlRoute + "</ActedUpon><ReminderIndex>";
		sXmlRoute = sXmlRoute + sReminderIndex;
		sXmlRoute = sXmlRoute + "</ReminderIndex>";
		// Rules follow the ReminderIndex tag in Vector order, each rendered by EWRule.toString as
		// its own <Rules> element.
		int iRules = vRule.size();
		StringBuffer buf = new StringBuffer();
		for(int i=0 ; i<iRules ; i++) {
			EWRule ewRule = (EWRule)vRule.elementAt(i);
			buf.append(ewRule.toString());
		}
		sXmlRoute = sXmlRoute + buf.toString();	
		sXmlRoute = sXmlRoute + "</Member>";
		return sXmlRoute;
	}
}
