/*
 * Stores a report configuration by building a Config_Criterion XML with a single Report child from
 * request parameters, flattening it to one line, and saving it as a new folder under
 * System_Criteria with fields of the System_Config data definition. initializeObject must run
 * first to supply the request, session bean and session. Unlike AddConfiguration, no category
 * field is written and P is passed where that class passes S. The result is a JSON array of four
 * JSON strings that give the success text and the new folder's id, parent id and name.
 */
package Component.webaccess;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.StringWriter;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AddReportConfiguration extends ComponentBase {

	@Override
	public void generateInputXml() throws Exception {
	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = documentBuilderFactory.newDocumentBuilder();
		Document doc = db.newDocument();

		// The root element carries only name, type and scope, and the Report child stores the
		// report's name and URL as attributes, so the tree has no text content.
		Element root = doc.createElement("Config_Criterion");
		doc.appendChild(root);
		root.setAttribute("name", request.getParameter("name"));
		root.setAttribute("type", request.getParameter("type"));
		root.setAttribute("scope", request.getParameter("scope"));

		Element child1 = doc.createElement("Report");
		child1.setAttribute("type", "Report");
		child1.setAttribute("ReportName", request.getParameter("ReportName"));
		child1.setAttribute("ReportURL", request.getParameter("ReportURL"));
		root.appendChild(child1);

		// The output is indented and then stripped of every \n and \r, which gives a one-line
		// string with no XML declaration for the ConfigXML field.
		TransformerFactory transfac = TransformerFactory.newInstance();
		Transformer trans = transfac.newTransformer();
		trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		trans.setOutputProperty(OutputKeys.INDENT, "yes");

		// create string from xml tree
		StringWriter sw = new StringWriter();
		StreamResult result = new StreamResult(sw);
		DOMSource source = new DOMSource(doc);
		trans.transform(source, result);
		String xmlString = sw.toString();
		String tempString1 = xmlString.replaceAll("\n", "");
		String tempString2 = tempString1.replaceAll("\r", "");

		String folderName = request.getParameter("name");
		String comment = request.getParameter("configtype");
		String ownerIndex = "" + sessionBean.getLoggedInUser().getUserIndex();

		DMSInputXml dmsInputXml = new DMSInputXml();
		String parentFolderIndex = "";
		String objecttype = "F";
		// Looks up the System_Criteria folder, which becomes the parent of the new folder, and
		// maps -50017 to a -90002 System Folders Not Created exception.
		String ipxml = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), objecttype, "System_Criteria","0", "", "","");
		String opxml = "";	
		try {
			opxml = sessionBean.execute(ipxml);
		} catch (EWException excp) {
    		if (excp.getErrorCode() == -50017) {
    			throw new EWException("System Folders Not Created", -90002,excp);
    		} else {
    			throw excp;
    		}
    	} 
		DMSXmlResponse xmlresp = new DMSXmlResponse(opxml);
		parentFolderIndex = xmlresp.getVal("ObjectIndex");

		String datadefIndex = "";
		objecttype = "X";
		// The System_Config data-definition lookup also maps -50017, not -50028, to -90002.
		ipxml = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), objecttype, "System_Config", "", "", "","");
		opxml = "";	
		try {
		opxml = sessionBean.execute(ipxml);
		} catch (EWException excp) {
    		if (excp.getErrorCode() == -50017) {
    			throw new EWException("System Folders Not Created", -90002,excp);
    		} else {
    			throw excp;
    		}
    	}
		xmlresp = new DMSXmlResponse(opxml);
		datadefIndex = xmlresp.getVal("ObjectIndex");

		String ipxml1 = dmsInputXml.getGetDataDefPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), datadefIndex);

		String opxml1 = "";
		// The catch rethrows the same exception, so a failure here behaves exactly as if it were
		// uncaught.
		try {
			opxml1 = sessionBean.execute(ipxml1);
		} catch (EWException e) {
			throw e;
		}

		DMSXmlResponse xmlresp1 = new DMSXmlResponse(opxml1);

		DMSXmlList fieldList = xmlresp1.createList("Fields", "Field");

		String CriterionNameId = "";
		String ConfigXMLId = "";
		String CriterionTypeId = "";
		// Only three field ids are collected, matched on IndexName without regard to case, and
		// names that are never found leave their ids empty.
		if(fieldList != null) {
			fieldList.reInitialize(true);
			while (fieldList.hasMoreElements(true)) {
				if (fieldList.getVal("IndexName").equalsIgnoreCase("CriterionName")) {
					CriterionNameId = fieldList.getVal("IndexId");
				}
				if (fieldList.getVal("IndexName").equalsIgnoreCase("ConfigXML")) {
					ConfigXMLId = fieldList.getVal("IndexId");
				}
				if (fieldList.getVal("IndexName").equalsIgnoreCase("CriterionType")) {
					CriterionTypeId = fieldList.getVal("IndexId");
				}
				fieldList.skip(true);
			}
		}

		// The name and config type are escaped, and ConfigXML carries the flattened report XML
		// with index type T.
		String fieldsXml = "<DataDefName>" + "System_Config" + "</DataDefName>"
				+ "<Fields>" + "<Field>" + "<IndexId>" + CriterionNameId + "</IndexId>" + "<IndexValue>" + EWUtility.escapeXml(request.getParameter("name")) + "</IndexValue>" + "<IndexType>" + "S" + "</IndexType>" + "</Field>"
				+ "<Field>" + "<IndexId>" + CriterionTypeId + "</IndexId>" + "<IndexValue>" + EWUtility.escapeXml(comment) + "</IndexValue>" + "<IndexType>" + "S" + "</IndexType>" + "</Field>"
				+ "<Field>" + "<IndexId>" + ConfigXMLId + "</IndexId>" + "<IndexValue>" + tempString2 + "</IndexValue>" + "<IndexType>" + "T" + "</IndexType>" + "</Field>" + "</Fields>";


		String inputxml = dmsInputXml.getAddFolderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),parentFolderIndex, EWUtility.escapeXml(folderName), null, "P", "", "W", null, null, null, comment, ownerIndex, null, null, null, null, null, null,"50", "0", "0", "N", "", fieldsXml);

		String outputxml = "";
		String foldId = "";
		String parentFoldId = "";
		String FolderName = "";

		// Only -50173 is remapped, to -90003 Configuration Limit Reached. The -50124 code that
		// AddConfiguration remaps passes through here as the original EWException.
		try {
			outputxml = sessionBean.execute(inputxml);
		} catch (EWException ex) {
			if(ex.getErrorCode() == -50173) {
				throw new EWException("Configuration Limit Reached", -90003,ex);
			} else {
				throw ex;
			}
		}

		// The folder id, parent id and name are read from the reply before Status is checked, so
		// on failure they are simply discarded.
		DMSXmlResponse xmlResp = new DMSXmlResponse(outputxml);
		foldId = xmlResp.getVal("FolderIndex");
		parentFoldId = xmlResp.getVal("ParentFolderIndex");
		FolderName = xmlResp.getVal("FolderName");

		DMSXmlResponse xmlresponse = new DMSXmlResponse(outputxml);
		String status = xmlresponse.getVal("Status");
		// A non-zero Status throws an EWException whose error code is that status, and
		// Integer.parseInt throws NumberFormatException if Status is not numeric.
		if(! (status.equals("0"))) {
			throw new com.garlevel.eworkstyle.supportbeans.EWException(xmlresponse.getVal("Error"),Integer.parseInt(status));
		} else {
			// Each array entry is a JSON object already turned into a string, so the caller
			// receives an array of strings such as "{\"FolderId\":\"12\"}" rather than an array of
			// objects.
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(new JSONObject().put("Success", "Configuration Added Successfully").toString());
			jsonArray.put(new JSONObject().put("FolderId", foldId).toString());
			jsonArray.put(new JSONObject().put("ParentFolderId", parentFoldId).toString());
			jsonArray.put(new JSONObject().put("FolderName", FolderName).toString());
			return jsonArray.toString();
		}
	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		String optionalParam = this.request.getParameter("OptionalParameters");
		// Same parsing as in AddConfiguration: a value of a,b adds a and b to requiredParameters,
		// and an absent or empty value, or the text null, adds nothing.
		if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {
			StringTokenizer str = new StringTokenizer(optionalParam, ",");
			while (str.hasMoreElements()) {
				requiredParameters.add((String) str.nextElement());
			}
		}
	}
}
