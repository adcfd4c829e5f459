/*
 * Looks up one data definition by index in the data-class XML response cached in the HTTP session
 * and returns its fields as JSON, with no server call. generateInputXml does nothing, so only
 * initializeObject must precede generateOutputParameterlist. The result lists one object per
 * field, followed by two one-key objects holding the class name and the comment. When the session
 * data is not loaded, not stored, or lacks the requested index, the reply is {"Message":"Not
 * Ready"}.
 */
package Component.DataClass;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class FetchDataFieldsFromXML extends ComponentBase
{
	@Override
	public void generateInputXml() throws Exception 
	{
		//No need to generate Input Xml
	}

	@Override
	public String generateOutputParameterlist() throws Exception 
	{
		String dataDefIndex = "";
		// DataClassIndex must be present, since it is dereferenced in the comparison inside the
		// scan.
		dataDefIndex = request.getParameter("DataClassIndex");
		
		String isXmlDataLoaded =(String) session.getAttribute("isXmlDataLoaded");
		if(isXmlDataLoaded != null && isXmlDataLoaded.equalsIgnoreCase("Y"))
		{
			DMSXmlResponse xmlResp = (DMSXmlResponse) session.getAttribute("DataClassXmlFile");
			DMSXmlList xmlListFromFile = null;
			
			if(xmlResp != null)
			{
				xmlListFromFile = xmlResp.createList("DataDefinitions", "DataDefinition");
			}
			
			if(xmlListFromFile != null)
			{									
				xmlListFromFile.reInitialize();
				
				// Linear scan over all definitions; the first one whose DataDefIndex matches is
				// returned, so with duplicate indexes later entries are never reached.
				while (xmlListFromFile.hasMoreElements())
				{
					if(dataDefIndex.equals(xmlListFromFile.getVal("DataDefIndex")))
					{
						DMSXmlList fieldList = xmlListFromFile.createList("Fields", "Field");					
						JSONArray jsonArray = new JSONArray();				
						// Fields are read in forward order, regardless of any sort order the
						// client used for the class list.
						fieldList.reInitialize(true);
						while (fieldList.hasMoreElements(true))
						{
							JSONObject jsonObject = new JSONObject();	     
							jsonObject.put("IndexId", fieldList.getVal("IndexId"));						
							jsonObject.put("IndexName", fieldList.getVal("IndexName"));
							jsonObject.put("IndexType", fieldList.getVal("IndexType"));						
							jsonObject.put("IndexFlag", fieldList.getVal("IndexFlag"));						
							jsonObject.put("IndexAttribute", fieldList.getVal("IndexAttribute"));						
							jsonObject.put("UsefulInfoFlag", fieldList.getVal("UsefulInfoFlag"));						
							jsonObject.put("IndexLength", fieldList.getVal("IndexLength"));	     
							jsonArray.put(jsonObject);
							fieldList.skip(true);
						}
						// Name and comment are appended after the field entries as separate
						// objects, so the client finds them at the end of the array.
						jsonArray.put(new JSONObject().put("DataClassName", xmlListFromFile.getVal("DataDefName")));
						jsonArray.put(new JSONObject().put("Comment", xmlListFromFile.getVal("Comment")));
						return jsonArray.toString();
					}
					
					xmlListFromFile.skip();
				}
				
				// An index that is not found gives the same "Not Ready" reply as data that has not
				// been loaded, so the client cannot tell the two apart.
				JSONObject notReady = new JSONObject();
				notReady.put("Message", "Not Ready");
				return notReady.toString();
			}
			else
			{
				JSONObject notReady = new JSONObject();
				notReady.put("Message", "Not Ready");
				return notReady.toString();
			}
			
		}			
		else
		{
			JSONObject notReady = new JSONObject();
			notReady.put("Message", "Not Ready");
			return notReady.toString();
		}
	}
		
	@Override
	public void initializeObject(HttpServletRequest request,EWSessionBean sessionBean,HttpSession session) throws Exception
	{
		this.request=request;
		this.sessionBean=sessionBean;
		this.session=session;
		// Same OptionalParameters handling as the list component: comma-separated names, ignored
		// when absent, empty or "null".
		String optionalParam=this.request.getParameter("OptionalParameters");
		if(optionalParam!=null && optionalParam.equalsIgnoreCase("null")==false && optionalParam.equals("")==false)
		{
			StringTokenizer tokenizer=new StringTokenizer(optionalParam,",");
			while(tokenizer.hasMoreElements())
			{
				requiredParameters.add((String)tokenizer.nextElement());
			}
		}
	}
}
