/*
 * Builds a JSON list of the subfolders of the System_Criteria folder, grouped by the kind of
 * criterion each folder holds. generateInputXml first runs a name-to-ID lookup for that folder,
 * then replaces inputXml with a folder-list request rooted at the returned ObjectIndex.
 * generateOutputParameterlist runs that stored request and sorts each returned folder into buckets
 * by its CriterionType field or by its Comment. The request's "type" parameter picks which bucket
 * is returned. initializeObject must run first, because both other methods read request and
 * sessionBean, and generateInputXml must run before generateOutputParameterlist.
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

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class configListSnap extends ComponentBase {

	@Override
	public void generateInputXml() throws Exception {
			DMSInputXml dmsInputXml = new DMSInputXml();

			// The lookup is run here, not in generateOutputParameterlist, because its result is
			// needed to build the second request.
			inputXml = dmsInputXml.getGetIDFromNameXml(

					sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F", "System_Criteria", "0");

			/* Resolve the index of the System_Criteria folder, then list its subfolders */
			String FolderIndex = "";
			try {
				FolderIndex = sessionBean.execute(inputXml);
			} catch (EWException e) {
				// Error -50017 from the lookup is rethrown as -90004, saying the default folders
				// are missing; any other EWException propagates unchanged.
				if (e.getErrorCode() == -50017) {
					throw new EWException("Default Folders Not Created", -90004, e);
				} else {
					throw e;
				}
			} finally {
				// The ObjectIndex from the lookup response becomes the parent folder for the
				// listing, and inputXml is overwritten with the folder-list request.
				DMSXmlResponse FolderId = new DMSXmlResponse(FolderIndex);
				String FoldIndex = FolderId.getVal("ObjectIndex");
				inputXml = dmsInputXml.getGetFolderListExtXml(

						sessionBean.getCabinetName(), sessionBean.getUserDbId(), sessionBean.getCurrentDateTime(),
						FoldIndex,"", "", "100", "2","Y", "N", "A", null, "W");
			}


	}

	@Override
	public String generateOutputParameterlist() throws Exception {

		String configList = "";
		String criterionType = "";
		String criterionCategory = "";

		try {
			configList = sessionBean.execute(inputXml);
		} catch (EWException e) {
			// Two codes are remapped: -50017 becomes -90004 (configurations missing) and -50018
			// becomes -50002 (insufficient rights); any other code propagates as is.
			if (e.getErrorCode() == -50017) {
				throw new EWException("Default Configurations Not Created", -90004, e);
			} else if (e.getErrorCode() == -50018) {
				throw new EWException("Insufficient Rights for this operation", -50002, e);
			} else {
				throw e;
			}
		}
		DMSXmlResponse ConfigListResponse = new DMSXmlResponse(configList);
		DMSXmlList dmsxmlList = ConfigListResponse.createList("Folders", "Folder");
		// Five buckets are filled in one pass: jsonArray1 for Configuration, jsonArray2 for every
		// type outside the four excluded below, jsonArraySetting by Comment, jsonArrayReports and
		// jsonArraySnapshot.
		JSONArray jsonArray1 = new JSONArray();
		JSONArray jsonArray2 = new JSONArray();
		JSONArray jsonArraySetting = new JSONArray();
		JSONArray jsonArrayReports = new JSONArray();
		JSONArray jsonArraySnapshot = new JSONArray();

		dmsxmlList.reInitialize(true);

		while (dmsxmlList.hasMoreElements(true)) {
			JSONObject jsonConfigObject = new JSONObject();
			JSONObject jsonAllObject2 = new JSONObject();
			JSONObject jsonDesktopObject = new JSONObject();
			JSONObject jsonReportObject = new JSONObject();
			JSONObject jsonSnapshotObject = new JSONObject();

			// criterionType is reset for each folder, so a folder with no CriterionType field
			// counts as empty and, being none of the excluded types, lands in jsonArray2.
			criterionType = "";
			// Each folder's Fields content is wrapped in a Fields root element so it can be parsed
			// as its own response and walked as a list of Field entries.
			String fieldList = "<Fields>" + dmsxmlList.getVal("Fields") + "</Fields>";


			DMSXmlResponse FieldListResponse = new DMSXmlResponse(fieldList);
			DMSXmlList dmsXmlList = FieldListResponse.createList("Fields", "Field");

			dmsXmlList.reInitialize(true);

			while (dmsXmlList.hasMoreElements(true)) {

				dmsXmlList.getVal("IndexName");
				// Names are compared case-insensitively; if a folder has several CriterionType
				// fields, the last one read wins.
				if (dmsXmlList.getVal("IndexName").equalsIgnoreCase("CriterionType"))
					criterionType = dmsXmlList.getVal("IndexValue");
				if (dmsXmlList.getVal("IndexName").equalsIgnoreCase("CriterionCategory"))
					criterionCategory = dmsXmlList.getVal("IndexValue");
				dmsXmlList.skip(true);

			}
			// A folder can go into more than one bucket: a Configuration or SnapShot folder also
			// passes the exclusion test below and is added to jsonArray2 as well.
			if (criterionType.equalsIgnoreCase("Configuration")) {
				jsonConfigObject.put("FolderName", dmsxmlList.getVal("FolderName"));
				jsonConfigObject.put("FolderId", dmsxmlList.getVal("FolderIndex"));
				jsonConfigObject.put("ParentFolderIndex", dmsxmlList.getVal("ParentFolderIndex"));
				jsonArray1.put(jsonConfigObject);
			}

			if (!criterionType.equalsIgnoreCase("OPConfiguration") && !criterionType.equalsIgnoreCase("OPCriteria")
					&& !criterionType.equalsIgnoreCase("DesktopSettings") && !criterionType.equalsIgnoreCase("ReportConfiguration")) {

				jsonAllObject2.put("FolderName", dmsxmlList.getVal("FolderName"));
				jsonAllObject2.put("FolderId", dmsxmlList.getVal("FolderIndex"));
				jsonAllObject2.put("ParentFolderIndex", dmsxmlList.getVal("ParentFolderIndex"));
				jsonArray2.put(jsonAllObject2);
			}

			// Desktop settings are picked by the folder's Comment, not by CriterionType. A folder
			// typed DesktopSettings whose Comment differs lands in none of the returned buckets.
			if (dmsxmlList.getVal("Comment").equalsIgnoreCase("DesktopSettings")) {
				jsonDesktopObject.put("FolderName", dmsxmlList.getVal("FolderName"));
				jsonDesktopObject.put("FolderId", dmsxmlList.getVal("FolderIndex"));
				jsonDesktopObject.put("ParentFolderIndex", dmsxmlList.getVal("ParentFolderIndex"));

				jsonArraySetting.put(jsonDesktopObject);
			}
			if (criterionType.equalsIgnoreCase("ReportConfiguration")) {
				jsonReportObject.put("FolderName", dmsxmlList.getVal("FolderName"));
				jsonReportObject.put("FolderId", dmsxmlList.getVal("FolderIndex"));
				jsonReportObject.put("ParentFolderIndex", dmsxmlList.getVal("ParentFolderIndex"));

				jsonArrayReports.put(jsonReportObject);
			}
		
			if (criterionType.equalsIgnoreCase("SnapShot")) {
				jsonSnapshotObject.put("FolderName", dmsxmlList.getVal("FolderName"));
				jsonSnapshotObject.put("FolderId", dmsxmlList.getVal("FolderIndex"));
				jsonSnapshotObject.put("ParentFolderIndex", dmsxmlList.getVal("ParentFolderIndex"));

				jsonArraySnapshot.put(jsonSnapshotObject);
			}

			// Advances the outer cursor to the next folder; the inner cursor over fields is
			// separate and already exhausted.
			dmsxmlList.skip(true);

		}

		// The type parameter is matched case-insensitively; any value other than the four named
		// ones returns jsonArray2.
		if (request.getParameter("type").equalsIgnoreCase("Configuration"))
			return jsonArray1.toString();

		else if (request.getParameter("type").equalsIgnoreCase("DesktopSettings"))
			return jsonArraySetting.toString();

		else if (request.getParameter("type").equalsIgnoreCase("ReportConfiguration"))
			return jsonArrayReports.toString();
		else if (request.getParameter("type").equalsIgnoreCase("SnapShot"))
			return jsonArraySnapshot.toString();
		
		else
			return jsonArray2.toString();

	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;

		// OptionalParameters is a comma-separated list, and each token is appended to
		// requiredParameters. A missing parameter, the literal text null or an empty string adds
		// nothing, and StringTokenizer skips empty tokens, so "a,,b" adds a and b.
		String optionalParam = this.request.getParameter("OptionalParameters");
		if ((optionalParam != null) && (!optionalParam.equalsIgnoreCase("null")) && (!optionalParam.equals(""))) {
			StringTokenizer str = new StringTokenizer(optionalParam, ",");
			while (str.hasMoreElements())
				requiredParameters.add((String) str.nextElement());
		}
	}

}
