/*
 * Produces one JSON array describing a folder for printing: optionally the folder's own properties
 * and index fields, then a record count, then one object per document in the requested page of the
 * folder's document list. generateInputXml prepares the folder-property request only when
 * folderProperty is "true". generateOutputParameterlist executes that request if present, then
 * overwrites the inherited inputXml with a document-list request built from paging and sort
 * parameters and executes it too. Consumers rely on array position: folder object, its fields, the
 * TotalNoOfRecords object, then documents.
 */
package Component.Folder;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class PrintFolder extends ComponentBase {

	@Override
	public void generateInputXml() throws Exception {
		String folderIndex = request.getParameter("folderIndex");
		String folderProperty = request.getParameter("folderProperty");
		
		// Any other value, including a missing parameter, leaves inputXml untouched, so no
		// folder-property request is prepared here.
		if("true".equals(folderProperty)) {
			DMSInputXml dmsInputXml = new DMSInputXml();
			inputXml = dmsInputXml.getGetFolderPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), null, folderIndex, "Y");
		} 		
	}

	@Override
	public String generateOutputParameterlist() throws Exception {		
		JSONArray printFolderArray = new JSONArray();		
		// The folder summary and field objects are emitted only when inputXml is set; otherwise
		// the array starts with the record count.
		if(inputXml!=null){			
			String retXml = sessionBean.execute(inputXml);			
			DMSXmlResponse outputXml = new DMSXmlResponse(retXml);	
			String folderName = outputXml.getVal("FolderName");
			String owner = outputXml.getVal("Owner");
			String noOfSubFold = outputXml.getVal("NoOfSubFolders");
			String noOfDocuments= outputXml.getVal("NoOfDocuments");
			String creationDateTime= outputXml.getVal("CreationDateTime");
			String accessedDateTime= outputXml.getVal("AccessDateTime");
			String modifiedDateTime= outputXml.getVal("RevisedDateTime");
			String loginUserRights = outputXml.getVal("LoginUserRights");
			// Rights come from fixed positions of LoginUserRights: 0 Read, 1 Write, 2 Modify, 3
			// Delete, 4 Annotate, and 6 and 7 for print and download; position 5 is never read.
			// Positions 0 to 4 are read without a length check, so the value must have at least
			// five characters. Each label is looked up in the genRSB resource bundle held in the
			// session.
			String strRights="";
			if(loginUserRights.charAt(0)=='1'){
				strRights = ((ResourceBundle)session.getAttribute("genRSB")).getString("Read_comma");
			}
			if(loginUserRights.charAt(1)=='1'){
				strRights=strRights+((ResourceBundle)session.getAttribute("genRSB")).getString("Write_comma");
			}
			if(loginUserRights.charAt(2)=='1'){
				strRights=strRights+((ResourceBundle)session.getAttribute("genRSB")).getString("Modify_comma");
			}
			if(loginUserRights.charAt(3)=='1'){
				strRights=strRights+((ResourceBundle)session.getAttribute("genRSB")).getString("Delete_comma");
			}
			if(loginUserRights.charAt(4)=='1'){
				strRights=strRights+((ResourceBundle)session.getAttribute("genRSB")).getString("Annotate_comma");
			}
			
			// Position 6 set with 7 clear adds the plain Print label; both set adds Print_comma
			// followed by Download/Copy. Example: "11010010" yields Read_comma, Write_comma,
			// Delete_comma, then Print.
			if(loginUserRights.length() > 7 && loginUserRights.charAt(6)=='1' && loginUserRights.charAt(7)=='0'){
				strRights=strRights+((ResourceBundle)session.getAttribute("genRSB")).getString("Print");
			}else if(loginUserRights.length() > 7 && loginUserRights.charAt(6)=='1' && loginUserRights.charAt(7)=='1'){
				strRights=strRights+((ResourceBundle)session.getAttribute("genRSB")).getString("Print_comma");
			}
			
			if(loginUserRights.length() > 7 && loginUserRights.charAt(6)=='1' && loginUserRights.charAt(7)=='1'){
				strRights=strRights+((ResourceBundle)session.getAttribute("genRSB")).getString("Download")+
				"/"+((ResourceBundle)session.getAttribute("genRSB")).getString("Copy");
			}
			
			String enableFTSFlag = outputXml.getVal("EnableFTSFlag");
			
			String comments= outputXml.getVal("Comment");
			String dataClassIndex= outputXml.getVal("DataDefIndex");
			String dataClassName= outputXml.getVal("DataDefName");			
			JSONObject jsObj =new JSONObject();			
			jsObj.put("FolderName", folderName);
			jsObj.put("Owner",owner);
			jsObj.put("NoOfSubFolder", noOfSubFold);
			jsObj.put("NoOfDocuments",noOfDocuments);
			jsObj.put("CreationDateTime",creationDateTime);
			jsObj.put("AccessedDateTime",accessedDateTime);
			jsObj.put("ModifiedDateTime",modifiedDateTime);
			jsObj.put("Rights",strRights);			
			jsObj.put("EnableFTS",  enableFTSFlag);
			jsObj.put("Comments",comments);	
			
			// A DataDefIndex of "0" is shown as the localized None label instead of the returned
			// DataDefName.
			if(!"0".equals(dataClassIndex)) {
				jsObj.put("DataClassName",dataClassName);
			}else{
				jsObj.put("DataClassName",((ResourceBundle)session.getAttribute("genRSB")).getString("None"));
			}
			jsObj.put("DataClassIndex",dataClassIndex);	
			printFolderArray.put(jsObj);					
			jsObj = null;			
			// Each Field element becomes one object placed after the folder object, with the
			// pickable value exposed as ValueExist.
			DMSXmlList fieldsList = outputXml.createList("Fields", "Field") ;						  
			fieldsList.reInitialize();
			while(fieldsList.hasMoreElements())
			{	
				jsObj = new JSONObject();
				jsObj.put("IndexId",fieldsList.getVal("IndexId"));
				jsObj.put("IndexName",fieldsList.getVal("IndexName"));
				jsObj.put("IndexType",fieldsList.getVal("IndexType"));
				jsObj.put("IndexLength",fieldsList.getVal("IndexLength"));
				jsObj.put("IndexValue",fieldsList.getVal("IndexValue"));
				jsObj.put("IndexAttribute",fieldsList.getVal("IndexAttribute"));
				jsObj.put("IndexFlag",fieldsList.getVal("IndexFlag"));	
				jsObj.put("ValueExist",fieldsList.getVal("pickable"));								
				printFolderArray.put(jsObj);
				fieldsList.skip();
			}					
		}		
		
		// Paging defaults: prevIndex "0", lastSortFld empty, orderBy "5" and PrevRefIndex "0";
		// BatchSize is passed through as given.
		String prevIndex = request.getParameter("prevIndex");
		if(EWUtility.isNullOrUndefinedConstant(prevIndex)){
			prevIndex = "0";
		}
		String lastSortFld = request.getParameter("LastSortField");
		if(lastSortFld==null || "undefined".equalsIgnoreCase(lastSortFld))
			lastSortFld = "";
		String batchSize = request.getParameter("BatchSize");
		String orderBy = request.getParameter("OrderBy");
		if(EWUtility.isNullOrUndefinedConstant(orderBy)){
			orderBy = "5";
		}
		String prevOrNext = request.getParameter("PrevOrNext");
		String sortOrder = "";
		sortOrder = request.getParameter("SortOrder");
		// prevOrNext is replaced by the sort direction sent to the server. Without a usable
		// SortOrder it becomes SortOrder itself. "Prev" reverses the order: D gives A, and
		// anything else gives D. "Next" keeps A and turns anything else into D, and any other
		// PrevOrNext gives D. Example: PrevOrNext "Prev" with SortOrder "A" yields "D".
		if(EWUtility.isNullOrUndefinedConstant(sortOrder))
			prevOrNext = sortOrder;
		else if("Prev".equals(prevOrNext)){
			if("D".equals(sortOrder))
				prevOrNext = "A";
			else
				prevOrNext = "D";
		}else if("Next".equals(prevOrNext)){
			if("A".equals(sortOrder))
				prevOrNext = "A";
			else
				prevOrNext = "D";
		}else{
			prevOrNext = "D";
		}
		
		String folderIndex = request.getParameter("folderIndex");
		String strPrevRefIndex = request.getParameter("PrevRefIndex");
		if(EWUtility.isNullOrUndefinedConstant(strPrevRefIndex)){
			strPrevRefIndex = "0";
		}
		String refSortOrder = "A";
		String strLastRefField = "";
		
		// The document-list request reuses the inherited inputXml field, replacing the
		// folder-property request already executed above; the reference batch size comes from the
		// session bean.
		DMSInputXml ipXml = new DMSInputXml();			
		String refBatchSize =  sessionBean.getDocBatchSize();	
		inputXml = ipXml.getGetDocumentListExtXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), sessionBean.getCurrentDateTime(), folderIndex, "", prevIndex, lastSortFld, "0", batchSize, orderBy, prevOrNext, "N", strPrevRefIndex, strLastRefField, "2", refSortOrder, refBatchSize, "B", "N", null, "N", "Y" , "Y");
		String retXml = sessionBean.execute(inputXml);			
		DMSXmlResponse outputXml = new DMSXmlResponse(retXml);
		// NoOfRecordsFetched is exposed under the key TotalNoOfRecords, ahead of the document
		// objects.
		printFolderArray.put(new JSONObject().put("TotalNoOfRecords", outputXml.getVal("NoOfRecordsFetched")));
		DMSXmlList documentList = outputXml.createList("Documents", "Document") ;									  
		
		String	docSize="";			
		documentList.reInitialize();
		
		while(documentList.hasMoreElements())
		{						
			// The raw DocumentSize is converted through the session bean's getSizeInKB before
			// being stored.
			docSize = sessionBean.getSizeInKB(documentList.getVal("DocumentSize"));											
			JSONObject jsObj =new JSONObject();
			jsObj.put("DocumentName", documentList.getVal("DocumentName"));
			jsObj.put("DocumentIndex", documentList.getVal("DocumentIndex"));
			jsObj.put("NoOfPages", documentList.getVal("NoOfPages"));
			jsObj.put("DocumentSize", docSize);
			jsObj.put("Annotated", documentList.getVal("AnnotationFlag"));	
			
			// CheckOutBy is included only for checked-out documents, so the key is absent
			// otherwise.
			if("Y".equalsIgnoreCase(documentList.getVal("CheckoutStatus"))){
				jsObj.put("CheckOutBy", documentList.getVal("CheckOutBy"));
			}
			jsObj.put("Type", documentList.getVal("DocumentType"));
			jsObj.put("CreatedByApplication", documentList.getVal("CreatedByAppName").toUpperCase());
			jsObj.put("Linked", documentList.getVal("LinkDocFlag"));
			jsObj.put("ModifiedDate", documentList.getVal("AccessDateTime"));
			jsObj.put("OrderNo", documentList.getVal("DocOrderNo"));
			
			if(!"0".equals(documentList.getVal("DataDefIndex"))) {
				jsObj.put("DataClassName", documentList.getVal("DataDefName"));
			}else{
				jsObj.put("DataClassName", ((ResourceBundle)session.getAttribute("genRSB")).getString("None"));
			}
			
			jsObj.put("UsefulInfo",documentList.getVal("UsefulInfo"));
			String imgIndex = null;
			String imageId = null;
			String volIndex = null;
			int pos = -1;
			// ISIndex is split on '#'. The text before the first '#' is the image id, and the text
			// up to the next '#', or to the end if there is none, is the volume index. Example:
			// "12#3#" and "12#3" both give ImageId "12" and VolIndex "3". A value with no '#'
			// makes substring(0, -1) throw, so every document must carry one.
			imgIndex = documentList.getVal("ISIndex");
			pos = imgIndex.indexOf('#');
			imageId = imgIndex.substring(0, pos);
			imgIndex = imgIndex.substring(pos + 1, imgIndex.length());
			pos = imgIndex.indexOf('#');
			
			if (pos != -1) {
				volIndex = imgIndex.substring(0, pos);
			}else{
				volIndex = imgIndex;
			}
			jsObj.put("ImageId", imageId);
			jsObj.put("VolIndex", volIndex);
			printFolderArray.put(jsObj);	
			documentList.skip();
		}	
		
		return printFolderArray.toString();
	}

	@Override
	public void initializeObject(HttpServletRequest request,EWSessionBean sessionBean,HttpSession session) throws Exception
	{
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		String optionalParam = this.request.getParameter("OptionalParameters");
		if(optionalParam!=null && !"null".equalsIgnoreCase(optionalParam) && !"".equals(optionalParam)){
			StringTokenizer str = new StringTokenizer(optionalParam,",");
			while (str.hasMoreElements())
			      requiredParameters.add((String)str.nextElement());
		}
	}
}
