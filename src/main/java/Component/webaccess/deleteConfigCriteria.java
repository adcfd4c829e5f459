/*
 * Deletes one folder, given by the foldId and parentId request parameters, and reports the outcome
 * as JSON. generateInputXml stores the delete request in inputXml and generateOutputParameterlist
 * runs it, so they must be called in that order after initializeObject.
 */
package Component.webaccess;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class deleteConfigCriteria extends ComponentBase {

	@Override
	public void generateInputXml() throws Exception {
		
		DMSInputXml dmsInputXml = new DMSInputXml();
		String folderIndex = request.getParameter("foldId");
		String parentFolderIndex = request.getParameter("parentId");

		inputXml = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
				"F", "System_Criteria", "0");
			
		// The folder to delete and its parent index come straight from the request parameters.
		inputXml = dmsInputXml.getDeleteFolderXml(sessionBean
				.getCabinetName(), sessionBean.getUserDbId(), folderIndex, "Y", parentFolderIndex, "Y");

	}

	@Override
	public String generateOutputParameterlist() throws Exception {

		String deleteFold = "";
		JSONObject statusMessage = new JSONObject();
		DMSXmlResponse xmlresponse;

		// Failures while running the request are not thrown; the exception message comes back as a
		// Status field, for example {"Status": message}.
		try {
			deleteFold = sessionBean.execute(inputXml);
		} catch (Exception e) {

			statusMessage.put("Status", e.getMessage());
			return statusMessage.toString();
		} 
		xmlresponse = new DMSXmlResponse(deleteFold);
		
		// A response whose Status is not "0" is thrown with the response's Error text. Callers
		// therefore see two failure shapes: a Status JSON or an exception.
		if (!xmlresponse.getVal("Status").equals("0")) {
			throw new Exception(xmlresponse.getVal("Error"));
		}
		return new JSONObject()
				.put("Success", "Search Condition Deleted Successfully").toString();
					

	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;

		// Each comma-separated token of OptionalParameters is added to requiredParameters; a
		// missing, "null" or empty value adds nothing.
		String optionalParam = this.request.getParameter("OptionalParameters");
		if ((optionalParam != null) && (!optionalParam.equalsIgnoreCase("null")) && (!optionalParam.equals(""))) {
			StringTokenizer str = new StringTokenizer(optionalParam, ",");
			while (str.hasMoreElements())
				requiredParameters.add((String) str.nextElement());
		}
	}

}
