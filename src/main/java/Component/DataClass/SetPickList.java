/*
 * Sets a pick list for one data-class field by sending two setPickList requests through the
 * session bean, first with type "D" and then, only if that succeeds, with type "F", using the same
 * class index, field index, value and action type from the request. Each outcome is returned as a
 * JSON string. initializeObject must store the request, session bean and session before
 * generateOutputParameterlist runs, and generateInputXml prepares nothing.
 */
package Component.DataClass;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SetPickList extends ComponentBase {

	DMSInputXml dmsInputXml = new DMSInputXml();
	/**
	 * Holds the XML of the request built last; the "F" request overwrites it before the second
	 * execute, and the inherited inputXml is not used here.
	 */
	String inputXML = "";
	/******************************************
	 *
	 * Use: No input is prepared here; the pick list requests are
	 * built in generateOutputParameterlist
	 *
	 ********************************************/
	@Override
	public void generateInputXml() throws Exception {

	}

	/******************************************
	 *
	 * Use: This method sets the pick list with type "D" and then "F"
	 * and generates the output parameter list
	 *
	 ********************************************/
	@Override
	public String generateOutputParameterlist() throws Exception {
		String dataclassIndex = request.getParameter("DataClassIndex");
		String dataFieldId = "";
		String dataFieldName = "";
		String dataFieldType = "";
		JSONObject jsonObject = new JSONObject();
		String dataFieldValue = "";

		dataFieldId = request.getParameter("dataFieldIndex");
		dataFieldValue = request.getParameter("fieldValue");
		String actionType = request.getParameter("actionType");

		// The "D" request goes first; if execute throws, its message is returned under "Status"
		// and the "F" request is never sent.
		inputXML = dmsInputXml.setPickList(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
				dataclassIndex, "D", dataFieldId, dataFieldValue, actionType, "Y");
		String retSetDataXml = "";
		try{
			retSetDataXml = sessionBean.execute(inputXML);
		}
		catch(Exception e){
			jsonObject.put("Status", e.getMessage());
			return jsonObject.toString();
		}
		DMSXmlResponse xmlSetPickListResponse = new DMSXmlResponse(retSetDataXml);

		// On a "0" status the "Success" text is put under "Status" before the second call. A later
		// failure replaces that text with the server's Error, while a later success keeps it and
		// adds "Status1", so two successes give both keys.
		if (xmlSetPickListResponse.getVal("Status").equals("0")) {

			jsonObject.put("Status", ((ResourceBundle) session.getAttribute("adminGenRSB")).getString("Success"));
			inputXML = dmsInputXml.setPickList(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
					dataclassIndex, "F", dataFieldId, dataFieldValue, actionType, "Y");
			String retSetDataXml2 = "";
			try{
				retSetDataXml2 = sessionBean.execute(inputXML);
			}
			catch(Exception e){
				jsonObject.put("Status", e.getMessage());
				return jsonObject.toString();
			}

			DMSXmlResponse xmlSetPickListResp = new DMSXmlResponse(retSetDataXml2);

			if (xmlSetPickListResp.getVal("Status").equals("0")) {

				jsonObject.put("Status1", ((ResourceBundle) session.getAttribute("adminGenRSB")).getString("PickList_Set_Successfully"));
				return jsonObject.toString();
			} else {
				jsonObject.put("Status", xmlSetPickListResp.getVal("Error"));
				return jsonObject.toString();
			}

		} else {
			// A non-zero first status returns the server's "Error" value and skips the "F"
			// request.
			jsonObject.put("Status", xmlSetPickListResponse.getVal("Error"));
			return jsonObject.toString();
		}
	}

	/******************************************
	 *
	 * Use: This method stores the request, session bean
	 * and session for use later
	 *
	 ********************************************/
	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;

	}

}
