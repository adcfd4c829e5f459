/*
 * Reads a document's data-class values for the documentIndex parameter and returns them as a JSON
 * array. generateOutputParameterlist executes the request built by generateInputXml and emits the
 * data definition index and the access type. When the index is not "0" it also emits the class
 * name and owner, then one element for each Field of the nested DataDefinition XML.
 * initializeObject stores the servlet objects and copies the OptionalParameters names into
 * requiredParameters.
 */
package Component.Document;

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

public class docDataProperty extends ComponentBase {
	/******************************************
	 *
	 * Use: This method contains the logic to generate required input needed to View Data Class data
	 *
	 ********************************************/
	@Override
	public void generateInputXml() throws Exception {
		DMSInputXml dmsInputXml = new DMSInputXml();

		// Nulls fill the two unused arguments, and "Y" asks for the data-class values to be
		// returned.
		inputXml = dmsInputXml.getGetDocumentPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
				null, request.getParameter("documentIndex"), "Y", null);

	}

	/******************************************
	 *
	 * Use: This method contains the logic to execute the given input and generate the output parameter list
	 *
	 ********************************************/
	@Override
	public String generateOutputParameterlist() throws Exception {
		String retXml = sessionBean.execute(inputXml);
		DMSXmlResponse outputXml = new DMSXmlResponse(retXml);
		// DataDefinition holds a nested XML block, so it is parsed as its own response to reach
		// the field list.
		String dataDef = outputXml.getVal("DataDefinition");
		DMSXmlResponse dataDefXml = new DMSXmlResponse(dataDef);
		// A non-zero status returns only the server's Error text in an object, not an array.
		if(!outputXml.getVal("Status").equalsIgnoreCase("0")){
			return new JSONObject().put("Status", outputXml.getVal("Error")).toString();
		}
		DMSXmlList fieldsList = dataDefXml.createList("Fields", "Field");

		JSONArray jsonArray = new JSONArray();
		jsonArray.put(new JSONObject().put("DataDefIndex", outputXml.getVal("DataDefIndex")));
		jsonArray.put(new JSONObject().put("AccessType", outputXml.getVal("AccessType")));
		// When DataDefIndex is "0" the name-and-owner element is left out, so the array starts
		// with two elements instead of three.
		if(!outputXml.getVal("DataDefIndex").equalsIgnoreCase("0")){
			JSONObject jsonObject1 = new JSONObject();
			jsonObject1.put("DataDefName",outputXml.getVal("DataDefName"));
			jsonObject1.put("Owner", outputXml.getVal("Owner"));
			jsonArray.put(jsonObject1);
		}
		// Each Field becomes one element carrying its seven attributes, and skip at the end of
		// each pass moves to the next Field.
		fieldsList.reInitialize();
		while(fieldsList.hasMoreElements()){
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("IndexId", fieldsList.getVal("IndexId"));
			jsonObject.put("IndexName", fieldsList.getVal("IndexName"));
			jsonObject.put("IndexType", fieldsList.getVal("IndexType"));
			jsonObject.put("IndexLength", fieldsList.getVal("IndexLength"));
			jsonObject.put("IndexValue", fieldsList.getVal("IndexValue"));
			jsonObject.put("IndexAttribute", fieldsList.getVal("IndexAttribute"));
			jsonObject.put("IndexFlag", fieldsList.getVal("IndexFlag"));
			jsonArray.put(jsonObject);
			fieldsList.skip();
		}
		return jsonArray.toString();
	}

	/******************************************
	 *
	 * Use: This method stores the request, session bean and session,
	 * and fills the required parameters for use later
	 *
	 ********************************************/
	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;

		// The literal text "null", in any case, counts as missing, so nothing is added; "A,B" adds
		// A and then B.
		String optionalParam = (String) this.request.getParameter("OptionalParameters");
		if ((optionalParam != null) && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {
			StringTokenizer str = new StringTokenizer(optionalParam, ",");
			while (str.hasMoreElements()) {
				requiredParameters.add((String) str.nextElement());

			}
		}
	}

}
