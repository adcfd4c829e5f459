/*
 * Saves an edited search-criterion configuration by writing it into the System_Config data-class
 * fields of the folder named by the folderId request parameter. generateOutputParameterlist builds
 * a Config_Criterion XML document from request parameters and flattens it to one line. It then
 * checks that the System_Criteria folder exists, looks up the System_Config data definition and
 * its field ids, and sends one change-folder-property call through sessionBean. initializeObject
 * must run first, because it sets the request, sessionBean and session that the other method
 * reads.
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

public class ModifyOPConfiguration extends ComponentBase
{

	/**
	 * Left empty: every server request this component makes is built and sent inside
	 * generateOutputParameterlist.
	 */
	@Override		
	public void generateInputXml() throws java.lang.Exception
	{
	}
	
	
	/**
	 * Returns a JSON array of two strings on success, each string itself a serialized JSON object,
	 * or a single {"Error":...} object when the server status is not "0".
	 */
	@Override
	public String generateOutputParameterlist() throws Exception 
	{
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = documentBuilderFactory.newDocumentBuilder();
        Document doc = db.newDocument();
        // A missing parameter or the literal text "undefined", in any case, leaves the folder id
        // and name as empty strings, but both attributes are still written.
        String LookInFolderId ="";
        if(request.getParameter("LookInFolderId")!=null && !request.getParameter("LookInFolderId").equalsIgnoreCase("undefined"))
        	LookInFolderId = request.getParameter("LookInFolderId");
        String LookInFolderName ="";
        if(request.getParameter("lookInFolderName")!=null && !request.getParameter("lookInFolderName").equalsIgnoreCase("undefined"))
        	LookInFolderName = request.getParameter("lookInFolderName");
        Element root = doc.createElement("Config_Criterion");
        doc.appendChild(root);
        root.setAttribute("name", request.getParameter("name"));
        root.setAttribute("type",request.getParameter("type"));
        root.setAttribute("scope", request.getParameter("scope"));
        root.setAttribute("lookinfolder",request.getParameter("lookinfolder"));
        root.setAttribute("lookinfolderid",LookInFolderId);
        root.setAttribute("lookinfoldername",LookInFolderName);
        
        // Unlike the look-in folder, the submission folder attributes are added only when a real
        // value is present, so an absent value leaves no attribute at all.
        String submissionFolderId ="";
        if(request.getParameter("submissionFolderId")!=null && !request.getParameter("submissionFolderId").equalsIgnoreCase("undefined"))
        {
        	submissionFolderId = request.getParameter("submissionFolderId");
        	root.setAttribute("submissionfolderid",submissionFolderId);
        }
        String submissionFolderName ="";
        if(request.getParameter("submissionFolderName")!=null && !request.getParameter("submissionFolderName").equalsIgnoreCase("undefined"))
        {
        	submissionFolderName = request.getParameter("submissionFolderName");
        	root.setAttribute("submissionfoldername",submissionFolderName);
        }
        root.setAttribute("includereferences", request.getParameter("includereferences"));
        root.setAttribute("includesubfolder", request.getParameter("includesubfolder"));
        // Each Search element carries a type and a display flag, and holds one Operations child
        // whose text is the matching "...operations" parameter.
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
        String dataClassOptns = request.getParameter("dataclassoperations");
        dataClassOptns = dataClassOptns.replaceAll("\u0015", "");
        Text operation3Text = doc.createTextNode(dataClassOptns);
        operation3.appendChild(operation3Text);
        
        // OtherSettings is always written with display="true", whatever the request holds.
        Element child5 = doc.createElement("Search");
        child5.setAttribute("type", "OtherSettings");
        child5.setAttribute("display", "true");
        root.appendChild(child5);
        Element operation5 = doc.createElement("Operations");
        child5.appendChild(operation5);
        Text operation5Text = doc.createTextNode(request.getParameter("othersettings"));
        operation5.appendChild(operation5Text);
        
        // The GlobalIndex, CustomSettings and Fullcustomsettings sections are optional; each is
        // added only when both its display parameter and its operations parameter are present.
        if(request.getParameter("globalindex")!=null && request.getParameter("globalindexoperations")!=null)
        {
        	Element child6 = doc.createElement("Search");
            child6.setAttribute("type", "GlobalIndex");
            child6.setAttribute("display", request.getParameter("globalindex"));
            root.appendChild(child6);
            Element operation6 = doc.createElement("Operations");
            child6.appendChild(operation6);
            Text operation6Text = doc.createTextNode(request.getParameter("globalindexoperations"));
            operation6.appendChild(operation6Text);
        }
        if(request.getParameter("customsettings")!=null && request.getParameter("customsettingsoperations")!=null)
        {
        	Element child7 = doc.createElement("Search");
            child7.setAttribute("type", "CustomSettings");
            child7.setAttribute("display", request.getParameter("customsettings"));
            root.appendChild(child7);
            Element operation7 = doc.createElement("Operations");
            child7.appendChild(operation7);
            Text operation7Text = doc.createTextNode(request.getParameter("customsettingsoperations"));
            operation7.appendChild(operation7Text);
        }
        if(request.getParameter("fullcustomsettings")!=null && request.getParameter("fullcustomsettingsoperations")!=null)
        {
        	Element child8 = doc.createElement("Search");
            child8.setAttribute("type", "Fullcustomsettings");
            child8.setAttribute("display", request.getParameter("fullcustomsettings"));
            root.appendChild(child8);
            Element operation8 = doc.createElement("Operations");
            child8.appendChild(operation8);
            Text operation8Text = doc.createTextNode(request.getParameter("fullcustomsettingsoperations"));
            operation8.appendChild(operation8Text);
        }
        // Serializes the DOM with no XML declaration; INDENT adds line breaks, which the next
        // steps remove.
        TransformerFactory transfac = TransformerFactory.newInstance();
        Transformer trans = transfac.newTransformer();
        trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        trans.setOutputProperty(OutputKeys.INDENT, "yes");
        StringWriter sw = new StringWriter();
        StreamResult result = new StreamResult(sw);
        DOMSource source = new DOMSource(doc);
        trans.transform(source, result);
        String xmlString = sw.toString();
        // Removes every \n and \r, including any inside text values, so "<a>\n  <b/>\n</a>"
        // becomes "<a>  <b/></a>" before it is placed in a field value.
        String tempString1 = xmlString.replaceAll("\n","");
        String tempString2 = tempString1.replaceAll("\r","");
        DMSInputXml dmsInputXml = new DMSInputXml(); 
        // The reply is not read; this call only confirms that the System_Criteria folder exists.
        // Error code -50017 is rethrown as "System Folders Not Created" with code -90002, and any
        // other error is rethrown unchanged.
        String ipxml1 = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F", "System_Criteria", "0","","","");
        try
        {
        	sessionBean.execute(ipxml1);
        }
        catch(EWException e)
        {
        	if(e.getErrorCode()==-50017)
        	{
        		throw new EWException("System Folders Not Created",-90002,e);
        	}
        	else
        	{
        		throw e;
        	}
        }
        // Looks up the System_Config data definition and applies the same -50017 mapping; its
        // ObjectIndex becomes datadefIndex for the property lookup and the update.
        String ipxml2 = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "X", "System_Config", "","","","");
        String opxml2 = "";
        try
        {
        	opxml2 = sessionBean.execute(ipxml2);
        }
        catch(EWException e)
        {
        	if(e.getErrorCode()==-50017)
        	{
        		throw new EWException("System Folders Not Created",-90002,e);
        	}
        	else
        	{
        		throw e;
        	}
        }
        DMSXmlResponse xmlresp2 = new DMSXmlResponse(opxml2);
        String  datadefIndex = xmlresp2.getVal("ObjectIndex");
        String ipxml3 = dmsInputXml.getGetDataDefPropertyXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(), datadefIndex);
        String opxml3 = "";
        opxml3 = sessionBean.execute(ipxml3);
        DMSXmlResponse xmlresp3 = new DMSXmlResponse(opxml3);
        // Walks the data definition's Field list and records the IndexId of the four fields it
        // writes, matching IndexName without regard to case. A later match overwrites an earlier
        // one. If the list is null, every id stays "".
        DMSXmlList fieldList = xmlresp3.createList("Fields", "Field");
        String CriterionNameId = "";
        String ConfigXMLId = "";
        String CriterionTypeId ="";
        String CriterionCategoryId = "";
        String folderIndex = request.getParameter("folderId");
        if(fieldList != null)
		{
			fieldList.reInitialize(true);
			while(fieldList.hasMoreElements(true))
			{
				if(fieldList.getVal("IndexName").equalsIgnoreCase("CriterionName"))
				 	CriterionNameId =fieldList.getVal("IndexId");
        		if(fieldList.getVal("IndexName").equalsIgnoreCase("CriterionType"))
        			 CriterionTypeId = fieldList.getVal("IndexId");
				if(fieldList.getVal("IndexName").equalsIgnoreCase("CriterionCategory"))
					 CriterionCategoryId = fieldList.getVal("IndexId");
				if(fieldList.getVal("IndexName").equalsIgnoreCase("ConfigXML"))
				 	ConfigXMLId =fieldList.getVal("IndexId");
				fieldList.skip(true);
			}
		}
        // The name, configType and category values are escaped with EWUtility.escapeXml and typed
        // S. The flattened criterion XML is inserted as built and typed T.
        String fieldsXml = 
        		"<DataDefinition><DataDefIndex>"+datadefIndex+"</DataDefIndex><DataDefName>System_Config</DataDefName><Fields>"+
        		"<Field><IndexId>"+CriterionNameId+"</IndexId>"+
        		"<IndexValue>"+EWUtility.escapeXml(request.getParameter("name"))+"</IndexValue>"+
        		"<IndexType>S</IndexType></Field>"+
        		"<Field><IndexId>"+CriterionTypeId+"</IndexId>"+
        		"<IndexValue>"+EWUtility.escapeXml(request.getParameter("configType"))+"</IndexValue>"+
        		"<IndexType>S</IndexType></Field>"+
        		"<Field><IndexId>"+CriterionCategoryId+"</IndexId>"+
        		"<IndexValue>"+EWUtility.escapeXml(request.getParameter("category"))+"</IndexValue>"+
        		"<IndexType>S</IndexType></Field>"+
        		"<Field><IndexId>"+ConfigXMLId+"</IndexId>"+
        		"<IndexValue>"+tempString2+"</IndexValue>"+
        		"<IndexType>T</IndexType></Field>"+
        		"</Fields>"
        		+"</DataDefinition>";
        // Sends the new data-class values for the folder given by folderId, under the logged-in
        // user's name. Line breaks are then stripped from the request XML before it is executed.
        String inputxml = dmsInputXml.getChangeFolderPropertyXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(), "", "", folderIndex, null, "1", "N", "", "", "N", null, "N", fieldsXml, sessionBean.getLoggedInUser().getUserName(), "N", "255");
        inputxml = inputxml.replaceAll("\n","");
        inputxml = inputxml.replaceAll("\r","");
        String outputxml = "";
        String foldIndex = "";
    	String parentFoldIndex = "";
    	String foldName = "";
    	String reloadId = "";        
        outputxml = sessionBean.execute(inputxml);
        DMSXmlResponse xmlResp = new DMSXmlResponse(outputxml);
        foldIndex = xmlResp.getVal("FolderIndex");
		parentFoldIndex = xmlResp.getVal("ParentFolderIndex");
		foldName = xmlResp.getVal("FolderName");
		// Joins the folder name, index and parent index with "#", e.g. name Cfg, index 12 and
		// parent 5 give "Cfg#12#5".
		reloadId = foldName+"#"+foldIndex+"#"+parentFoldIndex;
        DMSXmlResponse xmlresponse = new DMSXmlResponse(outputxml);
        // Any status other than "0" returns the server's Error text in a hand-built JSON object,
        // with no ReloadId.
        if (!xmlresponse.getVal("Status").equals("0")) {
			return "{\"Error\":\"" + xmlresponse.getVal("Error") + "\"}";
		}        
        
		JSONArray jsonArray = new JSONArray();
		jsonArray.put(new JSONObject().put("Success", "Configuration Modified Successfully").toString());
		jsonArray.put(new JSONObject().put("ReloadId", reloadId).toString());
		
		return jsonArray.toString();
	}
	
	
	/**
	 * Stores the request, session bean and HTTP session on the base class, then adds each
	 * comma-separated OptionalParameters entry to requiredParameters.
	 */
	@Override
	public void initializeObject(HttpServletRequest request,EWSessionBean sessionBean, HttpSession session) throws Exception 
	{
		super.request = request;
		super.sessionBean = sessionBean;
		super.session = session;
		
		String optionalParam = super.request.getParameter("OptionalParameters");
		// The value is skipped when it is null, empty or the text "null" in any case.
		// StringTokenizer drops empty tokens, so "a,,b" adds only "a" and "b".
		if(optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals(""))
		{
			StringTokenizer str = new StringTokenizer(optionalParam, ",");
			while(str.hasMoreElements())
			{
				String optionalParameter = (String) str.nextElement();
				requiredParameters.add(optionalParameter);
			}
		}
	}
	
}
