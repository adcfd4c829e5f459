/*
 * Fetches the properties of one document, named by the documentIndex request parameter, and
 * returns them as a single flat JSON object string. After initializeObject stores the request and
 * beans, generateInputXml builds the property request into inputXml. generateOutputParameterlist
 * then executes that request, copies the top-level fields, and pulls selected entries out of two
 * embedded XML blocks: the global index fields and the media metadata.
 */
package Component.Document;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class documentProperty extends ComponentBase {
	@Override
	public void generateInputXml() throws Exception {
		DMSInputXml dmsInputXml = new DMSInputXml();
		// The documentIndex parameter is passed unchanged from the request.
		inputXml = dmsInputXml.getGetDocumentPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), null,
				request.getParameter("documentIndex"), "N", null);
	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		String retXml = sessionBean.execute(inputXml);
		DMSXmlResponse outputXml = new DMSXmlResponse(retXml);
		// A non-"0" status returns only the error text under "Status", so callers must check for
		// that key.
		if (!outputXml.getVal("Status").equalsIgnoreCase("0")) {
			return new JSONObject().put("Status", outputXml.getVal("Error")).toString();
		}
		// GlobalIndexes holds nested XML, which is parsed as its own response to walk its fields.
		String globalIndex = outputXml.getVal("GlobalIndexes");

		DMSXmlResponse globalIndexXml = new DMSXmlResponse(globalIndex);
		DMSXmlList fieldsList = globalIndexXml.createList("Fields", "Field");

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("DocumentIndex", outputXml.getVal("DocumentIndex"));
		jsonObject.put("DocumentName", outputXml.getVal("DocumentName"));
		jsonObject.put("OwnerIndex", outputXml.getVal("OwnerIndex"));
		jsonObject.put("DocumentType", outputXml.getVal("DocumentType"));
		jsonObject.put("NoOfPages", outputXml.getVal("NoOfPages"));
		jsonObject.put("LoginUserRights", outputXml.getVal("LoginUserRights"));
		jsonObject.put("CheckoutBy", outputXml.getVal("CheckoutBy")); 
		jsonObject.put("CheckoutStatus", outputXml.getVal("CheckoutStatus"));
		// The creating application's name is upper-cased before output.
		jsonObject.put("CreatedByAppName", outputXml.getVal("CreatedByAppName").toUpperCase());
		jsonObject.put("DocumentVersionNo", outputXml.getVal("DocumentVersionNo"));
		jsonObject.put("PullPrintFlag", outputXml.getVal("PullPrintFlag"));
		jsonObject.put("OwnerIndex", outputXml.getVal("OwnerIndex"));
		jsonObject.put("DocumentType", outputXml.getVal("DocumentType"));
		jsonObject.put("ISSecureFlag", outputXml.getVal("ISSecureFlag"));
		jsonObject.put("ISIndex", outputXml.getVal("ISIndex"));
		jsonObject.put("ParentFolderIndex", outputXml.getVal("ParentFolderIndex"));

		// Copy the attributes of the "Expiry Date" global index field
		fieldsList.reInitialize();
		// The "Expiry Date" field is matched by name in any case. If several match, the later one
		// overwrites the earlier keys. If none match, no Expiry keys appear.
		while (fieldsList.hasMoreElements()) {
			if (fieldsList.getVal("IndexName").equalsIgnoreCase("Expiry Date")) {
				jsonObject.put("ExpiryIndexId", fieldsList.getVal("IndexId")); 
				jsonObject.put("ExpiryIndexName", fieldsList.getVal("IndexName"));
				jsonObject.put("ExpiryIndexType", fieldsList.getVal("IndexType"));
				jsonObject.put("ExpiryIndexLength", fieldsList.getVal("IndexLength"));
				jsonObject.put("ExpiryIndexValue", fieldsList.getVal("IndexValue"));
				jsonObject.put("ExpiryIndexAttribute", fieldsList.getVal("IndexAttribute"));
				jsonObject.put("ExpiryIndexFlag", fieldsList.getVal("IndexFlag"));
			}
			fieldsList.skip();
		}

		// MediaMetaData is another embedded XML block, parsed the same way as the global indexes.
		String mediaMetaData = outputXml.getVal("MediaMetaData");

		DMSXmlResponse mediaMetaDataXml = new DMSXmlResponse(mediaMetaData);
		DMSXmlList mediaMetaDataFieldsList = mediaMetaDataXml.createList("Fields", "Field");
		mediaMetaDataFieldsList.reInitialize();
		while (mediaMetaDataFieldsList.hasMoreElements()) {
			// Only the field displayed as CODEC, in any case, is kept. The last match wins, and
			// CodecValue is absent when there is none.
			if (mediaMetaDataFieldsList.getVal("DisplayName").equalsIgnoreCase("CODEC")) {
				jsonObject.put("CodecValue", mediaMetaDataFieldsList.getVal("Value"));
			}
			mediaMetaDataFieldsList.skip();
		}
		
		return jsonObject.toString();
	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		String optionalParam = this.request.getParameter("OptionalParameters");
		// Null, "null" in any case, or an empty value adds nothing. Otherwise, each non-empty
		// comma-separated token is added to requiredParameters.
		if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {
			StringTokenizer str = new StringTokenizer(optionalParam, ",");
			while (str.hasMoreElements()) {
				this.requiredParameters.add((String) str.nextElement());
			}

		}
	}
}
