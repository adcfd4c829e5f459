/*
 * Runs a purge-and-compact request against the session's cabinet and turns the reply into a JSON
 * string. The date range and operation come from request parameters. generateInputXml builds the
 * request from the request and session bean that initializeObject stores, and
 * generateOutputParameterlist executes it and branches on the reply. A successful PurgeData reply
 * triggers a second request that deletes every document the reply lists, while a successful
 * EstimateSize reply only reports the estimates.
 */
package Component.webaccess;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class PurgeCompact extends ComponentBase {

	
	@Override
	public void generateInputXml() throws Exception 
	{
		DMSInputXml dmsinputxml = new DMSInputXml();
		String DateRangeType = request.getParameter("DateRangeType");
		String DateRange = request.getParameter("DateRange");
		String OperationType = request.getParameter("OperationType");
		// Parameters missing from the request pass through as null, and the user id and cabinet
		// name come from the session bean.
		inputXml=dmsinputxml.purgeAndCompact(sessionBean.getUserDbId(), sessionBean.getCabinetName(), DateRangeType, DateRange, OperationType);

	}
	@Override
	public String generateOutputParameterlist() throws Exception 
	{
		
		DMSInputXml dmsinputxml = new DMSInputXml();
		String outputxml = "";
		// Sends the XML built by generateInputXml, so that method must run first.
		outputxml=sessionBean.execute(inputXml);
		DMSXmlResponse xmlResponse=new DMSXmlResponse(outputxml);
		DMSXmlList xmlList=null;
		JSONObject jsonObject=new JSONObject();
		// Only a status of "0" counts as success; any other status, or an operation type other
		// than PurgeData or EstimateSize, falls to the final else.
		if(xmlResponse.getVal("OperationType").equalsIgnoreCase("PurgeData")&& xmlResponse.getVal("Status").equals("0"))
		{
			xmlList=xmlResponse.createList("Fields","Field");
			String documentList="";
			StringBuffer buf = new StringBuffer();
			// Each Field in the reply becomes one Document element carrying its DocumentIndex and
			// ParentFolderIndex, with ReferenceFlag fixed to Y, so two fields give two
			// concatenated Document elements.
			xmlList.reInitialize(true);
				while(xmlList.hasMoreElements(true)){
					buf.append("<Document>");
					buf.append("<DocumentIndex>");
					buf.append(xmlList.getVal("DocumentIndex"));
					buf.append("</DocumentIndex>");
					buf.append("<ParentFolderIndex>");
					buf.append(xmlList.getVal("ParentFolderIndex"));
					buf.append("</ParentFolderIndex>");
					buf.append("<ReferenceFlag>Y</ReferenceFlag>");
					buf.append("</Document>");
					xmlList.skip(true);
				}
				documentList += buf.toString();
				// purgeResponse keeps the purge reply so its OperationType can still be reported
				// after xmlResponse is replaced by the delete reply.
				outputxml=null;DMSXmlResponse purgeResponse=xmlResponse;
			
			// Delete the documents returned by the purge operation
			String ipxml=dmsinputxml.getDeleteDocumentExt(sessionBean.getCabinetName(), sessionBean.getUserDbId(),documentList,"Y");
			outputxml=sessionBean.execute(ipxml);
			xmlResponse=new DMSXmlResponse(outputxml);
			
			// This status belongs to the delete reply; on success DocumentSize comes from the
			// delete reply while OperationType comes from the purge reply.
			if(xmlResponse.getVal("Status").equals("0"))
			{
				jsonObject.put("Status",xmlResponse.getVal("Status"));
				jsonObject.put("DocumentSize",xmlResponse.getVal("DocumentSize"));
				jsonObject.put("OperationType",purgeResponse.getVal("OperationType"));
			}
			else
			{
				jsonObject.put("Status",xmlResponse.getVal("Status"));
				jsonObject.put("Error",xmlResponse.getVal("Error"));

			}
		}
		else if(xmlResponse.getVal("OperationType").equalsIgnoreCase("EstimateSize")&& xmlResponse.getVal("Status").equals("0"))
		{
			// Unlike the other branches, the estimate branch adds no Status key.
			jsonObject.put("EstimatedSize",xmlResponse.getVal("EstimatedSize"));
			jsonObject.put("TotalNoOfDocs",xmlResponse.getVal("TotalNoOfDocs"));
			jsonObject.put("OperationType",xmlResponse.getVal("OperationType"));
		}
		else
		{
			jsonObject.put("Status",xmlResponse.getVal("Status"));
			jsonObject.put("Error",xmlResponse.getVal("Error"));
		}
		return jsonObject.toString();
	}

	@Override
	public void initializeObject(HttpServletRequest request,
			EWSessionBean sessionBean, HttpSession session) throws Exception {
		// Only stores the references that the other methods read; no parameters are read here.
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		
	}

}
