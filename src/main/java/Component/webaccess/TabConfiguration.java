/*
 * Builds and sends a request that stores a tab configuration in a folder's properties under the
 * System_Config data definition. generateInputXml resolves that definition's index by name and
 * reads its field list to find the index ids of CriterionName, CriterionType, CriterionCategory
 * and ConfigXML. It then serializes a Config_Criterion element from request parameters and wraps
 * it in a change-folder-property request, which it keeps in the shared inputXml field.
 * generateOutputParameterlist executes that request and reports the outcome as a JSON string, so
 * initializeObject, then generateInputXml, must run before it.
 */
package Component.webaccess;

import Component.ComponentBase;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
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

public class TabConfiguration extends ComponentBase{
	private static Logger webExceptionLog = EWLogger.getLogger("exceptionlog");	
	@Override
	public void generateInputXml() throws Exception {

// Each id stays an empty string when the definition has no field of that name, and an empty
// IndexId is then sent for it.
String CriterionNameId="",ConfigXMLId="",CriterionTypeId="",CriterionCategoryId="";
		
		DMSInputXml dmsInputXml = new DMSInputXml();				
		// First round trip: look up the object index of the data definition named System_Config.
		String idInputXml =  dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "X", "System_Config", "", "", "", "");
		String idOutputXml = "";
		
		try
		{
			idOutputXml = sessionBean.execute(idInputXml);
		}
		catch(Exception e){
			// The cause is logged only here, and any failure surfaces to the caller with one fixed
			// message.
			webExceptionLog.debug("", e);
			throw new Exception("\"Error\":\"Configuration could not be modified\"");
		}
		DMSXmlResponse idResponse = new DMSXmlResponse(idOutputXml);					
		
