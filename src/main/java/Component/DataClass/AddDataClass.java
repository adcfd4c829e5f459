/*
 * Builds a request to create a new data class from the fields the client sends, runs it through
 * the session bean and replies with a JSON status. The controller calls initializeObject, then
 * generateInputXml, then generateOutputParameterlist. The middle step leaves its result in the
 * inherited inputXml field, which the last step executes.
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

/**
 * PreDefined Structure Model for the
 * 
 * AddDataClass Operation.
 * 
 *
 */
public class AddDataClass extends ComponentBase{

	/**
	 * Builds the whole add-definition request. The dix instance below only builds the per-field
	 * fragments that are joined into it.
	 */
	DMSInputXml dmsInputXml = new DMSInputXml();
	DMSInputXml dix = new DMSInputXml();
	/**
	 * Kept as a field, so it holds the last field's pickable token after parsing.
	 */
	String strPickable = "";
	public void generateInputXml() throws Exception
	{
		String strDataDefName = request.getParameter("DataDefName");
		String strDataDefComment = request.getParameter("Comment");
		String strFieldValue = request.getParameter("FieldValue");
		String type1 = "G";
		String mandatory ="";
		String unique="";
		String usefulInfo = "";
		String val = "";
		String indexId = "";
		String indexName = "";
		String indexType = "";
		String indexLength = "";
		String indexFlag = "";
		String value = "";
		String index = "";
		String indexAttribute = "";
		String fieldXml = "";
		// FieldValue holds one record per field, separated by "@". Each record holds "$"-separated
		// tokens: a numeric code, id, name, type label, length, flag and pickable value. A null
		// FieldValue throws here.
		StringTokenizer st = new StringTokenizer(strFieldValue ,"@");
				// Every field carries at least the seven tokens read below. A missing token makes
				// nextToken throw.
				while(st.hasMoreTokens()){
					val = st.nextToken();
					StringTokenizer st1 = new StringTokenizer(val ,"$");
					while(st1.hasMoreTokens()){
						value = st1.nextToken();
						// The code's last digit selects usefulInfo, 0 giving N and 1 giving Y. The
						// digits before it select indexAttribute. For example, 1101 gives
						// attribute 3 with Y, and 10 gives 4 with N. A code not listed keeps the
						// previous field's values, and a non-numeric token throws
						// NumberFormatException.
						int token = Integer.parseInt(value);
						switch (token) {
						case 0: indexAttribute = "0";
						usefulInfo = "N";
								break;
						case 1: indexAttribute = "0";
						usefulInfo = "Y";
								break;
						case 1000: indexAttribute = "1";
						usefulInfo = "N";
								break;
						case 1100: indexAttribute = "3";
						usefulInfo = "N";
								break;
						case 1101: indexAttribute = "3";
						usefulInfo = "Y";
								break;
						case 1001: indexAttribute = "1";
						usefulInfo = "Y";
								break;
						case 1010: indexAttribute = "5";
						usefulInfo = "N";
								break;
						case 1011: indexAttribute = "5";
						usefulInfo = "Y";
								break;
						case 1110: indexAttribute = "7";
						usefulInfo = "N";
								break;
						case 1111: indexAttribute = "7";
						usefulInfo = "Y";
								break;
						case 10: indexAttribute = "4";
						usefulInfo = "N";
								break;
						case 11: indexAttribute = "4";
						usefulInfo = "Y";
								break;
						case 100: indexAttribute = "2";
						usefulInfo = "N";
								break;
						case 101: indexAttribute = "2";
						usefulInfo = "Y";
								break;
						case 110: indexAttribute = "6";
						usefulInfo = "N";
								break;
						case 111: indexAttribute = "6";
						usefulInfo = "Y";
								break;
						default:
							break;
						}

					        	
					         indexId = st1.nextToken();
					         indexName = st1.nextToken();
					         indexType = st1.nextToken();
					         System.out.println("test condition>>>>>>>>>>>>>>>>>>>>>>"+indexType.equalsIgnoreCase(((ResourceBundle)session.getAttribute("adminGenRSB")).getString("Integer_type")));
					         // The type label is compared case-insensitively with the localized
					         // labels in the session's adminGenRSB bundle and turned into I, D, F,
					         // L or S. A label matching none of them is passed on unchanged.
					         if(indexType.equalsIgnoreCase(((ResourceBundle)session.getAttribute("adminGenRSB")).getString("Integer_type")))
					         {indexType = "I";}
					        	else if(indexType.equalsIgnoreCase(((ResourceBundle)session.getAttribute("adminGenRSB")).getString("Date_Type")))
					        		{indexType = "D";}else if(indexType.equalsIgnoreCase(((ResourceBundle)session.getAttribute("adminGenRSB")).getString("Float_Type")))
					        			{indexType = "F";}else if(indexType.equalsIgnoreCase(((ResourceBundle)session.getAttribute("adminGenRSB")).getString("Long_Type")))
					        				{indexType = "L";}else if(indexType.equalsIgnoreCase(((ResourceBundle)session.getAttribute("adminGenRSB")).getString("Text_Type")))
					        					{indexType = "S";}
								indexLength = st1.nextToken(); 
					        	 indexFlag	= st1.nextToken();
					        	 strPickable = st1.nextToken();
					        
					}
					
				       // Only the first character of the flag is sent. An empty flag token would
				       // make substring throw.
				       indexFlag = indexFlag.substring(0,1);
				        
				        

				 // Each field's fragment is appended, with the fixed value "255" in its argument
				 // list.
				 fieldXml = fieldXml + dix.getDataDefFieldXml(indexId,indexName,indexType,indexLength,indexAttribute,usefulInfo,"255",indexFlag,strPickable);
				}

		// Fixed type "G" is sent with the cabinet name and user database id taken from the session
		// bean.
		inputXml = dmsInputXml.getAddDataDefinitionXml(sessionBean.getCabinetName() , sessionBean.getUserDbId(),null, strDataDefName, strDataDefComment, null, type1, null, null, fieldXml);
	}
	
