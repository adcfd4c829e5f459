/*
 * Builds JSON listings of records-management items for one HTTP request, or removes items from a
 * transfer request, choosing the case by the callFrom parameter. initializeObject must run first:
 * it stores the servlet request, session bean and session, and fills the fields that
 * generateOutputParameterlist copies into a transfer-request filter and a transfer-note filter,
 * both built on the RMSSession held in the HTTP session. generateOutputParameterlist makes one
 * listing call or the delete call, caps the result at 20 rows, and walks the fetched items
 * backwards into a JSON array whose first element is a summary object. The private decode helpers
 * turn one-letter codes from the listings into display words, and checkDataFieldsValue is a
 * separate test on a delimited criteria string that reads no fields.
 */
package Component.omniProcess;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.rms.rmsapi.transfernote.RMTransferNote;
import com.garlevel.rms.rmsapi.transferrequest.RMTransferRequest;
import com.garlevel.rms.session.RMSSession;
import com.garlevel.rms.utilclasses.RMObjectInfo_Base;
import com.garlevel.rms.utilclasses.RMTransferNote_Base;
import com.garlevel.rms.utilclasses.RMTransferRequest_Base;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class RMOmniprocess extends ComponentBase {

	/**
	 * Selects the branch in generateOutputParameterlist. The values tested are ItemsWithMe,
	 * ItemsPendingWithMe, RecordsToBeCollected, OutDocReqDeleteAction, OutDocReq and IR, and any
	 * other value lists transfer requests made by the current user. It is compared with
	 * callFrom.equals(...), so it must be non-null when that method runs.
	 */
	String callFrom = "";
	String dataAlsoFlagFinal = "";
	String ftsFlag = "";
	/**
	 * Start and end of the date range, held in the form converToProperFormat produces, or empty
	 * when the parameter was missing or empty; both feed the requested-date and sent-on-date
	 * filters.
	 */
	String dateFrom = "";
	String dateTo = "";

	/**
	 * Raw RecordPriority parameter, passed unchanged as the priority filter of both the transfer
	 * request and the transfer note.
	 */
	String strPriority = "";
	/**
	 * Semicolon-separated entries of the form referenceId#objectId#objectType, read only by the
	 * OutDocReqDeleteAction branch; it stays empty unless the ItemList parameter is present.
	 */
	String strItemList = "";
	/**
	 * Result of the delete call; any value other than 0 makes generateOutputParameterlist throw
	 * the exception held by the transfer request.
	 */
	int istatus = 0;

	public RMOmniprocess() {

	}

	/**
	 * Does nothing here; this component builds its output only in generateOutputParameterlist.
	 */
	@Override
	public void generateInputXml() throws Exception {

	}

	public boolean checkDataFieldsValue(String ddCriteria) {
		StringTokenizer st;
		String token = "";
		StringTokenizer stFirst = new StringTokenizer(ddCriteria, "\u0018");
		String finalIndexVal = "";
		while (stFirst.hasMoreTokens()) {
			token = stFirst.nextToken();
			st = new StringTokenizer(token, "\u0017");
			while (st.hasMoreTokens()) {
				st.nextToken();
				st.nextToken();
				st.nextToken();
				st.nextToken();
				// Fifth token of each set of six; the four before it and the one after it are
				// skipped.
				String indexVal = st.nextToken();
				// if find null value in indexvalue
				if ("\u0015".equals(indexVal) || "\u0015\u0016".equals(indexVal)) {
					indexVal = "";
				}
				finalIndexVal += indexVal;
				st.nextToken();
			}
		}
		if ("".equalsIgnoreCase(finalIndexVal))
			return true;
		else
			return false;
	}

	/**
	 * Runs the listing or delete chosen by callFrom and returns a JSON array string. Element 0
	 * holds noOfRecordsFetched, or Success for a delete; the following elements are one object per
	 * fetched item, at most 20, in reverse of the fetched order. The session comes from the HTTP
	 * session attribute RMSSession and is handed to both API objects.
	 */
	@Override
	public String generateOutputParameterlist() throws Exception {
		HttpSession httpsession = request.getSession();
		RMSSession rmsession = (RMSSession) httpsession.getAttribute("RMSSession");
		RMTransferRequest objRMTransferRequest = new RMTransferRequest(rmsession);
		RMTransferNote objRMTransferNote = new RMTransferNote(rmsession);
		EWUtility objUtility = new EWUtility();

		// count is the index of the last row to emit and iCount the number of rows reported; the
		// chosen branch sets both.
		int count = 0;
		int iCount = 0;

		// Filters shared by all branches are set first; the branches below add or override the
		// user, call-from and status filters.
		objRMTransferRequest.setm_strPriority(strPriority);
		objRMTransferRequest.setm_strRequestedDateFrom(dateFrom);
		objRMTransferRequest.setm_strRequestedDateTo(dateTo);
		objRMTransferRequest.setM_strObjectType("X");
		System.out.println("sessionBean.getLoggedInUser().getUserIndex():: " + sessionBean.getLoggedInUser().getUserIndex());
		// Group, role and requesting user start at 0 on the transfer request; only the IR/default
		// branch later replaces the user filters.
		objRMTransferRequest.setM_iRequestedToGroup(0);
		objRMTransferRequest.setM_iRequestedToRole(0);
		objRMTransferRequest.setm_iRequestedByUser(0);

		// Note ID, recipient group, recipient role and reason start at 0 as shared filter values
		// for the two transfer-note listings.
		objRMTransferNote.setm_iTransferNoteID(0);
		objRMTransferNote.setm_strSentOnDateFrom(dateFrom);
		objRMTransferNote.setm_strSentOnDateTo(dateTo);
		objRMTransferNote.setm_strPriority(strPriority);
		objRMTransferNote.setm_iRecipientGroupID(0);
		objRMTransferNote.setM_iRecipientRoleId(0);
		objRMTransferNote.setM_iReason(0);

		JSONObject jsonObject1 = new JSONObject();
		JSONArray jsonArray = new JSONArray();

		// For IR the call-from marker is set here, and the request still falls through to the last
		// else below, which adds the pending status and makes the current user the request target.
		if (callFrom.equals("IR")) {
			objRMTransferRequest.setM_strCallFrom("IR");
		}

		if ("ItemsWithMe".equals(callFrom)) {
			// The first argument 20 matches the row cap below; every listing call in this method
			// passes the same five arguments.
			objRMTransferRequest.NGRM_GetListOfRecordsHeldWithUser(20, "A", 1, 0, "");

			// Example: 3 items fetched gives count 2 and iCount 3; 25 fetched gives count 19 and
			// iCount 20; 0 fetched gives count -1, so the row loop is skipped and only the summary
			// is returned.
			count = objRMTransferRequest.getm_iNoOfItemsFetched() - 1;
			iCount = objRMTransferRequest.getm_iNoOfItemsFetched();
			if (count > (20 - 1)) {
				count = (20 - 1);
				iCount = 20;
			}
			jsonObject1.put("noOfRecordsFetched", iCount);
		} else if ("ItemsPendingWithMe".equals(callFrom)) {
			// Pending-with-me notes: the current user as recipient, call-from ID and transfer
			// status P.
			objRMTransferNote.setm_iRecipientUserID(sessionBean.getLoggedInUser().getUserIndex());
			objRMTransferNote.setM_strCallFrom("ID");
			objRMTransferNote.setM_strTransferStatus("P");

			objRMTransferNote.NGRM_GetListOfTransferNoteItems(20, "A", 1, 0, "");
			count = objRMTransferNote.getm_iNoOfItemsFetched() - 1;
			iCount = objRMTransferNote.getm_iNoOfItemsFetched();
			if (count > (20 - 1)) {
				count = (20 - 1);
				iCount = 20;
			}
			jsonObject1.put("noOfRecordsFetched", iCount);
		} else if ("RecordsToBeCollected".equals(callFrom)) {
			// To-be-collected notes: call-from DT, the current user as sender, and request
			// reference, recipient and dispatch set to 0.
			objRMTransferNote.setM_strCallFrom("DT");
			objRMTransferNote.setm_iRequestReferenceID(0);
			objRMTransferNote.setm_iRecipientUserID(0);
			objRMTransferNote.setm_iDispatchID(0);
			objRMTransferNote.setm_iSentByUser(sessionBean.getLoggedInUser().getUserIndex());

			objRMTransferNote.NGRM_GetListOfTransferNoteItems(20, "A", 1, 0, "");
			count = objRMTransferNote.getm_iNoOfItemsFetched() - 1;
			iCount = objRMTransferNote.getm_iNoOfItemsFetched();
			if (count > (20 - 1)) {
				count = (20 - 1);
				iCount = 20;
			}
			jsonObject1.put("noOfRecordsFetched", iCount);
		} else if ("OutDocReqDeleteAction".equals(callFrom)) {

			// The vector is cleared so that only the items parsed from strItemList are sent to the
			// delete call.
			objRMTransferRequest.m_VectTR.clear();
			StringTokenizer stItems = new StringTokenizer(strItemList, ";");
			while (stItems.hasMoreElements()) {
				String strItem = stItems.nextToken();
				RMObjectInfo_Base objInfo = new RMObjectInfo_Base();
				// Each entry needs three #-separated parts; fewer make nextToken throw
				// NoSuchElementException and non-numeric IDs make Integer.parseInt throw
				// NumberFormatException, both before the delete call runs. Example: 12#345#D gives
				// reference 12, object 345 and type D.
				StringTokenizer stObject = new StringTokenizer(strItem, "#");

				objInfo.setm_iRequestReferenceID(Integer.parseInt(stObject.nextToken()));
				objInfo.setm_iobjectID(Integer.parseInt(stObject.nextToken()));
				objInfo.setm_strobjectType(stObject.nextToken());

				objRMTransferRequest.m_VectTR.add(objInfo);
			}

			// A non-zero status throws the exception object stored on the transfer request, so the
			// caller gets no JSON.
			istatus = objRMTransferRequest.NGRM_DeleteItemFromTransferRequest();

			if (istatus != 0)
				throw objRMTransferRequest.m_objRMSException;

			// count stays 0 here, so the row loop below runs once and leaves at its break without
			// adding a row.
			jsonObject1.put("Success", "Items Deleted Successfully");
		} else {
			// IR lists pending requests addressed to the current user; every other value,
			// OutDocReq included, lists requests made by the current user.
			if (callFrom.equals("IR")) {
				objRMTransferRequest.setm_strRequestStatus("P");
				objRMTransferRequest.setm_iRequestToUser(sessionBean.getLoggedInUser().getUserIndex());
				objRMTransferRequest.setm_iRequestedByUser(0);
			} else {
				objRMTransferRequest.setm_iRequestToUser(0);
				objRMTransferRequest.setm_iRequestedByUser(sessionBean.getLoggedInUser().getUserIndex());
			}
			objRMTransferRequest.NGRM_GetListOfTransferRequestItems(20, "A", 1, 0, "");
			count = objRMTransferRequest.getm_iNoOfItemsFetched() - 1;
			iCount = objRMTransferRequest.getm_iNoOfItemsFetched();
			if (count > (20 - 1)) {
				count = (20 - 1);
				iCount = 20;
			}
			jsonObject1.put("noOfRecordsFetched", iCount);
		}
		System.out.println("*************** " + objRMTransferRequest.getm_iNoOfItemsFetched());

		JSONObject jsonObject = new JSONObject();
		// The summary object goes in first, so callers find noOfRecordsFetched or Success at index
		// 0 and item rows after it.
		jsonArray.put(jsonObject1);
		System.out.println("mycount===========" + count);
		// Walks from index count down to 0, so rows come out in reverse of the order the API
		// stored them; with 25 fetched, items 19 to 0 are emitted and items 20 to 24 are dropped.
		while (count >= 0) {
			jsonObject = new JSONObject();
			// ItemsWithMe rows come from the flat object vector of the transfer request, not from
			// transfer-request entries.
			if ("ItemsWithMe".equals(callFrom)) {
				int ID = ((RMObjectInfo_Base) objRMTransferRequest.m_vectObjects.elementAt(count)).getm_ID();

				System.out.println("ID>>>>>" + ID);
				String strID = "Desc_" + ID;
				String strObjectName = null;
				jsonObject.put("ID", (ID));

				int iObjectId = ((RMObjectInfo_Base) objRMTransferRequest.m_vectObjects.elementAt(count)).getm_iobjectID();
				System.out.println("iObjectId>>>>>" + iObjectId);
				jsonObject.put("ObjID", (iObjectId));

				strObjectName = ((RMObjectInfo_Base) objRMTransferRequest.m_vectObjects.elementAt(count)).getm_strobjName();
				jsonObject.put("Name", (strObjectName));

				String requestNo = ((RMObjectInfo_Base) objRMTransferRequest.m_vectObjects.elementAt(count)).getM_strTransferRequestNumber();
				jsonObject.put("ReqNo", (requestNo));

				String TransferNumber = String.valueOf(((RMObjectInfo_Base) objRMTransferRequest.m_vectObjects.elementAt(count)).getm_iTransferNoteID());
				jsonObject.put("TransferNumber", (TransferNumber));

				String DateReceived = ((RMObjectInfo_Base) objRMTransferRequest.m_vectObjects.elementAt(count)).getm_strReceivedDate();
				jsonObject.put("DateReceived", (DateReceived));

				String GrantedTill = ((RMObjectInfo_Base) objRMTransferRequest.m_vectObjects.elementAt(count)).getm_strReturnDate();
				jsonObject.put("GrantedTill", (GrantedTill));

				String SentBy = ((RMObjectInfo_Base) objRMTransferRequest.m_vectObjects.elementAt(count)).getM_strSentByUser();
				jsonObject.put("SentBy", (SentBy));

				String SentTo = sessionBean.getLoggedInUser().getUserName();
				jsonObject.put("SentTo", (SentTo));

				String SentOn = ((RMObjectInfo_Base) objRMTransferRequest.m_vectObjects.elementAt(count)).getm_strReturnDate();
				jsonObject.put("SentOn", (SentOn));

				String Status = ((RMObjectInfo_Base) objRMTransferRequest.m_vectObjects.elementAt(count)).getm_strTransferStatus();
				jsonObject.put("Status", (Status));

				String Mode = "Requested";
				jsonObject.put("Mode", (Mode));

				// List is objectId;R;name;requestReferenceID, for example 345;R;Report;12.
				String List = iObjectId + ";R;" + strObjectName + ";"
						+ ((RMObjectInfo_Base) objRMTransferRequest.m_vectObjects.elementAt(count)).getm_iRequestReferenceID();
				jsonObject.put("List", List);

				// put replaces the earlier SentBy, so the row ends with the numeric sender index
				// under SentBy and the sender name under SentByName.
				int Recipient = ((RMObjectInfo_Base) objRMTransferRequest.m_vectObjects.elementAt(count)).getM_iSentByUser();
				jsonObject.put("SentBy", (Recipient));

				String RecipientName = ((RMObjectInfo_Base) objRMTransferRequest.m_vectObjects.elementAt(count)).getM_strSentByUser();
				jsonObject.put("SentByName", (RecipientName));

				String DocumentExtension = ((RMObjectInfo_Base) objRMTransferRequest.m_vectObjects.elementAt(count)).getm_strAppName();
				jsonObject.put("DocumentExtension", (DocumentExtension));

				String ItemType = ((RMObjectInfo_Base) objRMTransferRequest.m_vectObjects.elementAt(count)).getm_strobjectType();
				jsonObject.put("ItemType", (ItemType));
			}

			else if ("ItemsPendingWithMe".equals(callFrom) || "RecordsToBeCollected".equals(callFrom)) {

				iCount = objRMTransferNote.getm_iNoOfItemsFetched();

				// Pending and to-be-collected rows read transfer-note entries, and item details
				// come from each note's m_objInfo.
				int ID = ((RMTransferNote_Base) objRMTransferNote.m_VectTN.elementAt(count)).m_objInfo.getm_ID();
				System.out.println("ID>>>>>" + ID);
				String strID = "Desc_" + ID;
				String strObjectName = null;
				jsonObject.put("ID", (ID));
				int iObjectId = ((RMTransferNote_Base) objRMTransferNote.m_VectTN.elementAt(count)).m_objInfo.getm_iobjectID();
				System.out.println("iObjectId>>>>>" + iObjectId);
				jsonObject.put("ObjID", (iObjectId));
				strObjectName = ((RMTransferNote_Base) objRMTransferNote.m_VectTN.elementAt(count)).m_objInfo.getm_strobjName();
				jsonObject.put("Name", (strObjectName));

				String requestNo = String.valueOf(((RMTransferNote_Base) objRMTransferNote.m_VectTN.elementAt(count)).getM_strTransferRequestNumber());
				jsonObject.put("ReqNo", (requestNo));
				String TransferNumber = String.valueOf(((RMTransferNote_Base) objRMTransferNote.m_VectTN.elementAt(count)).getM_strTransferNumber());
				jsonObject.put("TransferNumber", (TransferNumber));

				String SentBy = ((RMTransferNote_Base) objRMTransferNote.m_VectTN.elementAt(count)).getM_strSentByUserName();
				jsonObject.put("SentBy", (SentBy));

				String SentTo = ((RMTransferNote_Base) objRMTransferNote.m_VectTN.elementAt(count)).getM_strRecipientUserName();
				jsonObject.put("SentTo", (SentTo));
				String strStatus = ((RMTransferNote_Base) objRMTransferNote.m_VectTN.elementAt(count)).m_objInfo.getm_strTransferStatus();

				System.out.println("Status returned from XML::" + strStatus);
				// Turns the one-letter transfer status into a word; a null status becomes
				// Requested and an unknown code becomes an empty string.
				strStatus = decodeTransferredStatus(strStatus);
				System.out.println("Status returned after conversion::" + strStatus);
				jsonObject.put("Status", strStatus);

				String SentOn = ((RMTransferNote_Base) objRMTransferNote.m_VectTN.elementAt(count)).getm_strSentOnDate();
				jsonObject.put("SentOn", (SentOn));

				// decodeMode calls equals on its argument, so each note's transfer-note-from code
				// must be non-null.
				String Mode = decodeMode(((RMTransferNote_Base) objRMTransferNote.m_VectTN.elementAt(count)).m_objInfo.getM_strTransferNoteFrom());
				jsonObject.put("Mode", (Mode));

				String Reason = ((RMTransferNote_Base) objRMTransferNote.m_VectTN.elementAt(count)).m_objInfo.getm_strRejectComments();
				jsonObject.put("Reason", (Reason));

				// List has twelve fields, each followed by a semicolon including the last: id,
				// object id, object type, name, request reference, transfer note id, sender index,
				// sent-on date, dispatch id, transfer number, app name and transfer-note-from
				// code.
				String List = ((RMTransferNote_Base) objRMTransferNote.m_VectTN.elementAt(count)).m_objInfo.getm_ID() + ";"
						+ ((RMTransferNote_Base) objRMTransferNote.m_VectTN.elementAt(count)).m_objInfo.getm_iobjectID() + ";"
						+ ((RMTransferNote_Base) objRMTransferNote.m_VectTN.elementAt(count)).m_objInfo.getm_strobjectType() + ";"
						+ ((RMTransferNote_Base) objRMTransferNote.m_VectTN.elementAt(count)).m_objInfo.getm_strobjName() + ";"
						+ ((RMTransferNote_Base) objRMTransferNote.m_VectTN.elementAt(count)).getm_iRequestReferenceID() + ";"
						+ ((RMTransferNote_Base) objRMTransferNote.m_VectTN.elementAt(count)).m_objInfo.getm_iTransferNoteID() + ";"
						+ ((RMTransferNote_Base) objRMTransferNote.m_VectTN.elementAt(count)).getm_iSentByUser() + ";"
						+ ((RMTransferNote_Base) objRMTransferNote.m_VectTN.elementAt(count)).getm_strSentOnDate() + ";"
						+ ((RMTransferNote_Base) objRMTransferNote.m_VectTN.elementAt(count)).getm_iDispatchID() + ";"
						+ ((RMTransferNote_Base) objRMTransferNote.m_VectTN.elementAt(count)).getM_strTransferNumber() + ";"
						+ ((RMTransferNote_Base) objRMTransferNote.m_VectTN.elementAt(count)).m_objInfo.getm_strAppName() + ";"
						+ ((RMTransferNote_Base) objRMTransferNote.m_VectTN.elementAt(count)).m_objInfo.getM_strTransferNoteFrom() + ";";
				System.out.println("List" + List);
				jsonObject.put("List", List);

				int Recipient = ((RMTransferNote_Base) objRMTransferNote.m_VectTN.elementAt(count)).getm_iSentByUser();
				// As in ItemsWithMe, this numeric SentBy replaces the sender name put earlier.
				jsonObject.put("SentBy", (Recipient));

				String SentByName = ((RMTransferNote_Base) objRMTransferNote.m_VectTN.elementAt(count)).getM_strSentByUserName();
				jsonObject.put("SentByName", (SentByName));

				String DocumentExtension = ((RMTransferNote_Base) objRMTransferNote.m_VectTN.elementAt(count)).m_objInfo.getm_strAppName();
				jsonObject.put("DocumentExtension", (DocumentExtension));

				String ItemType = ((RMTransferNote_Base) objRMTransferNote.m_VectTN.elementAt(count)).m_objInfo.getm_strobjectType();
				jsonObject.put("ItemType", (ItemType));

			} else if (callFrom.equals("OutDocReq")) {
				System.out.println("hello buddy========");

				String strRequestTo = "";
				// H, L and M become words, matched without regard to case; any other non-null code
				// is passed through as is, and a null priority throws at equalsIgnoreCase.
				String strDocPriority = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).getm_strPriority();
				if ((strDocPriority).equalsIgnoreCase("H")) {
					strDocPriority = "High";
				} else if ((strDocPriority).equalsIgnoreCase("L")) {
					strDocPriority = "Low";
				} else if ((strDocPriority).equalsIgnoreCase("M")) {
					strDocPriority = "Medium";
				}
				int ID = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).m_objInfo.getm_ID();
				String strID = "Desc_" + ID;
				String strObjectName = null;
				jsonObject.put("ID", (ID));

				int iObjectId = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).m_objInfo.getm_iobjectID();
				System.out.println("iObjectId>>>>>" + iObjectId);
				jsonObject.put("ObjID", (iObjectId));

				strObjectName = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).m_objInfo.getm_strobjName();
				jsonObject.put("Name", (strObjectName));

				String requestNo = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).getm_strTransferRequestNumber();
				jsonObject.put("ReqNo", requestNo);

				jsonObject.put("priority", (strDocPriority));

				String RequestedOnDate = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).getm_strRequestedDate();
				jsonObject.put("reqondate", (RequestedOnDate));

				// The requested-to user name is used when it is non-empty after handleNullString;
				// otherwise role.group, or [None].group when the role name is also empty. Example:
				// no user, role Clerk and group Archive give Clerk.Archive.
				if (objUtility.handleNullString(((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).getM_strRequestedToUserName()).equals("")) {
					System.out.println("hello======");
					if (objUtility.handleNullString(((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).getM_strRequestedToRoleName()).equals("")) {
						strRequestTo = "[None]." + ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).getM_strRequestedToGroupName();
					} else {
						System.out.println("hello111======");
						strRequestTo = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).getM_strRequestedToRoleName() + "."
								+ ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).getM_strRequestedToGroupName();
					}
				} else {
					strRequestTo = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).getM_strRequestedToUserName();
				}
				jsonObject.put("RequestToName", (strRequestTo));
				String RequiredDate = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).getm_strRequiredDate();
				jsonObject.put("requiredDate", (RequiredDate));

				String ReturnDate = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).getm_strReturnDate();
				jsonObject.put("returnDate", (ReturnDate));

				// G, P and R become Granted, Pending and Rejected, and other codes stay as they
				// are. A transfer status of P then overrides the result, so status G with transfer
				// status P shows Dispatched. Both status strings must be non-null here.
				String strStatus = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).m_objInfo.getm_strRequestStatus();
				if (strStatus.equalsIgnoreCase("G"))
					strStatus = "Granted";
				else if (strStatus.equalsIgnoreCase("P"))
					strStatus = "Pending";
				else if (strStatus.equalsIgnoreCase("R"))
					strStatus = "Rejected";

				String strTStatus = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).m_objInfo.getm_strTransferStatus();
				if (strTStatus.equalsIgnoreCase("P"))
					strStatus = "Dispatched";

				jsonObject.put("Status", (strStatus));

				int RequestToID = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).getm_iRequestToUser();
				jsonObject.put("RequestToID", RequestToID);

				int RequestToRole = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).getM_iRequestedToRole();
				jsonObject.put("RequestToRole", RequestToRole);

				int RequestToGroup = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).getM_iRequestedToGroup();
				jsonObject.put("RequestToGroup", RequestToGroup);

				int RequestID = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).m_objInfo.getm_iRequestReferenceID();
				jsonObject.put("RequestID", RequestID);

				String ItemName = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).m_objInfo.getm_strobjName();
				jsonObject.put("ItemName", ItemName);

				int ItemID = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).m_objInfo.getm_iobjectID();
				jsonObject.put("ItemID", ItemID);

				String ItemType = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).m_objInfo.getm_strobjectType();
				jsonObject.put("ItemType", ItemType);

				// The raw request and transfer status codes are sent too, under RStatus, TStatus
				// and RequestStatus, beside the display Status.
				String RStatus = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).m_objInfo.getm_strRequestStatus();
				jsonObject.put("RStatus", RStatus);

				String TStatus = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).m_objInfo.getm_strTransferStatus();
				jsonObject.put("TStatus", TStatus);

				String DocumentExtension = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).m_objInfo.getm_strAppName();
				jsonObject.put("DocumentExtension", (DocumentExtension));

				int CurrentRequestee = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).m_objInfo.getM_iCurrentRequestee();
				jsonObject.put("CurrentRequestee", CurrentRequestee);

				String RequestStatus = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).m_objInfo.getm_strRequestStatus();
				jsonObject.put("RequestStatus", RequestStatus);
			} else if ("OutDocReqDeleteAction".equals(callFrom)) {
				// Leaves the loop without reading any item; the delete branch left count at 0, and
				// without this break that pass would run the last branch's row-building code
				// against the vector of parsed delete items.
				break;
			} else {
				// IR and every value not handled above list transfer-request entries, adding
				// location, box and issue date.
				int ID = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).m_objInfo.getm_ID();
				System.out.println("ID>>>>>" + ID);
				String strID = "Desc_" + ID;
				String strObjectName = null;
				jsonObject.put("ID", (ID));

				int iObjectId = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).m_objInfo.getm_iobjectID();
				System.out.println("iObjectId>>>>>" + iObjectId);
				jsonObject.put("ObjID", (iObjectId));

				strObjectName = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).m_objInfo.getm_strobjName();
				jsonObject.put("Name", (strObjectName));

				String requestNo = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).getm_strTransferRequestNumber();
				jsonObject.put("ReqNo", (requestNo));

				// decodePriority maps M and H and turns every other code, null included, into Low.
				String Priority = decodePriority(((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).getm_strPriority());
				jsonObject.put("priority", (Priority));

				String RequestedOnDate = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).getm_strRequestedDate();
				jsonObject.put("reqondate", (RequestedOnDate));

				String RequestedBy = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).getM_strRequestedByUserName();
				jsonObject.put("reqBy", (RequestedBy));

				String RequiredDate = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).getm_strRequiredDate();
				jsonObject.put("requiredDate", (RequiredDate));

				String ReturnDate = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).getm_strReturnDate();
				jsonObject.put("returnDate", (ReturnDate));

				String Location = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).getM_strLocation();
				jsonObject.put("location", (Location));

				String Box = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).getM_strBox();
				jsonObject.put("box", (Box));

				String issueDate = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).getM_strIssueDate();
				jsonObject.put("issueDate", (issueDate));

				if (callFrom.equals("OutDocReq")) {
					jsonObject.put("strRequesttoName",
							((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).getM_strRequestedToUserName());
					jsonObject.put("RequestNo", ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).getm_iRequestReferenceID());
					jsonObject.put("strRequesttoId", ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).getm_iRequestToUser());
				}

				// List has eight fields joined by semicolons with none at the end: object id,
				// object type, name, request number, requesting user index, app name, raw priority
				// code and request reference ID.
				String List = iObjectId + ";"
						+ ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).m_objInfo.getm_strobjectType() + ";"
						+ ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).m_objInfo.getm_strobjName() + ";"
						+ ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).getm_strTransferRequestNumber() + ";"
						+ ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).getm_iRequestedByUser() + ";"
						+ ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).m_objInfo.getm_strAppName() + ";"
						+ ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).getm_strPriority() + ";"
						+ ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).m_objInfo.getm_iRequestReferenceID();
				jsonObject.put("List", List);

				// Recipient and RecipientName carry the requesting user's index and name, the same
				// user as the fifth List field.
				int Recipient = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).getm_iRequestedByUser();
				jsonObject.put("Recipient", Recipient);

				String RecipientName = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).getM_strRequestedByUserName();
				jsonObject.put("RecipientName", RecipientName);

				System.out.println("List>>>>>>>>>>>>" + List);

				String DocumentExtension = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).m_objInfo.getm_strAppName();
				jsonObject.put("DocumentExtension", DocumentExtension);

				String ItemType = ((RMTransferRequest_Base) objRMTransferRequest.m_VectTR.elementAt(count)).m_objInfo.getm_strobjectType();
				jsonObject.put("ItemType", ItemType);
			}

			// Every branch except the delete one reaches here and appends one row per pass.
			jsonArray.put(jsonObject);

			count--;
		}
		System.out.println(" " + rmsession + "__________________json.toStrin__________status:   " + jsonArray.toString());
		return jsonArray.toString();
	}

	/**
	 * Stores the servlet request, session bean and session in the inherited fields and reads the
	 * request parameters into this object's fields; generateOutputParameterlist depends on all of
	 * them, so this must be called first.
	 */
	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;

		// Comma-separated names are added to requiredParameters below; a missing value, an empty
		// value or the literal text null adds nothing.
		String optionalParam = this.request.getParameter("OptionalParameters");

		// getParameter returns null when callFrom is absent, and generateOutputParameterlist then
		// throws at its first callFrom.equals.
		callFrom = this.request.getParameter("callFrom");

		dateFrom = this.request.getParameter("dtbetwFrom");
		dateTo = this.request.getParameter("dtbetwTo");
		strPriority = this.request.getParameter("RecordPriority");
		System.out.println("dateFrom:::" + dateFrom);
		System.out.println("dateTo:::" + dateTo);

		// Both dates are rewritten from slash-separated to dash-separated with the parts reversed;
		// a missing parameter becomes an empty string here.
		dateFrom = converToProperFormat(dateFrom);
		dateTo = converToProperFormat(dateTo);
		System.out.println("dateFrom:::" + dateFrom);
		System.out.println("dateTo:::" + dateTo);

		// strItemList keeps its previous value when ItemList is absent, which for a new object is
		// the empty string.
		if (request.getParameter("ItemList") != null)
			strItemList = request.getParameter("ItemList");

		System.out.println("strPriority:::" + strPriority);
		if (optionalParam != null && !"null".equalsIgnoreCase(optionalParam) && !"".equals(optionalParam)) {
			StringTokenizer str = new StringTokenizer(optionalParam, ",");
			while (str.hasMoreElements()) {
				this.requiredParameters.add((String) str.nextElement());
			}
		}
	}

	/**
	 * Reverses the slash-separated parts of strDate and joins them with dashes, so dd/mm/yyyy
	 * becomes yyyy-mm-dd; null or empty input gives an empty string, and text without a slash
	 * comes back unchanged.
	 */
	String converToProperFormat(String strDate) {
		String returnDate = "";
		if (strDate != null && !"".equals(strDate)) {
			String str[] = strDate.split("/");
			int length = str.length;
			// Example: 1/2/3 splits into 1, 2 and 3, and the backward loop builds 3-2-1-.
			for (int i = length - 1; i >= 0; i--)
				returnDate = returnDate + str[i] + "-";
			// Drops the trailing dash the loop always adds, giving 3-2-1.
			returnDate = returnDate.substring(0, returnDate.length() - 1);
		}
		return returnDate;
	}

	/**
	 * Maps a transfer status code to display text: null becomes Requested, the four listed codes
	 * become their words, and any other code becomes an empty string. Matching is case-sensitive.
	 */
	private String decodeTransferredStatus(final String strStatus) {
		String returnStatus = "";

		// m_objInfo.m_strTransferStatus values are
		// Y- Generate Transfer Note
		// R- Rejected
		// P- Pending
		// V-Received
		if (strStatus == null)
			returnStatus = "Requested";
		else if ("Y".equals(strStatus)) {
			returnStatus = "Generate Transfer Note";
		} else if ("R".equals(strStatus)) {
			returnStatus = "Rejected";
		} else if ("P".equals(strStatus)) {
			returnStatus = "Pending";
		} else if ("V".equals(strStatus)) {
			returnStatus = "Received";
		}
		return returnStatus;
	}

	/**
	 * Maps M to Medium and H to High; every other value, lower-case codes and null included,
	 * becomes Low, unlike the OutDocReq branch, which keeps unknown codes.
	 */
	private String decodePriority(final String strPriority) {
		String returnPriority = "";
		if ("M".equals(strPriority)) {
			returnPriority = "Medium";
		} else if ("H".equals(strPriority)) {
			returnPriority = "High";
		} else {
			returnPriority = "Low";
		}
		return returnPriority;
	}

	/**
	 * Maps the five listed mode codes to words and any other code to an empty string; matching is
	 * case-sensitive, and a null code throws NullPointerException at the first equals.
	 */
	private String decodeMode(final String strMode) {
		String returnMode = "";
		// J-Rejected
		// W-Forwarded
		// Q-Requested
		// M-Moved
		// R-Returned
		if (strMode.equals("J")) {
			returnMode = "Rejected";
		} else if (strMode.equals("W")) {
			returnMode = "Forwarded";
		} else if (strMode.equals("Q")) {
			returnMode = "Requested";
		} else if (strMode.equals("M")) {
			returnMode = "Moved";
		} else if (strMode.equals("R")) {
			returnMode = "Returned";
		}
		return returnMode;
	}

}
