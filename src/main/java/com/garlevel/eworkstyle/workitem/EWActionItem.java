/*
 * Carries one action item as public string fields that callers read and set directly; many fields
 * come in pairs of a value and a matching field with an ID suffix. The constructor starts every
 * string empty, except the size and attachment count, which start at zero. It also creates an
 * empty table for fields outside the fixed set.
 */
package com.garlevel.eworkstyle.workitem;

import com.garlevel.eworkstyle.supportbeans.EWException;

import java.util.Hashtable;

public class EWActionItem {

	public String sDataDefIndex;
	public String sDocIndex;

	public String sAIName;

	/**
	 * Each ID field pairs with the value field of the same name without the suffix, as sSentOnID
	 * with sSentOn, and both start empty.
	 */
	public String sSentOnID;
	public String sSentOn;

	public String sFromUserID;
	public String sFromUser;

	public String sToUserID;
	public String sToUser;

	public String sSubjectID;
	public String sSubject;

	public String sCopyToID;
	public String sCopyTo;

	public String sCurrentStageID;
	public String sCurrentStage;

	public String sCurrentRouteSeqID;
	public String sCurrentRouteSeq;

	public String sTrackNumberID;
	public String sTrackNumber;

	public String sInitiatedByID;
	public String sInitiatedBy;

	public String sInitiatedOnID;
	public String sInitiatedOn;

	public String sResponseExistsID;
	public String sResponseExists;

	public String sAcknowledgementExistsID;
	public String sAcknowledgementExists;

	public String sCoordinatorID;
	public String sCoordinator;

	public String sCurrentlyHeldWithID;
	public String sCurrentlyHeldWith;

	public String sCompleteID;
	public String sComplete;

	public String sAlarmsID;
	public String sAlarms;

	public String sExtrasID;
	public String sExtras;

	public String sImportanceID;
	public String sImportance;

	public String sSensitivityID;
	public String sSensitivity;

	/**
	 * sLSize and sAttachmentCount are the only two fields that start at "0" rather than empty.
	 */
	public String sLSizeID;
	public String sLSize;

	public String sAttachmentCountID;
	public String sAttachmentCount;

	public String sCompleteAnyTimeID;
	public String sCompleteAnyTime;

	public String sLastAccessed;

	/**
	 * The sSystemAction fields are single values with no ID partner.
	 */
	public String sSystemActionItemID;

	public String sSystemActionMessage;

	public String sSystemActionMessageText;

	public String sSystemActionResponse;

	public String sSystemActionTrackInfo;

	public String sSystemActionAttachmentData;

	public String sSystemActionStageInfo;

	public String sSystemActionRouteInfo;

	public String sSystemActionForwardingNote;

	public String sSystemActionRights;

	public String sSystemActionReferAllow;

	public String sSystemActionReferList;
	
	/**
	 * Extra fields beyond the fixed set go here; a Hashtable rejects null keys and null values, so
	 * every entry needs both.
	 */
	public Hashtable hAddedFields;

	// Constructor
	public EWActionItem() {
		// Starting strings empty rather than null lets callers call equals on any field, or
		// concatenate it, without a null check.
		sDataDefIndex="";
		sDocIndex="";

		sAIName="";

		sSentOnID="";
		sSentOn="";

		sFromUserID="";
		sFromUser="";

		sToUserID="";
		sToUser="";

		sSubjectID="";
		sSubject="";

		sCopyToID="";
		sCopyTo="";

		sCurrentStageID="";
		sCurrentStage="";

		sCurrentRouteSeqID="";
		sCurrentRouteSeq="";

		sTrackNumberID="";
		sTrackNumber="";

		sInitiatedByID="";
		sInitiatedBy="";

		sInitiatedOnID="";
		sInitiatedOn="";

		sResponseExistsID="";
		sResponseExists="";

		sAcknowledgementExistsID="";
		sAcknowledgementExists="";

		sCoordinatorID="";
		sCoordinator="";

		sCurrentlyHeldWithID="";
		sCurrentlyHeldWith="";

		sCompleteID="";
		sComplete="";

		sAlarmsID="";
		sAlarms="";

		sExtrasID="";
		sExtras="";

		sImportanceID="";
		sImportance="";

		sSensitivityID="";
		sSensitivity="";

		sLSizeID="";
		// Starts at "0" so the value reads as a number even before it is set; sAttachmentCount
		// below does the same.
		sLSize="0";

		sAttachmentCountID="";
		sAttachmentCount="0";

		sCompleteAnyTimeID="";
		sCompleteAnyTime="";

		sLastAccessed="";

		sSystemActionItemID="";

		sSystemActionMessage="";

		sSystemActionMessageText="";

		sSystemActionResponse="";

		sSystemActionTrackInfo="";

		sSystemActionAttachmentData="";

		sSystemActionStageInfo="";

		sSystemActionRouteInfo="";

		sSystemActionForwardingNote="";

		sSystemActionRights="";

		sSystemActionReferAllow="";

		sSystemActionReferList="";
		
		// Each instance gets its own empty table here, so added fields are not shared between
		// items unless a caller assigns the same table.
		hAddedFields = new Hashtable();
	}

	public String toString()
	{
		return "";
	}
	
	public void parseActionItem(String sActionItemXml)
		throws EWException
	{
		
	}
}
