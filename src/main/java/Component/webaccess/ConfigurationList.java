/*
 * Lists configuration folders of one category as a JSON array of folder name, id and parent id.
 * generateInputXml resolves the System_Criteria folder id with one executed request, then stores
 * in inputXml a folder-list request for that folder. generateOutputParameterlist executes that
 * request and keeps folders whose category matches the type request parameter. initializeObject
 * must run first, since both methods read the request and session bean it stores.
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

/**
 * The Class ConfigurationList.
 */
public class ConfigurationList extends ComponentBase {

	@Override
	public void generateInputXml() throws Exception {
		DMSInputXml dmsInputXml = new DMSInputXml();
		inputXml = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(),
				sessionBean.getUserDbId(), "F", "System_Criteria", "0");
		String FolderIndex = "";
			try {
				// This lookup runs at once rather than later; two error codes become plain
				// Exceptions with fixed messages, and others are rethrown.
				FolderIndex = sessionBean.execute(inputXml);
			} catch (EWException e) {
				if (e.getErrorCode() == -50017)
					throw new Exception("Default Folders Not Created");
				else if (e.getErrorCode() == -50146)
					throw new Exception("Invalid session");
				else
					throw e;
			}
			{
				DMSXmlResponse FolderId = new DMSXmlResponse(FolderIndex);
				// ObjectIndex from the lookup response becomes the parent folder of the listing
				// request, which replaces the first inputXml.
				String FoldIndex = FolderId.getVal("ObjectIndex");
				inputXml = dmsInputXml.getGetFolderListExtXml(sessionBean.getCabinetName(),
						sessionBean.getUserDbId(), sessionBean.getCurrentDateTime(),
						FoldIndex, "", "", "100", "2", "Y", "N", "A", null, "W");
			}
	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		String configList = "";
		String criterionType = "";
		String criterionCategory = "";
		String ConfigType = request.getParameter("type");
	    JSONObject statusMessage = new JSONObject();
	    DMSXmlResponse ConfigListResponse;
		// Any failure here returns a JSON object like {"Status": message} instead of throwing, so
		// callers receive a string either way.
		try {
			configList = sessionBean.execute(inputXml);
			ConfigListResponse = new DMSXmlResponse(configList);
		} catch (Exception e) {
			statusMessage.put("Status", e.getMessage());
	    	return statusMessage.toString();
		}
		DMSXmlList dmsxmlList = ConfigListResponse.createList("Folders", "Folder");
		JSONArray jsonArray1 = new JSONArray();
		dmsxmlList.reInitialize(true);
		while (dmsxmlList.hasMoreElements(true)) {
			JSONObject jsonConfigObject = new JSONObject(); 
			// Reset for each folder so values from the previous folder do not carry over when a
			// folder lacks these fields.
			criterionType = "";
			criterionCategory = "";
			// The folder's Fields content is wrapped in a Fields root so it can be parsed as its
			// own response.
			String fieldList = "<Fields>" + dmsxmlList.getVal("Fields") + "</Fields>";
			DMSXmlResponse FieldListResponse = new DMSXmlResponse(fieldList);
			DMSXmlList dmsXmlList = FieldListResponse.createList("Fields", "Field");
			dmsXmlList.reInitialize(true);
			while (dmsXmlList.hasMoreElements(true)) {
				if (dmsXmlList.getVal("IndexName").equalsIgnoreCase("CriterionType"))
					criterionType = dmsXmlList.getVal("IndexValue");
				if (dmsXmlList.getVal("IndexName").equalsIgnoreCase("CriterionCategory"))
					criterionCategory = dmsXmlList.getVal("IndexValue");
				dmsXmlList.skip(true);
			}
			// A null type parameter never matches, since equalsIgnoreCase(null) is false, so the
			// result is "[]". Folders whose type is Criteria or importTool are left out.
			if (criterionCategory.equalsIgnoreCase(ConfigType) && 
					!criterionType.equalsIgnoreCase("Criteria") && 
					!criterionType.equalsIgnoreCase("importTool")) {
				jsonConfigObject.put("FolderName",dmsxmlList.getVal("FolderName"));
				jsonConfigObject.put("FolderId", dmsxmlList.getVal("FolderIndex"));
				jsonConfigObject.put("ParentFolderIndex", dmsxmlList.getVal("ParentFolderIndex"));
				jsonArray1.put(jsonConfigObject);
			}
			dmsxmlList.skip(true);
		}
		return jsonArray1.toString();
	}

	@Override
	public void initializeObject(HttpServletRequest request,
			EWSessionBean sessionBean, HttpSession session) throws Exception {
		// Same as in ConfigDetails: stores the request context, then adds each non-empty
		// comma-separated OptionalParameters token to requiredParameters.
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		String optionalParam = this.request.getParameter("OptionalParameters");
		if (optionalParam != null 
			&& !optionalParam.equalsIgnoreCase("null") 
			&& !optionalParam.equals("")) {
			StringTokenizer str = new StringTokenizer(optionalParam, ",");
			while (str.hasMoreElements()) {
				requiredParameters.add((String) str.nextElement());
			}			
		}
	}
}
