/*
 * Stores an import configuration on a folder: a Config_Criterion XML built from request parameters
 * is serialized to one line and saved, with three other request values, into the folder's
 * System_Config data class fields. generateOutputParameterlist first looks up System_Criteria and
 * System_Config by name, then reads the data definition's fields to learn their index ids, and
 * finally sends one change-folder-property request for the folder named by the folderId parameter.
 * initializeObject must run first, because it sets the request, sessionBean and session fields
 * that the other method reads. Each failing server call ends in an EWException, and success
 * returns a fixed JSON message.
 */
package Component.omniProcess;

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

public class modifyImportConfig extends ComponentBase
{
    public void generateInputXml() throws Exception
    {
	}

	/**
	 * The root element's attributes and the two Config children (DocumentName, DataClass) come
	 * straight from request parameters, each pairing a display value with an Info value.
	 */
	public String generateOutputParameterlist() throws Exception
    {
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
	    DocumentBuilder db = documentBuilderFactory.newDocumentBuilder();
	    Document doc = db.newDocument();
	    Element root = doc.createElement("Config_Criterion");
	    doc.appendChild(root);
	    
	    root.setAttribute("name", request.getParameter("name"));
	    root.setAttribute("type", request.getParameter("type"));
	    root.setAttribute("scope", request.getParameter("scope"));
	    root.setAttribute("lookinfolder", request.getParameter("lookinfolder"));
	    root.setAttribute("destinationFoldInfo", request.getParameter("destinationFoldInfo"));
	    
	    
	    Element child1 =doc.createElement("Config");
	    child1.setAttribute("type", "DocumentName");
	    child1.setAttribute("display", request.getParameter("cdocumentName"));
	    child1.setAttribute("Info", request.getParameter("documentNameval") );
	    root.appendChild(child1);
	    
	    Element child2 =doc.createElement("Config");
	    child2.setAttribute("type", "DataClass");
	    child2.setAttribute("display", request.getParameter("dataclass"));
	    child2.setAttribute("Info", request.getParameter("dataclassoperations"));
	    root.appendChild(child2);
	    
		TransformerFactory transfac = TransformerFactory.newInstance();
		Transformer trans = transfac.newTransformer();
		trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		trans.setOutputProperty(OutputKeys.INDENT, "yes");

		StringWriter sw = new StringWriter();
		StreamResult result = new StreamResult(sw);
		DOMSource source = new DOMSource(doc);
		trans.transform(source, result);
		String xmlString = sw.toString();
		
		// Both line-break kinds are removed so the serialized XML fits on one line inside the
		// IndexValue element built below.
		String tempString1 = xmlString.replaceAll("\n","");
		String tempString2 = tempString1.replaceAll("\r","");
		
		DMSInputXml dmsInputXml = new DMSInputXml();
		// The output of this lookup is not read, so the call only acts as a check; error -50017 is
		// rethrown with a JSON-style message and any other error propagates unchanged.
		String ipxml1 = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F", "System_Criteria", "0", "", "", "");
		
		try
		{
			sessionBean.execute(ipxml1);
		}
		catch (EWException e)
		{			
			if(e.getErrorCode()==-50017)
			{
				throw new EWException("\"Error\":\"Configuration could not be added\"", e.getErrorCode(), e);
			}
			 throw e;
		}
		
		
		// The ObjectIndex returned here is the data definition index that the property request and
		// the DataDefinition block below both use.
		String ipxml2 = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "X", "System_Config", "", "", "", "");
		String opxml2="";
		try
		{
		opxml2 = sessionBean.execute(ipxml2);
		}
		catch (EWException e)
		{
			
			if(e.getErrorCode()==-50028)
			{
				throw new EWException("\"Error\":\"Configuration could not be modified\"", e.getErrorCode(), e);
			}
			 throw e;
		}
		
		DMSXmlResponse xmlresp2 = new DMSXmlResponse(opxml2);
		String datadefIndex = xmlresp2.getVal("ObjectIndex");
		
