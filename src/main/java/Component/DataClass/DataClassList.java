/*
 * Lists data classes as a JSON array of name and index pairs. generateInputXml sets every list
 * parameter in code, so no posted value shapes the request. generateOutputParameterlist executes
 * the request and copies each DataDefinition element's name and index into one JSON object.
 */
package Component.DataClass;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class DataClassList extends ComponentBase {

	@Override
	public void generateInputXml() throws Exception {
		DMSInputXml dmsInputXml = new DMSInputXml();
		String orderBy = "2";
		String sortOrder = "A";
		String prevIndex = "0";
		String lastSortField = null;
		// The request asks for at most 5000 records in a single call, and no later page is
		// requested here, so classes beyond that count are not returned.
		String noOfRecordsToFetch = "5000";
		String type = "G";
		String groupId = "0";

		inputXml = dmsInputXml.getGetDataDefListExtXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), orderBy,
				sortOrder, prevIndex, lastSortField, noOfRecordsToFetch, type, groupId);

	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		String dataClassList = "";
		JSONObject statusMessage = new JSONObject();
		DMSXmlResponse dataClassListResponse;
		try {
			dataClassList = sessionBean.execute(inputXml);
			dataClassListResponse = new DMSXmlResponse(dataClassList);
		} catch (Exception e) {
			statusMessage.put("Status", e.getMessage());
			return statusMessage.toString();
		}
		// The reply's Status is not checked, and a reply without DataDefinition elements gives
		// "[]".
		DMSXmlList dmsxmlList = dataClassListResponse.createList("DataDefinitions", "DataDefinition");
		JSONArray jsonArray = new JSONArray();
		dmsxmlList.reInitialize(true);
		while (dmsxmlList.hasMoreElements(true)) {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("DataDefName", dmsxmlList.getVal("DataDefName"));
			jsonObject.put("DataDefIndex", dmsxmlList.getVal("DataDefIndex"));
			jsonArray.put(jsonObject);
			dmsxmlList.skip(true);
		}
		return jsonArray.toString();
	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		// requiredParameters gains each comma-separated name from OptionalParameters; an absent,
		// empty or "null" value adds none.
		String optionalParam = this.request.getParameter("OptionalParameters");
		if ((optionalParam != null) && (!optionalParam.equalsIgnoreCase("null")) && (!optionalParam.equals(""))) {
			StringTokenizer optionalTokenizer = new StringTokenizer(optionalParam, ",");
			while (optionalTokenizer.hasMoreElements())
				this.requiredParameters.add((String) optionalTokenizer.nextElement());
		}
	}

}
