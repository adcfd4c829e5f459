/*
 * Turns a posted edit of a data class into a change-definition request and reports the outcome as
 * JSON. initializeObject stores the request, session bean and HTTP session, and must run first
 * because both other methods read them. generateInputXml decodes the encoded field rows into
 * per-field XML fragments and leaves the complete request in inputXml. generateOutputParameterlist
 * then executes inputXml through the session bean, and on status "0" it writes an audit entry and
 * returns a localized success message.
 */
package Component.DataClass;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ChangeDataClassProperty extends ComponentBase {
	DMSInputXml dmsInputXml = new DMSInputXml();

	@Override
	public void generateInputXml() throws Exception {
		String strDataDefId = request.getParameter("DataDefIndex");
		String strDataDefName = request.getParameter("DataDefName");
		String strDataDefComment = request.getParameter("Comment");
		if (strDataDefComment != null) {
			strDataDefComment = sessionBean.Replace(strDataDefComment, "\r\n", " ");
		}
		// A missing comment or the literal text "null" is sent as an empty comment; any CRLF pairs
		// have already become single spaces.
		if (strDataDefComment == null || strDataDefComment.equals("null") || strDataDefComment.equals("")) {
			strDataDefComment = "";
		}
		// FieldValue holds rows separated by "@". Each row holds seven "$"-separated tokens in
		// this order: attribute code, id, name, type, length, flag and value-exists marker. A
		// shorter row makes nextToken throw.
		String strFieldValue = request.getParameter("FieldValue");
		String mandatory = "";
		String unique = "";
		String usefulInfo = "";

		String tokenValue = "";
		String indexId = "";
		String indexName = "";
		String indexType = "";
		String indexLength = "";
		String indexFlag = "";
		String valueExist = "";
		String index = "";
		String indexAttribute = "";
		String fieldXml = "";

		StringTokenizer fieldTokenizer = new StringTokenizer(strFieldValue, "@");
		while (fieldTokenizer.hasMoreTokens())// Loop for all rows
		{
			index = fieldTokenizer.nextToken();
			StringTokenizer indexTokenizer = new StringTokenizer(index, "$");
			// If a row carries more than seven tokens, this loop reads another group and
			// overwrites the first, so only the row's last group reaches fieldXml.
			while (indexTokenizer.hasMoreTokens())// Loop for n field values in
													// each row
			{
				tokenValue = indexTokenizer.nextToken();
				// A non-numeric code throws NumberFormatException and aborts building the whole
				// request.
				int attributeCode = Integer.parseInt(tokenValue);

				// The last digit of the code sets the useful info flag, the rest the index attribute
				switch (attributeCode) {
				// The leading digits, padded to three and read right to left as binary, give the
				// attribute. For 1100 the digits "110" reversed are "011", which is 3. For 10 the
				// digit "1" padded to "001" and reversed is "100", which is 4.
				case 0:
					indexAttribute = "0";
					usefulInfo = "N";
					break;
				case 1:
					indexAttribute = "0";
					usefulInfo = "Y";
					break;
				case 10:
					indexAttribute = "4";
					usefulInfo = "N";
					break;
				case 11:
					indexAttribute = "4";
					usefulInfo = "Y";
					break;
				case 100:
					indexAttribute = "2";
					usefulInfo = "N";
					break;
				case 101:
					indexAttribute = "2";
					usefulInfo = "Y";
					break;
				case 110:
					indexAttribute = "6";
					usefulInfo = "N";
					break;
				case 111:
					indexAttribute = "6";
					usefulInfo = "Y";
					break;
				case 1000:
					indexAttribute = "1";
					usefulInfo = "N";
					break;
				case 1001:
					indexAttribute = "1";
					usefulInfo = "Y";
					break;
				case 1010:
					indexAttribute = "5";
					usefulInfo = "N";
					break;
				case 1011:
					indexAttribute = "5";
					usefulInfo = "Y";
					break;
				case 1100:
					indexAttribute = "3";
					usefulInfo = "N";
					break;
				case 1101:
					indexAttribute = "3";
					usefulInfo = "Y";
					break;
				case 1110:
					indexAttribute = "7";
					usefulInfo = "N";
					break;
				case 1111:
					indexAttribute = "7";
					usefulInfo = "Y";
					break;
				// Any other code changes nothing, so the attribute and useful-info flag left by
				// the previous group or row are reused; for the first row they are the empty
				// strings.
				default:
					break;
				}
				indexId = indexTokenizer.nextToken();
				indexName = indexTokenizer.nextToken();
				indexType = indexTokenizer.nextToken();
				// The type name is compared case-insensitively with the localized names in the
				// session's "adminGenRSB" bundle and replaced by a one-letter code; a name that
				// matches none is sent as given.
				if (indexType.equalsIgnoreCase(((ResourceBundle) session.getAttribute("adminGenRSB"))
						.getString("Integer_type"))) {
					indexType = "I";
				} else if (indexType.equalsIgnoreCase(((ResourceBundle) session.getAttribute("adminGenRSB"))
						.getString("Date_Type"))) {
					indexType = "D";
				} else if (indexType.equalsIgnoreCase(((ResourceBundle) session.getAttribute("adminGenRSB"))
						.getString("Float_Type"))) {
					indexType = "F";
				} else if (indexType.equalsIgnoreCase(((ResourceBundle) session.getAttribute("adminGenRSB"))
						.getString("Long_Type"))) {
					indexType = "L";
				} else if (indexType.equalsIgnoreCase(((ResourceBundle) session.getAttribute("adminGenRSB"))
						.getString("Text_Type"))) {
					indexType = "S";
				}
				indexLength = indexTokenizer.nextToken();
				indexFlag = indexTokenizer.nextToken();
				valueExist = indexTokenizer.nextToken();
			}
			// Only the first character of the flag is kept, so a flag token "YX" is sent as "Y".
			indexFlag = indexFlag.substring(0, 1);
			// Fragments are appended in row order; with no rows, fieldXml stays empty and the
			// request carries no field entries.
			fieldXml = fieldXml + dmsInputXml.getDataDefFieldXml(indexId, indexName, indexType, indexLength,
					indexAttribute, usefulInfo, "255", indexFlag, "", valueExist);
		}

		DMSXmlList fieldList = null;
		inputXml = dmsInputXml.getChangeDataDefinitionXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
				strDataDefId, strDataDefName, strDataDefComment, "G", null, null, fieldXml, null);
	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		JSONObject jsonObject = new JSONObject();
		String retChangeDataDefinitionXml = "";
		try {
			// A thrown call stores its message as Status, but processing continues with an empty
			// response string.
			retChangeDataDefinitionXml = sessionBean.execute(inputXml);
		} catch (Exception e) {
			jsonObject.put("Status", e.getMessage());
		}
		DMSXmlResponse xmlChangeDataDefinitionResponse = new DMSXmlResponse(retChangeDataDefinitionXml);
		// Only status "0" adds a Status key here, so any other status yields "{}" unless the call
		// threw and its message was stored.
		if (xmlChangeDataDefinitionResponse.getVal("Status").equals("0")) {
			sessionBean.generateAuditTrail("112", "C", request.getParameter("DataDefIndex"), "D", "-1", "",
					request.getParameter("DataDefName"));
			jsonObject.put("Status", ((ResourceBundle) session.getAttribute("adminGenRSB"))
					.getString("DataClass_Modified_Successfully"));
		}
		return jsonObject.toString();
	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		// Comma-separated OptionalParameters are added to requiredParameters; an absent, empty or
		// "null" value adds nothing.
		String optionalParam = this.request.getParameter("OptionalParameters");
		if ((optionalParam != null) && (!optionalParam.equalsIgnoreCase("null")) && (!optionalParam.equals(""))) {
			StringTokenizer optionalTokenizer = new StringTokenizer(optionalParam, ",");
			while (optionalTokenizer.hasMoreElements())
				this.requiredParameters.add((String) optionalTokenizer.nextElement());
		}
	}

}
