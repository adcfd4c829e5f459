/*
 * Reads one data class definition and returns its fields, followed by its name and comment, as a
 * JSON array. After initializeObject stores the request and session bean, generateInputXml builds
 * a property request for the "DataClassIndex" parameter. generateOutputParameterlist executes it
 * and returns the server's Error text when Status is not "0"; otherwise it lists each field's
 * attributes.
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

public class DataClassProperty extends ComponentBase {
	DMSInputXml dmsInputXml = new DMSInputXml();

	@Override
	public void generateInputXml() throws Exception {
		String dataClassIndex = request.getParameter("DataClassIndex");
		inputXml = dmsInputXml.getGetDataDefPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
				dataClassIndex);
	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		String retFieldXml = "";
		try {
			retFieldXml = sessionBean.execute(inputXml);
		} catch (Exception e) {
			// A thrown call returns {"Status": message} without parsing any reply.
			String x = new JSONObject().put("Status", e.getMessage()).toString();
			return x;

		}
		DMSXmlResponse xmlFieldListResponse = new DMSXmlResponse(retFieldXml);
		// A non-zero status ends here, with the reply's Error value returned under the Status key.
		if (!xmlFieldListResponse.getVal("Status").equalsIgnoreCase("0")) {
			JSONObject error = new JSONObject();
			error.put("Status", xmlFieldListResponse.getVal("Error"));
			return error.toString();
		}
		DMSXmlList fieldList = xmlFieldListResponse.createList("Fields", "Field");
		JSONArray jsonArray = new JSONArray();
		fieldList.reInitialize(true);
		while (fieldList.hasMoreElements(true)) {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("IndexId", fieldList.getVal("IndexId"));
			jsonObject.put("IndexName", fieldList.getVal("IndexName"));
			jsonObject.put("IndexType", fieldList.getVal("IndexType"));
			jsonObject.put("IndexFlag", fieldList.getVal("IndexFlag"));
			jsonObject.put("IndexAttribute", fieldList.getVal("IndexAttribute"));
			jsonObject.put("UsefulInfoFlag", fieldList.getVal("UsefulInfoFlag"));
			jsonObject.put("IndexLength", fieldList.getVal("IndexLength"));
			// The keys match those of DataClassFieldList for the same values: Pickable becomes
			// ValueExist and RightsCheckFlag becomes CheckFlag.
			jsonObject.put("ValueExist", fieldList.getVal("Pickable"));
			jsonObject.put("CheckFlag", fieldList.getVal("RightsCheckFlag"));
			jsonArray.put(jsonObject);
			fieldList.skip(true);
		}
		// The name and comment are appended as two extra objects after the fields, so a class with
		// three fields yields five elements, and readers must treat the last two separately.
		jsonArray.put(new JSONObject().put("DataClassName", xmlFieldListResponse.getVal("DataDefName")));
		jsonArray.put(new JSONObject().put("Comment", xmlFieldListResponse.getVal("Comment")));
		return jsonArray.toString();
	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		// requiredParameters gains each comma-separated name from OptionalParameters, unless the
		// value is absent, empty or "null".
		String optionalParam = this.request.getParameter("OptionalParameters");
		if ((optionalParam != null) && (!optionalParam.equalsIgnoreCase("null")) && (!optionalParam.equals(""))) {
			StringTokenizer optionalTokenizer = new StringTokenizer(optionalParam, ",");
			while (optionalTokenizer.hasMoreElements())
				this.requiredParameters.add((String) optionalTokenizer.nextElement());
		}
	}

}
