/*
 * Deletes the data class identified by the "DataClassIndex" parameter and returns a JSON status.
 * generateInputXml builds the delete request after initializeObject has stored the request and
 * session bean. generateOutputParameterlist executes the request and, on status "0", writes an
 * audit entry with the posted index and name; on any other status it passes the server's Error
 * text back.
 */
package Component.DataClass;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class DeleteDataClass extends ComponentBase {
	DMSInputXml dmsInputXml = new DMSInputXml();

	@Override
	public void generateInputXml() throws Exception {

		String strDataDefId = request.getParameter("DataClassIndex");
		inputXml = dmsInputXml.getDeleteDataDefinitionXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
				strDataDefId, "1");
	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		String strDataDefId = request.getParameter("DataClassIndex");
		// The name is used only for the audit entry; if the parameter is absent, the + "" below
		// records the text "null".
		String strDataDefName = request.getParameter("DataClassName");
		String retXml = "";
		JSONObject statusMessage = new JSONObject();
		DMSXmlResponse dmsXmlResponse;
		try {
			retXml = sessionBean.execute(inputXml);
			dmsXmlResponse = new DMSXmlResponse(retXml);
		} catch (Exception e) {
			// A thrown call returns its message as Status, and no audit entry is written.
			statusMessage.put("Status", e.getMessage());
			return statusMessage.toString();
		}
		if (dmsXmlResponse.getVal("Status").equals("0")) {
			String message = ((ResourceBundle) session.getAttribute("adminGenRSB"))
					.getString("DataClass_Deleted_Successfully");
			sessionBean.generateAuditTrail("111", "C", strDataDefId, "D", "-1", "", strDataDefName + "");
			// The "Success," prefix separates this outcome from the bare Error text put in the
			// else branch.
			statusMessage.put("Status", "Success," + message);
		} else {
			statusMessage.put("Status", dmsXmlResponse.getVal("Error"));
		}
		return statusMessage.toString();
	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		// requiredParameters gains each comma-separated name from OptionalParameters; absent,
		// empty or "null" adds nothing.
		String optionalParam = this.request.getParameter("OptionalParameters");
		if ((optionalParam != null) && (!optionalParam.equalsIgnoreCase("null")) && (!optionalParam.equals(""))) {
			StringTokenizer optionalTokenizer = new StringTokenizer(optionalParam, ",");
			while (optionalTokenizer.hasMoreElements())
				this.requiredParameters.add((String) optionalTokenizer.nextElement());
		}
	}

}
