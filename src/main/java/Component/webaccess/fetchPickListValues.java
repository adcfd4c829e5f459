/*
 * Fetches one page of pick-list values for a data field and returns them as a JSON array.
 * generateInputXml builds the request from request parameters and decodes prefixString first.
 * generateOutputParameterlist runs that request, turns each FieldValue into an object, and then
 * appends two count objects.
 */
package Component.webaccess;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class fetchPickListValues extends ComponentBase {

	@Override
	public void generateInputXml() throws Exception {
			DMSInputXml dmsInputXml = new DMSInputXml();

			String prefixString = request.getParameter("prefixString");
			// prefixString is decoded with EWUtility.decode before it goes into the request; the
			// other parameters, including startFrom and noOfRecords, are passed on as received.
			prefixString = EWUtility.decode(prefixString);

			inputXml = dmsInputXml.getPickListValues(
					sessionBean.getCabinetName(),
					sessionBean.getUserDbId(), request.getParameter("datadefIndex"),
					request.getParameter("dataFieldIndex"), request.getParameter("objectType"),
					prefixString,request.getParameter("startFrom"),request.getParameter("noOfRecords"));

	}

	@Override
	public String generateOutputParameterlist() throws Exception {

		String returnXml = "";
			// Exceptions from execute propagate unchanged; no error codes are remapped here.
			returnXml = sessionBean.execute(inputXml);
		DMSXmlResponse xmlResponse = new DMSXmlResponse(returnXml);
		JSONArray jsonArray = new JSONArray();
		// A nonzero status returns an array holding only {"status": value}, with no values or
		// counts, so clients must check the first element's key.
		if (!xmlResponse.getVal("status").equals("0")) {
			JSONObject type = new JSONObject();
			type.put("status", xmlResponse.getVal("status"));
			jsonArray.put(type);
			return jsonArray.toString();

		}
		DMSXmlList pageList = xmlResponse.createList("Fields", "FieldValue");

		pageList.reInitialize(true);

		while (pageList.hasMoreElements(true)) {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("FieldValue", pageList.getVal("FieldValue"));
			jsonArray.put(jsonObject);
			pageList.skip(true);
		}
		
		// The counts are appended after the values. With three values the array has five elements,
		// with NoOfRecordsFetched at index 3 and TotalNoOfRecords at index 4.
		jsonArray.put(new JSONObject().put("NoOfRecordsFetched", xmlResponse.getVal("NoOfRecordsFetched")));
		jsonArray.put(new JSONObject().put("TotalNoOfRecords", xmlResponse.getVal("TotalNoOfRecords")));

		return jsonArray.toString();

	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;

		String optionalParam = this.request.getParameter("OptionalParameters");
		// Each comma-separated token of OptionalParameters is added to requiredParameters; a
		// missing, "null" or empty value adds nothing.
		if ((optionalParam != null) && (!optionalParam.equalsIgnoreCase("null")) && (!optionalParam.equals(""))) {
			StringTokenizer str = new StringTokenizer(optionalParam, ",");
			while (str.hasMoreElements())
				requiredParameters.add((String) str.nextElement());
		}
	}

}
