/*
 * Locks a folder for the current user after checking who holds it. getFolProp reads the folder's
 * LockByUser, and generateOutputParameterlist refuses when another user holds the lock, may
 * release an existing lock, then requests a new one. generateInputXml prepares nothing, so every
 * server call happens inside generateOutputParameterlist after initializeObject has set request,
 * sessionBean and session.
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

public class lockFolder extends ComponentBase {

	@Override
	public void generateInputXml() throws Exception {
		//Not have input xml for this
	}

	@Override
	public String generateOutputParameterlist() throws Exception{
		// This local builder hides the inherited inputXml field within this method.
		DMSInputXml inputXml = new DMSInputXml();
		String lockbyuser="";	
			
		lockbyuser = getFolProp(sessionBean, request.getParameter("folderIndex"));			
		
		// Another user's name means refusal. An empty result first releases the folder through
		// unlockObject with lock type N, then continues to the Y lock below. The literal "null"
		// skips the release and goes straight to locking.
		if (!lockbyuser.equalsIgnoreCase("") && !lockbyuser.equalsIgnoreCase("null")) {
			JSONObject jsonObject = new JSONObject();
			return  jsonObject.put("Status", "Folder in use by "+lockbyuser).toString();
		} else if (lockbyuser.equalsIgnoreCase("")) {
			unlockObject(sessionBean, "N", "F", request.getParameter("folderIndex"));
		}
		
		String strLockObjectInputXml = inputXml.getProcessLocksXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "", "", "Y", "F", request.getParameter("folderIndex"));
		DMSXmlResponse xmlResponse = null;	
				
		// The reply is not inspected, so success is reported whenever execute returns without
		// throwing.
		sessionBean.execute(strLockObjectInputXml);
		
		JSONObject jsonObject = new JSONObject();
		
		return  jsonObject.put("Success", "Folder locked Successfully").toString();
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

	public String getFolProp(EWSessionBean sessionBean, String folId) throws EWException  
	{

		String lockbyuser="";
	    DMSXmlResponse DataDefXmlResponse = null; 
	    DMSInputXml inputXml = new DMSInputXml();  
	    String infolPropXml=inputXml.getGetFolderPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "", folId, "N");
	    String retFolPropXml="";
	    
	    try{
	    	retFolPropXml = sessionBean.execute(infolPropXml);
	    	}
	    	catch(Exception exp){
	    		// EWException is rethrown as is to satisfy the declared throws clause; any other
	    		// exception is wrapped in RuntimeException.
	    		if (exp instanceof EWException)
	    			throw (EWException) exp;
	    		throw new RuntimeException(exp);
	    	}
	    	
	    DataDefXmlResponse = new DMSXmlResponse(retFolPropXml);           
	    // A lock held by the logged-in user maps to the empty string, as does an empty LockByUser
	    // unless the user name is also empty; any other holder's name is returned unchanged.
	    if (DataDefXmlResponse.getVal("LockByUser").equals(sessionBean.getLoggedInUser().getUserName())) {
	        lockbyuser = "";
	    } else if (DataDefXmlResponse.getVal("LockByUser").equalsIgnoreCase(null)) {
	        lockbyuser = "unlocked";
	    } else {
	        lockbyuser = DataDefXmlResponse.getVal("LockByUser");
	    }	    
	    return lockbyuser;
	}
	
	public void unlockObject(EWSessionBean sessionBean, String strLockType,
			String strObjectType, String strObjectId) throws Exception {

		DMSInputXml inputXml = new DMSInputXml();
		String strLockObjectInputXml = inputXml.getProcessLocksXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "", "", strLockType,
						strObjectType, strObjectId);
		
		sessionBean.execute(strLockObjectInputXml);
	}

}