		// The same index feeds the property request below and the DataDefIndex element of
		// fieldsXml.
		String datadefIndex = idResponse.getVal("ObjectIndex");
		String propertyInputXml = dmsInputXml.getGetDataDefPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), datadefIndex);
		String propertyOutputXml = "";
		
		try
		{
			propertyOutputXml =  sessionBean.execute(propertyInputXml);
		}
		catch(Exception e){			
			throw new Exception("\"Error\":\"Configuration could not be modified\"");			
		}
		
		DMSXmlResponse propertyResponse = new DMSXmlResponse(propertyOutputXml);
		DMSXmlList fieldList = propertyResponse.createList("Fields", "Field");
		
		if (fieldList != null) {
			fieldList.reInitialize(true);
			while (fieldList.hasMoreElements(true)) {
				
				// Names are matched ignoring case, and a later field with the same name overwrites
				// the id taken from an earlier one.
				if(fieldList.getVal("IndexName").equalsIgnoreCase("CriterionName"))
					CriterionNameId = fieldList.getVal("IndexId");
				if(fieldList.getVal("IndexName").equalsIgnoreCase("CriterionType"))
					CriterionTypeId = fieldList.getVal("IndexId");
				if(fieldList.getVal("IndexName").equalsIgnoreCase("CriterionCategory"))
					CriterionCategoryId = fieldList.getVal("IndexId");
				if(fieldList.getVal("IndexName").equalsIgnoreCase("ConfigXML"))
					ConfigXMLId = fieldList.getVal("IndexId");
				fieldList.skip(true);
			}
		}
		
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
		Document doc = documentBuilder.newDocument();
		Element root = doc.createElement("Config_Criterion");

		doc.appendChild(root);		
		// The attribute values come straight from the name, defaultTab and defaultTabConfig
		// request parameters.
		root.setAttribute("name", request.getParameter("name"));
		root.setAttribute("DefaultTab", request.getParameter("defaultTab"));
		root.setAttribute("DefaultConfiguration", request.getParameter("defaultTabConfig"));

		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer = transformerFactory.newTransformer();
		// Without the declaration, and with line breaks stripped below, the serialized element
		// becomes a single-line fragment that can sit inside IndexValue.
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		StringWriter sw = new StringWriter();
		StreamResult result = new StreamResult(sw);
		DOMSource source = new DOMSource(doc);
		transformer.transform(source, result);
		String xmlString = sw.toString();

		String withoutNewlines = xmlString.replaceAll("\n", "");
		String withoutCarriageReturns = withoutNewlines.replaceAll("\r", "");
		
		String fieldsXml ="";		
		// Three fields get fixed values (Folder Tree, DesktopSettings, Repository) with type S,
		// while ConfigXML gets the serialized element with type T.
		fieldsXml ="<DataDefinition><DataDefIndex>"+datadefIndex+"</DataDefIndex>"+
						"<DataDefName>System_Config</DataDefName>"+
						"<Fields>"+
								"<Field>"+						
								"<IndexId>"+CriterionNameId+"</IndexId>"+
								"<IndexValue>Folder Tree</IndexValue>"+
								"<IndexType>S</IndexType>"+
								"</Field>"+
								"<Field>"+						
								"<IndexId>"+CriterionTypeId+"</IndexId>"+
								"<IndexValue>DesktopSettings</IndexValue>"+
								"<IndexType>S</IndexType>"+
								"</Field>"+
								"<Field>"+						
								"<IndexId>"+CriterionCategoryId+"</IndexId>"+
								"<IndexValue>Repository</IndexValue>"+
								"<IndexType>S</IndexType>"+
								"</Field>"+
								"<Field>"+						
								"<IndexId>"+ConfigXMLId+"</IndexId>"+
								"<IndexValue>"+withoutCarriageReturns+"</IndexValue>"+
								"<IndexType>T</IndexType>"+
								"</Field>"+
								"</Fields>"+
						"</DataDefinition>";
		
		// The target folder comes from the folderId request parameter.
		String folderIndex= request.getParameter("folderId");
		// The request is kept in the inherited inputXml field, where generateOutputParameterlist
		// reads it.
		inputXml = dmsInputXml.getChangeFolderPropertyXml(sessionBean.getCabinetName(),
				sessionBean.getUserDbId(), sessionBean.getCurrentDateTime(), "",folderIndex, "", "", "", "", "", "", "", "", fieldsXml, "", "", "");
		// Line breaks are also removed from the whole request, not only from the embedded
		// fragment.
		inputXml = inputXml.replaceAll("\n", "");
		inputXml = inputXml.replaceAll("\r", "");

	
	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		String outputxml	= "";
		
		try {
			outputxml = sessionBean.execute(inputXml);
		} catch (Exception e) {
			webExceptionLog.debug("", e);
			throw new Exception("{\"Error\":\"Criterion could not be modified\"}");
		}
		
		DMSXmlResponse xmlresponse	= new DMSXmlResponse(outputxml);
		// A Status of "0" means success. Any other status returns the response's Error text
		// wrapped as {"Error":"..."}.
		if(!xmlresponse.getVal("Status").equals("0"))
		return "{\"Error\":\""+ xmlresponse.getVal("Error") + "\"}";
		return "{\"Success\":\"Tab Configuration Settings Modified Successfully\"}";

	}

	@Override
	public void initializeObject(HttpServletRequest request,
			EWSessionBean sessionBean, HttpSession session) throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		StringTokenizer st;
		// OptionalParameters is a comma-separated list, and each token is appended to
		// requiredParameters. For example, "a,,b" adds "a" and "b", since StringTokenizer skips
		// empty tokens. A missing value, an empty string or the literal "null" in any case adds
		// nothing.
		String opP = (String) (this.request.getParameter("OptionalParameters"));
		if (opP != null) {
			if (!opP.equalsIgnoreCase("null") && !opP.equals("")) {
				st = new StringTokenizer(opP, ",");
				while (st.hasMoreElements()) {
					requiredParameters.add((String) st.nextElement());
				}
			}
		}

	}
    /**
     * Searches descendants at any depth and reads the first element named str. It returns that
     * element's first child as Text data, or "" when the element has no child. It throws when no
     * such element exists, and the message joins the tag name directly to "Tag missing.".
     */
    public String getTagData(Element el, String str) throws Exception {
	 		if (el.getElementsByTagName(str).item(0) != null) {
	 			el = (Element) el.getElementsByTagName(str).item(0);
	 			if (el.getFirstChild() != null) {
	 				Text tt = (Text) el.getFirstChild();
	 				return tt.getData();
	 			} else {
	 				return "";
	 			}
	 		}
	 		throw new Exception(str + "Tag missing.");
	 	}
}
