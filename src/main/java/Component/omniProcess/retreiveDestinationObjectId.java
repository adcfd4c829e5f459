/*
 * Resolves a slash-separated folder path, decoded from the folderPath parameter, to a folder
 * index. The first segment must match the session's cabinet name, and the remaining segments are
 * looked up one by one, each under the index found for the previous one, starting from the
 * session's start folder. When a segment is missing, EnableFolderCreation set to "true" creates
 * it; otherwise the walk stops and reports the last parent index and the missing name. Results are
 * JSON strings; initializeObject must run first to set the request and session fields.
 */
package Component.omniProcess;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class retreiveDestinationObjectId extends ComponentBase
{
    public void generateInputXml() throws Exception
    {
    }

	/**
	 * Lookup errors are not caught here, so the caller can inspect the EWException code.
	 */
	private String getFolderIndexForName(String folderName, String parentIndex) throws Exception
	{
		DMSInputXml dmsInputXml = new DMSInputXml();
		String ipxml = dmsInputXml.getGetIDFromNameXml(
			sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F", folderName, parentIndex, "", "", "");

		String outputXml = "";
		outputXml = sessionBean.execute(ipxml);

		DMSXmlResponse xmlResp = new DMSXmlResponse(outputXml);
		return xmlResp.getVal("ObjectIndex");
	}
    
    private DMSXmlResponse getFolderProperty(String folderIndex) throws Exception
	{

		DMSXmlResponse xmlFolderPropResponse = null;
		DMSInputXml inFolderPropXml = new DMSInputXml();
		String ipXml = inFolderPropXml.getGetFolderPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
				null, folderIndex, "Y");
		String retFolderPropXml = sessionBean.execute(ipXml);
		xmlFolderPropResponse = new DMSXmlResponse(retFolderPropXml);

		return xmlFolderPropResponse;
	}

	/**
	 * The parent's ImageVolumeIndex is read first and passed to the add request along with the
	 * logged-in user's index; the new folder's FolderIndex is returned.
	 */
	private String addFolder(String parentFolderIndex, String folderName) throws Exception
	{
		DMSXmlResponse xmlResp = getFolderProperty(parentFolderIndex);
		String volIndex = xmlResp.getVal("ImageVolumeIndex");

		DMSXmlResponse xmlAddFolderResponse = null;
		DMSInputXml inAddFolderXml = new DMSInputXml();
		String ipXml = inAddFolderXml.getAddFolderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
				parentFolderIndex, folderName, null, null, volIndex, null, null, null, null, "",
				sessionBean.getLoggedInUser().getUserIndex() + "", null, null, "", null, "", null, null, null, null);
		String retAddFolderXml = sessionBean.execute(ipXml);
		xmlAddFolderResponse = new DMSXmlResponse(retAddFolderXml);

		String folderIndex = xmlAddFolderResponse.getVal("FolderIndex");
		return folderIndex;
	}

    public String generateOutputParameterlist() throws Exception
    {
		String destinationFolderPath = request.getParameter("folderPath");
		destinationFolderPath = EWUtility.decode(destinationFolderPath);
		StringTokenizer st = new StringTokenizer(destinationFolderPath, "/");
		String previousIndex = "" + sessionBean.getStartFolderId();
		String lastObjectName = "";
		String lastObjectIndex = "";
		// The path must have at least one token, because nextToken throws NoSuchElementException
		// on an empty or slash-only path.
		String cabinetName = st.nextToken();
		cabinetName = cabinetName.trim();
		String folderCreation = request.getParameter("EnableFolderCreation");
		boolean flag = false;
		if (cabinetName.equalsIgnoreCase(sessionBean.getCabinetName()))
		{
			// Walk the path below the cabinet, resolving (or creating) each folder in turn
			while (st.hasMoreTokens())
			{
				String objectName = "";
				// The parent index is saved before the lookup, so on a stop it names the folder
				// under which the segment was missing; for "Cab/A/B" with A found as 10 and B
				// missing, the result is LastObjectIndex 10 and LastObjectName "B".
				lastObjectIndex = previousIndex;
				objectName = st.nextToken();
				objectName = objectName.trim();
				lastObjectName = objectName;
				try
				{
					previousIndex = getFolderIndexForName(objectName, previousIndex);
				}
				catch (EWException ex)
				{
					// -50017: folder does not exist
					if (ex.getErrorCode() == -50017)
					{
						if ("true".equalsIgnoreCase(folderCreation))
						{
							previousIndex = addFolder(previousIndex, objectName);
							flag = false;
						}
						else
						{
							flag = true;
							break;
						}
					}
					else
					{
						throw ex;
					}
				}
				catch (IOException ioe)
				{
					throw ioe;
				}
			}
			
			JSONArray array = new JSONArray();
			// A path made of only the cabinet name skips the loop, so ObjectIndex is the session's
			// start folder id.
			if (flag)
			{   
				JSONObject object = new JSONObject();
				object.put("Failure", "yes");
				object.put("LastObjectIndex", lastObjectIndex);
				object.put("LastObjectName", lastObjectName);
				array.put(object);
			}
			else
			{
				JSONObject object = new JSONObject();
				object.put("Success", "yes");
				object.put("ObjectIndex", previousIndex);
				array.put(object);
			}			
			return array.toString();
		}
		// Unlike the other outcomes, a cabinet-name mismatch returns a bare object instead of an
		// array.
		return new JSONObject().put("Failure", "Invalid Input Path").toString();
    }

    public void initializeObject(HttpServletRequest oRequest, EWSessionBean oSessionBean, HttpSession oSession) throws Exception
	{
		request=oRequest;
		sessionBean=oSessionBean;
		session=oSession;
		
		// Comma-separated OptionalParameters are added to requiredParameters unless the value is
		// absent, empty or the literal "null".
		String optionalParam =  request.getParameter("OptionalParameters");
		if(optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")){
			StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");
			while (tokenizer.hasMoreElements()) {
				requiredParameters.add((String)tokenizer.nextElement());
			}
		}
	}
}
