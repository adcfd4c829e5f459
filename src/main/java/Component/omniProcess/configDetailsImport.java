/*
 * Reads a folder's properties, takes its ConfigXML value, parses it into a DOM and returns a JSON
 * array describing that configuration. generateInputXml builds the folder-property request from
 * the FolderIndex parameter. generateOutputParameterlist executes it, scans the returned fields,
 * then emits the root element's attributes first, followed by one entry per DocumentName or
 * DataClass Config element. initializeObject must run before both so that the request and session
 * are set.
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

import java.io.StringReader;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

public class configDetailsImport extends ComponentBase  {
	
	private DocumentBuilderFactory documentBuilderFactory;
	private Document dom;
	/**
	 * This is instance state, so a reused object keeps the previous ConfigXML when a new folder
	 * has none.
	 */
	private String configXml = "";
	private String criterionName = "";
	private String elementType = "";
	private String scope = "";

	@Override
	public void generateInputXml() throws Exception {
		DMSInputXml dmsInputXml = new DMSInputXml();
		inputXml = dmsInputXml.getGetFolderPropertyXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(), sessionBean.getCurrentDateTime(),request.getParameter("FolderIndex"),"Y");
	}
	
	@Override
	public String generateOutputParameterlist() throws Exception {
		
		String returnXml = "";
		
		returnXml = sessionBean.execute(inputXml);
		
		DMSXmlResponse xmlResponse = new DMSXmlResponse(returnXml);
		
		DMSXmlList dmsXmlList = xmlResponse.createList("Fields", "Field");
 		
		dmsXmlList.reInitialize(true);
 		
		// Field names are compared without regard to case, and when several fields share a name
		// the last one read wins.
		while (dmsXmlList.hasMoreElements(true)) {
 			if(dmsXmlList.getVal("IndexName").equalsIgnoreCase("CriterionName")) {
 				criterionName = dmsXmlList.getVal("IndexValue");
 			}
 			if(dmsXmlList.getVal("IndexName").equalsIgnoreCase("ConfigXML")) {
 				configXml = dmsXmlList.getVal("IndexValue");
 			}
 			dmsXmlList.skip(true);
		}
		
 		documentBuilderFactory = DocumentBuilderFactory.newInstance();
 		// do not resolve external entities or DTDs in the stored config
 		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
 		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
 		documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
 		documentBuilderFactory.setExpandEntityReferences(false);
	 	DocumentBuilder db = documentBuilderFactory.newDocumentBuilder();
		
		// Only the text &lt and &gt is replaced, without its semicolon, so a&lt;b becomes a#;b
		// before parsing; values read from the DOM carry these substitutes.
		String temporaryString1=configXml.replaceAll("&lt", "#");
        String temporaryString2=temporaryString1.replaceAll("&gt", "@");
        dom = db.parse(new InputSource(new StringReader(temporaryString2)));
	 	
		Element docElement = dom.getDocumentElement();
		// getElementsByTagName searches all descendants, not just direct children, and returns
		// them in document order.
		NodeList  nodelist  = docElement.getElementsByTagName("Config");
		
		
		JSONArray jsonArray = new JSONArray();
		
		// The first array element always describes the root: its type attribute is reported as
		// elementType, and any attribute missing from the root comes out as an empty string.
		JSONObject type = new JSONObject();
		type.put("name", docElement.getAttribute("name"));
		type.put("elementType", docElement.getAttribute("type"));
		type.put("scope", docElement.getAttribute("scope"));
		type.put("destinationFoldInfo", docElement.getAttribute("destinationFoldInfo"));
		jsonArray.put(type);
		
		for(int i=0;i<nodelist.getLength();i++) {
			Element element  = (Element) nodelist.item(i);
			
			// Types match case-insensitively but are written in their canonical spelling; Config
			// elements of any other type are left out.
			if(element.getAttribute("type").equalsIgnoreCase("DocumentName")) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("type", "DocumentName");
				jsonObject.put("display", element.getAttribute("display"));
				jsonObject.put("Info", element.getAttribute("Info"));
				jsonArray.put(jsonObject);
			}
			if(element.getAttribute("type").equalsIgnoreCase("DataClass")) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("type", "DataClass");
				jsonObject.put("display", element.getAttribute("display"));
				jsonObject.put("Info", element.getAttribute("Info"));
				jsonArray.put(jsonObject);
			}
		}
		return jsonArray.toString();
	}
	
	public void initializeObject(HttpServletRequest request,EWSessionBean sessionBean, HttpSession session) throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		String optionalParam = this.request.getParameter("OptionalParameters");
		if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {
			StringTokenizer str = new StringTokenizer(optionalParam, ",");
			while (str.hasMoreElements()) {
				this.requiredParameters.add((String) str.nextElement());
			}
		}
	}
	
	/**
	 * Returns the text of the first descendant named tagName, or an empty string when it has no
	 * children, and throws EWException when no such descendant exists; the first child is cast to
	 * Text, so an element there fails with ClassCastException, and only the first text node is
	 * read.
	 */
	public String getTagData(Element element,String tagName) throws Exception
    {
           if(element.getElementsByTagName(tagName).item(0)!=null)
           {
                  Element ele = (Element)element.getElementsByTagName(tagName).item(0);
                  if(ele.getFirstChild()!=null) {
                         Text text = (Text)ele.getFirstChild();
                         return text.getData();
                  } else {
                         return "";
                  }
           }
           else
           throw new EWException(tagName +"Tag missing."); 
    }
}
