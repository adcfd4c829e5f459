package Component.Document;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.ListResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Moves a document into a folder under the destination that has the same name as its source
 * folder, creating that folder first when the lookup reports error -50017.
 */
public class discardDocument extends ComponentBase {
	/******************************************
	 *
	 * Use: This method contains the logic to generate required input needed to move the document
	 * into a folder of the same name under the destination folder
	 *
	 ********************************************/
	@Override
	public void generateInputXml() throws Exception {
		DMSInputXml dmsInputXml = new DMSInputXml();
		String docId = request.getParameter("docId");
		String fromFolderID = request.getParameter("fromId");
		String parentFoldId = request.getParameter("parentFolderIndex");
		String destFoldId = request.getParameter("toId");
		// The request values are concatenated straight into XML, so they are escaped first.
		String documentList = "<Document><DocumentIndex>" + escapeXml(docId)
				+ "</DocumentIndex><ParentFolderIndex>" + escapeXml(parentFoldId)
				+ "</ParentFolderIndex></Document>";

		// Only FolderName is used from this response.
		String parentFolderNameXml = dmsInputXml.getGetFolderPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "", fromFolderID, "N");

		// A failure here is not caught, so the move is never built.
		String retXmlParentFolderName = sessionBean.execute(parentFolderNameXml);

		DMSXmlResponse outputXmlParentFolderName = new DMSXmlResponse(retXmlParentFolderName);

		String parentFolderName = outputXmlParentFolderName.getVal("FolderName");

		// Get the Folder Index of the folder with the parent folder name under the destination folder.
		String ipXmlIdForName = dmsInputXml.getGetFolderIdForNameXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),destFoldId,parentFolderName);
		String retXmlIdForName="";
		// Other EWException codes are not rethrown. In that case this method does not set
		// inputXml.
		try {
			retXmlIdForName = sessionBean.execute(ipXmlIdForName);

		} catch (EWException e) {
			// Error code -50017: the folder does not exist yet, so create it with the source folder's properties and move the document there.
			if (e.getErrorCode() == -50017) {
				// The source folder is read again with "Y" because DataDefName, Fields and
				// ImageVolumeIndex from this response are copied to the new folder.
				String ipXmlFolderProp = dmsInputXml.getGetFolderPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "", fromFolderID, "Y");
				String retXmlFolderProp = sessionBean.execute(ipXmlFolderProp);
				DMSXmlResponse outputXmlFolderProp = new DMSXmlResponse(retXmlFolderProp);
				String dataDefName = "<dataDefName>";

				dataDefName += outputXmlFolderProp.getVal("DataDefName");
				dataDefName += "</dataDefName>";

				String fieldsXml = dataDefName;

				fieldsXml += "<Fields>";
				fieldsXml += outputXmlFolderProp.getVal("Fields");
				fieldsXml += "</Fields>";

				// Add Folder Input xml
				String ipXmlAddFolder = dmsInputXml.getAddFolderXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(), destFoldId, parentFolderName,"", "S",outputXmlFolderProp.getVal("ImageVolumeIndex"), "G","", "", "Y", "",String.valueOf(sessionBean.getLoggedInUser().userIndex),"", "", "", "Y", "Y", "", "255", "", "", "Y","", fieldsXml);

				String retXmlAddFolder = sessionBean.execute(ipXmlAddFolder);
				DMSXmlResponse outputXmlAddFolder = new DMSXmlResponse(retXmlAddFolder);
				inputXml = dmsInputXml.getMoveDocumentExt(sessionBean.getCabinetName(),
						sessionBean.getUserDbId(), documentList,
						outputXmlAddFolder.getVal("FolderIndex"), "", "", "Y", "Y");
			}
		}

		// This check runs on both paths. The move built in the catch block stays in place unless
		// this response reports Status "0".
		DMSXmlResponse outputXmlIdForName = new DMSXmlResponse(retXmlIdForName);

		if (outputXmlIdForName.getVal("Status").equalsIgnoreCase("0")) {
			inputXml = dmsInputXml.getMoveDocumentExt(sessionBean.getCabinetName(), sessionBean.getUserDbId(), documentList, outputXmlIdForName.getVal("FolderIndex"), "", "", "Y", "Y");
		}

	}

	/******************************************
	 *
	 * Use: This method contains the logic to execute the given input and generate the output parameter list
	 *
	 ********************************************/
	@Override
	public String generateOutputParameterlist() throws Exception {
		// genRSB must be a ListResourceBundle in the session. The message is looked up before the
		// move is sent, so a missing key throws MissingResourceException before anything executes.
		ListResourceBundle genRSB = (ListResourceBundle) session.getAttribute("genRSB");
		String message =genRSB.getString("Document_discarded");
		String retXml = "";
		try {
			retXml = sessionBean.execute(inputXml);
		} catch (EWException ex) {
			// Code 50015 is returned as JSON with ErrorCode, whether it arrives as an exception or
			// as the response Status. All other exceptions are rethrown.
			if (ex.getErrorCode() == 50015) {
				JSONObject json = new JSONObject();
				json.put("ErrorCode", ex.getErrorCode());
				json.put("Status", "Error:");
				return json.toString();
			} else {
				throw ex;
			}
		}
		DMSXmlResponse outputXml = new DMSXmlResponse(retXml);
		if (outputXml.getVal("Status").equalsIgnoreCase("50015")) {
			JSONObject json = new JSONObject();
			json.put("ErrorCode", outputXml.getVal("Status"));
			json.put("Status", "Error:");
			return json.toString();
		}
		// Any other non-zero Status becomes a message prefixed with "Error:".
		if (!outputXml.getVal("Status").equalsIgnoreCase("0")) {
			return new JSONObject().put("Status", "Error:" + outputXml.getVal("Error")).toString();
		}
		return new JSONObject().put("Success", message).toString();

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

		String optionalParam = (String) this.request.getParameter("OptionalParameters");
		if ((optionalParam != null) && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {
			StringTokenizer str = new StringTokenizer(optionalParam, ",");
			while (str.hasMoreElements()) {
				requiredParameters.add((String) str.nextElement());

			}
		}
	}

	// Escapes XML special characters in a request value placed inside the input XML
	private static String escapeXml(String value) {
		// A null value is returned unchanged and concatenates into the XML as the text "null".
		if (value == null) {
			return null;
		}
		// & must be replaced first. Otherwise the & inside &lt; and &gt; would be escaped again,
		// and "<" would end up as "&amp;lt;".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

}
