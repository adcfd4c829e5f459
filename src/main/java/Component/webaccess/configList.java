/*
 * Builds and runs a folder search against the document-management server and returns the matching
 * folders as JSON. initializeObject must run first, because it stores the request, session bean
 * and session, which the other methods read. generateInputXml then looks up, by name, the
 * System_Criteria folder under parent "0" and the System_Config data definition inside it, then
 * that definition's CriterionType field. From these it writes an NGOSearchFolder request into the
 * shared inputXml field. generateOutputParameterlist executes that request and maps each returned
 * folder to a JSON object.
 */
package Component.webaccess;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class configList extends ComponentBase {

	/**
	 * Sends one get-ID-from-name request through the session bean and returns whatever ObjectIndex
	 * the response holds.
	 */
	public String getIDforName(String cabId, String usId, String objType,
			String objName, String parentId) throws EWException, IOException {
		String idInputXml = "";
		String idOutputXml = "";
		DMSInputXml dmsInputXml = new DMSInputXml();
		idInputXml = dmsInputXml.getGetIDFromNameXml(cabId, usId, objType,
				objName, parentId);
		idOutputXml = sessionBean.execute(idInputXml);
		DMSXmlResponse idResponse = new DMSXmlResponse(idOutputXml);
		String objectIndex = idResponse.getVal("ObjectIndex");
		return objectIndex;

	}

	/**
	 * Returns the IndexId of the first field whose IndexName equals CriterionType ignoring case,
	 * or "" when the response has no field list or no such field.
	 */
	public String getCriterionFieldID(String dataDefIndex)
			throws EWException, IOException {

		DMSInputXml dmsInputXml = new DMSInputXml();
		String CriterionTypeId = "";

		// This overwrites the shared inputXml field, so it must run before generateInputXml
		// assigns the final search request.
		inputXml = dmsInputXml.getGetDataDefPropertyXml(
				sessionBean.getCabinetName(), sessionBean.getUserDbId(),
				dataDefIndex);

		String propertyOutputXml = sessionBean.execute(inputXml);
		DMSXmlResponse propertyResponse = new DMSXmlResponse(propertyOutputXml);
		DMSXmlList fieldList = propertyResponse.createList("Fields", "Field");
		if (fieldList != null) {
			fieldList.reInitialize(true);
			while (fieldList.hasMoreElements(true)) {
				if (fieldList.getVal("IndexName").equalsIgnoreCase("CriterionType")) {
					CriterionTypeId = fieldList.getVal("IndexId");
					return CriterionTypeId;
				}
				fieldList.skip(true);
			}
		}
		return CriterionTypeId;

	}

	/**
	 * Type "Criteria" matches folders whose criterion field is either Criteria or Criterion and
	 * that are owned by the logged-in user. Any other type matches its own XML-escaped value only,
	 * with no owner filter. A null type throws NullPointerException at the equals call.
	 */
	public String getCriteraXml(String DataDefId, String CriterionIndexID,
			String FolderIndex, String type) throws EWException {

		StringBuffer sb = new StringBuffer();
		sb.append("<NGOSearchFolder_Input><Option>NGOSearchFolder</Option>");
		sb.append("<CabinetName>" + sessionBean.getCabinetName()
				+ "</CabinetName>");
		sb.append("<UserDBId>" + sessionBean.getUserDbId() + "</UserDBId>");
		sb.append("<LookInFolder>"
				+ FolderIndex
				+ "</LookInFolder><IncludeSubFolder>Y</IncludeSubFolder>");
		sb.append("<DataAlsoFlag>Y</DataAlsoFlag><Name></Name><CreationDateRange></CreationDateRange><ExpiryDateRange></ExpiryDateRange><AccessDateRange></AccessDateRange><RevisedDateRange></RevisedDateRange>");
		if (type.equals("Criteria")) {
			sb.append("<DataDefCriterion><DataDefCriteria><DataDefIndex>"
					+ DataDefId + "</DataDefIndex><IndexId>"
					+ CriterionIndexID + "</IndexId>"
					+ "<Operator>=</Operator><IndexValue>" + type
					+ "</IndexValue><JoinCondition>OR</JoinCondition></DataDefCriteria>");
			sb.append("<DataDefCriteria><DataDefIndex>"
					+ DataDefId + "</DataDefIndex><IndexId>"
					+ CriterionIndexID + "</IndexId>"
					+ "<Operator>=</Operator><IndexValue>" + "Criterion"
					+ "</IndexValue><JoinCondition>OR</JoinCondition></DataDefCriteria></DataDefCriterion>");
			sb.append("<Owner>"+sessionBean.getLoggedInUser().userName+"</Owner>");
		} else {
			sb.append("<DataDefCriterion><DataDefCriteria><DataDefIndex>"
					+ DataDefId + "</DataDefIndex><IndexId>"
					+ CriterionIndexID + "</IndexId>"
					+ "<Operator>=</Operator><IndexValue>" + EWUtility.escapeXml(type)
					+ "</IndexValue><JoinCondition>OR</JoinCondition></DataDefCriteria></DataDefCriterion>");
		}
		// The search starts at record 1, fetches at most 20 folders, includes subfolders and sorts
		// ascending by order code 2.
		sb.append("<SearchScope>0</SearchScope><PrevFolderList></PrevFolderList><ReferenceFlag>O</ReferenceFlag><StartFrom>1</StartFrom><NoOfRecordsToFetch>20</NoOfRecordsToFetch><OrderBy>2</OrderBy><SortOrder>A</SortOrder>");
		sb.append("<MaximumHitCountFlag>Y</MaximumHitCountFlag><FolderType>W</FolderType><IncludeTrashFlag>N</IncludeTrashFlag><ReportFlag>N</ReportFlag><ShowPath>Y</ShowPath></NGOSearchFolder_Input>");
		return sb.toString();
	}

	@Override
	public void generateInputXml() throws EWException, IOException {

		String SystemCriteriaFolderId = getIDforName(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F", "System_Criteria", "0");

		String DataDefId = getIDforName(sessionBean.getCabinetName(),
				sessionBean.getUserDbId(), "X", "System_Config", SystemCriteriaFolderId);

		String CriterionTypeId = getCriterionFieldID(DataDefId);

		// The type request parameter chooses which criterion value the search matches, as
		// described in getCriteraXml.
		inputXml = getCriteraXml(DataDefId, CriterionTypeId, SystemCriteriaFolderId, request.getParameter("type"));

	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		String outputxml = "";
		outputxml = sessionBean.execute(inputXml);
		DMSXmlResponse xmlresponse = new DMSXmlResponse(outputxml);
		DMSXmlList folderList = xmlresponse.createList("Folders", "Folder");
		JSONObject jsonObject;
		JSONArray jsonArray = new JSONArray();
		folderList.reInitialize(true);
		while (folderList.hasMoreElements(true)) {
			// The two built-in Advanced search folders are left out of the result, compared
			// ignoring case.
			if(!folderList.getVal("FolderName").equalsIgnoreCase("Advanced Document Search") && !folderList.getVal("FolderName").equalsIgnoreCase("Advanced Folder Search")){
				jsonObject = new JSONObject();
				jsonObject.put("FolderName", folderList.getVal("FolderName"));
				jsonObject.put("FolderId", folderList.getVal("FolderIndex"));
				jsonObject.put("ParentFolderIndex",
						folderList.getVal("ParentFolderIndex"));
				// ReportType is set to R or S only for those two Comment values; other folders
				// carry no ReportType key.
				if (folderList.getVal("Comment").equalsIgnoreCase(
						"ReportConfiguration"))
					jsonObject.put("ReportType", "R");
				if (folderList.getVal("Comment").equalsIgnoreCase("SnapShot"))
					jsonObject.put("ReportType", "S");
	
				jsonArray.put(jsonObject);
			}
			folderList.skip(true);
		}
		return jsonArray.toString();
	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		StringTokenizer st;
		// OptionalParameters is split on commas into requiredParameters; null, "" and the text
		// "null" add nothing, and StringTokenizer drops empty tokens, so "a,,b" adds only a and b.
		String opP = (String) (this.request.getParameter("OptionalParameters"));
		if (opP != null) {
			if (!opP.equalsIgnoreCase("null") && !opP.equals("")) {
				st = new StringTokenizer(opP, ",");
				while (st.hasMoreElements()) {
					requiredParameters.add((String) st.nextElement());
				}
			}
		}
	}
}
