/*
 * Writes an audit-trail entry for a document action to the image server. initializeObject keeps
 * the request, session bean and HTTP session. generateInputXml then copies the server cabinet,
 * address and port from the session bean and the document name, id and extension from the request
 * into fields. generateOutputParameterlist reads those fields, so it must run after
 * generateInputXml; it sends one audit-trail request and reports the outcome as the string "true"
 * or "false".
 */
package Component.auditlog;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class PrintingLogEntry extends ComponentBase
{
	String CabinetName = "";
	String jtsIpAdd = "";
	int jtsPort = 3333;
	String documentName;
	String documentId;
	String documentExt;
	/**
	 * Fixed action code sent with every audit entry this class writes.
	 */
	String actionId = "302";
	String prntCabinetName;


	@Override
	public void initializeObject(HttpServletRequest httpServletRequest, EWSessionBean eWSessionBean, HttpSession httpSession) throws Exception
	{
		request = httpServletRequest;
		sessionBean = eWSessionBean;
		session = httpSession;
	}

	@Override
	public void generateInputXml() throws Exception
	{
		// These values replace the field defaults, so the 3333 port and empty address are only
		// used if this method is skipped.
		CabinetName = sessionBean.getImgSrvrCabName();
		jtsPort = sessionBean.getImgSrvrPort();
		jtsIpAdd = sessionBean.getImgSrvrIP();

		documentName = request.getParameter("DocumentName");
		documentId = request.getParameter("DocId");
		documentExt = request.getParameter("DocExt");
		
	}

	@Override
	public String generateOutputParameterlist() throws Exception
	{

	
		JSONObject jsonobject = new JSONObject();
		try
		{
			
			DMSInputXml dmsinputxml = new DMSInputXml();
			// The document id and name come straight from the request and are null if those
			// parameters were absent.
			String auditTrailXml = dmsinputxml.getGenerateAuditTrailXml(CabinetName, sessionBean.getUserDbId(), actionId,"D", documentId,"D", "-1", "", documentName);
			DMSCallBroker.execute(auditTrailXml, jtsIpAdd, jtsPort, "", 0, true);
			// The result is the bare string "true", not JSON.
			return "true";
		} catch (Exception exception)
		{
			jsonobject.put("Status", exception.getMessage());
			// Any exception from building or sending the audit XML is caught here and reported as
			// "false" instead of being rethrown.
			return "false";
		}
	}

}
