/*
 * Fetches a folder's properties for the folderIndex parameter and returns them as a JSON array in
 * fixed order: DataDefIndex, AccessType, a folder summary, then one object per index field.
 * generateInputXml stores the request in the inherited inputXml field and
 * generateOutputParameterlist executes it, so they must run in that order after initializeObject
 * has set request, sessionBean and session. A Status other than "0" returns only the server's
 * Error text under Status.
 */
package Component.Folder;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class folderProperty extends ComponentBase 
{
	@Override
	public void generateInputXml() throws Exception {
		DMSInputXml dmsInputXml = new DMSInputXml();	
		inputXml = dmsInputXml.getGetFolderPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), null, request.getParameter("folderIndex"), "Y");		
	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		String retXml = sessionBean.execute(inputXml);			
		DMSXmlResponse outputXml = new DMSXmlResponse(retXml);
		
		if(!outputXml.getVal("Status").equalsIgnoreCase("0")) {
			return new JSONObject().put("Status", outputXml.getVal("Error")).toString();
		}	
		
		DMSXmlList fieldsList = outputXml.createList("Fields", "Field") ;						  
		JSONArray jsonArray = new JSONArray();
		// DataDefIndex and AccessType each get their own single-key object at positions 0 and 1,
		// ahead of the summary.
		jsonArray.put(new JSONObject().put("DataDefIndex", outputXml.getVal("DataDefIndex")));
		jsonArray.put(new JSONObject().put("AccessType", outputXml.getVal("AccessType")));
		
		// DataDefName is added to the summary only when DataDefIndex is not "0"; Owner, FolderName
		// and ImageVolumeIndex are present in both branches.
		if(!outputXml.getVal("DataDefIndex").equalsIgnoreCase("0")) {			
			JSONObject jsonObject1 = new JSONObject();
			jsonObject1.put("DataDefName", outputXml.getVal("DataDefName"));
			jsonObject1.put("Owner", outputXml.getVal("Owner"));
			jsonObject1.put("FolderName", outputXml.getVal("FolderName"));
			jsonObject1.put("ImageVolumeIndex", outputXml.getVal("ImageVolumeIndex"));
			jsonArray.put(jsonObject1);	
		}
		else {	
			JSONObject jsonObject1 = new JSONObject();							
			jsonObject1.put("Owner", outputXml.getVal("Owner"));
			jsonObject1.put("FolderName", outputXml.getVal("FolderName"));
			jsonObject1.put("ImageVolumeIndex", outputXml.getVal("ImageVolumeIndex"));
			jsonArray.put(jsonObject1);	 
		}
		
		// Each Field element becomes one object after the summary, with the pickable value exposed
		// as ValueExist.
		fieldsList.reInitialize();
		while(fieldsList.hasMoreElements()) {	
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("IndexId", fieldsList.getVal("IndexId"));
			jsonObject.put("IndexName", fieldsList.getVal("IndexName"));
			jsonObject.put("IndexType", fieldsList.getVal("IndexType"));
			jsonObject.put("IndexLength", fieldsList.getVal("IndexLength"));
			jsonObject.put("IndexValue", fieldsList.getVal("IndexValue"));
			jsonObject.put("IndexAttribute", fieldsList.getVal("IndexAttribute"));
			jsonObject.put("IndexFlag", fieldsList.getVal("IndexFlag"));	
			jsonObject.put("ValueExist",  fieldsList.getVal("pickable"));								
			jsonArray.put(jsonObject);
			fieldsList.skip();
		}
						
		return jsonArray.toString();
	}
	
	@Override
	public void initializeObject(HttpServletRequest request,EWSessionBean sessionBean,HttpSession session) throws Exception
	{
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		String optionalParam = this.request.getParameter("OptionalParameters");
		// OptionalParameters is a comma-separated list whose items are added to
		// requiredParameters; null, empty or the literal text "null" adds nothing.
		if(optionalParam!=null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")){
			StringTokenizer str = new StringTokenizer(optionalParam,",");
			while (str.hasMoreElements())
			      requiredParameters.add((String)str.nextElement());
		}
	}


}
