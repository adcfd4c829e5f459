/*
 * Asks the server for the pick-list values of one field of a data class, using object type "D",
 * and returns a one-element JSON array whose object holds the values joined by commas together
 * with the field name and type. generateInputXml must run before generateOutputParameterlist,
 * which executes the built XML through the session bean. An exception or a non-"0" Status returns
 * {"Status": ...} instead of the array.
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

public class FetchDataFieldsPickList extends ComponentBase{
	DMSInputXml dmsInputXml;
	
	public FetchDataFieldsPickList()
	{
		dmsInputXml = new DMSInputXml();
	}
	
	@Override
	public void generateInputXml() throws Exception {		
		
		// Both request parameters are passed on as received, so a missing one reaches the request
		// builder as null.
		String dataclassIndex=request.getParameter("DataClassIndex");
		String objectType="D";
		String dataFieldId=request.getParameter("dataFieldId");		
		inputXml=  dmsInputXml.getGetPickList(sessionBean.getCabinetName(), sessionBean.getUserDbId(), dataclassIndex, objectType, dataFieldId, "*", "0", "100");
		
	}

	@Override
	public String generateOutputParameterlist() throws Exception 
	{
		String outputXml="";
		String retFieldValues="";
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
		
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		StringBuffer buf = new StringBuffer();
		
		if("0".equalsIgnoreCase(xmlFieldPickListRes.getVal("Status")))
		{				
			DMSXmlList fieldValueList = xmlFieldPickListRes.createList("Fields", "FieldValue");			
			if(fieldValueList  != null){					
				fieldValueList.reInitialize();
				while (fieldValueList.hasMoreElements()) {

					// Each value is followed by a comma and the final comma is stripped below:
					// values X and Y give "X,Y," and then "X,Y". A value that itself contains a
					// comma cannot be told apart from two values.
					buf.append(fieldValueList.getVal("FieldValue"));
					buf.append(",");
					fieldValueList.skip();
				}
				retFieldValues = retFieldValues+buf.toString();
			}
			// With no values the string is empty, lastIndexOf returns -1 and the result stays "".
			int index = retFieldValues.lastIndexOf(",");
			if(index==-1)
			{	
				retFieldValues = "";	
			} 
			else 
			{
				retFieldValues = retFieldValues.substring(0, index);	
			}
			String dataFieldName = xmlFieldPickListRes.getVal("FieldName");
			String dataFieldType = xmlFieldPickListRes.getVal("FieldType");				
			jsonObject.put("DataFieldValueList", retFieldValues);
			jsonObject.put("DataFieldName", dataFieldName);
			jsonObject.put("DataFieldType", dataFieldType);
			jsonArray.put(jsonObject);
			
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
