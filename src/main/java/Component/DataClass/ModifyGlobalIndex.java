/*
 * Sends a request that changes a global index or data-class field, built from the request's field
 * parameters. On success it writes an audit trail entry and returns a localized success message as
 * {"Status": ...}. generateInputXml stores indexId, indexName and fieldFlag in fields, because
 * generateOutputParameterlist needs them for the audit entry and for choosing the message, so it
 * must run first.
 */
package Component.DataClass;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ModifyGlobalIndex extends ComponentBase 
{
	DMSInputXml dmsInputXml;
	String indexId = "";
	String indexName = "";	
	String fieldFlag = "";
	
	public ModifyGlobalIndex()
	{
		dmsInputXml = new DMSInputXml();
		indexId = "";
		indexName = "";	
		fieldFlag = "";
	}
	
	@Override
	public void generateInputXml() throws Exception 
	{
		 // All parameters are passed on as received; an absent one reaches the request builder as
		 // null.
		 indexId = request.getParameter("FieldIndex");
		 indexName = request.getParameter("FieldName");
		 String indexLength = request.getParameter("FieldLength");
		 String indexType = request.getParameter("FieldType");
		 String pickable = request.getParameter("Pickable");
		 String checkFlag = request.getParameter("CheckFlag");
		 fieldFlag = request.getParameter("FieldFlag");
		 
		 inputXml = dmsInputXml.getModifyGlobalIndexXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), indexId, indexName, indexType, indexLength, null, fieldFlag, pickable, checkFlag);
	}

	@Override
	public String generateOutputParameterlist() throws Exception 
	{
		JSONObject jsonObject = new JSONObject();

		String retChangeDataDefinitionXml="";
		try
		{
			retChangeDataDefinitionXml = sessionBean.execute(inputXml);
		}catch(Exception e)
		{
			// The exception message is stored, but the method continues and parses the still-empty
			// reply below.
			jsonObject.put("Status",e.getMessage());
		}
		
		DMSXmlResponse xmlChangeDataDefinitionResponse = new DMSXmlResponse(retChangeDataDefinitionXml);
		// Only a Status of "0" writes the audit entry and sets the success message; any other
		// status returns jsonObject as it stands, either empty or holding the exception message.
		if(xmlChangeDataDefinitionResponse.getVal("Status").equals("0"))
		{
			sessionBean.generateAuditTrail("115", "C", indexId, "G", "-1", "", indexName);
			// FieldFlag "G" selects the global-index message; any other value, including null,
			// selects the data-class field message.
			if("G".equals(fieldFlag))
			{
				// Both messages come from the ResourceBundle stored in the session under
				// "adminGenRSB".
				jsonObject.put("Status", ((ResourceBundle) session.getAttribute("adminGenRSB")).getString("Global_Index_Modified_Successfully"));
			}
			else
			{
				jsonObject.put("Status", ((ResourceBundle) session.getAttribute("adminGenRSB")).getString("DataClass_Field_Successfully"));
			}
		}
		
		return jsonObject.toString();	
	}

	@Override
	public void initializeObject(HttpServletRequest request,EWSessionBean sessionBean,HttpSession session) throws Exception 
	{
		this.request=request;
		this.sessionBean=sessionBean;
		this.session = session;
		// Comma-separated OptionalParameters are added to requiredParameters, unless the value is
		// absent, empty or "null".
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
