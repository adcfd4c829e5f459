/*
 * Lists the documents of one folder, optionally with the folder's references, and returns them as
 * a JSON array string. initializeObject stores the request, session bean and session, and records
 * any comma-separated optional parameters. generateInputXml then reads the paging and sort
 * parameters and builds the request XML into inputXml. generateOutputParameterlist executes that
 * XML through the session bean and converts the reply. The last two must run in that order on the
 * same instance, because the output step reads inputXml and the fields prevOrNext1, sortOrder and
 * includeReferences that the input step sets.
 */
package Component.Document;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class documentList extends ComponentBase {
	/**
	 * Fetch direction resolved in generateInputXml and sent in the request XML; the output step
	 * compares it with sortOrder to choose the walk direction.
	 */
	String prevOrNext1 = "";
	String includeReferences = "";
	String sortOrder = "";

	@Override
	public void generateInputXml() throws Exception {
		DMSInputXml dmsInputXml = new DMSInputXml();
		// A missing or undefined PrevIndex starts the batch from "0".
		String prevIndex = request.getParameter("PrevIndex");
		if (EWUtility.isNullOrUndefinedConstant(prevIndex))
			prevIndex = "0";
		String lastSortFld = request.getParameter("LastSortField");
		// Only null or "undefined" in any case is blanked here; other values pass through
		// unchanged.
		if (lastSortFld == null || "undefined".equalsIgnoreCase(lastSortFld)) {
			lastSortFld = "";
		}
		String batchSize = request.getParameter("BatchSize");
		// Without a BatchSize parameter, the session's document batch size is used.
		if (EWUtility.isNullOrUndefinedConstant(batchSize)) {
			batchSize = sessionBean.getDocBatchSize();
		}
				
		String orderBy = request.getParameter("OrderBy");
		if (EWUtility.isNullOrUndefinedConstant(orderBy)) {
			orderBy = "5";
		}

		String MetaDataAlsoFlag = request.getParameter("MetaDataAlsoFlag");
		if (EWUtility.isNullOrUndefinedConstant(MetaDataAlsoFlag)) {
			MetaDataAlsoFlag = "N";
		}
		String prevOrNext = request.getParameter("BatchOption");
		String includeRef = request.getParameter("includeRef");
		if (EWUtility.isNullOrUndefinedConstant(includeRef)) {
			includeRef = "N";
		}
		this.includeReferences = includeRef;

		// The sort order is stored on the instance so the output step can compare it with the
		// resolved direction; it defaults to "A".
		this.sortOrder = request.getParameter("SortOrder");
		if(EWUtility.isNullOrUndefinedConstant(sortOrder)){
			sortOrder = "A";
		}
		// Prev with sortOrder "D" becomes "A", and Prev with anything else becomes "D". Next with
		// "A" stays "A", and Next with anything else becomes "D". For example, sortOrder "A" with
		// Prev gives "D", so the server fetches backwards from PrevIndex. A BatchOption other than
		// Prev or Next is sent as given.
		if(prevOrNext != null && !prevOrNext.equals("")){
			if (prevOrNext.equals("Prev")) {
				if (sortOrder.equals("D")) {
					prevOrNext = "A";
				} else {
					prevOrNext = "D";
				}
			} else if (prevOrNext.equals("Next")) {
				if (sortOrder.equals("A")) {
					prevOrNext = "A";
				} else {
					prevOrNext = "D";
				}
			}
		}
		else{
			// With no BatchOption, the fetch runs in the requested sort order.
			prevOrNext = sortOrder;
		}
		
		prevOrNext1 = prevOrNext;
		// Reference paging uses its own start index, an empty last-sort field, ascending order and
		// the session batch size.
		String strPrevRefIndex = request.getParameter("PrevReferenceIndex1");
		if (EWUtility.isNullOrUndefinedConstant(strPrevRefIndex))
			strPrevRefIndex = "0";
		String strLastRefField = "";
		String refSortOrder = "A";
		String refBatchSize = sessionBean.getDocBatchSize();
		// Whether record status is fetched comes from the cabinet's FetchRecordStatus setting,
		// defaulting to "N".
		String recordAlsoFlag = EWSessionBean.getIniValue(sessionBean.getCabinetName(), "FetchRecordStatus", "N");
		
		// The folder comes straight from the folderIndex parameter, and the server gets
		// prevOrNext, not sortOrder, as the direction.
		inputXml = dmsInputXml.getGetDocumentListExtXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
				sessionBean.getCurrentDateTime(), request.getParameter("folderIndex"), "", prevIndex, lastSortFld,
				"0", batchSize, orderBy, prevOrNext, "N", strPrevRefIndex, strLastRefField, "2", refSortOrder,
				refBatchSize, "B", "N", null, "N", "Y", "Y", MetaDataAlsoFlag, recordAlsoFlag);
	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		String retXml = ""; 
		retXml = sessionBean.execute(inputXml);
		DMSXmlResponse outputXml = new DMSXmlResponse(retXml);
		// Any status other than "0" ends here, returning a one-key JSON object with the error text
		// instead of an array.
		if (!outputXml.getVal("Status").equalsIgnoreCase("0")) {
			return new JSONObject().put("Status", outputXml.getVal("Error")).toString();
		}
		DMSXmlList docsList = outputXml.createList("Documents", "Document");
		DMSXmlList refList = outputXml.createList("FolderReferences", "Reference");
		JSONArray jsonArray = new JSONArray();
		
		// isAscending is false only when the direction and the sort order are "A"/"D" in opposite
		// roles. For example, sortOrder "A" with Prev gives prevOrNext1 "D", so isAscending is
		// false and the lists are walked with that flag.
		boolean isAscending = true;
		boolean bFold = true;
		if(prevOrNext1.equals("D") && sortOrder.equals("A")){
			isAscending = false;
		}
		if(prevOrNext1.equals("A") && sortOrder.equals("D")){
			isAscending = false;
		}
		
		// The first array element is always this header of counts, ahead of any references or
		// documents.
		JSONObject jsonObject1 = new JSONObject();
		jsonObject1.put("TotalNoOfRecords", outputXml.getVal("TotalNoOfRecords"));
		jsonObject1.put("noOfRecordsFetched", outputXml.getVal("noOfRecordsFetched"));
		// When references were not requested, both reference counts are reported as "0" whatever
		// the reply holds.
		if(includeReferences.equalsIgnoreCase("Y")){
			jsonObject1.put("NoOfReferenceFetched", outputXml.getVal("NoOfReferenceFetched"));
			jsonObject1.put("TotalNoOfReference", outputXml.getVal("TotalNoOfReference"));
		}
		else{
			jsonObject1.put("NoOfReferenceFetched", "0");
			jsonObject1.put("TotalNoOfReference", "0");
		}
		
		jsonArray.put(jsonObject1);
		
		
		if(includeReferences.equalsIgnoreCase("Y")){
			// References are walked with the same direction flag as the documents, and they come
			// before the documents in the array.
			refList.reInitialize(isAscending);
			while(refList.hasMoreElements(isAscending)){
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("FolderIndex", refList.getVal("FolderIndex"));
				jsonObject.put("FolderName", refList.getVal("FolderName"));
				jsonArray.put(jsonObject);
				refList.skip(isAscending);
			}
		}
		
		docsList.reInitialize(isAscending);
		while (docsList.hasMoreElements(isAscending)) {
			String docSize = docsList.getVal("DocumentSize");
			// The raw size is reformatted by EWUtility.size before output.
			docSize = EWUtility.size(docSize);
			
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("DocumentName", docsList.getVal("DocumentName"));
			jsonObject.put("DocumentIndex", docsList.getVal("DocumentIndex"));
			jsonObject.put("RevisedDateTime", docsList.getVal("RevisedDateTime"));
			jsonObject.put("DocumentSize", docSize);
			jsonObject.put("CreatedByAppName", docsList.getVal("CreatedByAppName"));
			jsonObject.put("NoOfPages", docsList.getVal("NoOfPages"));
			jsonObject.put("Owner", docsList.getVal("Owner"));
			jsonObject.put("DataDefName", docsList.getVal("DataDefName"));
			jsonObject.put("LoginUserRights", docsList.getVal("LoginUserRights"));
			jsonObject.put("CheckoutStatus", docsList.getVal("CheckoutStatus"));
			jsonObject.put("ReferenceFlag", docsList.getVal("ReferenceFlag"));
			jsonObject.put("DocVersion", docsList.getVal("DocumentVersionNo"));
			jsonObject.put("OrderNo", docsList.getVal("DocOrderNo"));
			jsonObject.put("UsefulInfo", docsList.getVal("UsefulInfo"));
			jsonObject.put("Annotated", docsList.getVal("AnnotationFlag"));
			jsonObject.put("Linked", docsList.getVal("LinkDocFlag"));
			jsonObject.put("ParentFolderIndex", docsList.getVal("ParentFolderIndex"));
			jsonObject.put("OwnerIndex", docsList.getVal("OwnerIndex"));
			jsonObject.put("CreationDateTime", docsList.getVal("CreationDateTime"));
			jsonObject.put("ExpiryDateTime", docsList.getVal("ExpiryDateTime"));			
			jsonObject.put("ISSecureFlag", docsList.getVal("ISSecureFlag"));			
			
			String strIsOwner = "N";
			// Ownership compares the document's owner with the logged-in user name, ignoring case.
			if(docsList.getVal("Owner").equalsIgnoreCase(sessionBean.getLoggedInUser().getUserName())){
				strIsOwner = "Y";
			}
			jsonObject.put("IsOwner", strIsOwner);
			
			// The owner is treated like the user who checked the document out
			String strIsCheckoutBy = "";
			String strDocCheckoutBy = docsList.getVal("CheckoutBy");
			strIsCheckoutBy = "N";
			// IsCheckoutBy is "Y" for the user who checked the document out or for its owner,
			// independent of CheckoutStatus.
			if(strDocCheckoutBy.equalsIgnoreCase(sessionBean.getLoggedInUser().getUserName()) || strIsOwner.equalsIgnoreCase("Y")){
				strIsCheckoutBy = "Y";
			}
			jsonObject.put("IsCheckoutBy", strIsCheckoutBy);
			
			// The checkout user's name is exposed only while CheckoutStatus is "Y" in any case;
			// otherwise it is "None".
			if (docsList.getVal("CheckoutStatus").equalsIgnoreCase("Y")) {
				jsonObject.put("CheckoutBy", docsList.getVal("CheckoutBy"));
			} else {
				jsonObject.put("CheckoutBy", "None");
			}
			jsonObject.put("DocumentType", docsList.getVal("DocumentType"));
			jsonObject.put("ISIndex", docsList.getVal("ISIndex"));
			jsonObject.put("DocumentVersionNo", docsList.getVal("DocumentVersionNo"));
			
			// RecordFlag must be exactly "Y", case-sensitive, to mark a record.
			if (docsList.getVal("RecordFlag").equals("Y")) {
				jsonObject.put("RecordStatus", "Record");
			} else {
				jsonObject.put("RecordStatus", "Document");
			}
			// Media metadata fields, flattened into numbered keys
			String MediaMetadata = docsList.getVal("MediaMetadata");			
			// Each document's MediaMetadata value is itself XML and is parsed separately.
			DMSXmlResponse metaDataFieldListXmlResp = new DMSXmlResponse(MediaMetadata);
			DMSXmlList metaDataFieldsList = metaDataFieldListXmlResp.createList("Fields", "Field");
			int intMetaDataFieldCount = 0;
			String metaDataFieldName = "";
			String metaDataFieldValue = "";
			String metaDataFieldType = "";
			metaDataFieldsList.reInitialize();
			while (metaDataFieldsList.hasMoreElements()) {
				metaDataFieldName = metaDataFieldsList.getVal("Name");
				metaDataFieldType = metaDataFieldsList.getVal("DataType");
				metaDataFieldValue = metaDataFieldsList.getVal("Value");
				// The DURATION field is matched in any case, and its value is converted by
				// EWUtility.convertDuration.
				if (metaDataFieldName.toUpperCase().equals("DURATION")) {
					metaDataFieldValue = EWUtility.convertDuration(metaDataFieldValue);
				}
				// Fields are flattened with zero-based suffixes. For example, two fields yield
				// metaDataFieldName_0, metaDataFieldName_1 and the matching type and value keys,
				// with MediaMetadataCount 2.
				jsonObject.put("metaDataFieldName_" + intMetaDataFieldCount, metaDataFieldName);
				jsonObject.put("metaDataFieldType_" + intMetaDataFieldCount, metaDataFieldType);
				jsonObject.put("MetadataValue_" + intMetaDataFieldCount, metaDataFieldValue);
				intMetaDataFieldCount++;
				metaDataFieldsList.skip();
			}
			jsonObject.put("MediaMetadataCount", intMetaDataFieldCount);
			
			jsonArray.put(jsonObject);
			// Advancing with the same flag keeps the walk direction consistent with reInitialize.
			docsList.skip(isAscending);
		}
		return jsonArray.toString();
	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		String optionalParam = this.request.getParameter("OptionalParameters");
		// Null, the text "null" in any case, or an empty value adds nothing. StringTokenizer drops
		// empty tokens, so "a,,b" adds only "a" and "b".
		if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {
			StringTokenizer str = new StringTokenizer(optionalParam, ",");
			while (str.hasMoreElements()) {
				this.requiredParameters.add((String) str.nextElement());
			}

		}
	}

}
