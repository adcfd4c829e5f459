/*
 * Fetches the cabinet's global index list and flattens it into a JSON array. Each entry read from
 * the reply becomes one object with GIName, GIId, GIType and Pickable. initializeObject must run
 * first to set request, sessionBean and session. generateInputXml then builds the request into
 * inputXml, which generateOutputParameterlist executes and converts. A failure while executing or
 * parsing the reply is returned as a {"Status": message} object instead of being thrown.
 */
package Component.GlobalIndex;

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

public class GlobalIndexList extends ComponentBase
{
    

    @Override
    public void generateInputXml() throws Exception
    {
        DMSInputXml dmsInputXml = new DMSInputXml();
        // The request uses the session bean's cabinet name and user database id, with the
        // remaining arguments fixed, so request parameters do not affect it.
        inputXml = dmsInputXml.getGetGlobalIndexListXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),"G",
                null,"0","2500");
    }

    @Override
    public String generateOutputParameterlist() throws Exception
    {
        String globalIndexList = "";
        DMSXmlResponse globalIndexListResponse;
        JSONObject statusMessage = new JSONObject();
       try
             {
                 globalIndexList = sessionBean.execute(inputXml);
                 globalIndexListResponse = new DMSXmlResponse(globalIndexList);
             }
            catch (Exception e)
            {
                // If the exception message is null, org.json's put removes the key, and the reply
                // is just {}.
                statusMessage.put("Status",e.getMessage());
                return statusMessage.toString();
            }
        
        // Walking this list is the only place results are read. When it has no entries the loop
        // never runs and the method returns "[]".
        DMSXmlList dmsxmlList = globalIndexListResponse.createList("GlobalIndexes","Field");
		String GIName = "";
		String GIId = "";
		String GIType = "";
		String Pickable = "";
                JSONArray jsonArray = new JSONArray();
                dmsxmlList.reInitialize(true);
		while(dmsxmlList.hasMoreElements(true))
        {

			GIName = dmsxmlList.getVal("IndexName");
			GIId = dmsxmlList.getVal("IndexId");
			GIType = dmsxmlList.getVal("IndexType");
			Pickable = dmsxmlList.getVal("Pickable");
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("GIName", GIName);
                        jsonObject.put("GIId", GIId);
                        jsonObject.put("GIType", GIType);
                        jsonObject.put("Pickable", Pickable );
                        jsonArray.put(jsonObject);
			// skip(true) is what the loop relies on to move to the next entry after the current
			// one's four values are copied into a new JSONObject.
			dmsxmlList.skip(true);
		}
        
       return jsonArray.toString();
    }

    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception
    {
        this.request=request;
	this.sessionBean=sessionBean;
	this.session=session;
		String optionalParam=this.request.getParameter("OptionalParameters");
		// Comma-separated OptionalParameters are added to requiredParameters one token at a time.
		// For example, "x,y" adds "x" then "y", while null, empty or "null" in any case adds
		// nothing.
		if(optionalParam!=null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals(""))
		{
			StringTokenizer tokenizer=new StringTokenizer(optionalParam,",");
			while(tokenizer.hasMoreElements())
			{
				requiredParameters.add((String)tokenizer.nextElement());
			}
		}        
    }
    
}
