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

/**
 * Releases a folder lock, and only when the logged-in user is the one holding it.
 */
public class unlockFolder extends ComponentBase
{

    /**
     * Left empty because the unlock request depends on who holds the lock, so it is built in
     * generateOutputParameterlist.
     */
    @Override
    public void generateInputXml() throws Exception
    {
        
    }

    @Override
    public String generateOutputParameterlist() throws Exception
    {
        String folderIndex = request.getParameter("folderIndex");
        DMSInputXml dmsInputXml = new DMSInputXml();
        String lockbyuser = "";
        JSONObject jsonObject = new JSONObject();
        // getFolProp sends its own property request before any unlock is attempted.
        lockbyuser = getFolProp(sessionBean,folderIndex);
        // A non-empty value other than "null" names another user holding the lock, so the unlock
        // is refused.
        if(!lockbyuser.equalsIgnoreCase("") && !lockbyuser.equalsIgnoreCase("null"))
        {
            return jsonObject.put("Status","Folder cannot be unlocked").toString();
        }
        else
        {
            // Only "" (locked by the current user) reaches the unlock call; the literal "null" is
            // refused below.
            if(lockbyuser.equalsIgnoreCase(""))
            {
                inputXml =  dmsInputXml.getProcessLocksXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),"",
                    "","N","F",folderIndex);
                // Success is reported whenever execute returns without throwing; the response body
                // is not read.
                sessionBean.execute(inputXml);
            return jsonObject.put("Status","Folder unlocked Successfully").toString();
            }
            else
            {
                return jsonObject.put("Status","Folder cannot be unlocked").toString();
            }
        }
    }

    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception
    {
        this.request=request;
	this.sessionBean=sessionBean;
	this.session=session;
		String optionalParam=this.request.getParameter("OptionalParameters");
		if(optionalParam!=null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals(""))
		{
			StringTokenizer tokenizer=new StringTokenizer(optionalParam,",");
			while(tokenizer.hasMoreElements())
			{
				requiredParameters.add((String)tokenizer.nextElement());
			}
		} 
    }
    
    // Returns "" when the folder is locked by the logged-in user, otherwise the locking user's name
    public String getFolProp(EWSessionBean sessionBean,String folId) throws EWException
    {
        String lockbyuser = "";
        String infolPropXml = null;
        String retFolPropXml = "";
        DMSXmlResponse DataDefXmlResponse = null;
        DMSInputXml inputXml = new DMSInputXml();
        infolPropXml = inputXml.getGetFolderPropertyXml(sessionBean.getCabinetName(),
                sessionBean.getUserDbId(), "", folId, "N");
        try {
            retFolPropXml = sessionBean.execute(infolPropXml);
        } catch (Exception e) {
            // EWException passes through unchanged; any other failure is wrapped, so the method
            // only declares EWException.
            if (e instanceof EWException)
                throw (EWException) e;
            throw new RuntimeException(e);
        }
        DataDefXmlResponse = new DMSXmlResponse(retFolPropXml);
        // The lock holder is compared with the logged-in user name case-sensitively.
        if(DataDefXmlResponse.getVal("LockByUser").equals(sessionBean.getLoggedInUser().getUserName()))
        {
            lockbyuser = "";
        }
        else
        {
            if(DataDefXmlResponse.getVal("LockByUser").equalsIgnoreCase(null))
            {
                lockbyuser = "unlocked";
            }
            else{
                // Any other holder's name is returned as given, which makes the caller refuse the
                // unlock.
                lockbyuser = DataDefXmlResponse.getVal("LockByUser");
            }
        }
        return lockbyuser;
    }
    
}
