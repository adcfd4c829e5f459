/*
 * Fetches a data class's field definitions and then, for each field, makes a second server call
 * for its pick-list values, producing one JSON object per field with name, index, type and
 * comma-joined values. generateInputXml builds the property request from DataClassIndex.
 * generateOutputParameterlist executes it, then reuses the inputXml field for every per-field
 * pick-list request, so after it returns inputXml holds the last field's request. Any failing call
 * ends the method with {"Status": message}, and objects built for earlier fields are dropped.
 */
package Component.DataClass;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class FetchPickList extends ComponentBase{
	
	DMSInputXml dmsInputXml;
	
	public FetchPickList()
	{
		dmsInputXml = new DMSInputXml();
	}
	
	@Override
		public void generateInputXml() throws Exception {		
			
			String dataclassIndex=request.getParameter("DataClassIndex");
			inputXml=  dmsInputXml.getGetDataDefPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), dataclassIndex);
			
		}

	@Override
	public String generateOutputParameterlist() throws Exception {
		
			String outputXml="";
			String returnXml="";
			String datafieldName="";
			String datafieldId="";
			// DataClassIndex is read again here because each per-field pick-list request needs it.
			String dataclassIndex=request.getParameter("DataClassIndex");
			JSONObject error = new JSONObject();			
			try
			{
				outputXml = sessionBean.execute(inputXml);
			}catch(Exception e)
			{
				error.put("Status",e.getMessage());
				return error.toString();
			}
			DMSXmlResponse xmlFieldPickListRes = new DMSXmlResponse(outputXml);
			// Only a Status of "0" on the property response lets the per-field loop run; otherwise
			// its Error text is returned.
			if("0".equalsIgnoreCase(xmlFieldPickListRes.getVal("Status")))
			{	
				DMSXmlList fieldlist=xmlFieldPickListRes.createList("Fields","Field");
				JSONArray jsonArray = new JSONArray();	
				fieldlist.reInitialize();
				while (fieldlist.hasMoreElements()) 
				{
					JSONObject jsonObject = new JSONObject();					
					String retFieldValues="";
					datafieldName=fieldlist.getVal("IndexName");
					datafieldId=fieldlist.getVal("IndexId");
					// objectType is read from the request on every pass, so all fields use the
					// same value.
					String objectType=request.getParameter("objectType");
					String datafieldType=fieldlist.getVal("IndexType");
					jsonObject.put("DataFieldName", datafieldName);
					jsonObject.put("DataFieldIndex", datafieldId);
					jsonObject.put("DataFieldType", datafieldType);
					// Overwrites the shared inputXml field with this field's pick-list request.
					inputXml= dmsInputXml.getGetPickList(sessionBean.getCabinetName(), sessionBean.getUserDbId(), dataclassIndex, objectType, datafieldId, "*","0","10");
					try
					{
						returnXml = sessionBean.execute(inputXml);
					}catch(Exception e1)
					{
						// One failed pick-list call aborts the whole reply, discarding every field
						// already gathered.
						error.put("Status",e1.getMessage());
						return error.toString();
					}
					
					DMSXmlResponse xmlPickListResponse = new DMSXmlResponse(returnXml);					

					DMSXmlList fieldValueList=xmlPickListResponse.createList("Fields","FieldValue");
					// A fresh buffer per field keeps one field's values out of the next field's
					// list.
					StringBuffer buf = new StringBuffer();
					if(fieldValueList  != null){					
						fieldValueList.reInitialize();
						while (fieldValueList.hasMoreElements()) {

							buf.append(fieldValueList.getVal("FieldValue"));

							buf.append(",");

							fieldValueList.skip();
						}
						retFieldValues = retFieldValues+buf.toString();
					}
					// Strips the trailing comma: "Red,Blue," becomes "Red,Blue", and a field with
					// no values gets "".
					int index = retFieldValues.lastIndexOf(",");
					if(index==-1)
					{	
						retFieldValues = "";	
					} else {
						retFieldValues = retFieldValues.substring(0, index);	
					}						
					
					jsonObject.put("DataFieldValueList", retFieldValues);
					
					
					jsonArray.put(jsonObject);
					// The field list advances only after the nested pick-list call, so each
					// field's values are attached to that field's object.
					fieldlist.skip();
				} 
				return jsonArray.toString();
			}
			else
			{
				error.put("Status", xmlFieldPickListRes.getVal("Error"));
				return error.toString();
			}
			

	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
		this.request=request;
		this.sessionBean=sessionBean;
		this.session = session;
		
		
	}

}
