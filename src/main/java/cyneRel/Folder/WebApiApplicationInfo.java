/*
 * Logs a caller into the cabinet configured for a named application and returns that application's
 * settings as JSON. generateInputXml reads the application name and either a user database id or,
 * when that is blank, a user name and password. generateOutputParameterlist finds the matching
 * Application entry in appConfigurationXml and obtains a user database id according to its
 * loginOption. It then initializes the session bean with that id and copies the entry's settings
 * into the result.
 */
package cyneRel.Folder;

import org.json.JSONObject;

import com.garlevel.DISSecurity.DISSecurity;
import com.garlevel.DISSecurity.EncodeImage;
import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import cyneRel.WebApiComponentBase;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class WebApiApplicationInfo extends WebApiComponentBase {
	private static Logger webExceptionLog = EWLogger
    		.getLogger("exceptionlog");
	String appName = "";
	String userDbId = "";
	String userName = "";
	String userPassword = "";
	String status = "";
	String strInputXml = "";
	String strOutputXml = "";
	String searchOption = "";
	String folderID = "";
	String folderName = "";
	String sortOrder = "";
	String orderBy = "";
	String enableAddDocFlag = "";
	String timeOut = "";

	int searchType = -1;

	DMSInputXml inputXml = new DMSInputXml();

	public void generateInputXml() throws Exception {
		appName = request.getParameter("applicationName");
		userDbId = request.getParameter("Userdbid");
		folderName = request.getParameter("folderName");

		// Credentials are read only when Userdbid is blank, so a request that carries Userdbid
		// leaves userName and userPassword empty, and an External_Login entry then reports "Enter
		// valid login information".
		if (EWUtility.isNullOrBlankStringOrNullConstant(userDbId)) {
			userName = request.getParameter("userName");
			userPassword = request.getParameter("userPassword");
		}
	}

	public String generateOutputParameterlist() throws Exception {
		DMSXmlResponse appListResponse = new DMSXmlResponse(appConfigurationXml);
		DMSXmlList dmsAppXmlList = appListResponse.createList("Applications","Application");
		JSONObject jsonObject = new JSONObject();
		dmsAppXmlList.reInitialize(true);
		while (dmsAppXmlList.hasMoreElements(true)) {
			// Names match case-sensitively and appName must be non-null; no match returns "{}". If
			// several entries share the name, each is processed and the last one's values remain
			// in the JSON.
			if (this.appName.equals(dmsAppXmlList.getVal("Application-Name"))) {
				jsonObject.put("loginOption",dmsAppXmlList.getVal("loginOption"));
				// UserId login uses the supplied Userdbid as is, with no connect call; a blank id
				// only sets the status text.
				if (dmsAppXmlList.getVal("loginOption")	.equalsIgnoreCase("UserId")) {
					if (EWUtility.isNullOrBlankStringOrNullConstant(userDbId)) {
						this.status = "UserDbId not found";
					} else {
						this.status = "Success";
						this.sessionBean.initializeSessionBean_Ex(dmsAppXmlList.getVal("CabinetName"),userDbId, "127.0.0.1", "3333", "mssql","UTF-8","en-us");
					}
				} else {
					if (dmsAppXmlList.getVal("loginOption")	.equalsIgnoreCase("External_Login")) {
						if (EWUtility.isNullOrBlankStringOrNullConstant(this.userName) || EWUtility.isNullOrBlankStringOrNullConstant(this.userPassword)	) {
							this.status = "Enter valid login information";
						} else {
							this.status = "Success";
						}
					} else if (dmsAppXmlList.getVal("loginOption").equalsIgnoreCase("UserName")) {
						// UserName login takes the credentials from the configuration; the stored
						// password is decoded twice, first to bytes read as ISO-8859-1 and then
						// through DISSecurity.decode.
						this.userName = dmsAppXmlList.getVal("UserName");
						this.userPassword = dmsAppXmlList.getVal("UserPassword");
						String decodePassword = new String(EncodeImage.decodeImageData(userPassword), "ISO-8859-1");
						this.userPassword = DISSecurity.decode(decodePassword);
						this.status = "Success";
					}
					// Status starts as "", and a loginOption other than the three known ones
					// leaves it unchanged, so no connect happens and the JSON carries that status.
					if (this.status.equalsIgnoreCase("Success")) {
						this.strInputXml = inputXml.getConnectCabinetXml(dmsAppXmlList.getVal("CabinetName"),this.userName, this.userPassword, "", "N", "0",	"U", "en-US");
						try {
							// A failed call is only logged at debug level; strOutputXml keeps its
							// previous value and the status check below decides the outcome.
							this.strOutputXml = DMSCallBroker.execute(strInputXml, "127.0.0.1", 3333, "UTF-8",0, true);
						} catch (Exception ex) {
							webExceptionLog.debug("", ex);
						}
						DMSXmlResponse connectCabinetResponse = new DMSXmlResponse(strOutputXml);
						if (!connectCabinetResponse.getVal("Status").	equalsIgnoreCase("0")) {
							return new JSONObject().put("Status", connectCabinetResponse.getVal("Error")).toString();
						}
						// The id returned by the connect call replaces any earlier userDbId, so
						// both the session bean and the JSON use the new session.
						userDbId = connectCabinetResponse.getVal("UserDBId");
						sessionBean.initializeSessionBean_Ex(dmsAppXmlList.getVal("CabinetName"), userDbId,"127.0.0.1", "3333", "mssql", "UTF-8",	"en-us");
					}
				}
				// These settings are copied for every matched entry whatever the login outcome,
				// unless a failed connect has already returned {"Status": error}.
				this.searchOption = dmsAppXmlList.getVal("SearchOption");
				this.sortOrder = dmsAppXmlList.getVal("SortOrder");
				this.orderBy = dmsAppXmlList.getVal("OrderBy");
				this.enableAddDocFlag = dmsAppXmlList.getVal("enableAddDocument");
				this.timeOut = dmsAppXmlList.getVal("TimeOut");

			
				jsonObject.put("Status", this.status);
				jsonObject.put("userDbId", this.userDbId);
				jsonObject.put("CabName", dmsAppXmlList.getVal("CabinetName"));
				jsonObject.put("searchOption", this.searchOption);
				jsonObject.put("SortOrder", this.sortOrder);
				jsonObject.put("OrderBy", this.orderBy);
				jsonObject.put("enableAddDocument", this.enableAddDocFlag);
				jsonObject.put("sTimedOut", this.timeOut);
				
			}
			dmsAppXmlList.skip(true);
		}
		return jsonObject.toString();
	}

	public void initializeObject(HttpServletRequest request,
			EWSessionBean sessionBean, HttpSession session,
			String appConfigurationXml) throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		this.appConfigurationXml = appConfigurationXml;
		StringTokenizer tokenizer;
		String optionalParam = this.request
				.getParameter("OptionalParameters");
		if (optionalParam != null && !optionalParam.equalsIgnoreCase("null")
				&& !optionalParam.equals("")) {
			tokenizer = new StringTokenizer(optionalParam, ",");
			while (tokenizer.hasMoreElements()) {
				this.requiredParameters.add((String) tokenizer.nextElement());
			}
		}
	}

}
