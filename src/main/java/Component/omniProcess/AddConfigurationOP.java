/*
 * Saves a search configuration as a new folder under the System_Criteria folder.
 * generateOutputParameterlist builds a Config_Criterion XML document from request parameters and
 * flattens it to one line. It looks up the parent folder and the System_Config dataclass and maps
 * that dataclass's field names to ids. It then adds the folder with those field values, the
 * flattened XML among them. Two server error codes become clearer errors, and success returns a
 * JSON array holding a reload id. initializeObject must run first because it sets the request and
 * session bean the other method reads.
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
import org.w3c.dom.Text;

public class AddConfigurationOP extends ComponentBase
{
	/**
	 * Does nothing; every request value is read inside generateOutputParameterlist.
	 */
	@Override
	public void generateInputXml() throws Exception 
	{
		// No externals.
	}

	@Override
	public String generateOutputParameterlist() throws Exception 
	{
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = documentBuilderFactory.newDocumentBuilder();
		Document doc = db.newDocument();
		
		
		// The client may send the literal text "undefined"; it is treated like a missing value, so
		// these four folder attributes are always written, as an empty string when absent.
		String LookInFolderId="";
		if(request.getParameter("LookInFolderId") != null && !request.getParameter("LookInFolderId").equalsIgnoreCase("undefined") ){
			LookInFolderId=request.getParameter("LookInFolderId");
		}
		
		String LookInFolderName="";
		if(request.getParameter("lookInFolderName") != null && !request.getParameter("lookInFolderName").equalsIgnoreCase("undefined")){
			LookInFolderName=request.getParameter("lookInFolderName");
		}
		
		String submissionFolderId="";
		if(request.getParameter("submissionFolderId") != null && !request.getParameter("submissionFolderId").equalsIgnoreCase("undefined")){
			submissionFolderId=request.getParameter("submissionFolderId");
		}
		
		String submissionFolderName="";
		if(request.getParameter("submissionFolderName") != null && !request.getParameter("submissionFolderName").equalsIgnoreCase("undefined")){
			submissionFolderName=request.getParameter("submissionFolderName");
		}
		
		// Layout is one root with folder attributes, then one Search element per section carrying
		// type and display attributes and an Operations child whose text is that section's
		// operations.
		Element root = doc.createElement("Config_Criterion");
		doc.appendChild(root);

		// setting attribute to element
		root.setAttribute("name", request.getParameter("name"));
		root.setAttribute("type", request.getParameter("type"));
		root.setAttribute("scope", request.getParameter("scope"));
		root.setAttribute("lookinfolder",request.getParameter("lookinfolder"));
		root.setAttribute("lookinfolderid",LookInFolderId);
		root.setAttribute("lookinfoldername",LookInFolderName);
		root.setAttribute("submissionfolderid",submissionFolderId);
		root.setAttribute("submissionfoldername",submissionFolderName);
		root.setAttribute("includereferences",request.getParameter("includereferences"));
		root.setAttribute("includesubfolder",request.getParameter("includesubfolder"));
		
		// Added for General 
		Element child1 = doc.createElement("Search");
		child1.setAttribute("type", "General");
		child1.setAttribute("display", request.getParameter("general"));
		root.appendChild(child1);

		Element operation1 = doc.createElement(("Operations"));
		child1.appendChild(operation1);
		Text operation1Text = doc.createTextNode(request.getParameter("generaloperations"));
		operation1.appendChild(operation1Text);
		
		// Added for date
		Element child2 = doc.createElement("Search");
		child2.setAttribute("type", "Date");
		child2.setAttribute("display", request.getParameter("date"));
		root.appendChild(child2);

		Element operation2 = doc.createElement("Operations");
		child2.appendChild(operation2);
		Text operation2Text = doc.createTextNode(request.getParameter("dateoperations"));
		operation2.appendChild(operation2Text);

		// Elements for data Class
		Element child3 = doc.createElement("Search");
		child3.setAttribute("type", "DataClass");
		child3.setAttribute("display", request.getParameter("dataclass"));
		root.appendChild(child3);

		Element operation3 = doc.createElement("Operations");
		child3.appendChild(operation3);
		
		
		String dataFields = request.getParameter("dataclassoperations");
		// The parameter must be present because replaceAll is called on it; U+0015 is not a legal
		// XML 1.0 character, so it is stripped before becoming a text node.
		dataFields = dataFields.replaceAll("\u0015","");
		
	
		
	   
		Text operation3Text = doc.createTextNode(dataFields);
		
		operation3.appendChild(operation3Text);

		// added for other Settings
		Element child5 = doc.createElement("Search");
		child5.setAttribute("type", "OtherSettings");
		// OtherSettings is always shown, unlike the sections whose display flag comes from the
		// request.
		child5.setAttribute("display", "true");
		root.appendChild(child5);

		Element operation5 = doc.createElement("Operations");
		child5.appendChild(operation5);
	

		Text operation5Text = doc.createTextNode(
				request.getParameter("othersettings"));
		operation5.appendChild(operation5Text);

		// Elements for global Index
		if(request.getParameter("globalindex") != null && request.getParameter("globalindexoperations")!= null){

			// GlobalIndex is added only when both its display flag and operations are sent;
			// CustomSettings and Fullcustomsettings below follow the same rule.
			Element child6 = doc.createElement("Search");
			child6.setAttribute("type", "GlobalIndex");
			child6.setAttribute("display", request.getParameter("globalindex"));
			root.appendChild(child6);

			Element operation6 = doc.createElement(("Operations"));
			child6.appendChild(operation6);
			Text operation6Text = doc.createTextNode(request.getParameter("globalindexoperations"));
			operation6.appendChild(operation6Text);
		}

		// Elements for custom settings
		if(request.getParameter("customsettings") != null && request.getParameter("customsettingsoperations")!= null){

			Element child7 = doc.createElement("Search");
			child7.setAttribute("type", "CustomSettings");
			child7.setAttribute("display", request.getParameter("customsettings"));
			root.appendChild(child7);

			Element operation7 = doc.createElement(("Operations"));
			child7.appendChild(operation7);
			Text operation7Text = doc.createTextNode(request.getParameter("customsettingsoperations"));
			operation7.appendChild(operation7Text);
		}

		// Elements for full custom settings
		if(request.getParameter("fullcustomsettings") != null && request.getParameter("fullcustomsettingsoperations")!= null){

			Element child8 = doc.createElement("Search");
			child8.setAttribute("type", "Fullcustomsettings");
			child8.setAttribute("display", request.getParameter("fullcustomsettings"));
			root.appendChild(child8);

			Element operation8 = doc.createElement(("Operations"));
			child8.appendChild(operation8);
			Text operation8Text = doc.createTextNode(request.getParameter("fullcustomsettingsoperations"));
			operation8.appendChild(operation8Text);
		}


		// setting up transformer and format of config xml
		TransformerFactory transfac = TransformerFactory.newInstance();
		Transformer trans = transfac.newTransformer();
		// No XML declaration because the result is embedded as a field value inside another XML
		// request.
		trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		trans.setOutputProperty(OutputKeys.INDENT, "yes");
		StringWriter sw = new StringWriter();
		StreamResult result = new StreamResult(sw);
		DOMSource source = new DOMSource(doc);
		trans.transform(source, result);
		String xmlString = sw.toString();
		String tempString1 = xmlString.replaceAll("\n", "");
		// Newlines and carriage returns added by indenting are removed, e.g. "<A>\r\n<B/>\r\n</A>"
		// becomes "<A><B/></A>"; any indent spaces the transformer writes stay in.
		String tempString2=tempString1.replaceAll("\r", "");
		
		String folderName = request.getParameter("name");
		String comment = request.getParameter("configtype");
		// The owner index is turned into a string by concatenating it with an empty string.
		String ownerIndex = "" + sessionBean.getLoggedInUser().getUserIndex();
		DMSInputXml dmsInputXml = new DMSInputXml();
		// getting system criteria folder index intput xml.
		String ipxml1 = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), 
			sessionBean.getUserDbId(), "F", "System_Criteria", "0","", "", "");
		// Resolves the System_Criteria folder by name; its ObjectIndex becomes the parent of the
		// new folder.
		String opxml1 = sessionBean.execute(ipxml1);
		DMSXmlResponse xmlresp1 = new DMSXmlResponse(opxml1);
		String parentFolderIndex = xmlresp1.getVal("ObjectIndex");
		String ipxml2 = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(),
			sessionBean.getUserDbId(), "X", "System_Config", "", "", "", "");
		// Resolves the System_Config dataclass by name so its field definitions can be read next.
		String opxml2 = sessionBean.execute(ipxml2);
		DMSXmlResponse xmlresp2 = new DMSXmlResponse(opxml2);		
		String datadefIndex = xmlresp2.getVal("ObjectIndex");
		// Retrieve fields of the System_Config dataclass.
		String ipxml3 = dmsInputXml.getGetDataDefPropertyXml(sessionBean
			.getCabinetName(), sessionBean.getUserDbId(), datadefIndex);
		// The data definition response lists each field's IndexName and IndexId.
		String opxml3 = sessionBean.execute(ipxml3);
		DMSXmlResponse xmlresp3 = new DMSXmlResponse(opxml3);
		DMSXmlList fieldList = xmlresp3.createList("Fields", "Field");
		
		String CriterionNameId="";
		String ConfigXMLId="";
		String CriterionTypeId="";
		String CriterionCategoryId="";
		// Names match ignoring case; a field that is not found leaves its id empty, and so does a
		// null list.
		if (fieldList != null) {
			fieldList.reInitialize(true);
			while (fieldList.hasMoreElements(true))
			{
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
				// skip moves the list on to the next Field; without it the loop would keep reading
				// the same entry.
				fieldList.skip(true);
			}
		}
		// Name, configtype and category are escaped and typed S; the flattened config XML is
		// inserted without escaping and typed T, so it nests as markup inside IndexValue.
		String fieldsXml = "<DataDefName>" + "System_Config"+ "</DataDefName>" + "<Fields><Field>" 
			+ "<IndexId>"+CriterionNameId+"</IndexId>" 
			+ "<IndexValue>" + EWUtility.escapeXml(request.getParameter("name"))+ "</IndexValue>"
			+ "<IndexType>S</IndexType>"
			+ "</Field>" + "<Field>" 
			+ "<IndexId>"+CriterionTypeId+"</IndexId>"
			+ "<IndexValue>" + EWUtility.escapeXml(comment)+ "</IndexValue>"
			+ "<IndexType>S</IndexType>" + "</Field>" + "<Field>" 
			+ "<IndexId>"+CriterionCategoryId+"</IndexId>"
			+ "<IndexValue>" + EWUtility.escapeXml(request.getParameter("category"))+ "</IndexValue>"
			+ "<IndexType>S</IndexType>" + "</Field>"
			+ "<Field>"	+ "<IndexId>"+ConfigXMLId+"</IndexId>"
			+ "<IndexValue>" + tempString2 + "</IndexValue>"
			+ "<IndexType>T</IndexType>" + "</Field>" + "</Fields>";
		// The folder name is escaped, and the configtype value serves both as the folder comment
		// and as the CriterionType field.
		String inputxml = dmsInputXml.getAddFolderXml(sessionBean.getCabinetName(), 
			sessionBean.getUserDbId(), parentFolderIndex, EWUtility.escapeXml(folderName), null, "S", "", "W", 
			null, null, null, comment, ownerIndex, null, null, null, 
			null, null, null, "50", "0", "0", "N", "", fieldsXml);
		String outputxml="";
		String reloadId="";
		try {
			outputxml= sessionBean.execute(inputxml);
		} catch (EWException ex) {
			// Code -50173 becomes -90003 "Configuration Limit Reached" and -50124 becomes -90006
			// "Configuration already exists"; the server error is kept as the cause, and any other
			// code is rethrown unchanged.
			if (ex.getErrorCode() == -50173) {
				throw new EWException("Configuration Limit Reached", -90003,ex);
			} 
			if(ex.getErrorCode()==-50124)
			{
				throw new EWException("Configuration already exists",  -90006,ex);
			}
			else {
				throw ex;
			}
		}
			
		// Parsing the output xml of add folder

			DMSXmlResponse xmlResp = new DMSXmlResponse(outputxml);
			// The reload id joins name, index and parent index with "#", e.g. "Cfg1#120#45".
			String folderIndex= xmlResp.getVal("FolderIndex");
			String parentFoldIndex=xmlResp.getVal("ParentFolderIndex");
			String foldName=xmlResp.getVal("FolderName");
			reloadId=foldName+"#"+folderIndex+"#"+parentFoldIndex;

	
		DMSXmlResponse xmlresponse = new DMSXmlResponse(outputxml);
		// A Status other than "0" throws with the response's Error text and the status as the
		// code, even though the reload id was already built above.
		String status = xmlresponse.getVal("Status");
		if (!status.equals("0")) {
			throw new EWException(xmlresponse.getVal("Error"), Integer.parseInt(status));
		}
		
			// Each element is a JSON object turned into a string, so the result is an array of
			// strings, e.g. ["{\"Success\":\"Configuration Added
			// Successfully\"}","{\"ReloadId\":\"Cfg1#120#45\"}"].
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
		// Absent, "null" in any case, and empty values add nothing; otherwise each comma-separated
		// part is added to requiredParameters, and StringTokenizer drops empty parts, so "a,,b"
		// adds "a" and "b".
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
