/*
 * Searches the cabinet for folders matching a name and returns one folder's identifiers as JSON.
 * generateInputXml reads cabinetName, userdbid and strName from the request.
 * generateOutputParameterlist builds the search request with DMSInputXml, runs it through
 * DMSCallBroker and maps the Folder list into a JSON object.
 */
package cyneRel.Folder;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import cyneRel.WebApiComponentBase;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SearchFolderName extends WebApiComponentBase {
	String cabinetName = "";
	String userdbid = "";
	String strName = "";
	String folderName = "";
	String folderId = "";
	String parentFolderIndex="";
	String volumeId="";
	
	public void generateInputXml() throws Exception {
		cabinetName = request.getParameter("cabinetName");
		userdbid = request.getParameter("userdbid");
		strName = request.getParameter("strName");
	}

	public String generateOutputParameterlist() throws Exception {
    	String ipxml = "";
		String outXml = "";
		String lookinFolderXML="";
		DMSXmlResponse xmlResp = null;
		DMSInputXml ipFolderNameXml = new DMSInputXml();
		// The look-in folder is "0" and the "Y" flag includes subfolders; strName is the only
		// filter set, and the other criteria are passed as null.
		lookinFolderXML=ipFolderNameXml.getLookInFolderXml("0");
		ipxml = ipFolderNameXml.getSearchFolderXml(cabinetName,userdbid,lookinFolderXML,"Y", strName, null, null , null, null, null, null,null, null, null, null,"0", "1","1","A",null);

		try {
			outXml = DMSCallBroker.execute(ipxml, "127.0.0.1", 3333, "UTF-8", 0,true);
			xmlResp=new DMSXmlResponse(outXml);
	    	// A server-side error is returned as {"Status": error} rather than thrown.
	    	if(!xmlResp.getVal("Error").equals("")){ // output xml contains error
	    		return new JSONObject().put("Status", xmlResp.getVal("Error")).toString();
	    	}
		} catch (Exception ex) {
			throw new Exception("Error in connecting to cabinet");
		}
		JSONObject jsonObject = new JSONObject();
		DMSXmlList dmsfolderXmlList = xmlResp.createList("Folders","Folder");
		dmsfolderXmlList.reInitialize(true);
        
        // Keys are overwritten on each pass, so the JSON holds only the last folder listed; an
        // empty list returns "{}".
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
        return jsonObject.toString();

	}

	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session,String appConfigurationXml) throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		this.appConfigurationXml = appConfigurationXml;
		StringTokenizer tokenizer;
        // Comma tokens go into requiredParameters unless the parameter is null, empty or the text
        // "null".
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
