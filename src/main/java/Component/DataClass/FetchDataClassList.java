/*
 * Builds a paged, sorted request for the list of data definitions, then turns the server's reply,
 * or a response already cached in the HTTP session, into a JSON array. initializeObject must run
 * first to bind the request, session bean and session. generateInputXml then fills inputXml and
 * records the fetch direction in prevOrNext1, which generateOutputParameterlist compares with
 * sortOrder to pick the direction in which it walks the result list. On success the array holds
 * one object per definition (name, index, comment) and ends with an object of record counts;
 * failures return a single object with Status or Message.
 */
package Component.DataClass;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class FetchDataClassList extends ComponentBase 
{
	/**
	 * Fetch direction chosen in generateInputXml, kept so generateOutputParameterlist can compare
	 * it with sortOrder.
	 */
	String prevOrNext1="";
	String sortOrder="";
	/**
	 * Starts true and is only ever set to false, when fetch direction and sort order disagree; it
	 * is passed to every list traversal call below.
	 */
	boolean isAscending;
	DMSInputXml dmsInputXml;
	
	public FetchDataClassList()
	{
		sortOrder = "";
		isAscending = true;
		dmsInputXml = new DMSInputXml();
	}
	
	@Override
	public void generateInputXml() throws Exception 
	{
		// Missing or undefined paging parameters fall back to index "0", no sort field, batch
		// "100" and sort order "A".
		String prevIndex =  request.getParameter("PrevIndex");
		if(EWUtility.isNullOrUndefinedConstant(prevIndex))
		{
			prevIndex = "0";
		}
		String lastSortFld = request.getParameter("LastSortField");
		if(lastSortFld == null || "undefined".equalsIgnoreCase(lastSortFld))
		{
			lastSortFld="";
		}
		String batchSize = request.getParameter("BatchSize");
		if(EWUtility.isNullOrUndefinedConstant(batchSize))
		{
			batchSize = "100";						
		}
		sortOrder = request.getParameter("SortOrder");		
		
		if(EWUtility.isNullOrUndefinedConstant(sortOrder))
		{
			sortOrder = "A";
		}
		// Maps the paging button to a direction: "Prev" flips the sort order and "Next" keeps it,
		// so SortOrder "A" with "Prev" gives "D", and "D" with "Next" gives "D". Any other
		// non-empty value passes through unchanged, and an absent or empty value uses sortOrder.
		String prevOrNext = request.getParameter("BatchOption");
		if (prevOrNext!=null && !"".equals(prevOrNext)) 
		{
			if ("Prev".equals(prevOrNext)) {
				if ("D".equals(sortOrder)) {
					prevOrNext = "A";

				} else {
					prevOrNext = "D";
				}
			} 
			else if ("Next".equals(prevOrNext)) {
				if ("A".equals(sortOrder)) {
					prevOrNext = "A";

				} else {
					prevOrNext = "D";
				}
			}
		} else {
			prevOrNext = sortOrder;
		}
		prevOrNext1=prevOrNext;
		
		
		// The group index and type are fixed for this list request.
		String groupIndex = "0";
		String type = "G";
		String option = "";
		
		option = request.getParameter("FromFile");		
		if(option == null || "".equals(option))
		{
			option = "N";
		}
		// inputXml is built only for the server path; with FromFile "Y" the list is read from the
		// session instead.
		if("N".equals(option))
		{
			inputXml = dmsInputXml.getGetDataDefListExtXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "2", prevOrNext, prevIndex, lastSortFld, batchSize, type, groupIndex);
		}		
	}

	@Override
	public String generateOutputParameterlist() throws Exception 
	{		
		String retFieldXml="";
		String option = request.getParameter("FromFile");		
		if(option == null || "".equals(option))
		{
			option = "N";
		}
		// Example: "Prev" under sort order "A" leaves prevOrNext1 as "D", so isAscending becomes
		// false and the list is walked in reverse; matching values keep it true.
		if("D".equals(prevOrNext1) && "A".equals(sortOrder))
		{
			isAscending = false;
		}
		if("A".equals(prevOrNext1) && "D".equals(sortOrder))
		{
			isAscending = false;
		}
		// The cached path needs the session flag "isXmlDataLoaded" to equal "Y", ignoring case;
		// until then the client gets a "Not Ready" message.
		if("Y".equalsIgnoreCase(option))
		{			
			String isXmlDataLoaded =(String) session.getAttribute("isXmlDataLoaded");
			if(isXmlDataLoaded == null || !"Y".equalsIgnoreCase(isXmlDataLoaded))
			{
				JSONObject notReady = new JSONObject();
				notReady.put("Message", "Not Ready");
				return notReady.toString();
			}
			else
			{
				DMSXmlResponse xmlResp = (DMSXmlResponse) session.getAttribute("DataClassXmlFile");
				DMSXmlList xmlListFromFile = null;
				
				if(xmlResp != null)
				{
					xmlListFromFile = xmlResp.createList("DataDefinitions", "DataDefinition");
				}
				
				// If the session holds no stored response, neither branch returns and control
				// falls through to parse the still-empty retFieldXml below.
				if(xmlListFromFile != null)
				{
					JSONArray jsonArray = new JSONArray();				
					xmlListFromFile.reInitialize(isAscending);
					while (xmlListFromFile.hasMoreElements(isAscending))
					{						
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("DataDefName", xmlListFromFile.getVal("DataDefName"));
						jsonObject.put("DataDefIndex", xmlListFromFile.getVal("DataDefIndex"));
						jsonObject.put("Comment", xmlListFromFile.getVal("Comment"));
						jsonArray.put(jsonObject);
						xmlListFromFile.skip(isAscending);
					}
					// The cached path's trailing object carries only TotalNoOfRecords, unlike the
					// server path, which also adds noOfRecordsFetched.
					jsonArray.put(new JSONObject().put("TotalNoOfRecords", xmlResp.getVal("TotalNoOfRecords")));
					return jsonArray.toString();
				}
			}
		}
		else
		{
			try {
				// Any value of FromFile other than "Y" reaches this server call; an exception is
				// returned as its message under Status.
				retFieldXml = sessionBean.execute(inputXml);
			}catch (Exception e){
				String x="{\"Status\":\""+e.getMessage()+"\"}";
				return x;
			}
		}
		DMSXmlResponse xmlDataClassResponse = new DMSXmlResponse(retFieldXml);
		// A Status other than "0" is a failure, reported with the response's Error text.
		if(!"0".equalsIgnoreCase(xmlDataClassResponse.getVal("Status")))
		{
			JSONObject error = new JSONObject();
			error.put("Status", xmlDataClassResponse.getVal("Error"));
			return error.toString();
		}		
		DMSXmlList list=xmlDataClassResponse.createList("DataDefinitions","DataDefinition");
		JSONArray jsonArray = new JSONArray();		
		list.reInitialize(isAscending);
		while (list.hasMoreElements(isAscending)) 
		{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("DataDefName", list.getVal("DataDefName"));
			jsonObject.put("DataDefIndex", list.getVal("DataDefIndex"));
			jsonObject.put("Comment", list.getVal("Comment"));		
			jsonArray.put(jsonObject);
			
			list.skip(isAscending);
		}						
		
		// The counts object is always the last array element, so clients must treat the final
		// entry separately from the definitions.
		JSONObject jsonObject = new JSONObject();					
		jsonObject.put("TotalNoOfRecords",xmlDataClassResponse.getVal("TotalNoOfRecords"));
		jsonObject.put("noOfRecordsFetched",xmlDataClassResponse.getVal("noOfRecordsFetched"));
		jsonArray.put(jsonObject);
		
		return jsonArray.toString();
	}
	
	@Override
	public void initializeObject(HttpServletRequest request,EWSessionBean sessionBean,HttpSession session) throws Exception 
	{
		this.request=request;
		this.sessionBean=sessionBean;
		this.session = session;
		// OptionalParameters is a comma-separated list of names added to requiredParameters; it is
		// skipped when absent, empty or the literal "null". StringTokenizer drops empty tokens, so
		// "a,,b" adds only "a" and "b".
		String optionalParam=this.request.getParameter("OptionalParameters");
		if(optionalParam!=null && !"null".equalsIgnoreCase(optionalParam) && !"".equals(optionalParam))
		{
			StringTokenizer tokenizer=new StringTokenizer(optionalParam,",");
			while(tokenizer.hasMoreElements())
			{
				requiredParameters.add((String)tokenizer.nextElement());
			}
		}
	}
}
