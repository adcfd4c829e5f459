package com.garlevel.excomp;

import com.garlevel.eworkstyle.supportbeans.EWContext;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class ComponentIntegration
{
    private DocumentBuilderFactory documentBuilderFactory;

    private Document dom;
    public ComponentHolder componentHolder;

    /**
     * Parses the component configuration when constructed, and parseDocument later turns each
     * <Component> element into a Component added to componentHolder. A component-specific
     * ComponentIntegration.xml under the custom configuration path for the cabinet is preferred,
     * and the shared file in the ini configuration path is the fallback. The parser is set not to
     * load external entities or DTDs. parseDocument appends to the holder each time it is called,
     * so a second call adds duplicates.
     */
    public ComponentIntegration(String cabinetName)throws ParserConfigurationException, SAXException, IOException
    {
		componentHolder = new ComponentHolder();
		documentBuilderFactory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities or DTDs
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		documentBuilderFactory.setExpandEntityReferences(false);
		DocumentBuilder db = documentBuilderFactory.newDocumentBuilder();

		if(dom==null)
		{
			// The base path, cabinet name and file name are joined by plain concatenation. If
			// neither file exists, parse throws an IOException.
			File integrationXml=new File(EWContext.getCustomNgdbConfigurationPath()+cabinetName+"/ComponentIntegration.xml");
			if(!integrationXml.exists()) {
			    integrationXml=new File(EWContext.getIniConfigurationPath()+"ComponentIntegration.xml");
			}
			dom = db.parse(integrationXml);
		}
	}


	public void parseDocument()throws Exception
	{
		Element doc = dom.getDocumentElement();

		// getElementsByTagName matches descendants at any depth, in document order.
		NodeList nodelist = doc.getElementsByTagName("Component");
		Element element = null;
		for(int i=0;i<nodelist.getLength();i++)
		{
			element = (Element)nodelist.item(i);
			Component e = getComponent(element);
			componentHolder.addComponent(e);
		}
	}
	public Component getComponent(Element element)throws Exception
	{
		Component component = new Component();
		component.name = element.getAttribute("Name");
		// Module elements are processed in order, so a later displayed module of the same type
		// overwrites the fields set by an earlier one. Modules whose Display is not "True", in any
		// case, are ignored.
		NodeList nodelist = element.getElementsByTagName("Module");
		for(int i=0;i<nodelist.getLength();i++)
		{
			Element element1 = (Element)nodelist.item(i);
			// A missing attribute reads as "", which matches no type.
			if((element1.getAttribute("Type")).equalsIgnoreCase("Toolbar") )
			{
				if((element1.getAttribute("Display")).equalsIgnoreCase("True") )
				{

					component.toolbarDisplay = true;
					// IconURL and LaunchURL are mandatory and throw if absent. The show flags are
					// optional.
					component.toolbarIconUrl = getTagData(element1,"IconURL");
					component.toolbarLaunchUrl = getTagData(element1,"LaunchURL");
					component.showMenuBar = getTagData(element1,"ShowMenuBar",false);
					component.showToolBar = getTagData(element1,"ShowToolBar",false);
					component.showTitleBar = getTagData(element1,"ShowTitleBar",false);
					component.showAddressBar = getTagData(element1,"ShowAddressBar",false);
					component.showStatusBar = getTagData(element1,"ShowStatusBar",false);
				}
			}
			if((element1.getAttribute("Type")).equalsIgnoreCase("Document") )
			{
				if((element1.getAttribute("Display")).equalsIgnoreCase("True") )
				{
					component.documentOptionDisplay = true;
					component.documentOptionDisplayName = getTagData(element1,"DisplayName");
					component.documentOptionLaunchUrl = getTagData(element1,"LaunchURL");
				}
			}
			if((element1.getAttribute("Type")).equalsIgnoreCase("Folder") )
			{
				if((element1.getAttribute("Display")).equalsIgnoreCase("True") )
				{
					component.folderOptionDisplay = true;
					component.folderOptionDisplayName = getTagData(element1,"DisplayName");
					component.folderOptionParameterList = getTagData(element1,"ParameterList");
					component.folderOptionLaunchUrl = getTagData(element1,"LaunchURL");
				}
			}
		}
		return component;
	}

	public String getTagData(Element element,String tagName)throws Exception
	{
		// Returns the text of the first descendant with this tag name, "" for an empty element,
		// and throws if the tag is absent.
		if(element.getElementsByTagName(tagName).item(0)!=null) {
			Element ele = (Element)element.getElementsByTagName(tagName).item(0);
			if(ele.getFirstChild()!=null) {
				// The first child must be a Text node, or the cast throws ClassCastException. Only
				// that first node's data is returned.
				Text text = (Text)ele.getFirstChild();
				return text.getData();
			} else {
				return "";
			}
		} else {
			throw new Exception(tagName +"Tag missing in ComponentIntegration.xml.");
		}
	}

	public String getTagData(Element element,String tagName,boolean isTagMandatory)throws Exception
	{
		if(element.getElementsByTagName(tagName).item(0)!=null) {
			Element ele = (Element)element.getElementsByTagName(tagName).item(0);
			if(ele.getFirstChild()!=null) {
				Text text = (Text)ele.getFirstChild();
				return text.getData();
			} else {
				return "";
			}
		} else if(isTagMandatory){
			throw new Exception(tagName +"Tag missing in ComponentIntegration.xml.");
		} else {
		    // An absent optional tag defaults to "Yes", which is what the show* window flags
		    // receive.
		    return "Yes";
		}
	}
}
