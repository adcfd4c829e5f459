/*
 * Imports selected data class definitions from an XML file already parsed into the session under
 * "DataClassXmlFile", creating each one on the server. generateInputXml does nothing here.
 * generateOutputParameterlist walks the requested ids, and for each matching definition
 * addDataClassInSystem builds and runs the add request. The reply is a JSON array with one result
 * per import.
 */
package Component.DataClass;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class AddDataClassFromXml extends ComponentBase 
{
	public void generateInputXml() throws Exception
	{
		
	}
	
	/**
	 * Reads the definition at the list's current cursor position, so the caller must have
	 * positioned the list on the wanted entry.
	 */
	private String addDataClassInSystem(DMSXmlList dataDefInfoxml) throws  IOException,EWException
	{
		String strDataDefName = "";
		String strComment = "";
		String cEnableLogFlag = "";
		String type = "";
		String groupId = "";
		String fieldList = "";
		String extra = "";
		String outputXml = "";
		strDataDefName = dataDefInfoxml.getVal("DataDefName");
		strComment  = dataDefInfoxml.getVal("Comment");
		cEnableLogFlag = dataDefInfoxml.getVal("EnableLogFlag");
		type = dataDefInfoxml.getVal("Type");
		groupId = dataDefInfoxml.getVal("GroupId");
		fieldList =  dataDefInfoxml.getVal("Fields");
		// reset field ids so that the server assigns new ones
		fieldList = fieldList.replaceAll("<IndexId>\\d+</IndexId>", "<IndexId>0</IndexId>");
		DMSInputXml ipXml = new DMSInputXml();
		// "N" asks for actual creation, not just an existence check.
		String checkExistenceOnly = "N";
		String inputXml = ipXml.getAddDataDefinitionXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),checkExistenceOnly, strDataDefName, strComment, cEnableLogFlag, type, groupId, extra, fieldList);
		outputXml = sessionBean.execute(inputXml);
		return outputXml;
	}
	
	public String generateOutputParameterlist() throws Exception 
	{
		// ImportIds is a comma-separated list of DataDefIndex values taken from the file.
		String dataDefIndexes = request.getParameter("ImportIds");
		DMSXmlResponse xmlResp = (DMSXmlResponse) session.getAttribute("DataClassXmlFile");
		DMSXmlList xmlListFromFile = null;
		// Without the parsed file in the session the list stays null, and the reply is "Not
		// Ready".
		if (xmlResp != null) 
		xmlListFromFile = xmlResp.createList("DataDefinitions", "DataDefinition");
		if (xmlListFromFile != null) {
		StringTokenizer ids = new StringTokenizer(dataDefIndexes, ",");
		JSONArray jsonArray = new JSONArray();
		
			
		while (ids.hasMoreTokens()) 
		{		
			String DataDefIndex= ids.nextToken();
			String dataClassInformation = "";
			// The cursor is rewound for every id, because the previous id's scan left it at the
			// end. A repeated id is therefore imported again, and an id with no match adds nothing
			// to the array.
			xmlListFromFile.reInitialize();
			while (xmlListFromFile.hasMoreElements()) 
			{				
				if (DataDefIndex.equals(xmlListFromFile.getVal("DataDefIndex"))) 
				{
							try
							{
									// Server errors reported as EWException become an array entry
									// carrying the error code. Other exceptions propagate to the
									// controller and abort the rest of the import.
									String outputXml = addDataClassInSystem(xmlListFromFile);							      
									DMSXmlResponse xmlresp = new DMSXmlResponse(outputXml);
									
									String status = xmlresp.getVal("status");
									String message = xmlresp.getVal("Error");
									JSONObject jsonObject = new JSONObject();
									jsonObject.put("DataDefName",xmlListFromFile.getVal("DataDefName"));
									jsonObject.put("DataDefIndex",xmlListFromFile.getVal("DataDefIndex"));
									jsonObject.put("Status",status);
									jsonObject.put("Message",message);

									jsonArray.put(jsonObject);
							}
							catch (EWException e)
							{
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("DataDefName",xmlListFromFile.getVal("DataDefName"));
								jsonObject.put("DataDefIndex",xmlListFromFile.getVal("DataDefIndex"));
								jsonObject.put("Status",e.getErrorCode());
								jsonObject.put("Message",e.getMessage());

								jsonArray.put(jsonObject);
							}
						
				}				
					// Advances the cursor after every entry, matched or not, so the inner loop
					// always terminates.
					xmlListFromFile.skip();
			}
				
		}
				return jsonArray.toString();		
	}
		else
		{
			JSONObject notReady = new JSONObject();
			notReady.put("Message","Not Ready");
			return notReady.toString();	
		}
	}

	public void initializeObject(HttpServletRequest request,EWSessionBean sessionBean, HttpSession session) throws Exception 
	{
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		// Same OptionalParameters handling as the other components: comma-split into
		// requiredParameters unless it is absent, empty or "null".
		String optionalParam = this.request.getParameter("OptionalParameters");
		if(!(optionalParam == null || optionalParam.equalsIgnoreCase("null") || optionalParam.equals("")))
		{			
			StringTokenizer str=new StringTokenizer(optionalParam,",");			
			while(str.hasMoreElements()){					
				requiredParameters.add((String)str.nextElement());					    
			}					
		}		

	}

	
}
