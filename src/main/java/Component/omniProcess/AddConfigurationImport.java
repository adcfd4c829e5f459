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

/**
 * Creates a configuration folder under System_Criteria whose System_Config fields hold the
 * criterion name, type, category and a one-line Config_Criterion XML. Returns a JSON array of two
 * JSON strings: a success message and a ReloadId.
 */
public class AddConfigurationImport extends ComponentBase
{
	@Override
	public void generateInputXml() throws Exception 
	{
		// No Externals.
	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = documentBuilderFactory.newDocumentBuilder();
		Document doc = db.newDocument();
		
		String destinationFolder = request.getParameter("destinationFoldInfo");
		
		Element root = doc.createElement("Config_Criterion");
		doc.appendChild(root);

		// setting attribute to element
		root.setAttribute("name", request.getParameter("name"));
		root.setAttribute("type", request.getParameter("type"));
		root.setAttribute("scope", request.getParameter("scope"));
		root.setAttribute("destinationFoldInfo",destinationFolder);
		
		Element child1 = doc.createElement("Config");
		
		child1.setAttribute("type", "DocumentName");
		child1.setAttribute("display", request.getParameter("cdocumentName"));
		child1.setAttribute("Info", request.getParameter("documentNameval"));
		root.appendChild(child1);

		Element child2 = doc.createElement("Config");
		
		child2.setAttribute("type", "DataClass");
		child2.setAttribute("display", request.getParameter("dataclass"));
		child2.setAttribute("Info", request.getParameter("dataclassoperations"));
		root.appendChild(child2);

		// setting up transformer and format of config xml
		TransformerFactory transfac = TransformerFactory.newInstance();
		Transformer trans = transfac.newTransformer();
		trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		trans.setOutputProperty(OutputKeys.INDENT, "yes");
		StringWriter sw = new StringWriter();
		StreamResult result = new StreamResult(sw);
		DOMSource source = new DOMSource(doc);
		trans.transform(source, result);
		String xmlString = sw.toString();
		// Only line breaks are removed so the indented XML fits one index value; any indentation
		// spaces stay between tags.
		String tempString1 = xmlString.replaceAll("\n", "");
		String tempString2=tempString1.replaceAll("\r", "");

		String folderName = request.getParameter("name");
		String comment = request.getParameter("configtype");
		// The owner index is sent as text, so the int is turned into a string here.
		String ownerIndex = "" + sessionBean.getLoggedInUser().getUserIndex();
		DMSInputXml dmsInputXml = new DMSInputXml();
		// getting system criteria folder index intput xml.
		String ipxml1 = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), 
			sessionBean.getUserDbId(), "F", "System_Criteria", "0","", "", "");
		String opxml1 = "";
		try 
		{
			opxml1 = sessionBean.execute(ipxml1);
		} 
		catch (EWException excp) 
		{
			// On the System_Criteria lookup, -50017 is rethrown as -90002 "System Folders Not
			// Created" with the cause kept; any other code passes through unchanged.
			if(excp.getErrorCode() == -50017) 
			{
				throw new EWException("System Folders Not Created",-90002,excp);
			} 
			else 
			{
				throw excp;
			}
		}
		DMSXmlResponse xmlresp1 = new DMSXmlResponse(opxml1);
		// The new configuration folder is created under this index.
		String parentFolderIndex = xmlresp1.getVal("ObjectIndex");
		String ipxml2 = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), 
			sessionBean.getUserDbId(), "X", "System_Config", "", "", "", "");
		String opxml2 = "";
		try 
		{
			opxml2 = sessionBean.execute(ipxml2);
		} 
		catch (EWException excp) {
			// On the dataclass lookup the same -90002 mapping is used, but keyed on -50028.
			if(excp.getErrorCode() == -50028) 
			{
				//If system folders are not created from admin end
					throw new EWException("System Folders Not Created",-90002,excp);
			} else 
			{
				throw excp;
			}
		}
		DMSXmlResponse xmlresp2 = new DMSXmlResponse(opxml2);		
		String datadefIndex = xmlresp2.getVal("ObjectIndex");
		// Retrieve fields of the System_Config dataclass.
		String ipxml3 = dmsInputXml.getGetDataDefPropertyXml(sessionBean
			.getCabinetName(), sessionBean.getUserDbId(), datadefIndex);
		String opxml3 = "";
		opxml3 = sessionBean.execute(ipxml3);
		DMSXmlResponse xmlresp3 = new DMSXmlResponse(opxml3);
		DMSXmlList fieldList = xmlresp3.createList("Fields", "Field");
	
		// Each id stays empty if the dataclass has no field of that name or the list is null, and
		// then an empty IndexId is sent.
		String CriterionNameId="";
		String ConfigXMLId="";
		String CriterionTypeId="";
		String CriterionCategoryId="";
		if (fieldList != null) {
		fieldList.reInitialize(true);
		while (fieldList.hasMoreElements(true))
		{
			// Names match case-insensitively; if a name appears twice, the last IndexId read wins.
			if(fieldList.getVal("IndexName").equalsIgnoreCase("CriterionName"))
			{
				CriterionNameId=fieldList.getVal("IndexId");
			}
			
			if(fieldList.getVal("IndexName").equalsIgnoreCase("CriterionType"))
			{
				CriterionTypeId=fieldList.getVal("IndexId");
			}
			
			if(fieldList.getVal("IndexName").equalsIgnoreCase("CriterionCategory"))
			{
				CriterionCategoryId=fieldList.getVal("IndexId");
			}
			
			if(fieldList.getVal("IndexName").equalsIgnoreCase("ConfigXML"))
			{
				ConfigXMLId=fieldList.getVal("IndexId");
			}
			// Keep this the last step of each pass, since every getVal above reads the current
			// Field.
			fieldList.skip(true);
		}
	}
	// In this path the category is always "Tools". ConfigXML is typed T; the other three fields
	// are typed S.
	String fieldsXml = "<DataDefName>" + "System_Config"+ "</DataDefName>" + "<Fields><Field>"
		+ "<IndexId>"+CriterionNameId+"</IndexId>"
		+ "<IndexValue>" + EWUtility.escapeXml(request.getParameter("name"))+ "</IndexValue>"
		+ "<IndexType>S</IndexType>"
		+ "</Field>" + "<Field>" 
		+ "<IndexId>"+CriterionTypeId+"</IndexId>"
		+ "<IndexValue>" + EWUtility.escapeXml(comment)+ "</IndexValue>"
		+ "<IndexType>S</IndexType>" 
		+ "</Field>" + "<Field>" 
		+ "<IndexId>"+CriterionCategoryId+"</IndexId>"
		+ "<IndexValue>" + "Tools"+ "</IndexValue>"
		+ "<IndexType>S</IndexType>" + "</Field>" + "<Field>"
		+ "<IndexId>"+ConfigXMLId+"</IndexId>"
		+ "<IndexValue>"	+ tempString2+ "</IndexValue>"
		+ "<IndexType>T</IndexType>" + "</Field>" + "</Fields>";
		
	// configtype is used both as the folder comment and as the CriterionType value.
	String inputxml = dmsInputXml.getAddFolderXml(sessionBean.getCabinetName(), 
			sessionBean.getUserDbId(), parentFolderIndex, EWUtility.escapeXml(folderName), null, "S", "", 
			"W", null, null, null, comment, ownerIndex, null, null, null, null,null, null, 
			"50", "0", "0", "N", "", fieldsXml);

		String outputxml = "";
		String reloadId="";
		try {
			outputxml = sessionBean.execute(inputxml);
			DMSXmlResponse xmlResp = new DMSXmlResponse(outputxml);
			String folderIndex = xmlResp.getVal("FolderIndex");
			String parentFoldIndex = xmlResp.getVal("ParentFolderIndex");
			String foldName = xmlResp.getVal("FolderName");
			// For example, name "Cfg1", folder 57 and parent 12 give "Cfg1#57#12".
			reloadId=foldName+"#"+folderIndex+"#"+parentFoldIndex;
		} catch (EWException ex) {
			// -50173 becomes -90003 "Configuration Limit Reached"; other codes are rethrown
			// unchanged.
			if (ex.getErrorCode() == -50173) {
				throw new EWException("Configuration Limit Reached", -90003,ex);
			}
			  else {
				throw ex;
			}
		}

		DMSXmlResponse xmlresponse = new DMSXmlResponse(outputxml);
		String status = xmlresponse.getVal("Status");
		// A reply without an exception still fails on a non-zero Status, which becomes the error
		// code; a non-numeric Status throws NumberFormatException.
		if (!status.equals("0")) {
			throw new EWException(xmlresponse.getVal("Error"), Integer.parseInt(status));
		}
		JSONArray jsonArray = new JSONArray();
		jsonArray.put(new JSONObject().put("Success", "Configuration Added Successfully").toString());
		jsonArray.put(new JSONObject().put("ReloadId", reloadId).toString());
		return jsonArray.toString();
	}

	@Override
	public void initializeObject(HttpServletRequest request,
			EWSessionBean sessionBean, HttpSession session) throws Exception
	{
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		// OptionalParameters is a comma list. Null, the text "null" in any case, or an empty value
		// adds nothing, and empty tokens such as in "a,,b" are skipped.
		String optionalParam = this.request.getParameter("OptionalParameters");
		if (optionalParam != null && !optionalParam.equalsIgnoreCase("null")
				&& !optionalParam.equals(""))
		{
			StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");
			while (tokenizer.hasMoreElements())
			{
				requiredParameters.add((String) tokenizer.nextElement());
			}
		}
	}

}
