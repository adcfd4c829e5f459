/*
 * Moves a folder within the DMS cabinet held by the session bean, then reports the outcome as
 * JSON. initializeObject stores the request, session bean and session that the other two methods
 * read, so it must run first. generateInputXml turns the fromId, toId and parentId request
 * parameters into a move request stored in inputXml. It also records the destination in the
 * session. generateOutputParameterlist must run after it, because it executes that inputXml and
 * maps the reply to a success or error object.
 */
package Component.Folder;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class moveFolder extends ComponentBase
{

    @Override
    public void generateInputXml() throws Exception
    {
        DMSInputXml dmsInputXml = new DMSInputXml();
        String fromID = request.getParameter("fromId");
        String toId = request.getParameter("toId");
        String parentId = request.getParameter("parentId");
        // folderPath is stored even when absent. destinationFolderId is set only for a non-empty
        // folderPath, so otherwise it keeps any earlier value.
        session.setAttribute("destinationFolderPath", request.getParameter("folderPath"));
        if (request.getParameter("folderPath") != null && !request.getParameter("folderPath").equals("")) {
                    session.setAttribute("destinationFolderId", request.getParameter("toId"));
                }
        inputXml =  dmsInputXml.getMoveFolderXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),"",fromID,toId,
                parentId,"y","255","N");
    }

    @Override
    public String generateOutputParameterlist() throws Exception{
        String retXml ="";
        try{
            retXml = sessionBean.execute(inputXml);
        }
        catch (EWException ex)
        {
         // Only error code -50124 becomes a JSON reply, {"ErrorCode":"-50124","Status":"Error:"}.
         // Every other EWException is rethrown to the caller.
         if(ex.getErrorCode()==-50124)
            {
                JSONObject json = new JSONObject();
                json.put("ErrorCode", "-50124");
                json.put("Status", "Error:");
                return json.toString();
            }
        else
                {
                    throw ex;
                }
        }
                DMSXmlResponse outputXml = new DMSXmlResponse(retXml);
        // Any Status other than "0" returns, for example, {"Status":"Error:xyz"} when the reply's
        // Error is "xyz".
        if (!outputXml.getVal("Status").equalsIgnoreCase("0"))
	{
            return new JSONObject().put("Status","Error:"+outputXml.getVal("Error")).toString();
	}
        else
	{
            return new JSONObject().put("Success", "Folder filed successfully").toString();
	}
    }

    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception
    {
        this.request=request;
	this.sessionBean=sessionBean;
	this.session=session;
		String optionalParam=this.request.getParameter("OptionalParameters");
		// A null, empty or literal "null" (any case) OptionalParameters adds nothing.
		// StringTokenizer skips empty tokens, so "a,,b" adds "a" and "b".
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
