/*
 * Turns a search configuration posted in an HTTP request into a Config_Criterion XML document and
 * stores it as a new folder on the document server. initializeObject must run first, because it
 * stores the request, session bean and HTTP session that generateOutputParameterlist reads.
 * generateOutputParameterlist builds the XML with DOM and flattens it to one line. It then looks
 * up the System_Criteria folder and the System_Config data definition, and maps the data
 * definition's field names to their index ids. Finally it sends an add-folder request carrying the
 * name, config type, category and the XML as field values, and returns a JSON success message or
 * throws.
 */
package Component.webaccess;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.StringWriter;
import java.util.ListResourceBundle;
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
import org.w3c.dom.Text;

public class AddConfiguration extends ComponentBase {

	/**
	 * Empty because every server request this class sends is built inside
	 * generateOutputParameterlist.
	 */
	@Override
	public void generateInputXml() throws Exception {
	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		// The DOM tree is built from scratch in memory; nothing in the request is parsed as XML.
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = documentBuilderFactory.newDocumentBuilder();
		Document doc = db.newDocument();
		ListResourceBundle admingenRSB;
		// The resource bundle is looked up under two attribute spellings, admingenRSB first and
		// then adminGenRSB, and one of them must be set because the next lines call it directly.
		admingenRSB = (ListResourceBundle)this.session.getAttribute("admingenRSB");
		if(admingenRSB == null) {
			admingenRSB = (ListResourceBundle)this.session.getAttribute("adminGenRSB");
		}
		admingenRSB.getString("Configuration_Limit_Reached");
		admingenRSB.getString("Configuration_already_exists");
		String LookInFolderId = "",LookInFolderName = "";
		// A parameter that is absent or equals undefined in any letter case leaves its value
		// empty, so LookInFolderId=Undefined gives lookinfolderid="" on the root element.
		if (request.getParameter("LookInFolderId") != null && !request.getParameter("LookInFolderId").equalsIgnoreCase("undefined")) {
			LookInFolderId = request.getParameter("LookInFolderId");
		}
		if (request.getParameter("lookInFolderName") != null && !request.getParameter("lookInFolderName").equalsIgnoreCase("undefined")) {
			LookInFolderName = request.getParameter("lookInFolderName");
		}
		// The root element holds the configuration's scope and look-in-folder options, and the
		// other root attributes are copied from the request without that filtering.
		Element root = doc.createElement("Config_Criterion");
		doc.appendChild(root);
		root.setAttribute("name", request.getParameter("name"));
		root.setAttribute("type", request.getParameter("type"));
		root.setAttribute("scope", request.getParameter("scope"));
		root.setAttribute("lookinfolder",request.getParameter("searchinlookinfolder"));
		root.setAttribute("includereferences",request.getParameter("includereferences"));
		root.setAttribute("includesubfolder",request.getParameter("includesubfolder"));
		root.setAttribute("lookinfolderid",LookInFolderId);
		root.setAttribute("lookinfoldername",LookInFolderName);

		// Every Search block follows one pattern: a fixed type, a display flag and an Operations
		// text taken from paired request parameters, here general and generaloperations.
		Element child1 = doc.createElement("Search");
		child1.setAttribute("type", "General");
		child1.setAttribute("display", request.getParameter("general"));
		root.appendChild(child1);
		Element operation1 = doc.createElement("Operations");
		child1.appendChild(operation1);
		Text operation1Text = doc.createTextNode(request.getParameter("generaloperations"));
		operation1.appendChild(operation1Text);

		Element child2 = doc.createElement("Search");
		child2.setAttribute("type", "Date");
		child2.setAttribute("display", request.getParameter("date"));
		root.appendChild(child2);
		Element operation2 = doc.createElement("Operations");
		child2.appendChild(operation2);
		Text operation2Text = doc.createTextNode(request.getParameter("dateoperations"));
		operation2.appendChild(operation2Text);

		Element child3 = doc.createElement("Search");
		child3.setAttribute("type", "DataClass");
		child3.setAttribute("display", request.getParameter("dataclass"));
		root.appendChild(child3);
		Element operation3 = doc.createElement("Operations");
		child3.appendChild(operation3);
		Text operation3Text = doc.createTextNode(request.getParameter("dataclassoperations"));
		operation3.appendChild(operation3Text);

		Element child4 = doc.createElement("Search");
		child4.setAttribute("type", "GlobalIndex");
		child4.setAttribute("display", request.getParameter("globalindex"));
		root.appendChild(child4);
		Element operation4 = doc.createElement("Operations");
		child4.appendChild(operation4);
		Text operation4Text = doc.createTextNode(request.getParameter("globalindexoperations"));
		operation4.appendChild(operation4Text);

		// OtherSettings is marked as displayed with the fixed value true, whatever the request
		// sends.
		Element child5 = doc.createElement("Search");
		child5.setAttribute("type", "OtherSettings");
		child5.setAttribute("display", "true");
		root.appendChild(child5);
		Element operation5 = doc.createElement("Operations");
		child5.appendChild(operation5);
		String operation5String = request.getParameter("othersettings");
		Text operation5Text = doc.createTextNode(request.getParameter("othersettings"));
		operation5.appendChild(operation5Text);

		Element child6 = doc.createElement("Search");
		child6.setAttribute("type", "FTS");
		child6.setAttribute("display", request.getParameter("fts"));
		root.appendChild(child6);
		Element operation6 = doc.createElement("Operations");
		child6.appendChild(operation6);
		Text operation6Text = doc.createTextNode(request.getParameter("fulltextsearch"));
		operation6.appendChild(operation6Text);

		// MediaMetaData is the only block that also gets a Types child, which is filled from
		// mediametadatatypes.
		Element child7 = doc.createElement("Search");
		child7.setAttribute("type", "MediaMetaData");
		child7.setAttribute("display", request.getParameter("mediametadata"));
		root.appendChild(child7);
		Element operation7 = doc.createElement("Operations");
		child7.appendChild(operation7);
		Text operation7Text = doc.createTextNode(request.getParameter("mediametadataoperations"));
		operation7.appendChild(operation7Text);
		Element Type7 = doc.createElement("Types");
		child7.appendChild(Type7);
		Text Type7Text = doc.createTextNode(request.getParameter("mediametadatatypes"));
		Type7.appendChild(Type7Text);

		// Omitting the declaration makes the output start directly with the Config_Criterion
		// element, which is then embedded inside fieldsXml below.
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
		// Indenting adds line breaks, and removing every \n and \r leaves the whole tree, text
		// content included, on a single line before it becomes a field value.
		String tempString1 = xmlString.replaceAll("\n", "");
		String tempString2 = tempString1.replaceAll("\r", "");

		String folderName = request.getParameter("name");
		String comment = request.getParameter("configtype");
		// The owner is the logged-in user's index, turned into a string by concatenating it with
		// an empty string.
		String ownerIndex = "" + sessionBean.getLoggedInUser().getUserIndex();

		DMSInputXml dmsInputXml = new DMSInputXml();
		String parentFolderIndex = "";
		String objecttype = "F";
		// The first lookup gets the id of the folder named System_Criteria (object type F), and
		// that folder becomes the parent of the new configuration folder.
		String ipxml = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), objecttype, "System_Criteria","0", "", "","");
		String opxml = "";		
		try {
		opxml = sessionBean.execute(ipxml);
		} catch (EWException excp) {
    		// Error code -50017 is rethrown as a -90002 EWException with the message System
    		// Folders Not Created, keeping the original as its cause. Any other EWException passes
    		// through unchanged.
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
		// The second lookup gets the id of the System_Config data definition (object type X),
		// whose field list decides which index ids are filled. Here -50028 is the code mapped to
		// -90002.
		ipxml = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), objecttype, "System_Config", "", "", "","");
		opxml = "";	
		try {
		opxml = sessionBean.execute(ipxml);
		} catch (EWException excp) {
    		if (excp.getErrorCode() == -50028) {
    			throw new EWException("System Folders Not Created", -90002,excp);
    		} else {
    			throw excp;
    		}
    	}
		xmlresp = new DMSXmlResponse(opxml);
		datadefIndex = xmlresp.getVal("ObjectIndex");

		// Reads the data definition's properties, and an EWException from this call propagates
		// without remapping.
		String ipxml1 = dmsInputXml.getGetDataDefPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), datadefIndex);

		String opxml1 = "";
		opxml1 = sessionBean.execute(ipxml1);

		DMSXmlResponse xmlresp1 = new DMSXmlResponse(opxml1);

		DMSXmlList fieldList = xmlresp1.createList("Fields", "Field");

		String CriterionNameId = "";
		String ConfigXMLId = "";
		String CriterionTypeId = "";
		String CriterionCategoryId = "";
		// Each field's IndexName is compared without regard to case against four names to capture
		// its IndexId. A name that is never found leaves its id empty, and if a name repeats, the
		// last match wins. skip(true) at the end of each pass moves the list to the next field.
		if(fieldList != null) {
			fieldList.reInitialize(true);
			while (fieldList.hasMoreElements(true)) {
				if (fieldList.getVal("IndexName").equalsIgnoreCase("CriterionName")) {
					CriterionNameId = fieldList.getVal("IndexId");
				}
				if (fieldList.getVal("IndexName").equalsIgnoreCase("CriterionType")) {
					CriterionTypeId = fieldList.getVal("IndexId");
				}
				if (fieldList.getVal("IndexName").equalsIgnoreCase("CriterionCategory")) {
					CriterionCategoryId = fieldList.getVal("IndexId");
				}
				if (fieldList.getVal("IndexName").equalsIgnoreCase("ConfigXML")) {
					ConfigXMLId = fieldList.getVal("IndexId");
				}
				fieldList.skip(true);
			}
		}

		// The name, config type and category are XML-escaped and sent with index type S. The
		// ConfigXML value is the flattened document built above and is sent with index type T.
		String fieldsXml = 
			"<DataDefName>" + "System_Config" + "</DataDefName>" +
			"<Fields>" +
			"<Field>" + "<IndexId>" + CriterionNameId + "</IndexId>" + "<IndexValue>" + EWUtility.escapeXml(request.getParameter("name")) + "</IndexValue>" + "<IndexType>" + "S" + "</IndexType>" + "</Field>" +
			"<Field>" + "<IndexId>" + CriterionTypeId + "</IndexId>" + "<IndexValue>" + EWUtility.escapeXml(comment) + "</IndexValue>" + "<IndexType>" + "S" + "</IndexType>" + "</Field>" +
			"<Field>" + "<IndexId>" + CriterionCategoryId + "</IndexId>" + "<IndexValue>" + EWUtility.escapeXml(request.getParameter("category")) + "</IndexValue>" + "<IndexType>" + "S" + "</IndexType>" + "</Field>" + 
			"<Field>" + "<IndexId>" + ConfigXMLId + "</IndexId>" + "<IndexValue>" + tempString2 + "</IndexValue>" + "<IndexType>" + "T" + "</IndexType>" + "</Field>" +
			"</Fields>";


		// Adds the folder under System_Criteria with the escaped name, the config type as its
		// comment and the current user as owner, and attaches fieldsXml as its data-definition
		// fields.
		String inputxml = dmsInputXml.getAddFolderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),parentFolderIndex, EWUtility.escapeXml(folderName), null, "S", "", "W", null, null, null, comment, ownerIndex, null, null, null, null, null, null,"50", "0", "0", "N", "", fieldsXml);
		String outputxml = "";

		// Add failures are remapped: -50173 becomes -90003 Configuration Limit Reached, -50124
		// becomes -90006 Configuration already exists, and all other codes are rethrown.
		try {
			outputxml = sessionBean.execute(inputxml);
		} catch (EWException excp) {
			if (excp.getErrorCode() == -50173) {
				throw new EWException("Configuration Limit Reached", -90003,excp);
			} else {
				if(excp.getErrorCode() == -50124){
					throw new EWException("Configuration already exists", -90006,excp);
				} else {
					throw excp;
				}
			}
		}

		DMSXmlResponse xmlresponse = new DMSXmlResponse(outputxml);
		// A reply whose Status is not 0 throws a plain Exception with the Error text. On success
		// with configtype=Search, the method returns {"Success":"Search Added Successfully"}.
		if(! (xmlresponse.getVal("Status").equals("0"))) {
			throw new Exception(xmlresponse.getVal("Error"));
		} else {
			return new JSONObject().put("Success",  comment + " Added Successfully").toString();
		}
	}

	/**
	 * OptionalParameters is ignored when it is absent, empty or the text null in any case.
	 * Otherwise a value of a,b adds a and b to requiredParameters, and StringTokenizer drops the
	 * empty tokens between adjacent commas.
	 */
	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		String optionalParam = this.request.getParameter("OptionalParameters");
		if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals(""))  {
			StringTokenizer str = new StringTokenizer(optionalParam, ",");
			while (str.hasMoreElements()) {
				requiredParameters.add((String) str.nextElement());
			}
		}
	}
}
