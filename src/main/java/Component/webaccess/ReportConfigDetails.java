/*
 * Reads a folder's properties and lists, as JSON, the reports described in its ConfigXML property.
 * generateInputXml asks for the properties of the folder named by the FolderIndex parameter.
 * generateOutputParameterlist executes that request, picks the CriterionName and ConfigXML values
 * out of the returned fields, parses the ConfigXML text with DOM and emits each Report element's
 * attributes. initializeObject must run first, since it stores the request and session bean that
 * both other methods use.
 */
package Component.webaccess;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.StringReader;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ReportConfigDetails extends ComponentBase 
{
	private DocumentBuilderFactory documentBuilderFactory;
	private Document dom;
	private String configXml = "";
	private String criterionName = "";
	
	@Override
	public void generateInputXml() throws Exception 
	{
			DMSInputXml dmsInputXml = new DMSInputXml();
			inputXml = dmsInputXml.getGetFolderPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), sessionBean.getCurrentDateTime(), request.getParameter("FolderIndex"), "Y");
	}

	@Override
	public String generateOutputParameterlist() throws Exception
	{
		String returnXml  = "";
		returnXml = sessionBean.execute(inputXml);
		DMSXmlResponse xmlResponse = new DMSXmlResponse(returnXml);
		JSONArray jsonArray = new JSONArray();
		DMSXmlList dmsXmlList = xmlResponse.createList("Fields","Field");
		dmsXmlList.reInitialize(true);
		while(dmsXmlList.hasMoreElements(true))
		{
			// Names are compared ignoring case, and when a name appears more than once the last
			// value wins.
			if(dmsXmlList.getVal("IndexName").equalsIgnoreCase("CriterionName"))
			{
				criterionName = dmsXmlList.getVal("IndexValue");
			}
			
			if(dmsXmlList.getVal("IndexName").equalsIgnoreCase("ConfigXML"))
			{
				configXml = dmsXmlList.getVal("IndexValue");
			}
			dmsXmlList.skip(true);
		}
		
		documentBuilderFactory = DocumentBuilderFactory.newInstance();
		// Makes the parser reject any input containing a DOCTYPE declaration, so such ConfigXML
		// raises an exception instead of being parsed.
		documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder db = documentBuilderFactory.newDocumentBuilder();
		
		// The text "&lt" becomes "#" and "&gt" becomes "@" before parsing; a semicolon following
		// either is left in place, so "&lt;" becomes "#;".
		String temporaryString1 = configXml.replaceAll("&lt", "#");
		String temporaryString2 = temporaryString1.replaceAll("&gt", "@");
		dom = db.parse(new InputSource(new StringReader(temporaryString2)));
		Element docElement = dom.getDocumentElement();
		// getElementsByTagName finds Report elements at any depth below the root, in document
		// order.
		NodeList nodelist= docElement.getElementsByTagName("Report");
		for (int i = 0; i < nodelist.getLength(); i++)
		{
			Element element = (Element)nodelist.item(i);
			// Each report adds two separate one-key objects, so two reports yield four entries:
			// name, URL, name, URL; an absent attribute gives an empty string.
			jsonArray.put(new JSONObject().put("ReportName", element.getAttribute("ReportName")));
			jsonArray.put(new JSONObject().put("ReportURL", element.getAttribute("ReportURL")));
		}
		return jsonArray.toString();
	}

	@Override
	public void initializeObject(HttpServletRequest request,EWSessionBean sessionBean, HttpSession session) throws Exception 
	{
		this.request = request; 
		this.sessionBean = sessionBean;
		this.session = session;
		
		String optionalParam = this.request.getParameter("OptionalParameters");
		
		// An absent parameter, the text "null" in any case, or an empty value leaves
		// requiredParameters unchanged. Otherwise "A,B" adds A then B, and StringTokenizer skips
		// empty tokens, so "A,,B" adds the same two.
		if(optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals(""))
		{
			StringTokenizer str = new StringTokenizer(optionalParam,",");		
			while(str.hasMoreElements()){
				requiredParameters.add((String) str.nextElement());
			}
		}
	}
}
