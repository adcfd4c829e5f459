/*
 * Builds a folder-property request from the FolderIndex request parameter, executes it through the
 * session bean, and turns the folder's stored configuration XML into a JSON array string.
 * generateOutputParameterlist executes the inputXml that generateInputXml stores, so that call
 * comes first, and both rely on initializeObject having stored the request and session bean. When
 * the folder's Comment is DesktopSettings the result holds one object of desktop attributes.
 * Otherwise it holds a header object of the root element's search attributes followed by one
 * object per recognised Search element. The configXml, criterionName and dom fields are
 * overwritten on each call.
 */
package Component.webaccess;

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

/**
 * The Class ConfigDetails.
 */
public class ConfigDetails extends ComponentBase {

	/** The document builder factory. */
	private DocumentBuilderFactory documentBuilderFactory;
	
	/** The dom. */
	private Document dom;
	
	/** The config xml. */
	private String configXml = "";
	
	/** The criterion name. */
	private String criterionName = "";
	
	/** The element type. */
	private String elementType = "";
	
	/** The scope. */
	private String scope = "";

	@Override
	public void generateInputXml() throws Exception {
		DMSInputXml dmsInputXml = new DMSInputXml();
		// FolderIndex is read straight from the request, so it is null when the parameter is
		// absent.
		inputXml = dmsInputXml.getGetFolderPropertyXml(sessionBean.getCabinetName(),
				sessionBean.getUserDbId(), sessionBean.getCurrentDateTime(),
				request.getParameter("FolderIndex"), "Y");
	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		String returnXml = "";
		try {
			returnXml = sessionBean.execute(inputXml);
		} catch (EWException e) {
			// Two error codes are remapped to new EWExceptions with their own message and code,
			// keeping the original as the cause; any other code is rethrown unchanged.
			if (e.getErrorCode() == -50017)
				throw new EWException("Folder Not Found", -90007, e);
			else if (e.getErrorCode() == -50018) 
				 throw new EWException("Insufficient Rights", -50168, e);
			else
				throw e;
		}
		DMSXmlResponse xmlResponse = new DMSXmlResponse(returnXml);
		JSONArray jsonArray = new JSONArray();
		JSONArray jsonArraySetting = new JSONArray();
		JSONObject jsonDesktopObject = new JSONObject();
		String typeParam = "Configuration";
		// A missing subType, or the literal text "null", counts as empty and selects the full
		// desktop-settings object below.
		String subType = request.getParameter("subType");
		if (subType == null || subType.equalsIgnoreCase("null"))
			subType = "";
		// Only a folder whose Comment is DesktopSettings takes this branch; it sets typeParam so
		// the search branch below is skipped and the settings array is returned.
		if (xmlResponse.getVal("Comment").equalsIgnoreCase("DesktopSettings")) {
			DMSXmlList dmsXmlList = xmlResponse.createList("Fields", "Field");
			dmsXmlList.reInitialize(true);
			// Walks every Field; if several share an IndexName the last one wins, and a missing
			// ConfigXML leaves configXml at its previous value, which is empty on first use.
			while (dmsXmlList.hasMoreElements(true)) {
				if (dmsXmlList.getVal("IndexName")
					.equalsIgnoreCase("CriterionName")) {
					criterionName = dmsXmlList.getVal("IndexValue");
				}
				if (dmsXmlList.getVal("IndexName").equalsIgnoreCase("ConfigXML")) {
					configXml = dmsXmlList.getVal("IndexValue");
				}
				dmsXmlList.skip(true);
			}
			documentBuilderFactory = DocumentBuilderFactory.newInstance();
			// Keep external entities out of the parsed configuration
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = documentBuilderFactory.newDocumentBuilder();
			// Each "&lt" becomes "#" and each "&gt" becomes "@" before parsing; replaceAll treats
			// its first argument as a regex, but these patterns hold no special characters.
			String temporaryString1 = configXml.replaceAll("&lt", "#");
			String temporaryString2 = temporaryString1.replaceAll("&gt", "@");
			// An empty or malformed configXml makes parse throw, and the exception leaves this
			// method.
			dom = db.parse(new InputSource(new StringReader(temporaryString2)));
			Element docElement = dom.getDocumentElement();
			// With no subType the object carries folder name, login rights and the root element's
			// batch, sort, display and legend attributes; with any subType it carries the default
			// tab and configuration instead. getAttribute returns an empty string for an absent
			// attribute.
			if (subType.equals("")) {
				jsonDesktopObject.put("FolderName", xmlResponse.getVal("FolderName"));
				jsonDesktopObject.put("LoginUserRights", xmlResponse.getVal("LoginUserRights"));
				jsonDesktopObject.put("name", docElement.getAttribute("name"));
				jsonDesktopObject.put("ResultBatchSize",docElement.getAttribute("ResultBatchSize"));
				jsonDesktopObject.put("SortOrder",docElement.getAttribute("SortOrder"));
				jsonDesktopObject.put("OrderBy",docElement.getAttribute("OrderBy"));
				jsonDesktopObject.put("DisplayFields",docElement.getAttribute("DisplayFields"));
				jsonDesktopObject.put("Legend",docElement.getAttribute("Legend"));
				jsonArraySetting.put(jsonDesktopObject);
			} else {
				jsonDesktopObject.put("FolderName", xmlResponse.getVal("FolderName"));
				jsonDesktopObject.put("name", docElement.getAttribute("name"));
				jsonDesktopObject.put("DefaultTab", docElement.getAttribute("DefaultTab"));
				jsonDesktopObject.put("DefaultConfiguration", docElement.getAttribute("DefaultConfiguration"));
				jsonArraySetting.put(jsonDesktopObject);
			}
			typeParam = "DesktopSettings";
		}
		// True exactly when the first branch did not run, so exactly one of the two branches
		// builds output.
		if (!typeParam.equalsIgnoreCase("DesktopSettings")) {
			DMSXmlList dmsXmlList = xmlResponse.createList("Fields", "Field");
			dmsXmlList.reInitialize(true);
			while (dmsXmlList.hasMoreElements(true)) {
				if (dmsXmlList.getVal("IndexName").equalsIgnoreCase("CriterionName")) {
					criterionName = dmsXmlList.getVal("IndexValue");
				}
				if (dmsXmlList.getVal("IndexName").equalsIgnoreCase("ConfigXML")) {
					configXml = dmsXmlList.getVal("IndexValue");
				}
				dmsXmlList.skip(true);
			}
			documentBuilderFactory = DocumentBuilderFactory.newInstance();
			// Keep external entities out of the parsed configuration
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = documentBuilderFactory.newDocumentBuilder();
			String temporaryString1 = configXml.replaceAll("&lt", "#");
			String temporaryString2 = temporaryString1.replaceAll("&gt", "@");
			dom = db.parse(new InputSource(new StringReader(temporaryString2)));
			Element docElement = dom.getDocumentElement();
			// getElementsByTagName finds Search elements at any depth below the root, in document
			// order.
			NodeList nodelist = docElement.getElementsByTagName("Search");
				// The first array entry always describes the root element, so the array is never
				// empty once this branch runs.
				JSONObject type = new JSONObject();
				type.put("name", docElement.getAttribute("name"));
				type.put("elementType", docElement.getAttribute("type"));
				type.put("scope", docElement.getAttribute("scope"));
				type.put("lookinfolder", docElement.getAttribute("lookinfolder"));
				type.put("includereferences", docElement.getAttribute("includereferences"));
				type.put("includesubfolder", docElement.getAttribute("includesubfolder"));
				type.put("lookinfolderid", docElement.getAttribute("lookinfolderid"));
				type.put("lookinfoldername", docElement.getAttribute("lookinfoldername"));
				jsonArray.put(type);
				// Each Search element's type is compared case-insensitively with fixed names;
				// since the names differ, at most one branch adds an entry, and an element with
				// any other type adds none. For example, types General, Foo and Date give two
				// entries after the header.
				for (int i = 0; i < nodelist.getLength(); i++) {
					Element element = (Element) nodelist.item(i);
						if (element.getAttribute("type").equalsIgnoreCase("General")) {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("type", "General");
							jsonObject.put("display", element.getAttribute("display"));
							// operations is the text of the element's first Operations descendant,
							// or empty if there is none.
							jsonObject.put("operations", getTagData(element, "Operations"));
							jsonArray.put(jsonObject);
						} if (element.getAttribute("type").equalsIgnoreCase("Date")) {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("type", "Date");
							jsonObject.put("display", element.getAttribute("display"));
							jsonObject.put("operations", getTagData(element, "Operations"));
							jsonArray.put(jsonObject);
						} if (element.getAttribute("type").equalsIgnoreCase("DataClass")) {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("type", "DataClass");
							jsonObject.put("display", element.getAttribute("display"));
							jsonObject.put("operations", getTagData(element, "Operations"));
							jsonArray.put(jsonObject);
						} if (element.getAttribute("type").equalsIgnoreCase("GlobalIndex")) {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("type", "GlobalIndex");
							jsonObject.put("display", element.getAttribute("display"));
							jsonObject.put("operations", getTagData(element, "Operations"));
							jsonArray.put(jsonObject);
						} if (element.getAttribute("type").equalsIgnoreCase("OtherSettings")) {
							// OtherSettings entries carry no display value.
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("type", "OtherSettings");
							jsonObject.put("operations", getTagData(element, "Operations"));
							jsonArray.put(jsonObject);
						} if (element.getAttribute("type").equalsIgnoreCase("FTS")) {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("type", "FTS");
							jsonObject.put("display", element.getAttribute("display"));
							jsonObject.put("operations", getTagData(element, "Operations"));
							jsonArray.put(jsonObject);
						} if (element.getAttribute("type").equalsIgnoreCase("MediaMetaData")) {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("type", "MediaMetaData");
							jsonObject.put("display", element.getAttribute("display"));
							jsonObject.put("operations", getTagData(element, "Operations"));
							// types is added only when the Types text is neither empty nor the
							// literal "null"; getTagData runs three times on the same element
							// here.
							if (!getTagData(element, "Types").equalsIgnoreCase("null") 
								&& !getTagData(element, "Types").equalsIgnoreCase(""))
								jsonObject.put("types", getTagData(element, "Types"));
							jsonArray.put(jsonObject);
						}
				}
		}
		// The returned string is a JSON array in both cases.
		if (typeParam.equalsIgnoreCase("DesktopSettings"))
			return jsonArraySetting.toString();
		else
			return jsonArray.toString();
	}

	@Override
	public void initializeObject(HttpServletRequest request,
			EWSessionBean sessionBean, HttpSession session) throws Exception {
		// Stores the request, session bean and session for the generate methods, then splits
		// OptionalParameters on commas into requiredParameters. StringTokenizer skips empty
		// tokens, so "a,,b" adds a and b. A missing value, empty text or the literal "null" adds
		// nothing.
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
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
		// Looks up only the first descendant with the tag name; a missing tag or an element with
		// no children gives an empty string.
		if(element.getElementsByTagName(tagName).item(0) != null){
			Element ele = (Element) element.getElementsByTagName(tagName).item(0);
			if (ele.getFirstChild() != null) {
				// The first child must be a text node for this cast to succeed, and only that
				// node's text is returned.
				Text text = (Text) ele.getFirstChild();
				return text.getData();
			}
			else
				return "";
		}
		return "";
	}
}
