/*
 * Builds a document-search request for the DMS API from HTTP request parameters, and turns the
 * search response into a JSON array string for the client. initializeObject runs first and stores
 * the request, session bean and session that the other two methods read. generateInputXml then
 * turns name, size, type, owner, date range, data class field and global index criteria and the
 * folder scope into inputXml. generateOutputParameterlist executes inputXml through the session
 * bean. The fields dataAlsoFlagFinal and ftsFlag carry choices from the input step into the output
 * step: they decide whether each result carries data class fields and full-text rank values.
 */
package Component.omniProcess;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * One instance serves one search: its two flag fields are set while the input is built and read
 * while the output is shaped, so both calls are made on the same object.
 */
public class SearchDocumentOP extends ComponentBase{
	/**
	 * Y when generateInputXml found a data class; the output step then gives each document a
	 * FieldArray instead of the flat shape.
	 */
	String dataAlsoFlagFinal="";
	/**
	 * Set to Y by generateInputXml whenever searchFTS is not exactly the empty string; each flat
	 * result then also carries Rank and TextValue.
	 */
	String ftsFlag="";
	
	public SearchDocumentOP() {
		super();
	}
		
	/**
	 * Reads the search form from request, converts each criterion into the XML fragments that
	 * DMSInputXml builds, and stores the assembled search call in inputXml for
	 * generateOutputParameterlist.
	 */
	@Override
	public void generateInputXml() throws Exception{

		//	 create Input XML object for calling dmsapi functions.
		DMSInputXml dmsinputxml = new DMSInputXml();
		
    	String incReferences = (String)request.getParameter("increferences");
    	String incSubFolders = (String)request.getParameter("incsubfolder");
    	String strLookInFolder = (String)request.getParameter("LookInFolder");
    		    	
    	String dateInputFormat = "";
        try{
        	// The input date format comes from the session's genRSB bundle; any failure to read
        	// the bundle or key falls back to DD/MM/YYYY. Only the Between bounds of date data
        	// fields pass through this format.
        	dateInputFormat=((ResourceBundle)session.getAttribute("genRSB")).getString("DateFormatIP");
        }catch(Exception e){
        	dateInputFormat ="DD/MM/YYYY";
        }
    	
    // 	 creating Qry String for calling search method
    	
    	String name = null;
    	String Size = null;
    	String Type = null;
    	String ownerName = null;
    	String previous = null;
    	String between = null;
    	String dateCriteria = null;
    	String dataclass = null;
    	String ddCriteria = null;
    	String giCriteria = null;
    	String searchFTS = "";
    	
    	name = (String)request.getParameter("Name");
    	Size = (String)request.getParameter("Size");
    	// A missing Size becomes empty, so the size conversion near the end treats it like all.
    	if(Size == null){
    		Size = "";
    	}
    	Type = (String)request.getParameter("Type");
    	ownerName = (String)request.getParameter("Owner");
    	previous = (String)request.getParameter("previous");
    	between = (String)request.getParameter("between");

    	dateCriteria = (String)request.getParameter("dateCriterion");
    
    	dataclass = (String)request.getParameter("dataClassName");  // dataclass name & Index
    	ddCriteria = (String)request.getParameter("dataClassFields");
    	giCriteria = (String)request.getParameter("globalIndexFields");
    	// A missing global index list becomes empty, which skips the global criteria loop.
    	if(giCriteria == null){
    		giCriteria = "";
    	}
    	searchFTS = (String)request.getParameter("searchFTS");
   	
    	// The test is against the empty string only, so any other value of searchFTS, including an
    	// absent parameter, sets the flag.
    	if(!"".equals(searchFTS)){
    		ftsFlag = "Y";  
        }
    	request.getParameter("CurrentBatch");    	
    	String orderBy = "";
    	String numberOfRecToFetch = "";
    	String strPDI = "";
    	
    	orderBy = (String)request.getParameter("OrderBy");
    	numberOfRecToFetch = (String)request.getParameter("noOfRecToFetch");
    	request.getParameter("SortOrder");
    	strPDI = (String)request.getParameter("PrevDocIndex");
        	
        String sortDDTField = "";
        sortDDTField = (String)request.getParameter("sortDDTField");
        
    	//OrderBy id is mendatory for output xml generation. else throw exception 
    	if("".equals(orderBy)){
    		throw new EWException("Order By was sent incorrectly in searchDocumentOP", -90001);
    	}
    	
    	// An OrderBy containing DF marks a data field sort: only the text before DF is kept and
    	// sortDDTField becomes Y. For example, 12DF leaves 12, which later moves into
    	// dataFieldIndex.
    	if(orderBy.indexOf("DF") != -1){
			orderBy = orderBy.substring(0,orderBy.indexOf("DF"));
			sortDDTField="Y";
		}
    	
    	// Defaults for a search without a data class: data class index 0 and no field data in the
    	// results.
    	String dataAlsoFlag = "N";
    	String dataclassIndex = "0";
    	String dataclassName="";
    	String dataDefCriterion = "";

    	// dataClassName has the form name#index. The text before # is the name and the text after
    	// it is the index, and choosing a class switches the results to carry field data.
    	if(dataclass!= null && !"".equals(dataclass)){			
    		dataclassName = dataclass.substring(0,dataclass.indexOf("#"));
    		dataclassIndex = dataclass.substring(dataclass.indexOf("#") + 1);
    		dataAlsoFlag = "Y";
    	
    		String dataDefCriteria = "";
    		String indexId = "";
    		String indexType = "";
    		String operator = "";
    		String joinCondition = "";
    		String indexVal = "";
    	
    		boolean checkStatus = checkDataFieldsValue(ddCriteria);
    		if (!checkStatus) {
    			StringTokenizer stFirst = new StringTokenizer(ddCriteria, "\u0018");
    			while (stFirst.hasMoreTokens()) {
    				String token = stFirst.nextToken();
    				StringTokenizer stSecond = new StringTokenizer(token, "\u0017");
    				while (stSecond.hasMoreTokens()) {
    					indexId = "";
    					indexType = "";
    					operator = "";
    					joinCondition = "";
    					indexVal = "";
    					// Six tokens are consumed per pass; the first read of indexId only
    					// discards the leading field.
    					indexId = stSecond.nextToken();
    					indexId = stSecond.nextToken();
    					indexType = stSecond.nextToken();
    					operator = stSecond.nextToken();
    					// Form operator names map to query operators. lt and gt become inclusive
    					// <= and >=, Less Than and Greater Than stay strict, IsNull becomes
    					// NotNull, and any name not listed passes through unchanged.
    					if ("Contains".equalsIgnoreCase(operator)) {
    						operator = "like";
    					} else if ("equals".equalsIgnoreCase(operator)) {
    						operator = "=";
    					} else if ("Less Than".equalsIgnoreCase(operator) || "LessThan".equalsIgnoreCase(operator)) {
    						operator = "<";
    					} else if ("Greater Than".equalsIgnoreCase(operator) || "GreaterThan".equalsIgnoreCase(operator)) {	
    						operator = ">";
    					} else if ("bt".equalsIgnoreCase(operator)) {
    						operator = "Between";
    					} else if ("NotEquals".equalsIgnoreCase(operator)) {
    						operator = "<>";
    					} else if ("lt".equalsIgnoreCase(operator)) {
    						operator = "<=";
    					} else if ("gt".equalsIgnoreCase(operator)) {
    						operator = ">=";
    					} else if ("IsNull".equalsIgnoreCase(operator)) {
    						operator = "NotNull";
    					}
    					indexVal = "";
    					indexVal = stSecond.nextToken();
    					if ("\u0015".equals(indexVal) || "\u0015\u0016".equals(indexVal)) {
    						indexVal = "*";
    					}
    					// Date values that are neither the wildcard nor a Between range are
    					// rewritten from day/month/year to year-month-day with a two-digit day and
    					// month. A day of 5 and a month of 3 end as -03-05. parseInt drops a
    					// leading zero from the day before padding, so 05 and 5 give the same
    					// text.
    					if ("D".equalsIgnoreCase(indexType) && !"*".equalsIgnoreCase(indexVal)
    							&& !"Between".equalsIgnoreCase(operator)) {
    						StringTokenizer stFirst1 = new StringTokenizer(indexVal, "/");
    						String day = Integer.parseInt(stFirst1.nextToken()) + "";
    						String month = stFirst1.nextToken();
    						String year = stFirst1.nextToken();
    						if (day.length() == 1) {
    							day = "0" + day;
    						}
    						if (month.length() == 1) {
    							month = "0" + month;
    						}
    						indexVal = year + "-" + month + "-" + day;
    					}
    					// NotNull always sends ** as its value. Contains on a string field wraps
    					// the value in *, so abc becomes *abc*.
    					if ("NotNull".equalsIgnoreCase(operator)) {
    						indexVal = "**";
    					} else if ("like".equalsIgnoreCase(operator)
    							&& (!("*".equals(indexVal))) && "S".equalsIgnoreCase(indexType)) {
    						indexVal = "*" + indexVal + "*";
    					}
    					// The sixth token is the join condition that links this criterion to the
    					// next.
    					joinCondition = stSecond.nextToken();
    					if ("Between".equalsIgnoreCase(operator) && indexVal.indexOf("\u0016") != -1
    							&& !"".equals(indexVal.substring(0, indexVal.indexOf("\u0016")))
    							&& !"\u0015".equals(indexVal.substring(0, indexVal.indexOf("\u0016")))) {
    						String Val1 = indexVal.substring(0, indexVal.indexOf("\u0016"));
    						if ("d".equalsIgnoreCase(indexType)) {
    							Val1 = EWUtility.convertDate(Val1,dateInputFormat);
    						}
    						String oper = ">=";
    						dataDefCriteria = dataDefCriteria + dmsinputxml.getDataDefCriteriaXml(dataclassIndex,indexId, oper, Val1, "AND");
    						Val1 = indexVal.substring(indexVal.indexOf("\u0016") + 1, indexVal.length());
    						if ("d".equalsIgnoreCase(indexType)) {
    							Val1 = EWUtility.convertDate(Val1,dateInputFormat);
    						}
    						oper = "<=";
    						dataDefCriteria = dataDefCriteria + dmsinputxml.getDataDefCriteriaXml(dataclassIndex,indexId, oper, Val1, joinCondition);
    					} else {
    						dataDefCriteria = dataDefCriteria + dmsinputxml.getDataDefCriteriaXml(dataclassIndex, indexId,operator, indexVal, joinCondition);
    					}
    				}
    			}
    		}
    		
    		// The None#0 choice replaces any field criteria with the data definition for index 0.
    		if("None#0".equalsIgnoreCase(dataclass)){
    			dataDefCriteria = dmsinputxml.getDataDefXml("0");
    		}
    		
    		// With no criteria, dataDefCriterion stays null and is passed to the search that way;
    		// otherwise the fragments are wrapped with the data class index.
    		if("".equals(dataDefCriteria)) {
    			dataDefCriterion = null;
    		} else {
    			dataDefCriterion = dmsinputxml.getDataDefCriterionXml(dataclassIndex,dataDefCriteria);
    		}
    	}
    	
    	String dataFieldIndex = "";
    	String selectedDataDefIndex = dataclassIndex;
    	// For a data field sort, the sort column travels as dataFieldIndex and the regular orderBy
    	// is cleared, so the search gets only one of the two.
    	if("Y".equalsIgnoreCase(sortDDTField)){
    		dataFieldIndex = orderBy;
    		orderBy = "";
    	}
    	    	
    	String strDataDefListXml = "";
    	if(!"".equalsIgnoreCase(dataclass) && dataclass != null){
    		strDataDefListXml = dmsinputxml.getDataDefXml(dataclassIndex);
    	}
    	
    	String  giCriteriaXml = "";

    	// Global index criteria are $-separated entries of #-separated fields: a skipped leading
    	// field, index id, type, operator, and then value tokens.
    	if( !"".equals(giCriteria) && giCriteria != null){
    		StringTokenizer strFirst = new StringTokenizer( giCriteria, "$");
    		while (strFirst.hasMoreTokens()) {
    			String token = strFirst.nextToken();
    			StringTokenizer strSecond = new StringTokenizer(token, "#");
    			while (strSecond.hasMoreTokens()) {
    				boolean isBetween = false;
    				String join_condition = "";
    				String giOperator1 = "";
    				String ginewvalue = "";
    				String giValue = "";

    				strSecond.nextToken();
    				String giId = strSecond.nextToken();
    				String giType = strSecond.nextToken();
    				String giOperator = strSecond.nextToken();
    				boolean contains = "contains".equalsIgnoreCase(giOperator);

    				// less than and greater than are sent inclusive, as <= and >=. contains is
    				// sent as = with its value wrapped in *, so abc becomes *abc*.
    				if ("equals".equalsIgnoreCase(giOperator)) {
    					giOperator = "=";
    				} else if ("less than".equalsIgnoreCase(giOperator)) {
    					giOperator = "<=";
    				} else if ("greater than".equalsIgnoreCase(giOperator)) {
    					giOperator = ">=";
    				} else if ("between".equalsIgnoreCase(giOperator)) {
    					if (strSecond.hasMoreTokens()) {
    						giValue = strSecond.nextToken();
    						giOperator = ">=";
    						giOperator1 = "<=";
    						isBetween = true;
    						join_condition = "AND";
    					} else {
    						giOperator = ">=";
    						giOperator1 = "<=";
    						isBetween = true;
    						join_condition = "";
    					}
    				} else if ("contains".equalsIgnoreCase(giOperator)) {
    					giOperator = "=";
    				}

    				// A missing value becomes the wildcard *; for Between this value is the upper
    				// bound.
    				if (strSecond.hasMoreTokens()) {
    					ginewvalue = strSecond.nextToken();
    				} else {
    					ginewvalue = "*";
    				}

    				if (contains) {
    					ginewvalue = "*" + ginewvalue + "*";
    				}

    				// Between produces two criteria, the lower one with >= and the upper one with
    				// <=. Every other operator produces one criterion, and join_condition is still
    				// empty at that point.
    				if (isBetween) {
    					
    					giCriteriaXml = giCriteriaXml + dmsinputxml.getGlobIdCriteriaXml(giType,giId,giOperator,giValue,join_condition);
    					giCriteriaXml = giCriteriaXml + dmsinputxml.getGlobIdCriteriaXml(giType,giId,giOperator1,ginewvalue,"");
    				} else {
    					giCriteriaXml = giCriteriaXml + dmsinputxml.getGlobIdCriteriaXml(giType,giId,giOperator,ginewvalue,join_condition);
    				}
    			}
    		}
    	}else{
    		giCriteria = "";
    	}
    		
    	String crdate_criteria="";
    	String acdate_criteria="";
    	String revdate_criteria="";
    	
    	// A date filter is built when between or previous is present. The resulting text goes to
    	// at most one of the creation, revised or accessed criteria.
    	if(!"".equalsIgnoreCase(between) || !"".equalsIgnoreCase(previous)){
    		
    		String finalDateFrom = "";
    		String finalDateTo = "";
    		String dateOp = "BETWEEN";

    		// previous has the form count#unit and counts back from dateTo, given as
    		// day/month/year. With 3#week(s) the calendar moves back 3*7 = 21 days, and month(s)
    		// moves whole calendar months. An unknown unit leaves the from date equal to dateTo.
    		if(!"".equalsIgnoreCase(previous) && !"N".equalsIgnoreCase(previous)){

    			//Final to date comes from the dateTo request parameter.
    			String tempDate = (String)request.getParameter("dateTo");
    			finalDateTo = tempDate;

    			int ind= tempDate.indexOf('/');
    			int tempDay = Integer.parseInt( tempDate.substring(0,ind) );

    			int ind1 = tempDate.indexOf('/', ind + 1);
    			int tempMonth = Integer.parseInt( tempDate.substring( ind+1, ind1) );

    			int tempYear = Integer.parseInt( tempDate.substring(ind1+1,tempDate.length()) );

    			GregorianCalendar gt = null;
    			// GregorianCalendar months are zero based, hence tempMonth-1 here and the +1 when
    			// the from date is rebuilt.
    			gt = new GregorianCalendar(tempYear,tempMonth-1,tempDay);

    			//Generate final from date.
    			String before = previous.substring(0, previous.indexOf("#"));
    			String after  = previous.substring(previous.indexOf("#")+1);
    			int no = Integer.parseInt(before);

    			if( "day(s)".equalsIgnoreCase(after) ){
    				gt.add(GregorianCalendar.DATE , -no);
    			}
    			if( "week(s)".equalsIgnoreCase(after) ){
    				gt.add(GregorianCalendar.DATE , -no*7);
    			}
    			if( "month(s)".equalsIgnoreCase(after) ){
    				gt.add(GregorianCalendar.MONTH , -no);
    			}
    			// The from date is rebuilt as unpadded day/month/year, which the conversion below
    			// pads.
    			finalDateFrom = gt.get(GregorianCalendar.DAY_OF_MONTH) + "/" + ( gt.get(GregorianCalendar.MONTH) + 1 ) + "/" + gt.get(GregorianCalendar.YEAR) ;
    		}else if( !"".equalsIgnoreCase(between) && !"N".equalsIgnoreCase(between)){

    			// between has the form from#to. A from of <= means up to the to date only. >=
    			// means from the given date onward, so >=#d moves d into the from slot and clears
    			// the to slot.
    			finalDateFrom = between.substring(0,between.indexOf("#"));
    			finalDateTo = between.substring( between.indexOf("#") + 1 );

    			if("<=".equals(finalDateFrom) ){
    				dateOp = finalDateFrom;
    				finalDateFrom = "";
    			}else if(">=".equals(finalDateFrom) ){
    				dateOp = finalDateFrom;
    				finalDateFrom = finalDateTo;
    				finalDateTo = "";
    			}else{
    				dateOp = "BETWEEN";
    			}

    		}else{
    			// A previous or between value of N leaves both dates empty, which drops the filter
    			// below.
    			finalDateFrom = "";
    			finalDateTo = "";
    		}

    		String fdateTo = "";
    		String fdateFrom = "";

    		// Both bounds are converted from day/month/year to year-month-day with two-digit day
    		// and month, in the same way as data field dates.
    		if( ! "".equals(finalDateTo) ){
    			StringTokenizer stFirst = new StringTokenizer ( finalDateTo , "/");
    			String day = Integer.parseInt(stFirst.nextToken()) + "";
    			String month = stFirst.nextToken() ;
    			String year = stFirst.nextToken() ;
    			if(day.length()==1){day="0"+day;}
    			if(month.length()==1){month="0"+month;}
    			fdateTo = year + "-" + month + "-" + day ;
    		}

    		if( ! "".equals(finalDateFrom) ){
    			StringTokenizer stFirst = new StringTokenizer ( finalDateFrom , "/");
    			String day = Integer.parseInt(stFirst.nextToken()) + "";
    			String month = stFirst.nextToken() ;
    			String year = stFirst.nextToken() ;
    			if(day.length()==1){day="0"+day;}
    			if(month.length()==1){month="0"+month;}
    			fdateFrom = year + "-" + month + "-" + day ;
    		}
    		String date = "";

    		// BETWEEN yields BETWEEN,from 00:00:01,to 23:59:59. The one-sided forms keep only
    		// their own bound with the same start or end time.
    		if( "BETWEEN".equalsIgnoreCase(dateOp) ){
    			date = dateOp + "," + fdateFrom + " 00:00:01" + "," + fdateTo + " 23:59:59";
    		}else if(">=".equals(dateOp)){
    			date = dateOp + "," + fdateFrom + " 00:00:01" ;
    		}else if("<=".equals(dateOp)){
    			date = dateOp + "," + fdateTo + " 23:59:59" ;
    		}
    		
    		// With neither date the filter is dropped, even when an operator was chosen.
    		if("".equalsIgnoreCase(fdateFrom) && "".equalsIgnoreCase(fdateTo)){
    			date = "";
    		}
    		// A missing dateCriterion defaults to the modified date. An unrecognised value sets
    		// none of the three criteria.
    		if(dateCriteria != null && !"".equalsIgnoreCase(dateCriteria)){
    			if( "Creation".equalsIgnoreCase(dateCriteria) ){
    				crdate_criteria = date;
    			}else if( "Modified".equalsIgnoreCase(dateCriteria) ){
    				revdate_criteria = date ;
    			}else if( "Accessed".equalsIgnoreCase(dateCriteria)){
    				acdate_criteria = date ;
    			}
    		}else{
    			dateCriteria = "Modified";
    			revdate_criteria = date;
    		}	
    	}
    	
    	// A missing incReferences, the text null or N all become B; any other value passes through
    	// unchanged.
    	if(incReferences == null || "null".equalsIgnoreCase(incReferences)){
    		incReferences = "B";
    	}else if("N".equalsIgnoreCase(incReferences)){
    		incReferences = "B";
    	}
    	
    	int currBatch = 1;
        
        if(request.getParameter("CurrentBatch") != null){
        	currBatch = Integer.parseInt((String)request.getParameter("CurrentBatch"));
        }

        String startFrom = "1";
        
        // A requested count of 0 means the session's search batch size.
        if(numberOfRecToFetch != null && "0".equalsIgnoreCase(numberOfRecToFetch)){
            numberOfRecToFetch = sessionBean.getSearchBatchSize();
        }
        
        // Batch 3 with 20 records per batch starts at 20*2+1 = 41. Batch 1 or lower starts at 1.
        if(currBatch>1){
        	int sFrom = Integer.parseInt(numberOfRecToFetch) * (currBatch-1) + 1;
        	startFrom = String.valueOf(sFrom);
        }
        
        String strIncludeSystemFolder="";
        
        // Two one-character flags. The first is Y when the trash folder id is one of the
        // LookInFolder entries split on , or #. The second is Y when the inbox folder id occurs
        // anywhere in the LookInFolder text. For example, YN.
        if(!Arrays.asList(strLookInFolder.split("[,#]")).contains(sessionBean.getLoggedInUser().getTrashFolderId())){
        	strIncludeSystemFolder = "N";
        }else{
        	strIncludeSystemFolder = "Y";
        }
        if(strLookInFolder.indexOf(sessionBean.getLoggedInUser().getInboxFolderId())== -1){
        	strIncludeSystemFolder += "N";
        }else{
        	strIncludeSystemFolder += "Y";
        }
        
        // Naming the cabinet, or 0, searches from root 0 and forces subfolders to Y.
        if(strLookInFolder.indexOf(sessionBean.getCabinetName()) != -1  || "0".equalsIgnoreCase(strLookInFolder)){
        	strLookInFolder = "0";
        	incSubFolders = "Y";
        }
        
        String lookInFolderList = dmsinputxml.getLookInFolderXml(strLookInFolder);

        // The search is limited to a fixed set of nine object type codes, joined into one list.
        String objectTypeList = dmsinputxml.getObjectTypeXml("1");
        objectTypeList = objectTypeList + dmsinputxml.getObjectTypeXml("2");
        objectTypeList = objectTypeList + dmsinputxml.getObjectTypeXml("8");
        objectTypeList = objectTypeList + dmsinputxml.getObjectTypeXml("11");
        objectTypeList = objectTypeList + dmsinputxml.getObjectTypeXml("13");
        objectTypeList = objectTypeList + dmsinputxml.getObjectTypeXml("14");
        objectTypeList = objectTypeList + dmsinputxml.getObjectTypeXml("15");
        objectTypeList = objectTypeList + dmsinputxml.getObjectTypeXml("16");
        objectTypeList = objectTypeList + dmsinputxml.getObjectTypeXml("17");
        
        // all or empty means no size limit, and 2000 means at least 1024000. Any other value n
        // means at most n*1024, so 500 gives <=,512000. A non-numeric value throws
        // NumberFormatException.
        if("all".equalsIgnoreCase(Size) || "".equalsIgnoreCase(Size)){
            Size = null;
        }else{
            if ("2000".equals(Size)) {
                Size = ">=,1024000";
            } else {
                Size = "<=," + Integer.parseInt(Size) * 1024;
            }
        }
        
        // Kept for generateOutputParameterlist, which picks the result shape from it.
        dataAlsoFlagFinal = dataAlsoFlag;
        
        // Both calls pass the same arguments in the same order. The data field sort adds the
        // selected data class index and the sort field as two trailing arguments.
        if("Y".equalsIgnoreCase(sortDDTField)){
        	inputXml = dmsinputxml.getSearchDocumentExtXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), lookInFolderList, incSubFolders, name, ownerName, "Y", searchFTS, "N", crdate_criteria, "", acdate_criteria,revdate_criteria, strDataDefListXml, dataDefCriterion,"0", "", "N", "", giCriteriaXml, incReferences, request.getParameter("SortOrder"), String.valueOf(sessionBean.getMainGroupId()),startFrom, numberOfRecToFetch, orderBy, null, null, null, null, "", "Y", "", objectTypeList,dataAlsoFlag, Size, Type, "", "Y", "Y", strPDI, strIncludeSystemFolder, selectedDataDefIndex, dataFieldIndex);
        }else{
	        inputXml = dmsinputxml.getSearchDocumentExtXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),   
	        		lookInFolderList, incSubFolders, name ,ownerName, "Y", searchFTS, "N",crdate_criteria, "", acdate_criteria,revdate_criteria, strDataDefListXml, dataDefCriterion,"0", "", "N", "", giCriteriaXml, incReferences, request.getParameter("SortOrder"), String.valueOf(sessionBean.getMainGroupId()), startFrom, numberOfRecToFetch, orderBy, null, null, null, null, "", "Y", "", objectTypeList,dataAlsoFlag, Size, Type, "", "Y", "Y", strPDI, strIncludeSystemFolder);
       }
    }
	
    public boolean checkDataFieldsValue(String ddCriteria){
    	String indexVal = "";
    	String finalIndexVal = "";
    	StringTokenizer stFirst = new StringTokenizer ( ddCriteria , "\u0018");
		while( stFirst.hasMoreTokens() ){
		  String token  = stFirst.nextToken();
		  StringTokenizer stSecond = new StringTokenizer ( token , "\u0017");
		  while( stSecond.hasMoreTokens() ){
			  stSecond.nextToken();
			  stSecond.nextToken();
			  stSecond.nextToken();
			  stSecond.nextToken();
			  indexVal = stSecond.nextToken();
			  if("\u0015".equals(indexVal) || "\u0015\u0016".equals(indexVal)){
			      indexVal = "";  
			      finalIndexVal = finalIndexVal + indexVal ;
  			  }else{
			      finalIndexVal = finalIndexVal + indexVal ;
			  }
			  indexVal = stSecond.nextToken();
		  }
		}
		if("".equalsIgnoreCase(finalIndexVal)){
		return true;
		}else{
	    return false;
		}
    }
    
    /**
     * Executes inputXml through the session bean and returns JSON array text: first an object with
     * the record counts, then one object per SearchResult. A Status other than 0 throws
     * EWException with the response's Error text and its Status parsed as an integer code.
     */
    @Override
    public String generateOutputParameterlist() throws Exception {
		 
    	String outputxml = "";
		JSONArray jsonArray = new JSONArray();
		Map searchDataClassFields = null;
		
		outputxml = sessionBean.execute(inputXml);
		
		DMSXmlResponse xmlResponse = new DMSXmlResponse(outputxml);
		
		if(("0").equals(xmlResponse.getVal("Status"))){
		
			String selectedDataClassFields = request.getParameter("selectedDataClassFields");
			selectedDataClassFields = "";
			boolean flag = false;
			
			if (selectedDataClassFields != null && !"".equals(selectedDataClassFields)) {
				flag = true;
				searchDataClassFields = new HashMap();
				int counter = 0;

				if (selectedDataClassFields.indexOf("$") != -1) {
					String[] dataClassFields = selectedDataClassFields.split("\\$");
					for (int i = 0; i < dataClassFields.length; i++) {
						if (!"".equals(dataClassFields[i])) {
							String[] dataClassInfo = dataClassFields[i].split("#");
							String dataClassIndex = dataClassInfo[1];
							Vector dataFields = new Vector();
							for (int j = 2; j < dataClassInfo.length; j = j + 3) {
								dataFields.add(dataClassInfo[j + 1]);
							}
							searchDataClassFields.put(dataClassIndex, dataFields);
						}
					}
				} else {
					String[] dataClassInfo = selectedDataClassFields.split("#");
					String dataClassIndex = dataClassInfo[1];
					Vector dataFields = new Vector();
					for (int j = 2; j < dataClassInfo.length; j = j + 3) {
						dataFields.add(dataClassInfo[j + 1]);
					}
					searchDataClassFields.put(dataClassIndex, dataFields);
				}
			}

			// The counts object always sits at index 0 of the array, ahead of every document.
			JSONObject jsonObject1 = new JSONObject();
			jsonObject1.put("TotalNoOfRecords",xmlResponse.getVal("TotalNoOfRecords"));
			jsonObject1.put("noOfRecordsFetched",xmlResponse.getVal("noOfRecordsFetched"));
			jsonArray.put(jsonObject1);
			
			DMSXmlList docList = xmlResponse.createList("SearchResults", "SearchResult");
			
			while (docList.hasMoreElements()){
				
				// The document size is passed through the session bean's getSizeInKB before it is
				// reported.
				String docSize = sessionBean.getSizeInKB(docList.getVal("DocumentSize"));

	            // Without a data class, each result is a flat object with NoOfFields 0. After a
	            // full-text search it also carries Rank and TextValue.
	            if (!"Y".equals(dataAlsoFlagFinal)){
	            	
	            	JSONObject jsonObject = new JSONObject();
	            	
	            	jsonObject.put("DocumentName", docList.getVal("DocumentName"));
					jsonObject.put("DocumentIndex", docList.getVal("DocumentIndex"));
					jsonObject.put("RevisedDateTime",  docList.getVal("RevisedDateTime"));
					jsonObject.put("CreationDateTime",  docList.getVal("CreationDateTime"));
					jsonObject.put("AccessDateTime",  docList.getVal("AccessDateTime"));
					jsonObject.put("DocumentSize",  docSize);
					jsonObject.put("ParentFolderIndex", docList.getVal("ParentFolderIndex"));
					jsonObject.put("CreatedByAppName", docList.getVal("CreatedByAppName").toUpperCase());
					jsonObject.put("NoOfPages", docList.getVal("NoOfPages"));
					jsonObject.put("Owner", docList.getVal("Owner"));
					jsonObject.put("DocOrderNo", docList.getVal("DocOrderNo"));
					jsonObject.put("OwnerIndex", docList.getVal("OwnerIndex"));
					
					/*-------- FTS search values --------------------------------*/
                    if("Y".equalsIgnoreCase(ftsFlag)){
                    	jsonObject.put("Rank",docList.getVal("Rank"));
                    	jsonObject.put("TextValue",docList.getVal("TextValue"));
                    }
                                                          
                    // IsOwner compares the owner name with the logged-in user, ignoring case.
                    // IsCheckoutBy is Y when that user checked the document out or owns it, so an
                    // owner gets Y even when someone else holds the checkout.
                    String strIsOwner="N";
                    if(docList.getVal("Owner").equalsIgnoreCase(sessionBean.getLoggedInUser().getUserName())){
                         strIsOwner = "Y";
                    }
                    jsonObject.put("IsOwner",  strIsOwner);
                    String strIsCheckoutBy="";
                    strIsCheckoutBy="N";
                    String strDocCheckoutBy=docList.getVal("CheckoutBy");
					if(strDocCheckoutBy.equalsIgnoreCase(sessionBean.getLoggedInUser().getUserName()) || ("Y").equalsIgnoreCase(strIsOwner)){
                         strIsCheckoutBy = "Y";
                    }
                    jsonObject.put("IsCheckoutBy",  strIsCheckoutBy);    
					jsonObject.put("DataDefName",  docList.getVal("DataDefName"));
					jsonObject.put("LoginUserRights", docList.getVal("LoginUserRights"));
					jsonObject.put("CheckoutStatus", docList.getVal("CheckoutStatus"));
					// CheckoutBy shows the holder only when CheckoutStatus is Y; otherwise it
					// shows None.
					if(("Y").equalsIgnoreCase(docList.getVal("CheckoutStatus"))){
						jsonObject.put("CheckoutBy", docList.getVal("CheckoutBy"));
					} else{
						jsonObject.put("CheckoutBy", "None");
					}
					jsonObject.put("ReferenceFlag", docList.getVal("ReferenceFlag"));
					jsonObject.put("ISIndex", docList.getVal("ISIndex"));
					jsonObject.put("DocumentVersionNo", docList.getVal("DocumentVersionNo"));
					jsonObject.put("DocumentType", docList.getVal("DocumentType"));
					jsonObject.put("ISSecureFlag", docList.getVal("ISSecureFlag"));
					jsonObject.put("NoOfFields", 0);
					jsonArray.put(jsonObject);               

				} else{
					// With a data class, each result also lists field values parsed from the
					// DataDefinition XML carried in the result. i counts the fields written into
					// FieldArray and is reported as NoOfFields.
					int i=0;
					JSONArray jsonFieldArray = new JSONArray();
					JSONObject jsonObject = new JSONObject();
					
					jsonObject.put("DocumentName", docList.getVal("DocumentName"));
					jsonObject.put("DocumentIndex", docList.getVal("DocumentIndex"));
					jsonObject.put("RevisedDateTime",  docList.getVal("RevisedDateTime"));
					jsonObject.put("CreationDateTime",  docList.getVal("CreationDateTime"));
					jsonObject.put("AccessDateTime",  docList.getVal("AccessDateTime"));
					jsonObject.put("DocumentSize",  docSize);
					jsonObject.put("ParentFolderIndex", docList.getVal("ParentFolderIndex"));
					jsonObject.put("CreatedByAppName", docList.getVal("CreatedByAppName").toUpperCase());
					jsonObject.put("NoOfPages", docList.getVal("NoOfPages"));
					jsonObject.put("Owner", docList.getVal("Owner"));
					// This shape reports OrderBy where the flat shape reports DocOrderNo, and it
					// carries no full-text values.
					jsonObject.put("OrderBy", docList.getVal("OrderBy"));
					jsonObject.put("OwnerIndex", docList.getVal("OwnerIndex"));
					
					jsonObject.put("DataDefName",  docList.getVal("DataDefName"));
					jsonObject.put("LoginUserRights", docList.getVal("LoginUserRights"));
					jsonObject.put("CheckoutStatus", docList.getVal("CheckoutStatus"));
					
					jsonObject.put("ISIndex", docList.getVal("ISIndex"));
					jsonObject.put("ISSecureFlag", docList.getVal("ISSecureFlag"));
	                jsonObject.put("DocumentVersionNo", docList.getVal("DocumentVersionNo"));
	                jsonObject.put("ReferenceFlag", docList.getVal("ReferenceFlag"));
	                                                      
	                String strIsOwner="N";
	                if(docList.getVal("Owner").equalsIgnoreCase(sessionBean.getLoggedInUser().getUserName())){
	                     strIsOwner = "Y";
	                }
	                jsonObject.put("IsOwner",  strIsOwner);
	                String strIsCheckoutBy="";
	                String strDocCheckoutBy=docList.getVal("CheckoutBy");
	                strIsCheckoutBy="N";
	                if(strDocCheckoutBy.equalsIgnoreCase(sessionBean.getLoggedInUser().getUserName()) || ("Y").equalsIgnoreCase(strIsOwner)){
	                     strIsCheckoutBy = "Y";
	                }
	                jsonObject.put("IsCheckoutBy",  strIsCheckoutBy);    
	                if(("Y").equalsIgnoreCase(docList.getVal("CheckoutStatus"))){
						jsonObject.put("CheckoutBy", docList.getVal("CheckoutBy"));
					} else{
						jsonObject.put("CheckoutBy", "None");
					}
	                
	        		
					jsonObject.put("DocumentType", docList.getVal("DocumentType"));
					String dataDefinition = docList.getVal("DataDefinition");
					String dataDefIndex = docList.getVal("DataDefIndex");
		            // DataDefinition is itself an XML document whose Fields list holds one Field
		            // per data field, with name, value, id and type.
		            DMSXmlResponse fieldResponse = new DMSXmlResponse(dataDefinition);
					DMSXmlList docList1 = fieldResponse.createList("Fields", "Field");
					
					while (docList1.hasMoreElements()){
						JSONObject jsonFieldObject = new JSONObject();
						
						if(flag && searchDataClassFields.size() > 0){
							if(searchDataClassFields.containsKey(dataDefIndex)){
								Vector fieldObject = (Vector)searchDataClassFields.get(dataDefIndex);
								if(fieldObject.contains(docList1.getVal("IndexId"))){
									i++;
									jsonFieldObject.put("FieldName", docList1.getVal("IndexName"));
									jsonFieldObject.put("FieldValue", docList1.getVal("IndexValue"));
									jsonFieldObject.put("FieldIndex", docList1.getVal("IndexId"));
									jsonFieldObject.put("FieldType", docList1.getVal("IndexType"));
									jsonFieldArray.put(jsonFieldObject);
								}
							}else{
								i++;
								jsonFieldObject.put("FieldName", docList1.getVal("IndexName"));
								jsonFieldObject.put("FieldValue", docList1.getVal("IndexValue"));
								jsonFieldObject.put("FieldIndex", docList1.getVal("IndexId"));
								jsonFieldObject.put("FieldType", docList1.getVal("IndexType"));
								jsonFieldArray.put(jsonFieldObject);
							}
						}else{
							i++;
							jsonFieldObject.put("FieldName", docList1.getVal("IndexName"));
							jsonFieldObject.put("FieldValue", docList1.getVal("IndexValue"));
							jsonFieldObject.put("FieldIndex", docList1.getVal("IndexId"));
							jsonFieldObject.put("FieldType", docList1.getVal("IndexType"));
							jsonFieldArray.put(jsonFieldObject);
						}
						// skip moves to the next Field, so hasMoreElements eventually turns false
						// and the loop ends.
						docList1.skip();
					}
					jsonObject.put("FieldArray", jsonFieldArray);
					jsonObject.put("NoOfFields", i);
					jsonArray.put(jsonObject);	
              }
				
				// skip moves to the next SearchResult before the loop tests hasMoreElements again.
				docList.skip();
			} 
			return jsonArray.toString();                                                                                                                     
		} else {
            throw new EWException(xmlResponse.getVal("Error"),Integer.parseInt(xmlResponse.getVal("Status")));
        }
	}

	/**
	 * Runs before the other two methods and stores the request, session bean and session they
	 * read. OptionalParameters, when present, not empty and not the text null, is a
	 * comma-separated list whose names are appended to requiredParameters in order.
	 */
	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception
	{
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		
		String optionalParam = this.request.getParameter("OptionalParameters");
		
		if(optionalParam != null && !"null".equalsIgnoreCase(optionalParam)  && !"".equals(optionalParam)){
			StringTokenizer str = new StringTokenizer(optionalParam, ",");
			while(str.hasMoreElements()){
				requiredParameters.add((String)str.nextElement());
				
			}
		}
	}

}
