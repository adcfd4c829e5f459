/*
 * Saves folder-tree display settings on a folder by writing a System_Config record through the DMS
 * session. initializeObject must run first, because it stores the request and session bean that
 * generateInputXml reads. generateInputXml looks up the System_Config data definition and maps its
 * field names to index IDs. It then wraps the request's settings in a one-line Config_Criterion
 * XML and stores a change-folder-property request in the inherited inputXml.
 * generateOutputParameterlist executes that stored request and turns the reply into a JSON-style
 * string.
 */
package Component.webaccess;

import Component.ComponentBase;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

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

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * The Class FolderTreeConfiguration.
 */
public class FolderTreeConfiguration extends ComponentBase {

	/** The web exception log. */
	private static Logger webExceptionLog = EWLogger.getLogger("exceptionlog");
	
	/** The document builder factory. */
	private DocumentBuilderFactory documentBuilderFactory;

	@Override
	public void generateInputXml() throws Exception {
		DMSInputXml dmsInputXml = new DMSInputXml();
		// Asks for the object ID of the data definition named System_Config; the reply's
		// ObjectIndex becomes datadefIndex, used both for the property lookup and inside the
		// fields XML.
		String ipxml2 = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(),
				sessionBean.getUserDbId(), "X", "System_Config", "", "", "", "");
		String opxml2 = "";
		try {
			opxml2 = sessionBean.execute(ipxml2);
		} catch (EWException e) {
			// Two server error codes are rethrown as new EWExceptions with the messages and codes
			// shown, keeping the original as the cause; any other EWException passes through
			// unchanged.
			if (e.getErrorCode() == -50028)
				throw new EWException("Default configuration not created",
						-90004, e);
			else if (e.getErrorCode() == -50061)
				throw new EWException("Insufficient Rights for Operation",
						-50002, e);
			else
				throw e;
		}
		DMSXmlResponse xmlresp2 = new DMSXmlResponse(opxml2);
		String datadefIndex = xmlresp2.getVal("ObjectIndex");
		String ipxml3 = dmsInputXml.getGetDataDefPropertyXml(sessionBean.getCabinetName(),
				sessionBean.getUserDbId(), datadefIndex);
		String opxml3 = "";
		try {
			opxml3 = sessionBean.execute(ipxml3);
		} catch (Exception e) {
			throw new Exception("\"Error\":\"Configuration could not be modified\"");
		}
		DMSXmlResponse xmlresp3 = new DMSXmlResponse(opxml3);
		DMSXmlList fieldList = xmlresp3.createList("Fields", "Field");
		String CriterionNameId = "";
		String ConfigXMLId = "";
		String CriterionTypeId = "";
		String CriterionCategoryId = "";
		String folderIndex = request.getParameter("folderId");
		if (fieldList != null) {
			fieldList.reInitialize(true);
			// Each field's IndexName is compared case-insensitively with four names. A later match
			// overwrites an earlier one. A name that never appears, or a null list, leaves its ID
			// as an empty string, which then goes into the fields XML as an empty IndexId.
			while (fieldList.hasMoreElements(true)) {
				if (fieldList.getVal("IndexName").equalsIgnoreCase("CriterionName")) 
					CriterionNameId = fieldList.getVal("IndexId");
				if (fieldList.getVal("IndexName").equalsIgnoreCase("CriterionType")) 
					CriterionTypeId = fieldList.getVal("IndexId");
				if (fieldList.getVal("IndexName").equalsIgnoreCase("CriterionCategory")) 
					CriterionCategoryId = fieldList.getVal("IndexId");
				if (fieldList.getVal("IndexName").equalsIgnoreCase("ConfigXML")) 
					ConfigXMLId = fieldList.getVal("IndexId");
				// Advances the list to the next Field so the loop can end.
				fieldList.skip(true);
			}
		}
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = documentBuilderFactory.newDocumentBuilder();
		Document doc = db.newDocument();
		Element root = doc.createElement("Config_Criterion");
		doc.appendChild(root);
		// Each request parameter becomes an attribute of the single Config_Criterion root; the
		// element has no children, so these five attributes carry the whole setting.
		root.setAttribute("name", request.getParameter("name"));
		root.setAttribute("ResultBatchSize", request.getParameter("ResultBatchSize"));
		root.setAttribute("SortOrder", request.getParameter("SortOrder"));
		root.setAttribute("OrderBy",request.getParameter("OrderBy"));
		root.setAttribute("DisplayFields", request.getParameter("DisplayFields"));
		TransformerFactory transfac = TransformerFactory.newInstance();
		Transformer trans = transfac.newTransformer();
		// Omitting the declaration lets the serialized text sit inside IndexValue; indenting adds
		// line breaks, which the two replaceAll calls below remove.
		trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		trans.setOutputProperty(OutputKeys.INDENT, "yes");
		StringWriter sw = new StringWriter();
		StreamResult result = new StreamResult(sw);
		DOMSource source = new DOMSource(doc);
		trans.transform(source, result);
		String xmlString = sw.toString();
		// Removing every \n and then every \r leaves a single-line string whatever line separator
		// the transformer wrote.
		String tempString1 = xmlString.replaceAll("\n", "");
		String tempString2 = tempString1.replaceAll("\r", "");
		// Sets four fields, each keyed by an index ID found above: three fixed values typed S and
		// the serialized criterion typed T.
		String fieldsXml = "<DataDefinition><DataDefIndex>"
				+ datadefIndex
				+ "</DataDefIndex>"
				+ "<DataDefName>System_Config</DataDefName>" 
				+ "<Fields>"
				+ "<Field>" 
				+ "<IndexId>" + CriterionNameId + "</IndexId>"
				+ "<IndexValue>Folder Tree</IndexValue>"
				+ "<IndexType>S</IndexType>"
				+ "</Field>" 
				+ "<Field>" 
				+ "<IndexId>"
				+ CriterionTypeId + "</IndexId>"
				+ "<IndexValue>DesktopSettings</IndexValue>"
				+ "<IndexType>S</IndexType>" 
				+ "</Field>" 
				+ "<Field>" 
				+ "<IndexId>"+ CriterionCategoryId + "</IndexId>"
				+ "<IndexValue>Repository</IndexValue>" 
				+ "<IndexType>S</IndexType>"
				+ "</Field>" 
				+ "<Field>" 
				+ "<IndexId>" + ConfigXMLId
				+ "</IndexId>" 
				+ "<IndexValue>" + tempString2 + "</IndexValue>"
				+ "<IndexType>T</IndexType>" 
				+ "</Field>" 
				+ "</Fields>" 
				+ "</DataDefinition>";
		// Targets the folder named by the folderId request parameter and carries fieldsXml; line
		// breaks are then stripped from the whole request, as with the criterion text.
		inputXml = dmsInputXml.getChangeFolderPropertyXml(sessionBean.getCabinetName(),
				sessionBean.getUserDbId(), sessionBean.getCurrentDateTime(), "",
				folderIndex, "", "", "", "", "", "", "", "", fieldsXml, "", "", "");
		inputXml = inputXml.replaceAll("\n", "");
		inputXml = inputXml.replaceAll("\r", "");
	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		String outputxml = "";
		try {
			// Relies on inputXml built by generateInputXml; any failure here is logged at debug
			// level and replaced by a JSON-style error message.
			outputxml = sessionBean.execute(inputXml);
		} catch (Exception e) {
			webExceptionLog.debug("", e);
			throw new Exception("{\"Error\":\"Criterion could not be modified\"}");
		}
		DMSXmlResponse xmlresponse = new DMSXmlResponse(outputxml);
		// Any Status other than "0" returns the server's Error text inside an Error object; only
		// "0" yields the success message.
		if (!xmlresponse.getVal("Status").equals("0"))
			return "{\"Error\":\"" + xmlresponse.getVal("Error") + "\"}";
		else
			return "{\"Success\":\"Folder Tree Settings Modified Successfully\"}";
	}

	@Override
	public void initializeObject(HttpServletRequest request,
			EWSessionBean sessionBean, HttpSession session) throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		// Splits the comma-separated list into requiredParameters. For example, "a,,b" adds "a"
		// and "b", because StringTokenizer skips empty tokens. Null, empty, or the text "null" in
		// any case adds nothing.
		String optionalParam = this.request.getParameter("OptionalParameters");
		if (optionalParam != null 
			&& !optionalParam.equalsIgnoreCase("null") 
			&& !optionalParam.equals("")) {
			StringTokenizer str = new StringTokenizer(optionalParam, ",");
			while (str.hasMoreElements()) {
				requiredParameters.add((String) str.nextElement());
			}			
		}
	}

	/**
	 * Gets the tag data.
	 *
	 * @param element the element
	 * @param tagName the tag name
	 * @return the tag data
	 * @throws Exception the exception
	 */
	public String getTagData(Element element, String tagName) throws Exception {
		// Takes the first element named tagName anywhere beneath element, in document order. A
		// missing tag throws, and an element with no children returns "". Otherwise the first
		// child is cast to Text and its data is returned.
		if (element.getElementsByTagName(tagName).item(0) != null){
			Element ele = (Element)element.getElementsByTagName(tagName).item(0);
			if (ele.getFirstChild() != null){
				Text text = (Text) ele.getFirstChild();
				return text.getData();
			}
			else{
				return "";
			}
		}
		else {
			throw new Exception(tagName + "Tag missing.");
		}
	}
}