		String ipxml3 = dmsInputXml.getGetDataDefPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), datadefIndex);
		String opxml3="";
		try
		{
			opxml3 = sessionBean.execute(ipxml3);
		}
		catch (EWException e)
        {
            // Every failure of the property request, whatever its code, becomes the same message
            // while keeping the original error code.
            throw new EWException("\"Error\":\"Configuration could not be modified\"", e.getErrorCode(), e);
        }
		
		DMSXmlResponse xmlresp3 = new DMSXmlResponse(opxml3);
		DMSXmlList fieldList = xmlresp3.createList("Fields", "Field");
		String CriterionNameId = "";
		String ConfigXMLId = "";
		String CriterionTypeId = "";
		String CriterionCategoryId = "";
		
		String folderIndex = request.getParameter("folderId");
		
		// Map the data class field names to their index ids
		if(fieldList!=null)
		{
			// Each Field is matched on IndexName ignoring case, so "configxml" and "ConfigXML"
			// both match; an id whose field is absent, or all four when fieldList is null, stays
			// "" in the request.
			fieldList.reInitialize(true);
	    	while(fieldList.hasMoreElements(true))
	    	{
	    		if(fieldList.getVal("IndexName").equalsIgnoreCase("CriterionName"))
	    			CriterionNameId=fieldList.getVal("IndexId");
	    		if(fieldList.getVal("IndexName").equalsIgnoreCase("CriterionType"))
	    			CriterionTypeId=fieldList.getVal("IndexId");
	    		if(fieldList.getVal("IndexName").equalsIgnoreCase("CriterionCategory"))
	    			CriterionCategoryId=fieldList.getVal("IndexId");
	    		if(fieldList.getVal("IndexName").equalsIgnoreCase("ConfigXML"))
				{
	    			ConfigXMLId=fieldList.getVal("IndexId");
				}
				// skip moves the list to the next Field, and the loop relies on it to advance.
				fieldList.skip(true);
	    	}
			
		}
		// The three plain values are XML-escaped and typed S, while the configuration XML is
		// inserted as raw markup and typed T, so it becomes element content of its IndexValue.
		String fieldsXml="<DataDefinition><DataDefIndex>"+datadefIndex+"</DataDefIndex><DataDefName>System_Config</DataDefName><Fields><Field><IndexId>"+CriterionNameId+"</IndexId>"+
		"<IndexValue>"+EWUtility.escapeXml(request.getParameter("name"))+"</IndexValue>"+
		"<IndexType>S</IndexType></Field>"+"<Field><IndexId>"+CriterionTypeId+"</IndexId>"+
		"<IndexValue>"+EWUtility.escapeXml(request.getParameter("configType"))+"</IndexValue>"+
		"<IndexType>S</IndexType></Field>"+"<Field><IndexId>"+CriterionCategoryId+"</IndexId>"+
		"<IndexValue>"+EWUtility.escapeXml(request.getParameter("category"))+"</IndexValue>"+
		"<IndexType>S</IndexType></Field>"
		+"<Field><IndexId>"+ConfigXMLId+"</IndexId>"+
		"<IndexValue>"+tempString2+"</IndexValue>"+
		"<IndexType>T</IndexType></Field></Fields></DataDefinition>";
				
			
		String inputxml =dmsInputXml.getChangeFolderPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),"", "", folderIndex, null, "1", "N","", "", "N", null, "N", fieldsXml,sessionBean.getLoggedInUser().getUserName(), "N", "255");

		// Line breaks are stripped from the generated request, the same as for the configuration
		// XML.
		inputxml = inputxml.replaceAll("\n", "");
		inputxml = inputxml.replaceAll("\r", "");
		String outputxml = "";
		try
		{
		 outputxml = sessionBean.execute(inputxml);
		 DMSXmlResponse xmlResp = new DMSXmlResponse(outputxml);
		 xmlResp.getVal("FolderIndex");
		 xmlResp.getVal("ParentFolderIndex");
		}
		catch (EWException e)
		{
			// Any failure while executing or parsing the change request is reported with the fixed
			// code -90005, whatever the server returned.
			throw new EWException("Criterion could not be modified", -90005, e);
		}
		DMSXmlResponse xmlresponse = new DMSXmlResponse(outputxml);
		String status = xmlresponse.getVal("Status");
		// A non-zero Status becomes the error code, for example Status "-50146" gives code -50146
		// with the response's Error text; a non-numeric Status makes Integer.parseInt throw.
		if (!status.equals("0"))
		{
		throw new EWException(xmlresponse.getVal("Error"), Integer.parseInt(status));
		}
		
		JSONArray jsonArray = new JSONArray();
		JSONObject object = new JSONObject();
		object.put("Success", "Configuration Added Successfully");
		// The object is added as a string, so the result is an array holding one JSON-encoded
		// string: ["{\"Success\":\"Configuration Added Successfully\"}"].
		jsonArray.put(object.toString());
		
        return jsonArray.toString() ;
       
     }
    
    public void initializeObject(HttpServletRequest oRequest, EWSessionBean oSessionBean, HttpSession oSession) throws Exception
	{
		request=oRequest;
		sessionBean=oSessionBean;
		session=oSession;
		
		// OptionalParameters is split on commas into requiredParameters, and the literal "null" or
		// an empty value adds nothing; StringTokenizer drops empty tokens, so "a,,b" adds "a" and
		// "b".
		String optionalParam =  request.getParameter("OptionalParameters");
		if(optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")){
			StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");
			while (tokenizer.hasMoreElements()) {
				requiredParameters.add((String)tokenizer.nextElement());
			}
		}
	}
}
