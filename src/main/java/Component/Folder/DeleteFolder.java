/*
 * Builds a move-folder request from the folderId, toId and parentId request parameters, runs it
 * through the session bean, and turns the reply into a one-key JSON string: Success, Status, or
 * ErrorCode with Status. initializeObject must run first, because it sets the request, session
 * bean and session that the other two methods read. generateInputXml then stores the request XML
 * in the inherited inputXml field, which generateOutputParameterlist executes.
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

public class DeleteFolder extends ComponentBase{

	@Override
	public void generateInputXml() throws Exception{
		DMSInputXml dmsInputXml = new DMSInputXml();
		String folderId = request.getParameter("folderId");
		String ToId = request.getParameter("toId");
		String ParentId = request.getParameter("parentId");	
		inputXml = dmsInputXml.getMoveFolderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), null, folderId, ToId, ParentId, "y", null, null);
	}

	@Override
	public String generateOutputParameterlist() throws Exception{		
		String retXml ="";
		try{
			retXml = sessionBean.execute(inputXml) ;
		}catch(EWException ex) {
		       // Error code -50124 is returned to the caller as JSON instead of being thrown;
		       // every other EWException propagates unchanged.
		       if(ex.getErrorCode()==-50124) {
		    	   JSONObject json = new JSONObject();
		       		json.put("ErrorCode","-50124");
		       		json.put("Status", "Error:");
		       		return json.toString();
		       }
		       else{
		    	   throw ex;
		       }
		       
		   }
		DMSXmlResponse outputXml = new DMSXmlResponse(retXml);
		// A Status other than "0" means the server refused the move, and its Error text is
		// appended after "Error:".
		if(!outputXml.getVal("Status").equalsIgnoreCase("0")) {
			return new JSONObject().put("Status", "Error:"+outputXml.getVal("Error")).toString();
		}
		
		String tosuccess = new JSONObject().put("Success", "Folder Deleted successfully").toString();	
		
		return tosuccess.toString();
	}

	@Override
	public void initializeObject(HttpServletRequest request,EWSessionBean sessionBean,HttpSession session) throws Exception
	{
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		String optionalParam = this.request.getParameter("OptionalParameters");
		if(optionalParam!=null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")){
			StringTokenizer str = new StringTokenizer(optionalParam,",");
			while (str.hasMoreElements())
			      requiredParameters.add((String)str.nextElement());
		}
	}

}
