/*
 * Lists one batch of the subfolders of a given parent folder, with their properties, as a JSON
 * array. generateInputXml builds a folder-list request from the parent id and from paging and sort
 * parameters. generateOutputParameterlist runs it and emits a header object with the record
 * counts, followed by one object per folder. The client moves to later batches by sending back
 * prevObjectIndex and LastSortField.
 */
package Component.webaccess;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class folderList extends ComponentBase{

	@Override
	public void generateInputXml() throws Exception {
			DMSInputXml dmsInputXml = new DMSInputXml();
			String FoldIndex = request.getParameter("parentFolderId");
			String orderBy = request.getParameter("OrderBy");
			String sortOrder = request.getParameter("SortOrder");
			
			// CurrentBatch defaults to 1 when it is absent; a value that is not an integer makes
			// parseInt throw NumberFormatException.
			int currBatch = 1;
			if(request.getParameter("CurrentBatch") != null )
				currBatch=Integer.parseInt(request.getParameter("CurrentBatch"));
			
			String numberOfRecToFetch = request.getParameter("noOfRecToFetch");
			// When noOfRecToFetch is missing or an undefined marker as judged by EWUtility, the
			// session's search batch size is used instead.
			if(EWUtility.isNullOrUndefinedConstant(numberOfRecToFetch))
				numberOfRecToFetch = sessionBean.getSearchBatchSize();
			
			
			// Batch 1 or lower keeps 1; for batch 3 with 50 records per batch, sFrom is 50 * 3 =
			// 150.
			int sFrom = 1;
			if(currBatch > 1){
				sFrom = Integer.parseInt(numberOfRecToFetch)*(currBatch);
			}
			
			String prevObjectIndex = request.getParameter("prevObjectIndex");
			String LastSortField = request.getParameter("LastSortField");
		
			// Paging is by position marker: the request carries prevObjectIndex and LastSortField
			// rather than a start index, with the batch size as the record count.
			inputXml = dmsInputXml.getGetFolderListExtXml(
					sessionBean.getCabinetName(),
					sessionBean.getUserDbId(), sessionBean.getCurrentDateTime(), FoldIndex, prevObjectIndex, LastSortField,
					numberOfRecToFetch, orderBy, "N", "N", sortOrder, "", "G");
	

	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		String configList = "";
			try {
				configList = sessionBean.execute(inputXml);
			} catch (EWException e) {
				// Error -50017 becomes -90004, saying the default folder is missing; any other
				// EWException propagates unchanged.
				if (e.getErrorCode() == -50017) {
					throw new EWException("Default folder not Created", -90004, e);
				} else {
					throw e;
				}
			}
		DMSXmlResponse ConfigListResponse = new DMSXmlResponse(configList);
		DMSXmlList dmsxmlList = ConfigListResponse.createList("Folders", "Folder");

		JSONArray jsonArray = new JSONArray();
		// The first array element is always the count header, so folder entries start at index 1,
		// and an empty listing gives a one-element array.
		JSONObject jsonObject1 = new JSONObject();
		
		jsonObject1.put("TotalNoOfRecords", ConfigListResponse.getVal("TotalNoOfRecords"));
		jsonObject1.put("noOfRecordsFetched", ConfigListResponse.getVal("noOfRecordsFetched"));
		
		jsonArray.put(jsonObject1);

		dmsxmlList.reInitialize(true);

		while (dmsxmlList.hasMoreElements(true)) {

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("FolderIndex", dmsxmlList.getVal("FolderIndex"));
			jsonObject.put("FolderName", dmsxmlList.getVal("FolderName"));
			jsonObject.put("RevisedDateTime", dmsxmlList.getVal("RevisedDateTime"));
			jsonObject.put("Owner", dmsxmlList.getVal("Owner"));
			jsonObject.put("DataDefName", dmsxmlList.getVal("DataDefName"));
			jsonObject.put("LoginUserRights", dmsxmlList.getVal("LoginUserRights"));
			jsonObject.put("FolderPath", dmsxmlList.getVal("FolderPath"));
			jsonObject.put("ParentFolderIndex", dmsxmlList.getVal("ParentFolderIndex"));
			// NoOfFields is always written as 0 rather than read from the response.
			jsonObject.put("NoOfFields", 0);
			jsonObject.put("ImageVolumeIndex", dmsxmlList.getVal("ImageVolumeIndex"));
			jsonObject.put("ISSecureFlag", dmsxmlList.getVal("ISSecureFlag"));
			jsonObject.put("FolderLock", dmsxmlList.getVal("FolderLock"));
			jsonArray.put(jsonObject);
			dmsxmlList.skip(true);
		}

		return jsonArray.toString();

	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;

		String optionalParam = this.request.getParameter("OptionalParameters");
		// Each comma-separated token of OptionalParameters is added to requiredParameters; a
		// missing, "null" or empty value adds nothing.
		if ((optionalParam != null) && (!optionalParam.equalsIgnoreCase("null")) && (!optionalParam.equals(""))) {
			StringTokenizer str = new StringTokenizer(optionalParam, ",");
			while (str.hasMoreElements())
				requiredParameters.add((String) str.nextElement());
		}
	}

}
