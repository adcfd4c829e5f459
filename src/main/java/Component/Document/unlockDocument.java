/*
 * Releases the current user's lock on one document; generateInputXml builds nothing.
 * generateOutputParameterlist asks getDocProp who holds the lock. It sends a process-locks request
 * with flag "N" only when the logged-in user is the holder, and otherwise returns a refusal
 * message.
 */
package Component.Document;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class unlockDocument extends ComponentBase {

    @Override
    public void generateInputXml() throws Exception {
    }

    @Override
    public String generateOutputParameterlist() throws Exception {
        String docIndex = request.getParameter("documentIndex");
        DMSInputXml dmsInputXml = new DMSInputXml();
        String lockbyuser = "";
        JSONObject json = new JSONObject();
        lockbyuser = getDocProp(sessionBean, docIndex);
        // Another user's name means the lock is not the caller's to release.
        if (!lockbyuser.equalsIgnoreCase("")
                && !lockbyuser.equalsIgnoreCase("null")) {
            return json.put("Status", "Document cannot be unlocked").toString();
        }
        // Empty means the logged-in user holds the lock. A returned text "null" falls to the else
        // branch and is refused too. The request is kept in the inherited inputXml field.
        if (lockbyuser.equalsIgnoreCase("")) {
            inputXml = dmsInputXml.getProcessLocksXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
                    "", "",
                    "N", "D", docIndex);
            // The reply is not parsed; success is reported once execute returns without throwing.
            String listCabinetOutXML = sessionBean.execute(inputXml);
            return json.put("Status", "Document unlocked Successfully").toString();
        } else {
            return json.put("Status", "Document cannot be unlocked").toString();
        }
    }

    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
        this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;
        // Comma-separated names are appended to requiredParameters unless the value is null,
        // "null" in any case, or empty.
        String optionalParamList = this.request.getParameter("OptionalParameters");
        if (optionalParamList != null && !optionalParamList.equalsIgnoreCase("null") && !optionalParamList.equals("")) {
            StringTokenizer tokens = new StringTokenizer(optionalParamList, ",");
            while (tokens.hasMoreElements()) {
                requiredParameters.add((String) tokens.nextElement());
            }
        }
    }
    
    /**
     * Returns "" when LockByUser equals the logged-in user's name case-sensitively, and otherwise
     * the LockByUser value. EWException passes through unchanged, and other exceptions are wrapped
     * in RuntimeException.
     */
    public String getDocProp(EWSessionBean sessionBean, String objIndex) throws EWException
    {
        String lockbyuser = "";
        DMSXmlResponse docpropOutXMLParser = null;
        String infoDocPropInputXML = "";
        DMSInputXml dmsUtility = new DMSInputXml();
        infoDocPropInputXML = dmsUtility.getGetDocumentPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "", objIndex, "N", null);
        String retFolPropXml="";
        try
        {
            retFolPropXml = sessionBean.execute(infoDocPropInputXML);
        }
        catch(Exception e)
        {
            if (e instanceof EWException)
                throw (EWException) e;
            throw new RuntimeException(e);
        }
        
        docpropOutXMLParser = new DMSXmlResponse(retFolPropXml);
        if (docpropOutXMLParser.getVal("LockByUser").equals(sessionBean.getLoggedInUser().getUserName())) {
            lockbyuser = "";
        } else {
            if (docpropOutXMLParser.getVal("LockByUser").equalsIgnoreCase((String) null)) {
                lockbyuser = "unlocked";
            } else {
                lockbyuser = (String) docpropOutXMLParser.getVal("LockByUser");
            }
        }
        return lockbyuser;
    }
}
