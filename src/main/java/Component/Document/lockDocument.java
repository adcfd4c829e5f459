/*
 * Locks one document for the current user through DMS process-lock requests; all the work happens
 * in generateOutputParameterlist, since generateInputXml builds nothing. getDocProp first reads
 * the document's properties to learn who holds the lock, and if another user does, a message
 * naming them is returned. When the current user already holds it, unlockObject releases that lock
 * first. A lock request is then sent and a success message returned.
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

public class lockDocument extends ComponentBase {

    @Override
    public void generateInputXml() throws Exception {
    }

    @Override
    public String generateOutputParameterlist() throws Exception {
        DMSInputXml inputXml = new DMSInputXml();

        String lockbyuser = "";
        lockbyuser = getDocProp(sessionBean, request.getParameter("documentIndex"));
        // getDocProp returns "" only when the logged-in user holds the lock, so any other value
        // except the text "null" is taken as another user's name.
        if (!(lockbyuser.equalsIgnoreCase("")) && !(lockbyuser.equalsIgnoreCase("null"))) {
            JSONObject json = new JSONObject();
            json.put("Status", "Document in use by " + lockbyuser);
            return json.toString();
        }
        // A returned "null" skips this release and goes straight to the lock request.
        if (lockbyuser.equalsIgnoreCase("")) {
            unlockObject(sessionBean, "N", "D", request.getParameter("documentIndex"));
        }
        // Same request shape as unlockObject but with flag "Y", type "D" and the documentIndex
        // parameter.
        String strLockObjectInputXml = inputXml.getProcessLocksXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
                "", "",
                "Y", "D", request.getParameter("documentIndex"));
        String strLockObjectOutXml = sessionBean.execute(strLockObjectInputXml);
        JSONObject json = new JSONObject();
        json.put("Success", "Document locked Successfully");
        return json.toString();
    }

    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
        this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;
        String optionalParamList = this.request.getParameter("OptionalParameters");
        if (optionalParamList != null && !optionalParamList.equalsIgnoreCase("null") && !optionalParamList.equals("")) {
            StringTokenizer tokens = new StringTokenizer(optionalParamList, ",");
            while (tokens.hasMoreElements()) {
                requiredParameters.add((String) tokens.nextElement());
            }
        }
    }

    /**
     * Returns "" when the reply's LockByUser equals the logged-in user's name exactly
     * (case-sensitive), otherwise the LockByUser value itself. An EWException from execute is
     * rethrown as is; any other exception is wrapped in a RuntimeException.
     */
    public String getDocProp(EWSessionBean sbean, String objIndex) throws EWException {
        String lockbyuser = "";
        DMSXmlResponse docpropOutXMLParser = null;
        String infoDocPropInputXML = "";
        DMSInputXml dmsUtility = new DMSInputXml();
        infoDocPropInputXML = dmsUtility.getGetDocumentPropertyXml(sbean.getCabinetName(), sbean.getUserDbId(), "", objIndex, "N", null);
        String retFolPropXml = "";
        try {
            retFolPropXml = sbean.execute(infoDocPropInputXML);
        } catch (Exception e) {
            if (e instanceof EWException) {
                throw (EWException) e;
            }
            throw new RuntimeException(e);
        }

        docpropOutXMLParser = new DMSXmlResponse(retFolPropXml);
        if (docpropOutXMLParser.getVal("LockByUser").equals(sbean.getLoggedInUser().getUserName())) {
            lockbyuser = "";
        } else if (docpropOutXMLParser.getVal("LockByUser").equalsIgnoreCase((String) null)) {
            lockbyuser = "unlocked";
        } else {
            lockbyuser = docpropOutXMLParser.getVal("LockByUser");
        }

        return lockbyuser;
    }

    /**
     * Sends one process-locks request, with UnlockTree in the position where the lock request
     * passes "Y" and the unlock path passes "N". objectType and objIndex go through unchanged, and
     * the reply is not inspected.
     */
    public void unlockObject(EWSessionBean sessionBean1, String UnlockTree, String objectType, String objIndex) throws Exception {
        DMSInputXml inputXml = new DMSInputXml();
        String strLockObjectInputXml = inputXml.getProcessLocksXml(sessionBean1.getCabinetName(), sessionBean1.getUserDbId(),
                "", "",
                UnlockTree, objectType, objIndex);
        String strLockObjectOutXml = sessionBean1.execute(strLockObjectInputXml);
    }
}
