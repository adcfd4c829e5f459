package Component.DataClass;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Sets the field order of a data class and returns a JSON object whose Status holds either a
 * localized success text or the server's error text.
 */
public class SetDataclassFieldOrder extends ComponentBase {

	DMSInputXml dmsInputXml = new DMSInputXml();
	/******************************************
	 *
	 * Use: This method contains the logic to generate required input needed to
	 * set the data class field order
	 *
	 ********************************************/
	@Override
	public void generateInputXml() throws Exception {

		// DataFieldOrder and DataclassIndex are passed on as received, with no check for null or
		// empty values.
		String dataFieldOrder = request.getParameter("DataFieldOrder");
		String dataclassIndex = request.getParameter("DataclassIndex");
		inputXml = dmsInputXml.setDataClassFieldOrder(sessionBean.getCabinetName(), sessionBean.getUserDbId() ,dataclassIndex , dataFieldOrder);
	}

	/******************************************
	 *
	 * Use: This method contains the logic to execute the given input and
	 * generate the output parameter list
	 *
	 ********************************************/
	@Override
	public String generateOutputParameterlist() throws Exception {
		JSONObject jsonObject = new JSONObject();
		String OrderdataXml = "";

		// An exception from execute is reported as its message in Status instead of being thrown.
		try {
			OrderdataXml = sessionBean.execute(inputXml);
		} catch (Exception e) {

			jsonObject.put("Status", e.getMessage());
			return jsonObject.toString();
		}

		DMSXmlResponse xmlOrderdataResponse = new DMSXmlResponse(OrderdataXml);

		String status = xmlOrderdataResponse.getVal("Status");
		// Only Status "0" counts as success. The text comes from the adminGenRSB bundle in the
		// session, so that attribute must be set before this runs.
		if ("0".equals(status)) {
			jsonObject.put("Status", ((ResourceBundle) session.getAttribute("adminGenRSB")).getString("Success_Field_Order"));
			return jsonObject.toString();
		} else {
			jsonObject.put("Status", xmlOrderdataResponse.getVal("Error"));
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