	public void initializeObject(HttpServletRequest  request , EWSessionBean sessionBean , HttpSession session) throws Exception
	{
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		// A comma-separated OptionalParameters value fills requiredParameters. It is skipped when
		// absent, empty, or the text "null" in any case.
		String optionalParam = this.request.getParameter("OptionalParameters");
		if(!(optionalParam == null || optionalParam.equalsIgnoreCase("null") || optionalParam.equals(""))){			
			StringTokenizer str=new StringTokenizer(optionalParam,",");			
			while(str.hasMoreElements()){					
				requiredParameters.add((String)str.nextElement());					    
			}					
		}		
	}

	
	public String generateOutputParameterlist() throws Exception 
	{
			
		String retCreateDataDefinitionXml = "";
		DMSXmlResponse xmlAddDataClassResponse = null;
		JSONObject statusMessage = new JSONObject();
		try
		{
			// Depends on generateInputXml having set inputXml first. A failure here is reported as
			// a JSON Status message instead of reaching the controller's handlers.
			retCreateDataDefinitionXml = sessionBean.execute(inputXml);
			xmlAddDataClassResponse = new DMSXmlResponse(retCreateDataDefinitionXml);
		}
		catch(Exception e)
		{
			statusMessage.put("Status",e.getMessage());
			return statusMessage.toString();		
		}
		// A Status of "0" means the server created the class. Only then is an audit entry written,
		// and the reply carries the new index, e.g. "Success,Index=42".
		if(xmlAddDataClassResponse.getVal("Status").equals("0")){
			sessionBean.generateAuditTrail("110","C", xmlAddDataClassResponse.getVal("DataDefIndex") + "", "D", "-1", "",xmlAddDataClassResponse.getVal("DataDefName") + "");
			statusMessage.put("Status","Success,Index="+xmlAddDataClassResponse.getVal("DataDefIndex"));
		}else{
			// Any other status returns the server's Error text unchanged.
			statusMessage.put("Status",xmlAddDataClassResponse.getVal("Error"));

		}

		return statusMessage.toString();
	}
	

}
