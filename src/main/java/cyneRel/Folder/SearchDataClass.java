/*
 * Looks up a folder by the field values of a data class on the document-management server and
 * returns it as JSON. generateInputXml copies the request parameters into fields.
 * generateOutputParameterlist then resolves the data class name to its id, builds a criterion XML
 * (either the bare class id or one equality test per supplied field, joined by AND) and hands it
 * to searchFolderDataClass, which runs the folder search and maps the reply. The methods pass data
 * through shared instance fields, not arguments, so they must run in that order on one object.
 */
package cyneRel.Folder;

import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import cyneRel.WebApiComponentBase;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class SearchDataClass extends WebApiComponentBase {
	private static Logger webExceptionLog = EWLogger.getLogger("exceptionlog");
	String cabinetName = "";
	String userdbid = "";
	String dataFieldsValueList = "";
	String dataClassName = "";
	String strInputXml = "";
	String strOutputXml = "";
	String sDataDefId = "";
	String sDataDefCriterionXml="";
	String IndexId="";
	String IndexType="";
	String folderId="";
	String folderName = "";
	String jsonString = "";
	String parentFolderIndex="";
	String volumeId="";
	DMSInputXml inputXml = new DMSInputXml();

	/**
	 * Only reads parameters, and any of them may be null; a null dcfieldNameAndValues is what
	 * later selects the class-only search.
	 */
	public void generateInputXml() throws Exception {
		cabinetName = request.getParameter("cabinetName");
		userdbid = request.getParameter("userdbid");
		dataClassName = request.getParameter("dcName");
		dataFieldsValueList = request.getParameter("dcfieldNameAndValues");
		
		
	}

	public String generateOutputParameterlist() throws Exception {

		// Resolves the class name to its DataDefIndex; a Status other than "0" ends the request
		// with the server's Error text as the exception message.
		strInputXml = inputXml.getGetDataDefIdForNameXml(cabinetName, userdbid, dataClassName);
		strOutputXml = DMSCallBroker.execute(strInputXml, "127.0.0.1", 3333,"UTF-8", 0, true);
		DMSXmlResponse dataDefIdResponse = new DMSXmlResponse(strOutputXml);
		if(dataDefIdResponse.getVal("Status").equals("0")) {
			sDataDefId = dataDefIdResponse.getVal("DataDefIndex");
			if(dataFieldsValueList == null) {
				// With no field values the criterion names only the data class, so any folder
				// carrying that class can match.
				sDataDefCriterionXml="<DataDefinitions><DataDefIndex>"+sDataDefId+"</DataDefIndex></DataDefinitions>";
			} else {
				sDataDefCriterionXml = getDataFieldCriteriaXml();
			}
			jsonString = searchFolderDataClass(sDataDefCriterionXml);
		} else {
			throw new Exception(dataDefIdResponse.getVal("Error"));
		}
		return jsonString;
	}

	private String getDataFieldCriteriaXml() throws Exception {
		try {
			// dcfieldNameAndValues must be a JSON object from field name to value; malformed JSON
			// raises JSONException, which is logged and rethrown below.
			JSONObject jsonObj = new JSONObject(dataFieldsValueList);
			strInputXml = inputXml.getGetDataDefPropertyXml(cabinetName, userdbid, sDataDefId);
			strOutputXml = DMSCallBroker.execute(strInputXml, "127.0.0.1", 3333,"UTF-8", 0, true);
			DMSXmlResponse dataDefpropResponse = new DMSXmlResponse(strOutputXml);
			String sParamValue="";
			boolean bDataClassFlag = false;
			if (dataDefpropResponse.getVal("Status").equals("0")) {
				// Walks the class's field definitions in server order, so criteria follow
				// field-list order, not key order, and JSON keys with no matching IndexName are
				// ignored.
				DMSXmlList fieldsList = dataDefpropResponse.createList("Fields", "Field");
				fieldsList.reInitialize(true);
				while (fieldsList.hasMoreElements(true)) {
					if (jsonObj.has(fieldsList.getVal("IndexName"))) {
						IndexId = fieldsList.getVal("IndexId");
						IndexType = fieldsList.getVal("IndexType");
						sParamValue = jsonObj.getString(fieldsList.getVal("IndexName"));
						if (IndexType.equalsIgnoreCase("D")) {
							// Date fields must arrive as MM/DD/YYYY; exactly three slash-separated
							// parts are required, and d[2], d[0], d[1] are rearranged into
							// YYYY-MM-DD.
							String d[] = sParamValue.split("/");
							if(d.length == 0 || d.length !=3) {
								throw new Exception("Please Enter the Valid Date Format(MM/DD/YYYY).");
							}
							sParamValue = d[2] + "-" + d[0] + "-" + d[1];
						}
						sParamValue = EWUtility.escapeXml(sParamValue);
						// Each criterion after the first closes the previous DataDefCriteria with
						// an AND join before opening its own, so fields A then B yield
						// ...A<JoinCondition>AND</JoinCondition></DataDefCriteria><DataDefCriteria>...B.
						if (bDataClassFlag) {
							sDataDefCriterionXml = sDataDefCriterionXml+ "<JoinCondition>AND</JoinCondition></DataDefCriteria>";
							sDataDefCriterionXml = sDataDefCriterionXml+ "<DataDefCriteria><DataDefIndex>"+ sDataDefId+ "</DataDefIndex><IndexId>"+IndexId+"</IndexId><Operator>=</Operator><IndexValue>"+sParamValue+"</IndexValue>";
						} else {
							// The first match replaces, rather than appends to, whatever
							// sDataDefCriterionXml held, and opens the outer DataDefCriterion
							// element.
							sDataDefCriterionXml = "<DataDefCriterion><DataDefCriteria><DataDefIndex>"+ sDataDefId+ "</DataDefIndex><IndexId>"+IndexId+"</IndexId><Operator>=</Operator><IndexValue>"+sParamValue+"</IndexValue>";
						}
						bDataClassFlag = true;
					}
					fieldsList.skip(true);
				}
				// Closes the last criterion with an empty join and the outer element; if nothing
				// matched, the field's previous value is returned unchanged.
				if (bDataClassFlag && !sDataDefCriterionXml.equals("")) {
					sDataDefCriterionXml = sDataDefCriterionXml+ "<JoinCondition></JoinCondition></DataDefCriteria></DataDefCriterion>";
				}
			} else {
				throw new Exception(dataDefpropResponse.getVal("Error"));
			}
		} catch (JSONException e) {
			webExceptionLog.error("", e);
			throw e;
		}
		return sDataDefCriterionXml;
	}
	
	private String searchFolderDataClass(String dataDefCriterionXml) throws JSONException {
		DMSXmlResponse searchFolderDCResp = null;
		DMSXmlList dmsfolderXmlList = null;
		// Asks for one record from the first position, searching from folder 0 with subfolders
		// included and trash excluded; the criterion XML is inserted as ready-made markup.
		strInputXml = "<?xml version=\"1.0\"?><NGOSearchFolder_Input><Option>NGOSearchFolder</Option><CabinetName>"+EWUtility.escapeXml(cabinetName)+"</CabinetName><UserDBId>"+EWUtility.escapeXml(userdbid)+"</UserDBId><StartFrom>1</StartFrom><NoOfRecordsToFetch>1</NoOfRecordsToFetch><LookInFolder>0</LookInFolder>" + 
			"<IncludeSubFolder>Y</IncludeSubFolder>"+dataDefCriterionXml+"<ReferenceFlag>B</ReferenceFlag><OrderBy>4</OrderBy><SortOrder>D</SortOrder><SearchScope>0</SearchScope><PreviousList></PreviousList><FolderType>G</FolderType><IncludeTrashFlag>N</IncludeTrashFlag></NGOSearchFolder_Input>";
		try {
			strOutputXml = DMSCallBroker.execute(strInputXml, "127.0.0.1", 3333, "UTF-8", 0, true);
			searchFolderDCResp = new DMSXmlResponse(strOutputXml);
			// A non-empty Error element becomes a {"Status": error} result instead of an
			// exception, and an IOException from the call is reported the same way.
			if(!searchFolderDCResp.getVal("Error").equals("")) {
				return new JSONObject().put("Status", searchFolderDCResp.getVal("Error")).toString();
			}
		} catch (IOException e) {
			webExceptionLog.error("", e);
			return new JSONObject().put("Status", e.toString()).toString();
		}
		JSONObject jsonObject = new JSONObject();
		if(searchFolderDCResp != null) {
		dmsfolderXmlList = searchFolderDCResp.createList("Folders","Folder");
		dmsfolderXmlList.reInitialize(true);
		
		// Every folder overwrites the same four keys, so only the last one listed survives; no
		// hits gives "{}".
		while (dmsfolderXmlList.hasMoreElements(true)) {
			folderName = dmsfolderXmlList.getVal("FolderName");
			folderId = dmsfolderXmlList.getVal("FolderIndex");
			volumeId = dmsfolderXmlList.getVal("ImageVolumeIndex");
			parentFolderIndex = dmsfolderXmlList.getVal("ParentFolderIndex");
			
			jsonObject.put("FolderName", folderName);
			jsonObject.put("FolderIndex", folderId);
			jsonObject.put("ParentFolderIndex", parentFolderIndex);
			jsonObject.put("ImageVolumeIndex", volumeId);
			dmsfolderXmlList.skip(true);
		}
		}
		return jsonObject.toString();
	}

	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session,String appConfigurationXml) throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		this.appConfigurationXml = appConfigurationXml;
		StringTokenizer tokenizer;
        // Adds each comma token to the inherited requiredParameters; null, empty or the literal
        // text "null" adds nothing, and empty tokens are skipped, so "a,,b" adds a and b.
        String optionalParam = this.request.getParameter("OptionalParameters");
        if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {
            tokenizer = new StringTokenizer(optionalParam, ",");
            while (tokenizer.hasMoreElements())
            {
            	requiredParameters.add((String) tokenizer.nextElement());
            }
        }

	}

}
