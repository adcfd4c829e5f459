/*
 * Stores and lists per-user application definitions, kept as XML in a "UserApplication" table that
 * is reached through the DMS call broker. addApplication parses the caller's XML and reads the
 * name, server IP and cabinet name from the first Application element using getTagValue. It then
 * sends an insert of the name and the raw XML to that server on port 3333, and reports success
 * when the response Status is "0". getApplicationList takes the server, port and cabinet from a
 * "~"-separated string, runs a select on the same table and collects each row's ApplicationXML
 * into the shared appInfoList field. modfiyApplication and removeApplication just return false.
 */
package com.garlevel.imageEnabling;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWLogger;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class WebApplication implements Applicationable {

	/**
	 * Holds the rows from the last getApplicationList call that got Status "0". It stays null
	 * until such a call happens, and a later failing call returns whatever an earlier call left
	 * here.
	 */
	public ArrayList appInfoList = null;

	@Override
	public boolean addApplication(String userDBId, String applicationXML) {

		String applicationXml = "";

		String status = null;

		Document doc = null;

		applicationXml = applicationXML;

		DocumentBuilder docBuilder = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs in the caller's XML
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			docBuilder = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(applicationXml));
			// Parse failures are only printed and leave doc null, so the getElementsByTagName call
			// below throws into the outer catch, status stays null and the method returns false.
			doc = docBuilder.parse(is);
		} catch (SAXException saxException) {
			saxException.printStackTrace();
		} catch (IOException ioException) {
			ioException.printStackTrace();
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (FactoryConfigurationError fce) {
			fce.printStackTrace();
		}

		try {

			NodeList nodeList = doc.getElementsByTagName("Application");
			
			Node itemNode = nodeList.item(0);

			String csName = this.getTagValue(itemNode, "Application-Name");

			String serverIp = this.getTagValue(itemNode, "jtsIp");

			String cabinetName = this.getTagValue(itemNode, "CabinetName");

			// The port is fixed here rather than read from the XML, unlike the server IP and
			// cabinet name.
			int port = 3333;

			this.getTagValue(itemNode, "UserName");

			this.getTagValue(itemNode, "UserPassword");

			DMSInputXml dmsinputxml = new DMSInputXml();

			String encoding = "UTF-8";

			String dbId = userDBId;

			String fieldInfo = "ApplicationName,ApplicationXML";

			// These values pair by position with fieldInfo: csName goes into ApplicationName and
			// the whole input XML string into ApplicationXML.
			String popInfo = "<ValueList><Value>" + csName + "</Value>"
					+ "<Value>" + applicationXml + "</Value></ValueList>";

			String sqlQuery = dmsinputxml.getUserSql("I", "UserApplication",
					fieldInfo, popInfo, null, cabinetName, dbId);

			String response = "";

			response = DMSCallBroker.execute(sqlQuery, serverIp, port,
					encoding, 0, true);

			DMSXmlResponse dmsXmlResponse = new DMSXmlResponse(response);

			try {

				status = dmsXmlResponse.getVal("Status");

			} catch (Exception exception) {

				exception.printStackTrace();

				if (!status.equals("0")) {

					throw new EWException(exception.getMessage());
				}

			}

		} catch (Exception exception) {

			exception.printStackTrace();

			Logger logger = EWLogger.getLogger("webexceptionlog");

			logger.debug("Exception" + exception.getMessage());

		}

		// Only an exact Status of "0" counts as success; a null status from any earlier failure
		// gives false.
		return "0".equals(status);
	}

	@Override
	public ArrayList getApplicationList(String userDbId,String connectInfo) {

		String serverIP = "";

		String cabinetName = "";

		int port = 0;

		// connectInfo is "serverIP~port~cabinetName"
		StringTokenizer stringtokenizer = new StringTokenizer(connectInfo, "~");

		while (stringtokenizer.hasMoreElements()) {

			serverIP = (String) stringtokenizer.nextElement();

			port = Integer.parseInt((String) stringtokenizer.nextElement());

			cabinetName = (String) stringtokenizer.nextElement();

		}

		DMSInputXml dmsinputxml = new DMSInputXml();

		String encoding = "UTF-8";

		String colInfo = "ApplicationName,ApplicationXML";

		String sqlQuery = dmsinputxml.getUserSql("S", "UserApplication",
				colInfo, null, null, cabinetName, userDbId);

		try {

			String response = DMSCallBroker.execute(sqlQuery, serverIP, port,
					encoding, 0, true);

			DMSXmlResponse dmsxmlresponse = new DMSXmlResponse(response);

			String status = dmsxmlresponse.getVal("Status");

			if (status.equals("0")) {

				DMSXmlList rows = dmsxmlresponse.createList("Rows", "Row");
				appInfoList = new ArrayList();
				// Walks the Row elements under Rows and adds each one's ApplicationXML string in
				// response order.
				for (rows.reInitialize(true); rows.hasMoreElements(true); rows.skip(true))
					appInfoList.add(rows.getVal("ApplicationXML"));
			}

		} catch (Exception exception) {

			exception.printStackTrace();

		}

		return appInfoList;
	}

	@Override
	public boolean modfiyApplication(String cabinetName, String applicationXML) {

		return false;
	}

	@Override
	public boolean removeApplication(String cabinetName, String application) {

		return false;
	}

	public String getTagValue(Node node, String sTag) throws Exception {
		String val = "";
		try {
			Element element = (Element) node;
			NodeList nodeList = element.getElementsByTagName(sTag);
			Element eeElement = (Element) nodeList.item(0);
			NodeList nl = eeElement.getChildNodes();
			Node n = nl.item(0);
			val = n.getNodeValue().trim();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return val;
	}

}
