/*
 * Fetches a document's properties, including its data-class values (flag "Y"), for the DocIndex
 * parameter and returns them as a JSON array. generateInputXml builds the request from the stored
 * request and session bean. generateOutputParameterlist executes it, puts the data definition's
 * index, name and ISIndex in the first element, then adds one element for each Field under
 * DataDefinition. initializeObject also adds the comma-separated OptionalParameters names to the
 * inherited requiredParameters.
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

public class DocumentPropertyNew extends ComponentBase {

	DMSInputXml dmsInputXml = new DMSInputXml();
	/******************************************
	 *
	 * Use: This method contains the logic to generate required input needed to
	 * fetch the document properties
	 *
	 ********************************************/
	@Override
	public void generateInputXml() throws Exception {

		String docIndex = request.getParameter("DocIndex");
		String dataFlag = "";
		dataFlag = "Y";
		// Blank strings go in the other two request arguments; only the cabinet, user database id,
		// document index and data flag are filled.
		inputXml = dmsInputXml.getGetDocumentPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "", docIndex, dataFlag, "");
	}

	/******************************************
	 *
	 * Use: This method contains the logic to execute the given input and
	 * generate the output parameter list
	 *
	 ********************************************/
	@Override
	public String generateOutputParameterlist() throws Exception {
		String result = "";
		JSONObject jsonObject = new JSONObject();
		String retXml ="";
		DMSXmlResponse dmsXmlResponse;
		// Parsing sits inside the try, so a failure in execute or in reading the reply returns a
		// JSON object with only "Status" set to the exception message, not an array.
		try {
			retXml = sessionBean.execute(inputXml);
			dmsXmlResponse = new DMSXmlResponse(retXml);

		} catch (Exception exception) {

			jsonObject.put("Status", exception.getMessage());
			return jsonObject.toString();

		}
		//DataDefinition List
		DMSXmlList dmsXmlList  = dmsXmlResponse.createList("DataDefinition","Field");
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject1 = new JSONObject();
		// This header element is added before the loop, so on this path the array has at least one
		// element even when there are no fields.
		jsonObject1.put("DataDefIndex", dmsXmlResponse.getVal("DataDefIndex"));
		jsonObject1.put("DataDefName", dmsXmlResponse.getVal("DataDefName"));
		jsonObject1.put("ISIndex", dmsXmlResponse.getVal("ISIndex"));
		jsonArray.put(jsonObject1);

		// The list is rewound before the loop, and skip(true) at the end of each pass moves on to
		// the next Field.
		dmsXmlList.reInitialize(true);
		while(dmsXmlList.hasMoreElements(true))
		{
			JSONObject jsonObject2 = new JSONObject();
			jsonObject2.put("IndexId", dmsXmlList.getVal("IndexId"));
			jsonObject2.put("IndexName", dmsXmlList.getVal("IndexName"));
			jsonObject2.put("IndexValue", dmsXmlList.getVal("IndexValue"));
			jsonObject2.put("IndexType", dmsXmlList.getVal("IndexType"));
			jsonArray.put(jsonObject2);
			
			dmsXmlList.skip(true);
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

		String OptionalParam = this.request.getParameter("OptionalParameters");
		// The literal text "null", in any case, counts as missing, so no names are added; "A,B"
		// adds A and then B.
		if ((OptionalParam != null) && !OptionalParam.equalsIgnoreCase("null") && !OptionalParam.equals("")) {

			StringTokenizer strt = new StringTokenizer(OptionalParam, ",");
			while (strt.hasMoreElements()) {
				requiredParameters.add((String) strt.nextElement());
			}
		}

	}

}
