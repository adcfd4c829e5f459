/*
 * Fetches the properties of one data class and returns its fields as a JSON array, one object per
 * field. initializeObject must run first to supply the request and session bean. generateInputXml
 * builds a property request from the "dataClassId" parameter. generateOutputParameterlist executes
 * that request and copies each Field element under the keys the caller reads.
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

public class DataClassFieldList extends ComponentBase {

	@Override
	public void generateInputXml() throws Exception {
		DMSInputXml dmsInputXml = new DMSInputXml();
		inputXml = dmsInputXml.getGetDataDefPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
				request.getParameter("dataClassId"));

	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		String dataClassList = "";
		JSONObject statusMessage = new JSONObject();
		DMSXmlResponse dataClassListResponse;
		// A failed call or unparsable reply returns a single {"Status": message} object instead of
		// an array, so callers must accept both shapes.
		try {
			dataClassList = sessionBean.execute(inputXml);
			dataClassListResponse = new DMSXmlResponse(dataClassList);
		} catch (Exception e) {
			statusMessage.put("Status", e.getMessage());
			return statusMessage.toString();
		}
		// The reply's Status is not checked; whatever Field elements it holds are listed, and none
		// at all yields "[]".
		DMSXmlList dmsxmlList = dataClassListResponse.createList("Fields", "Field");
		JSONArray jsonArray = new JSONArray();
		dmsxmlList.reInitialize(true);
		while (dmsxmlList.hasMoreElements(true)) {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("FieldName", dmsxmlList.getVal("IndexName"));
			jsonObject.put("FieldIndex", dmsxmlList.getVal("IndexId"));
			jsonObject.put("FieldType", dmsxmlList.getVal("IndexType"));
			jsonObject.put("FieldLength", dmsxmlList.getVal("IndexLength"));
			// The server's Pickable value is exposed as ValueExist, and RightsCheckFlag becomes
			// CheckFlag just below.
			jsonObject.put("ValueExist", dmsxmlList.getVal("Pickable"));
			jsonObject.put("FieldFlag", dmsxmlList.getVal("IndexFlag"));
			jsonObject.put("CheckFlag", dmsxmlList.getVal("RightsCheckFlag"));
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
		// Same optional-parameter handling as the other components: comma-separated names go into
		// requiredParameters, and an absent, empty or "null" value adds nothing.
		String optionalParam = this.request.getParameter("OptionalParameters");
		if ((optionalParam != null) && (!optionalParam.equalsIgnoreCase("null")) && (!optionalParam.equals(""))) {
			StringTokenizer optionalTokenizer = new StringTokenizer(optionalParam, ",");
			while (optionalTokenizer.hasMoreElements())
				this.requiredParameters.add((String) optionalTokenizer.nextElement());
		}
	}
}
