/*
 * Moves one or more documents to a destination folder through a DMS move request. generateInputXml
 * records the destination in the session and builds the request from request parameters.
 * generateOutputParameterlist executes that stored request and reduces the outcome to a JSON
 * status. initializeObject must run first, and generateInputXml must run before
 * generateOutputParameterlist.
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

public class moveDocument extends ComponentBase{

    @Override
    public void generateInputXml() throws Exception {
        DMSInputXml inputXMl = new DMSInputXml();
        String destinationFolderID = request.getParameter("toId");
        // destinationFolderPath is stored on every call, as null when the parameter is absent, but
        // destinationFolderId changes only when folderPath is non-empty. Otherwise any earlier
        // destination id stays in the session.
        session.setAttribute("destinationFolderPath", request.getParameter("folderPath"));
        if(request.getParameter("folderPath") != null && !request.getParameter("folderPath").equals(""))
           session.setAttribute("destinationFolderId", request.getParameter("toId"));
        
        String parentFolderPath = request.getParameter("parentIndex");
        String docList = request.getParameter("documentIndex");
        String movedocumentindex = "";
        // documentIndex and parentIndex are combined into the list of documents to move, which is
        // sent with the toId folder.
        movedocumentindex = inputXMl.getMoveDocumentIndexList(docList, parentFolderPath);
        inputXml = inputXMl.getMoveDocumentExt(sessionBean.getCabinetName(), sessionBean.getUserDbId(), movedocumentindex, destinationFolderID, "", "", "Y", "Y");
    }

    @Override
    public String generateOutputParameterlist() throws Exception {
        String cap = "";
        try{ 
            cap = sessionBean.execute(inputXml);
        } catch (EWException ex)
        {
            // Error code 50015 gets the same JSON whether it arrives as an EWException or as the
            // reply Status: ErrorCode plus a bare "Error:" status. Any other EWException
            // propagates to the caller.
            if(ex.getErrorCode() == 50015){
                JSONObject json = new JSONObject();
                json.put("ErrorCode", ex.getErrorCode());
                json.put("Status", "Error:");
                return json.toString();
            } else{
                throw ex;
            }
        }
        DMSXmlResponse xmlDoc = new DMSXmlResponse(cap);
        if (xmlDoc.getVal("Status").equalsIgnoreCase("50015")) {
            JSONObject json = new JSONObject();
            json.put("ErrorCode", xmlDoc.getVal("Status"));
            json.put("Status", "Error:");
            return json.toString();
        }
        // Any other non-zero Status returns its Error text after "Error:"; only Status "0" reports
        // success.
        if (!xmlDoc.getVal("Status").equalsIgnoreCase("0")) {
            return new JSONObject().put("Status", "Error:" + xmlDoc.getVal("Error")).toString();
        }
        return new JSONObject().put("Success", "Document filed successfully").toString();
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
    
}
