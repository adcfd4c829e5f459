/*
 * Builds a small XML description of a report criterion from request parameters and stores it, with
 * the criterion name, as index fields on a folder through a chain of DMS calls. initializeObject
 * must run first, because it sets the request, sessionBean and session that
 * generateOutputParameterlist reads. generateOutputParameterlist runs its calls in order: a folder
 * lookup, a lookup of the System_Config data definition, a fetch of that definition's fields, and
 * then the folder property change. Each result feeds the next call. The outcome comes back as a
 * JSON-like string.
 */
package Component.webaccess;

import Component.ComponentBase;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ModifyReportConfiguration extends ComponentBase 
{
	/**
	 * Does nothing here; every DMS input XML is built inside generateOutputParameterlist.
	 */
	@Override
	public void generateInputXml() throws Exception {
	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
	    DocumentBuilder db = documentBuilderFactory.newDocumentBuilder();
	    Document doc = db.newDocument();

	    Element root = doc.createElement("Config_Criterion");
	    doc.appendChild(root);

	    // Attribute values come straight from the request parameters name, type and scope.
	    root.setAttribute("name", request.getParameter("name"));
	    root.setAttribute("type", request.getParameter("type"));
	    root.setAttribute("scope", request.getParameter("scope"));

	    Element child1 = doc.createElement("Report");
	    child1.setAttribute("type", "Report");
	    child1.setAttribute("ReportName", request.getParameter("ReportName"));
	    child1.setAttribute("ReportURL", request.getParameter("ReportURL"));
	    root.appendChild(child1);
	    
	    TransformerFactory transfac = TransformerFactory.newInstance();
        Transformer trans = transfac.newTransformer();
        // Dropping the XML declaration lets the serialized criterion sit inside the IndexValue
        // element of fieldsXml built below.
        trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        trans.setOutputProperty(OutputKeys.INDENT, "yes");
        
        StringWriter sw = new StringWriter();
        StreamResult result = new StreamResult(sw);
        DOMSource source = new DOMSource(doc);
        trans.transform(source, result);      
        String xmlString = sw.toString();		 
        // Indenting adds line breaks; removing them yields one line, so "<Config_Criterion
        // ...>\n<Report .../>" becomes "<Config_Criterion ...><Report .../>" while any indent
        // spaces stay.
        String tempString1 = xmlString.replaceAll("\n", "");
        String tempString2 = tempString1.replaceAll("\r", "");
        
        String folderName = request.getParameter("name");
		
		DMSInputXml dmsInputXml = new DMSInputXml();
		// Looks up System_Criteria with type "F" under parent "0"; the response is not read, but a
		// failure stops the method with an error.
		String ipxml1 = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F", "System_Criteria", "0","","","");
		
		try{
			sessionBean.execute(ipxml1);
		}
		catch(Exception e){
			throw new Exception ("\"Error\":\"Configuration could not be added\"");
		}
		
		// The "X" lookup finds the System_Config data definition, and its ObjectIndex is the
		// datadefIndex used by the next call and in fieldsXml.
		String ipxml2 = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "X", "System_Config","","","","");
		String opxml2 = "";
		try{
			opxml2 = sessionBean.execute(ipxml2);
		}
		catch(Exception e){
			e.printStackTrace();
			throw new Exception ("\"Error\":\"Configuration could not be modified\"");
		}
		DMSXmlResponse xmlresp2 = new DMSXmlResponse(opxml2);
		String datadefIndex = xmlresp2.getVal("ObjectIndex");		
		String ipxml3 = dmsInputXml.getGetDataDefPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), datadefIndex);
		
		String opxml3 ="";
		try{
			opxml3 = sessionBean.execute(ipxml3);
		}
		catch(Exception e){
			throw new Exception ("\"Error\":\"Configuration could not be modified\"");
		}		
		DMSXmlResponse xmlresp3 = new DMSXmlResponse(opxml3);
		DMSXmlList fieldList = xmlresp3.createList("Fields","Field");
		
		String CriterionNameId = "";
		String ConfigXMLId = "";
		
		String folderIndex = request.getParameter("folderId");
		// Look up the index ids of the CriterionName and ConfigXML fields of the data definition
		if(fieldList != null){
			fieldList.reInitialize(true);
			while(fieldList.hasMoreElements(true)){
				if(fieldList.getVal("IndexName").equalsIgnoreCase("CriterionName")){
					 CriterionNameId = fieldList.getVal("IndexId");
				}
				if(fieldList.getVal("IndexName").equalsIgnoreCase("ConfigXML")){
					 ConfigXMLId = fieldList.getVal("IndexId");
				}
				fieldList.skip(true);
			}
		}
		// The name is escaped with escapeXmlText, while tempString2 is inserted unchanged; the
		// fields are typed S and T.
		String fieldsXml = "<DataDefinition><DataDefIndex>"+ datadefIndex +"</DataDefIndex><DataDefName>System_Config</DataDefName><Fields><Field><IndexId>"+ CriterionNameId +"</IndexId><IndexValue>"+escapeXmlText(request.getParameter("name"))+"</IndexValue><IndexType>S</IndexType></Field><Field><IndexId>"+ ConfigXMLId +"</IndexId><IndexValue>"+ tempString2 +"</IndexValue><IndexType>T</IndexType></Field></Fields></DataDefinition>";
		String inputxml = dmsInputXml.getChangeFolderPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "", "", folderIndex, folderName, "1" , "N", "", "", "N", "", "N", fieldsXml, sessionBean.getLoggedInUser().getUserName(), "N", "255");
		// Line breaks from the generated request XML are removed before sending, as was done for
		// the criterion XML.
		inputxml =  inputxml.replaceAll("\n", "");
		inputxml =  inputxml.replaceAll("\r", "");
		String outputxml = ""; 
		try{
			outputxml = sessionBean.execute(inputxml); 
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new Exception("{\"Error\":\"Criterion could not be modified\"}");
		}
		DMSXmlResponse xmlresponse = new DMSXmlResponse(outputxml);
		// A Status of "0" means success; any other status returns the server's Error text inside
		// the JSON-like string.
		if(!xmlresponse.getVal("Status").equals("0")){
			return "{\"Error\":\""+xmlresponse.getVal("Error")+"\"}";
		}
		else{
			return "{\"Success\":\"Criterion Modified Successfully\"}";
		}
	}

	/**
	 * Replaces the five XML special characters with entities, so "A&B<" becomes "A&amp;B&lt;";
	 * null input returns null.
	 */
	private static String escapeXmlText(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Stores the three context objects, then adds each comma-separated OptionalParameters entry to
	 * requiredParameters. For example, "a,,b" adds "a" and "b", since StringTokenizer skips empty
	 * tokens. A null, empty or "null" value adds nothing.
	 */
	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request=request; 
		this.sessionBean=sessionBean;
		this.session=session;
		
		String optionalParam = this.request.getParameter("OptionalParameters");
		
		if(optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals(""))
		{
			StringTokenizer str = new StringTokenizer(optionalParam,",");		
			while(str.hasMoreElements()){
				requiredParameters.add((String) str.nextElement());
			}
		}
	}
}
