/*
 * Turns the fields of a document-search request into a DMS search request and turns the server's
 * reply into a JSON array for the web client. initializeObject stores the request, session bean
 * and session; generateInputXml reads them and builds the inherited inputXml;
 * generateOutputParameterlist then runs that request and converts the result. The calls must come
 * in that order, since the output step runs inputXml and reads the two fields set while it was
 * built. The parameters use several packed formats: keyword lists split on commas, data-class and
 * media-metadata criteria split on control characters, global-index criteria split on '$' and '#',
 * and dates written as day/month/year.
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

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/*
 * Searches the documents based on various criteria and gives the list of search results
 * which match the criteria selected by the user.
 */
public class SearchDocument extends ComponentBase {
	/**
	 * Holds the dataAlsoFlag computed in generateInputXml, so that generateOutputParameterlist can
	 * tell whether results carry data-class fields ("Y") and should be shaped with a FieldArray.
	 */
	String dataAlsoFlagFinal="";
	/**
	 * Set to "Y" in generateInputXml when the searchFTS parameter is not the empty string;
	 * generateOutputParameterlist then adds Rank and TextValue to each result.
	 */
	String ftsFlag="";

	/**
	 * Builds the search request one criterion group at a time (keywords, data-class fields, media
	 * metadata, global indexes, dates, paging, folders, size), each group either an XML fragment
	 * or a flag. It then picks one of the getSearchDocumentExtXml overloads depending on
	 * sortDDTField, metadata criteria and GenerateReport.
	 */
	@Override
	public void generateInputXml() throws Exception {

		DMSInputXml dmsinputxml = new DMSInputXml();
		String incReferences = request.getParameter("increferences");
		String incSubFolders = request.getParameter("incsubfolder");
		String strLookInFolder = request.getParameter("LookInFolder");
		String name = request.getParameter("Name");
		String Size = request.getParameter("Size");
		String Type = request.getParameter("Type");
		String ownerName = request.getParameter("Owner");
		String keywords = request.getParameter("keyword");
		// Stays empty when no keywords are sent; otherwise it is the joined keyword XML.
		String keywordList = "";
		StringBuffer buf = null;
		StringBuffer bufKeywordList = new StringBuffer();
		// Each comma-separated keyword is wrapped in '*' on both sides before being turned into
		// XML, so "tax,invoice" gives two fragments for "*tax*" and "*invoice*".
		if(!"".equals(keywords) && keywords != null) {
			StringTokenizer stKeywords = new StringTokenizer(keywords, ",");
			while(stKeywords.hasMoreTokens()) {
				buf = new StringBuffer();
				buf.append("*");
				buf.append(stKeywords.nextToken());
				buf.append("*");
				bufKeywordList.append(dmsinputxml.getKeywordXml(buf.toString()));
			}
			keywordList = keywordList + bufKeywordList.toString();	
		}
		String previous = URLDecoder.decode(request.getParameter("previous"));
		String between = request.getParameter("between");
		String dateCriteria = request.getParameter("dateCriterion");
		String dataclass = request.getParameter("dataClassName");
		String ddCriteria = request.getParameter("dataClassFields");
		String MediaDataCriteria = request.getParameter("MeadiaMetaDataFields");
		String giCriteria = request.getParameter("globalIndexFields");
		String searchFTS = request.getParameter("searchFTS");
		if(!"".equals(searchFTS))
			ftsFlag = "Y";
		String enableThes = request.getParameter("enableThesaurus");
		boolean enableThesaurus = false;
		if(enableThes == null)
			enableThes = "";
		if("Y".equalsIgnoreCase(enableThes))
			enableThesaurus = true;
		// The date input format comes from the genRSB resource bundle in the session; any failure
		// to read it, including a missing bundle, falls back to DD/MM/YYYY.
		String dateInputFormat = "";
		try {
			dateInputFormat = ((ResourceBundle) session.getAttribute(
					"genRSB"))
					.getString("DateFormatIP");
		} catch (Exception ex) {
			dateInputFormat = "DD/MM/YYYY";
		}
		request.getParameter("CurrentBatch");
		String orderBy = request.getParameter("OrderBy");
		String numberOfRecToFetch = request.getParameter("noOfRecToFetch");
		request.getParameter("SortOrder");

		String strPDI = request.getParameter("PrevDocIndex");
		String sortDDTField = request.getParameter("sortDDTField");

		// dataAlsoFlag stays "N" and dataclassIndex stays "0" unless a data class is chosen; both
		// are passed on to the search request.
		String dataAlsoFlag = "N";
		String dataclassIndex = "0";
		String dataclassName = "";
		String dataDefCriterion = "";
		if (!"".equals(dataclass) && dataclass != null) {
			// dataClassName is packed as "name#index", so "Invoices#12" gives the name "Invoices"
			// and the index "12".
			dataclassName = dataclass.substring(0, dataclass.indexOf("#"));
			dataclassIndex = dataclass.substring(dataclass.indexOf("#") + 1);
			dataAlsoFlag = "Y";
			String dataDefCriteria = "";
			// fields are separated by \u0018, the parts of a field by \u0017
			StringTokenizer stFirst = new StringTokenizer(ddCriteria, "\u0018");
			while (stFirst.hasMoreTokens()) {
				String token = stFirst.nextToken();
				StringTokenizer stSecond = new StringTokenizer(token, "\u0017");
				while (stSecond.hasMoreTokens()) {
					// The first part of each field is read but not used; the parts after it are
					// read in this fixed order: index id, index type, operator, value and join
					// condition.
					stSecond.nextToken();
					String indexId = stSecond.nextToken();
					String indexType = stSecond.nextToken();
					String operator = stSecond.nextToken();
					// Operator words from the client are mapped to the symbols the request
					// expects, case-insensitively; a word that matches none of them is passed
					// through unchanged.
					if ("Contains".equalsIgnoreCase(operator))
						operator = "like";
					else if ("equals".equalsIgnoreCase(operator))
						operator = "=";

					else if ("Less Than".equalsIgnoreCase(operator)
							|| "LessThan".equalsIgnoreCase(operator))
						operator = "<=";
					else if ("Greater Than".equalsIgnoreCase(operator)
							|| "GreaterThan".equalsIgnoreCase(operator))
						operator = ">=";
					else if ("NotEquals".equalsIgnoreCase(operator))
						operator = "<>";
					else if ("bt".equalsIgnoreCase(operator)
							|| "Between".equalsIgnoreCase(operator))
						operator = "Between";
					else if ("lt".equalsIgnoreCase(operator))
						operator = "<";
					else if ("gt".equalsIgnoreCase(operator))
						operator = ">";
					else if ("IsNull".equalsIgnoreCase(operator))
						operator = "NotNull";
					String indexVal = "";
					indexVal = stSecond.nextToken();
					if ("\u0015".equals(indexVal)||"\u0015\u0016".equals(indexVal))
						indexVal = "*";
					// Date fields are converted from the configured input format, except wildcards
					// and Between values; Between bounds are converted one at a time further down,
					// once they have been split.
					if ("D".equalsIgnoreCase(indexType) && !"*".equalsIgnoreCase(indexVal)&&!"Between".equalsIgnoreCase(operator)) {
						indexVal = EWUtility.convertDate(indexVal, dateInputFormat);
					}
					if ("NotNull".equalsIgnoreCase(operator))
						indexVal = "**";
					else {
						// Only string fields get wildcards with "like", so "abc" becomes "*abc*"
						// while numbers and dates keep their value.
						if ("like".equalsIgnoreCase(operator) && !"*".equals(indexVal)&& "S".equalsIgnoreCase(indexType))
							indexVal = "*" + indexVal + "*";
					}
					// The join condition comes after the value, so a field token must hold all six
					// parts or nextToken throws.
					String joinCondition = stSecond.nextToken();
					if("Between".equalsIgnoreCase(operator)&& indexVal.indexOf("\u0016")!=-1 && !"".equals(indexVal.substring(0,indexVal.indexOf("\u0016"))) &&  !"\u0015".equals(indexVal.substring(0,indexVal.indexOf("\u0016")))){
						String Val1 = indexVal.substring(0,indexVal.indexOf("\u0016"));
						if ("d".equalsIgnoreCase(indexType))Val1 = EWUtility.convertDate(Val1, dateInputFormat);
						String oper = ">=";
						dataDefCriteria = dataDefCriteria+ dmsinputxml.getDataDefCriteriaXml(dataclassIndex,indexId, oper, Val1, "AND");
						Val1 = indexVal.substring(indexVal.indexOf("\u0016") + 1, indexVal.length());
						if ("d".equalsIgnoreCase(indexType))Val1 = EWUtility.convertDate(Val1, dateInputFormat);
						oper = "<=";
						dataDefCriteria = dataDefCriteria+ dmsinputxml.getDataDefCriteriaXml(dataclassIndex,indexId, oper, Val1, joinCondition);
					}
					else dataDefCriteria = dataDefCriteria+ dmsinputxml.getDataDefCriteriaXml(dataclassIndex,indexId, operator, indexVal, joinCondition);
				
					
				}
			}
			// The class value "None#0" replaces any field criteria built above with the
			// data-definition XML for index 0.
			if ("None#0".equalsIgnoreCase(dataclass)) {
				dataDefCriteria = dmsinputxml.getDataDefXml("0");
			}
			// When no criteria were built, null is passed to the search request instead of an
			// empty criterion element.
			if ("".equals(dataDefCriteria)) {
				dataDefCriterion = null;
			} else
				dataDefCriterion = dmsinputxml.getDataDefCriterionXml(
						dataclassIndex, dataDefCriteria);
		}
		String metadataAlsoFlag = "N";
		String metadataDefCriterion = "";
		// Media-metadata criteria use the same separators and operator mapping as the data-class
		// fields, but each token holds only name, type, operator, value and join, and no date
		// conversion is done.
		if(!"".equals(MediaDataCriteria) && MediaDataCriteria!=null) {
			metadataAlsoFlag = "Y";
			String metadataDefCriteria = "";
			StringTokenizer stFirst = new StringTokenizer(MediaDataCriteria,"\u0018");
			while (stFirst.hasMoreTokens()) {
				String token = stFirst.nextToken();
				StringTokenizer stSecond = new StringTokenizer(token, "\u0017");
				while (stSecond.hasMoreTokens()) {
					String metadataName = stSecond.nextToken();
					String metadataType = stSecond.nextToken();
					String operator = stSecond.nextToken();
					if ("Contains".equalsIgnoreCase(operator))
						operator = "like";
					else if ("equals".equalsIgnoreCase(operator))
						operator = "=";

					else if ("Less Than".equalsIgnoreCase(operator)
							|| "LessThan".equalsIgnoreCase(operator))
						operator = "<=";
					else if ("Greater Than".equalsIgnoreCase(operator)
							|| "GreaterThan".equalsIgnoreCase(operator))
						operator = ">=";
					else if ("NotEquals".equalsIgnoreCase(operator))
						operator = "<>";
					else if ("bt".equalsIgnoreCase(operator)
							|| "Between".equalsIgnoreCase(operator))
						operator = "Between";
					else if ("lt".equalsIgnoreCase(operator))
						operator = "<";
					else if ("gt".equalsIgnoreCase(operator))
						operator = ">";
					else if ("IsNull".equalsIgnoreCase(operator))
						operator = "NotNull";
					String indexVal = "";
					indexVal = stSecond.nextToken();
					if ("\u0015".equals(indexVal)||"\u0015\u0016".equals(indexVal))
						indexVal = "*";
					if ("NotNull".equalsIgnoreCase(operator))
						indexVal = "**";
					else {
						if ("like".equalsIgnoreCase(operator) && !"*".equals(indexVal) && "S".equalsIgnoreCase(metadataType)) {
							indexVal = "*" + indexVal + "*";
						}
					}
					String joinCondition = stSecond.nextToken();
					// Same split as for data-class fields: a Between value with a non-empty lower
					// bound becomes a ">=" criterion joined with AND and a "<=" criterion with the
					// field's own join.
					if("Between".equalsIgnoreCase(operator) && indexVal.indexOf("\u0016") != -1 && !"".equals(indexVal.substring(0,indexVal.indexOf("\u0016"))) &&  !"\u0015".equals(indexVal.substring(0,indexVal.indexOf("\u0016")))){
						String Val1 = indexVal.substring(0,indexVal.indexOf("\u0016"));
						String oper= ">=";
						metadataDefCriteria = metadataDefCriteria+dmsinputxml.getMetaDataDefCriteriaXml(metadataName, oper, Val1, "AND");
						Val1 = indexVal.substring(indexVal.indexOf("\u0016")+1,indexVal.length());
						oper="<=";
						
						metadataDefCriteria = metadataDefCriteria+dmsinputxml.getMetaDataDefCriteriaXml(metadataName,oper,Val1,joinCondition);
					}else
					{
						metadataDefCriteria = metadataDefCriteria+dmsinputxml.getMetaDataDefCriteriaXml(metadataName, operator, indexVal, joinCondition);
					}
				}
			}
			// When no metadata criteria were built, null is passed instead of an empty wrapper.
			if("".equals(metadataDefCriteria)) metadataDefCriterion = null;
			else metadataDefCriterion = dmsinputxml.getMetaDataDefCriterionXml(metadataDefCriteria);
		}
		String dataFieldIndex = "";
		String selectedDataDefIndex = dataclassIndex;
		// When sorting on a data-class field, the OrderBy parameter holds that field's index. It
		// is moved to dataFieldIndex and orderBy is cleared, so the sortDDTField branch below
		// sends the field index rather than a column order.
		if("Y".equalsIgnoreCase(sortDDTField)){
			dataFieldIndex = orderBy;
			orderBy = "";
		}
		String strDataDefListXml = "";
		// The data-definition list is sent whenever a class is chosen, even if none of its fields
		// carry criteria.
		if(!"".equalsIgnoreCase(dataclass) && dataclass != null) {
			strDataDefListXml = dmsinputxml.getDataDefXml(dataclassIndex);
		}
		String giCriteriaXml = "";
		String giId = "";
		String giValue = "";
		String giOperator = "";
		String giOperator1 = "";
		String giType = "";
		String ginewvalue = "";
		String date1 = "";
		String date2 = "";
		String joinCondition = "";

		// Global-index criteria come as '$'-separated entries, each a '#'-separated list: an
		// unused first part, id, type, operator, an optional lower bound for between, and the
		// value.
		if (!"".equals(giCriteria) && giCriteria != null) {
			// for global index stream
			StringTokenizer strFirst = new StringTokenizer(giCriteria, "$");
			// count is the number of '$' entries and i counts criteria processed, so every
			// criterion except the last is joined with AND. With three entries, the first two get
			// "AND" and the third gets "".
			int count = strFirst.countTokens();
			int i = 0;
			while (strFirst.hasMoreTokens()) {
				String token = strFirst.nextToken();
				StringTokenizer strSecond = new StringTokenizer(token, "#");
				while (strSecond.hasMoreTokens()) {
					i++;
					boolean isBetween = false;
					joinCondition = "";
					giValue = "";
					ginewvalue = "";

					if (count > 1 && count != i) {
						joinCondition = "AND";
					} else if (count == i) {
						joinCondition = "";
					}
					giOperator1 = "";
					
					// Skips the first part of the entry, which is not used.
					strSecond.nextToken();
					giId = strSecond.nextToken();

					giType = strSecond.nextToken();
					giOperator = strSecond.nextToken();
					boolean checkContains = false;
					if ("equals".equalsIgnoreCase(giOperator))
						giOperator = "=";
					else if ("less than".equalsIgnoreCase(giOperator)
							|| "lessthan".equalsIgnoreCase(giOperator))
						giOperator = "<";
					else if ("greater than".equalsIgnoreCase(giOperator)
							|| "GreaterThan".equalsIgnoreCase(giOperator))
						giOperator = ">";
					else if ("gt".equalsIgnoreCase(giOperator))
						giOperator = ">=";
					else if ("lt".equalsIgnoreCase(giOperator))
						giOperator = "<=";
					else if ("between".equalsIgnoreCase(giOperator)) {
						// For between, the token after the operator is the lower bound and the
						// next one is the upper bound. A between with nothing after it keeps an
						// empty lower bound and, through the check below, a "*" upper bound.
						if (strSecond.hasMoreTokens()) {
							giValue = strSecond.nextToken();
							giOperator = ">=";
							giOperator1 = "<=";
							isBetween = true;
							joinCondition = "AND";
						} else {
							giOperator = ">=";
							giOperator1 = "<=";
							isBetween = true;
							joinCondition = "";
						}
					} else if("contains".equalsIgnoreCase(giOperator)){
						// "contains" is sent as "=" with the value wrapped in '*' on both sides
						// further down.
						giOperator = "=";
						checkContains = true;
					}
					// A missing value becomes the wildcard "*".
					if (strSecond.hasMoreTokens()) {
						ginewvalue = strSecond.nextToken();
					} else {
						ginewvalue = "*";
					}
					
					if(checkContains)
						ginewvalue = "*"+ginewvalue+"*";
					
					// A between becomes two criteria: the lower bound with ">=" and the upper with
					// "<=". The second takes AND unless it is the last entry.
					if (isBetween) {
						if ("D".equalsIgnoreCase(giType)) {
							if (!"".equals(giValue)) {
								// Global-index dates arrive as day/month/year and are reordered to
								// month/day/year by swapping the text before the first '/' with
								// the text between the two slashes; for example "07/03/Y" becomes
								// "03/07/Y".
								String tempDate = giValue.substring(0, giValue
										.indexOf("/"));
								String tempMonth = giValue.substring(giValue
										.indexOf("/") + 1, giValue
										.lastIndexOf("/"));
								String tempYear = giValue.substring(giValue
										.lastIndexOf("/") + 1);
								date1 = tempMonth + "/" + tempDate + "/"
										+ tempYear;
							}
							if (!"".equals(ginewvalue) && !"*".equals(ginewvalue)) {
								String tempDate = ginewvalue.substring(0,
										ginewvalue.indexOf("/"));
								String tempMonth = ginewvalue.substring(
										ginewvalue.indexOf("/") + 1, ginewvalue
												.lastIndexOf("/"));
								String tempYear = ginewvalue.substring(ginewvalue
										.lastIndexOf("/") + 1);
								date2 = tempMonth + "/" + tempDate + "/"
										+ tempYear;
							}
							giValue = date1;
							// A wildcard upper bound is kept as "*" rather than replaced by a
							// converted date.
							if (!"*".equals(ginewvalue))
								ginewvalue = date2;
						}
						giCriteriaXml += dmsinputxml.getGlobIdCriteriaXml(
								giType, giId, giOperator, giValue, joinCondition);
						giCriteriaXml += dmsinputxml.getGlobIdCriteriaXml(
								giType, giId, giOperator1, ginewvalue, (count > 1 && count != i) ? "AND" : "");
					} else {

						// Single-value date criteria get the same day/month swap unless the value
						// is empty or the wildcard.
						if ("D".equalsIgnoreCase(giType)){
							if(!("".equals(ginewvalue) || "*".equals(ginewvalue))) {
							String tempDate = ginewvalue.substring(0,
									ginewvalue.indexOf("/"));
							String tempMonth = ginewvalue.substring(ginewvalue
									.indexOf("/") + 1, ginewvalue
									.lastIndexOf("/"));
							String tempYear = ginewvalue.substring(ginewvalue
									.lastIndexOf("/") + 1);
							date2 = tempMonth + "/" + tempDate + "/" + tempYear;
							ginewvalue = date2;
						}
						}

						giCriteriaXml = giCriteriaXml+ dmsinputxml.getGlobIdCriteriaXml(giType,giId,giOperator,ginewvalue,joinCondition);
					}

				}

			}
		} else {
			giCriteria = "";
		}

		String crdate_criteria = "";
		String acdate_criteria = "";
		String revdate_criteria = "";

		// The date filter is built when either "previous" (a relative range) or "between"
		// (explicit dates) is non-empty; "previous" takes precedence when both are set and it is
		// not "N".
		if (!"".equalsIgnoreCase(between)
				|| !"".equalsIgnoreCase(previous))

		{
			String finalDateFrom = "";
			String finalDateTo = "";
			String dateOp = "BETWEEN";
			if (!"".equalsIgnoreCase(previous)
					&& !"N".equalsIgnoreCase(previous)) {
				String tempDate = request.getParameter("dateTo");
				finalDateTo = tempDate;

				// dateTo is parsed as day/month/year into a GregorianCalendar; the month is
				// reduced by one because Calendar months start at 0.
				int ind = tempDate.indexOf('/');
				int tempDay = Integer.parseInt(tempDate.substring(0, ind));
				int ind1 = tempDate.indexOf('/', ind + 1);
				int tempMonth = Integer
						.parseInt(tempDate.substring(ind + 1, ind1));
				int tempYear = Integer.parseInt(tempDate.substring(ind1 + 1,
						tempDate.length()));

				GregorianCalendar gt = null;
				gt = new GregorianCalendar(tempYear, tempMonth - 1, tempDay);

				// "previous" is packed as "count#unit", so "2#week(s)" moves the start back 14
				// days from dateTo, and "3#month(s)" moves it back three calendar months.
				String before = previous.substring(0, previous.indexOf("#"));
				String after = previous.substring(previous.indexOf("#") + 1);

				int no = Integer.parseInt(before);

				if ("day(s)".equalsIgnoreCase(after))
					gt.add(Calendar.DATE, -no);
				if ("week(s)".equalsIgnoreCase(after))
					gt.add(Calendar.DATE, -(no * 7));
				if ("month(s)".equalsIgnoreCase(after))
					gt.add(Calendar.MONTH, -(no));

				// The start date is rebuilt as day/month/year without zero padding; padding is
				// added in the reformatting step below.
				finalDateFrom = gt.get(Calendar.DATE) + "/"
						+ (gt.get(Calendar.MONTH) + 1) + "/"
						+ gt.get(Calendar.YEAR);
			} else if (!"".equalsIgnoreCase(between)
					&& !"N".equalsIgnoreCase(between)) {
				// "between" is packed as "from#to". A from-part of "<=" or ">=" is an operator,
				// and the to-part is then the single date; for ">=" that date moves into
				// finalDateFrom.
				finalDateFrom = between.substring(0, between.indexOf("#"));
				finalDateTo = between.substring(between.indexOf("#") + 1);
				if ("<=".equals(finalDateFrom)) {
					dateOp = finalDateFrom;
					finalDateFrom = "";
				} else if (">=".equals(finalDateFrom)) {
					dateOp = finalDateFrom;
					finalDateFrom = finalDateTo;
					finalDateTo = "";
				} else
					dateOp = "BETWEEN";
			} else {
				finalDateFrom = "";
				finalDateTo = "";
			}

			String fdateTo = "";
			String fdateFrom = "";

			// Each date is reformatted from day/month/year to year-month-day with a zero-padded
			// day and month; for example a day of 7 and a month of 3 give "-03-07" after the year.
			if (!"".equals(finalDateTo)) {
				StringTokenizer stFirst = new StringTokenizer(finalDateTo, "/");
				String day = Integer.parseInt(stFirst.nextToken()) + "";
				String month = stFirst.nextToken();
				String year = stFirst.nextToken();
				if (day.length() == 1)
					day = "0" + day;
				if (month.length() == 1)
					month = "0" + month;
				fdateTo = year + "-" + month + "-" + day;
			}

			if (!"".equals(finalDateFrom)) {
				StringTokenizer stFirst = new StringTokenizer(finalDateFrom,
						"/");
				String day = Integer.parseInt(stFirst.nextToken()) + "";
				String month = stFirst.nextToken();
				String year = stFirst.nextToken();
				if (day.length() == 1)
					day = "0" + day;
				if (month.length() == 1)
					month = "0" + month;
				fdateFrom = year + "-" + month + "-" + day;
			}
			String date = "";
			// The result is a comma-separated operator and timestamps: the start date is pinned to
			// 00:00:01 and the end date to 23:59:59, so "BETWEEN,from 00:00:01,to 23:59:59".
			if ("BETWEEN".equalsIgnoreCase(dateOp))
				date = dateOp + "," + fdateFrom + " 00:00:01," + fdateTo
						+ " 23:59:59";
			else if(">=".equals(dateOp)) date =  dateOp + ","+fdateFrom+" 00:00:01";
			else if("<=".equals(dateOp)) date =   dateOp + ","+fdateTo+" 23:59:59";
			// If neither date survived, no date filter is sent at all.
			if ("".equalsIgnoreCase(fdateFrom) && "".equalsIgnoreCase(fdateTo))
				date = "";

			// The filter goes to the creation, modified or accessed criterion. When no criterion
			// is named it defaults to Modified; an unknown name leaves all three empty.
			if (dateCriteria != null
					&& !"".equalsIgnoreCase(dateCriteria)) {
				if ("Creation".equalsIgnoreCase(dateCriteria))
					crdate_criteria = date;
				else if ("Modified".equalsIgnoreCase(dateCriteria))
					revdate_criteria = date;
				else if ("Accessed".equalsIgnoreCase(dateCriteria))
					acdate_criteria = date;
			} else {
				dateCriteria = "Modified";
				revdate_criteria = date;
			}

		}

		// A missing, "null" or "N" value for increferences is replaced by "B" before it is sent.
		if (incReferences == null || "null".equalsIgnoreCase(incReferences)
				|| "N".equalsIgnoreCase(incReferences)) {
			incReferences = "B";
		}
		
		int currBatch = 1;

		// CurrentBatch is 1-based and defaults to 1.
		if(request.getParameter("CurrentBatch") != null)
			currBatch = Integer.parseInt(request.getParameter("CurrentBatch"));
		String startFrom = "1";
		// A page size of "0" means the session's configured search batch size.
		if (numberOfRecToFetch != null && "0".equalsIgnoreCase(numberOfRecToFetch))
			numberOfRecToFetch = this.sessionBean.getSearchBatchSize();
		// startFrom is the 1-based first record of the batch; with 10 records per batch and batch
		// 3 it is 10*2+1 = 21.
		if (currBatch > 1) {
			int sFrom = (Integer.parseInt(numberOfRecToFetch)) * (currBatch - 1) + 1;
			startFrom = String.valueOf(sFrom);
		}
		
		// first flag: trash folder included, second flag: inbox folder included
		String strIncludeSystemFolder = "NN";
		// The trash check splits LookInFolder on commas and '#' and looks for an exact id match;
		// the inbox check below only looks for the id as a substring.
		if(!Arrays.asList(strLookInFolder.split("[,#]")).contains(this.sessionBean.getLoggedInUser()
				.getTrashFolderId())){
			strIncludeSystemFolder = "N";
		}else{
			strIncludeSystemFolder = "Y";
		}
			
			
			if(strLookInFolder.indexOf(this.sessionBean.getLoggedInUser()
					.getInboxFolderId())== -1){
				strIncludeSystemFolder= strIncludeSystemFolder + "N";
			}else{
				strIncludeSystemFolder= strIncludeSystemFolder + "Y";
			}
		
		// When the cabinet name appears in LookInFolder, or the value is "0", the search covers
		// the root "0" with subfolders forced on.
		if (strLookInFolder.indexOf(this.sessionBean.getCabinetName()) != -1
				|| "0".equalsIgnoreCase(strLookInFolder)) {
			strLookInFolder = "0";
			incSubFolders = "Y";
		}
		String lookInFolderList = dmsinputxml.getLookInFolderXml(strLookInFolder);
		// The object types searched are fixed; each code is appended as its own XML fragment.
		String objectTypeList = dmsinputxml.getObjectTypeXml("1");
		objectTypeList = objectTypeList + dmsinputxml.getObjectTypeXml("2");
		objectTypeList = objectTypeList + dmsinputxml.getObjectTypeXml("8");
		objectTypeList = objectTypeList + dmsinputxml.getObjectTypeXml("11");
		objectTypeList = objectTypeList + dmsinputxml.getObjectTypeXml("13");
		objectTypeList = objectTypeList + dmsinputxml.getObjectTypeXml("14");
		objectTypeList = objectTypeList + dmsinputxml.getObjectTypeXml("15");
		objectTypeList = objectTypeList + dmsinputxml.getObjectTypeXml("16");
		objectTypeList = objectTypeList + dmsinputxml.getObjectTypeXml("17");
		objectTypeList = objectTypeList + dmsinputxml.getObjectTypeXml("20");


		// Size is sent as "operator,bytes": "all" or empty means no size filter, "2000" means at
		// least 1024000, and any other number n means at most n*1024, so "500" gives "<=,512000".
		// A non-numeric Size throws NumberFormatException.
		if ("all".equalsIgnoreCase(Size) || "".equalsIgnoreCase(Size))
			Size = null;
		else if ("2000".equals(Size))
			Size = ">=,1024000";
		else {
			Size = "<=," + (Integer.parseInt(Size) * 1024);
		}
		// Copied to the field so the output step can choose the result layout.
		dataAlsoFlagFinal = dataAlsoFlag;
		// The FetchRecordStatus setting for the cabinet decides whether record status is
		// requested; any value other than exactly "Y", including the default "N", turns it off.
		String recordAlsoFlag = EWSessionBean.getIniValue(
				this.sessionBean.getCabinetName(), "FetchRecordStatus", "N");
		boolean enableRecordAlsoFlag = false;
		if ("Y".equals(recordAlsoFlag)) {
			enableRecordAlsoFlag = true;
		} else {
			enableRecordAlsoFlag = false;
		}
		String generateReport = request.getParameter("GenerateReport");
		if(generateReport == null)
			generateReport = "";
		// Field-sort searches use the overload that takes the selected data-definition index and
		// the sort field index; that call does not pass metadata criteria.
		if ("Y".equalsIgnoreCase(sortDDTField)) {
			inputXml = dmsinputxml.getSearchDocumentExtXml(this.sessionBean.getCabinetName(),
					this.sessionBean.getUserDbId(),
					lookInFolderList, incSubFolders, name,
					ownerName, "Y", searchFTS, "N",
					crdate_criteria, "", acdate_criteria, revdate_criteria,
					strDataDefListXml, dataDefCriterion, "0", "",
					"N", keywordList,
					giCriteriaXml, incReferences, request
							.getParameter("SortOrder"), String
							.valueOf(this.sessionBean.getMainGroupId()),
					startFrom, numberOfRecToFetch, orderBy, null, null, null,
					null, "", "Y", "", objectTypeList,dataAlsoFlag,Size,Type,"","Y","Y",strPDI,strIncludeSystemFolder,selectedDataDefIndex,dataFieldIndex,enableThesaurus,enableRecordAlsoFlag,"","","");
		}else if(metadataAlsoFlag.equals("Y")){
			// Used only when media-metadata criteria exist, and not a field sort; it adds the
			// metadata flag and criterion.
			inputXml = dmsinputxml.getSearchDocumentExtXml(this.sessionBean.getCabinetName(),
					this.sessionBean.getUserDbId(), lookInFolderList,
					incSubFolders, name, ownerName, "Y", searchFTS, "N",
					crdate_criteria, "", acdate_criteria, revdate_criteria,
					strDataDefListXml, dataDefCriterion, "0", "", "N",
					keywordList, giCriteriaXml, incReferences, request
							.getParameter("SortOrder"), String
							.valueOf(this.sessionBean.getMainGroupId()),
					startFrom, numberOfRecToFetch, orderBy, null, null, null,
					null, "", "Y", "", objectTypeList,dataAlsoFlag,Size,Type,"","Y","Y",strPDI,strIncludeSystemFolder,enableThesaurus,enableRecordAlsoFlag,metadataAlsoFlag,metadataDefCriterion);
		
		}else{
			// Plain searches without field sort or metadata criteria.
			inputXml = dmsinputxml.getSearchDocumentExtXml(this.sessionBean.getCabinetName(),
					this.sessionBean.getUserDbId(), lookInFolderList,
					incSubFolders, name, ownerName, "Y", searchFTS, "N",
					crdate_criteria, "", acdate_criteria, revdate_criteria,
					strDataDefListXml, dataDefCriterion, "0", "", "N",
					keywordList, giCriteriaXml, incReferences, request
							.getParameter("SortOrder"), String
							.valueOf(this.sessionBean.getMainGroupId()),
					startFrom, numberOfRecToFetch, orderBy, null, null, null,
					null, "", "Y", "", objectTypeList,dataAlsoFlag,Size,Type,"","Y","Y",strPDI,strIncludeSystemFolder,enableThesaurus,enableRecordAlsoFlag);
		}
		// A report request replaces the request built above: keywords and PrevDocIndex are sent
		// empty, and an extra "Y" flag is passed, with metadata criteria added when present.
		if ("true".equalsIgnoreCase(generateReport)) {
			if(metadataAlsoFlag.equals("Y")){
				inputXml = dmsinputxml.getSearchDocumentExtXml(this.sessionBean.getCabinetName(),
						this.sessionBean.getUserDbId(), lookInFolderList,
						incSubFolders, name, ownerName, "Y", searchFTS, "N",
						crdate_criteria, "", acdate_criteria, revdate_criteria,
						strDataDefListXml, dataDefCriterion, "0", "", "N","",
						giCriteriaXml, incReferences, request
								.getParameter("SortOrder"), String
								.valueOf(this.sessionBean.getMainGroupId()),
						startFrom, numberOfRecToFetch, orderBy, null, null, null,
						null, "", "Y", "", objectTypeList,dataAlsoFlag,Size,Type,"","Y","Y","",strIncludeSystemFolder,null,null,"Y",enableThesaurus,enableRecordAlsoFlag,"","","",metadataAlsoFlag,metadataDefCriterion);
			}else{
				inputXml = dmsinputxml.getSearchDocumentExtXml(this.sessionBean.getCabinetName(),
					this.sessionBean.getUserDbId(), lookInFolderList,
					incSubFolders, name, ownerName, "Y", searchFTS, "N",
					crdate_criteria, "", acdate_criteria, revdate_criteria,
					strDataDefListXml, dataDefCriterion, "0", "", "N","",
					giCriteriaXml, incReferences, request
							.getParameter("SortOrder"), String
							.valueOf(this.sessionBean.getMainGroupId()),
					startFrom, numberOfRecToFetch, orderBy, null, null, null,
					null, "", "Y", "", objectTypeList,dataAlsoFlag,Size,Type,"","Y","Y","",strIncludeSystemFolder,null,null,"Y",enableThesaurus,enableRecordAlsoFlag,"","","");
			}
		}
	}

	/**
	 * Runs the request built by generateInputXml through the session bean and returns a JSON array
	 * string. The first element holds either ReportFileName (for report requests) or the record
	 * counts, and each later element describes one search result.
	 */
	@Override
	public String generateOutputParameterlist() throws Exception {
		String outputxml = "";
		DMSXmlResponse xmlResponse = null; 
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = null;
		String generateReport = request.getParameter("GenerateReport");
		if(generateReport == null)
			generateReport = "";
		try {
			// Both sessionBean and inputXml must already be set by initializeObject and
			// generateInputXml.
			outputxml = sessionBean.execute(inputXml);
			xmlResponse = new DMSXmlResponse(outputxml);
		} catch (EWException excp) {
			
			// Known server error texts are matched by substring and replaced by user-facing
			// messages; any other EWException is rethrown with only its message.
			String errStr = excp.getMessage();
			if (errStr.indexOf("not available.")!=-1
					|| errStr.indexOf("Cannot use a CONTAINS or FREETEXT") != -1)
			{
				throw new EWException(
						"FTS Service not Currently Available. Please try after some Time");
			}
			else if(errStr.indexOf("query contained only ignored words") != -1 || errStr.indexOf("Syntax error in search condition") != -1)
				throw new EWException("The specified search criteria is not supported at present. Please click Help to see the supported search criteria."); 
			else if(errStr.indexOf("[ODBC SQL Server Driver][SQL Server]Syntax error")!= -1){
				throw new EWException("Invalid Search Condition");
			}
			else{
				throw new EWException(excp.getMessage());
			}
		}
		// Status "0" means success; any other status is thrown below as an EWException carrying
		// the server's Error text and the status as an integer code.
		if ("0".equals(xmlResponse.getVal("Status"))) {
			if ("true".equalsIgnoreCase(generateReport)) {
				JSONObject jsonObject1 = new JSONObject();
				jsonObject1.put("ReportFileName", xmlResponse
						.getVal("ReportFileName"));
				jsonArray.put(jsonObject1);
			} else {
				// The counts object always comes first, so the client can read totals before the
				// results.
				JSONObject jsonObject1 = new JSONObject();
				jsonObject1.put("TotalNoOfRecords", xmlResponse
						.getVal("TotalNoOfRecords"));
				jsonObject1.put("noOfRecordsFetched", xmlResponse
						.getVal("noOfRecordsFetched"));
				jsonArray.put(jsonObject1);
				// Results are walked one by one; skip() at the end of the loop body advances to
				// the next SearchResult.
				DMSXmlList docList = xmlResponse.createList("SearchResults","SearchResult");	
				String docSize;
				while (docList.hasMoreElements()) {
					docSize = docList.getVal("DocumentSize");
					docSize = EWUtility.size(docSize);
					// Without a data class the result is a flat object with NoOfFields set to 0.
					// With one, the fields go into a FieldArray, as in the else branch.
					if(!"Y".equals(dataAlsoFlagFinal)) {
						jsonObject = new JSONObject();
						jsonObject.put("DocumentName", docList.getVal("DocumentName"));
						jsonObject.put("DocumentIndex",docList.getVal("DocumentIndex"));
						jsonObject.put("RevisedDateTime",docList.getVal("RevisedDateTime"));
						jsonObject.put("Author", docList.getVal("Author"));
						jsonObject.put("CreationDateTime",docList.getVal("CreationDateTime"));
						jsonObject.put("AccessDateTime",docList.getVal("AccessDateTime"));
						jsonObject.put("DocumentSize", docSize);
						jsonObject.put("ParentFolderIndex", docList.getVal("ParentFolderIndex"));
						jsonObject.put("CreatedByAppName",docList.getVal("CreatedByAppName").toUpperCase());
						jsonObject.put("NoOfPages", docList.getVal("NoOfPages"));
						jsonObject.put("Owner", docList.getVal("Owner"));
						jsonObject.put("DocOrderNo", docList.getVal("DocOrderNo"));
						jsonObject.put("OwnerIndex", docList.getVal("OwnerIndex"));
						// Rank and TextValue are added only for full-text searches.
						if("Y".equalsIgnoreCase(ftsFlag)){	
							jsonObject.put("Rank",docList.getVal("Rank"));
							jsonObject.put("TextValue",docList.getVal("TextValue"));
						}
						// Ownership is a case-insensitive match of the Owner value against the
						// logged-in user name.
						String strIsOwner = "N";
						if(docList.getVal("Owner").equalsIgnoreCase(sessionBean.getLoggedInUser().getUserName()))
							strIsOwner="Y";
						jsonObject.put("IsOwner", strIsOwner );
						String strIsCheckoutBy = "";
						strIsCheckoutBy = "N";
						// IsCheckoutBy is "Y" when the document's CheckoutBy matches the current
						// user or the user owns it.
						String strDocCheckoutBy = docList.getVal("CheckoutBy");
						if(strDocCheckoutBy.equalsIgnoreCase(sessionBean.getLoggedInUser().getUserName())||("Y".equalsIgnoreCase(strIsOwner))){
							strIsCheckoutBy ="Y";
						 }	
						jsonObject.put("IsCheckoutBy", strIsCheckoutBy);
						jsonObject.put("DataDefName", docList.getVal("DataDefName"));
						jsonObject.put("LoginUserRights",docList.getVal("LoginUserRights"));
						jsonObject.put("CheckoutStatus",docList.getVal("CheckoutStatus"));
						// CheckoutBy is reported only while CheckoutStatus is "Y"; otherwise it is
						// "None".
						if("Y".equalsIgnoreCase(docList.getVal("CheckoutStatus")))
							jsonObject.put("CheckoutBy",docList.getVal("CheckoutBy"));
						else
							jsonObject.put("CheckoutBy","None");
						jsonObject.put("ReferenceFlag",docList.getVal("ReferenceFlag"));
						jsonObject.put("ISIndex",docList.getVal("ISIndex"));
						jsonObject.put("DocumentVersionNo",docList.getVal("DocumentVersionNo"));
						jsonObject.put("DocumentType",docList.getVal("DocumentType"));
						// RecordFlag "Y" is shown as "Record", any other value as "Document".
						if("Y".equals(docList.getVal("RecordFlag")))
							jsonObject.put("RecordStatus","Record");
						else
							jsonObject.put("RecordStatus","Document");
						jsonObject.put("ISSecureFlag",docList.getVal("ISSecureFlag"));
						jsonObject.put("NoOfFields", 0);
						
						
						// MediaMetadata is itself XML with a Fields/Field list. Its entries become
						// numbered keys such as metaDataFieldName_0 and MetadataValue_0, with the
						// total count in MediaMetadataCount so the client knows how many to read.
						String MediaMetadata = docList.getVal("MediaMetadata");
						DMSXmlResponse metaDataFieldListXmlResp = new DMSXmlResponse(MediaMetadata);
						DMSXmlList metaDataFieldsList = metaDataFieldListXmlResp.createList("Fields","Field");
						int intMetaDataFieldCount = 0;
						String metaDataFieldName = "";
						String metaDataFieldValue = "";
						String metaDataFieldType = "";
						metaDataFieldsList.reInitialize();
						while(metaDataFieldsList.hasMoreElements()){								
							metaDataFieldName = metaDataFieldsList.getVal("Name");							
							metaDataFieldType = metaDataFieldsList.getVal("DataType");							
							metaDataFieldValue = metaDataFieldsList.getVal("Value");	
							// convert the duration to the required format
							if(metaDataFieldName.toUpperCase().equals("DURATION")){
								metaDataFieldValue = EWUtility.convertDuration(metaDataFieldValue);
							}
							
							// The suffix is the 0-based position in the metadata list, so the
							// second field is stored under the suffix 1.
							jsonObject.put("metaDataFieldName_"+intMetaDataFieldCount, metaDataFieldName);							
							jsonObject.put("metaDataFieldType_"+intMetaDataFieldCount, metaDataFieldType);							
							jsonObject.put("MetadataValue_"+intMetaDataFieldCount, metaDataFieldValue);
							intMetaDataFieldCount++;
							metaDataFieldsList.skip();
						}
						jsonObject.put("MediaMetadataCount", intMetaDataFieldCount);
						jsonArray.put(jsonObject);
					} else {
						// i counts the data-class fields and becomes NoOfFields.
						int i = 0;
						JSONArray jsonFieldArray = new JSONArray();
						JSONObject jsonFieldObject=null;
						jsonObject = new JSONObject();
						jsonObject.put("DocumentName", docList.getVal("DocumentName"));
						jsonObject.put("DocumentIndex",docList.getVal("DocumentIndex"));
						jsonObject.put("RevisedDateTime",docList.getVal("RevisedDateTime"));
						jsonObject.put("Author", docList.getVal("Author"));
						jsonObject.put("CreationDateTime",docList.getVal("CreationDateTime"));
						jsonObject.put("AccessDateTime",docList.getVal("AccessDateTime"));
						jsonObject.put("DocumentSize", docSize);
						jsonObject.put("ParentFolderIndex", docList.getVal("ParentFolderIndex"));
						jsonObject.put("CreatedByAppName",docList.getVal("CreatedByAppName").toUpperCase());
						jsonObject.put("NoOfPages", docList.getVal("NoOfPages"));
						jsonObject.put("Owner", docList.getVal("Owner"));
						jsonObject.put("OrderBy", docList.getVal("OrderBy"));
						jsonObject.put("OwnerIndex", docList.getVal("OwnerIndex"));
						jsonObject.put("DataDefName", docList.getVal("DataDefName"));
						jsonObject.put("LoginUserRights",docList.getVal("LoginUserRights"));
						jsonObject.put("CheckoutStatus",docList.getVal("CheckoutStatus"));
						jsonObject.put("ISIndex",docList.getVal("ISIndex"));
						jsonObject.put("DocumentVersionNo",docList.getVal("DocumentVersionNo"));
						jsonObject.put("ReferenceFlag",docList.getVal("ReferenceFlag"));
						String strIsOwner = "N";
						if(docList.getVal("Owner").equalsIgnoreCase(sessionBean.getLoggedInUser().getUserName()))
							strIsOwner="Y";
						jsonObject.put("IsOwner", strIsOwner );
						String strIsCheckoutBy = "";
						String strDocCheckoutBy = docList.getVal("CheckoutBy");
							strIsCheckoutBy = "N";
						if(strDocCheckoutBy.equalsIgnoreCase(sessionBean.getLoggedInUser().getUserName())||("Y".equalsIgnoreCase(strIsOwner))){
							strIsCheckoutBy ="Y";
						 }		
						jsonObject.put("IsCheckoutBy", strIsCheckoutBy);
						if("Y".equalsIgnoreCase(docList.getVal("CheckoutStatus")))
							jsonObject.put("CheckoutBy",docList.getVal("CheckoutBy"));
						else
							jsonObject.put("CheckoutBy","None");
						jsonObject.put("DocumentType",docList.getVal("DocumentType"));
						
						jsonObject.put("ISSecureFlag",docList.getVal("ISSecureFlag"));
						if("Y".equals(docList.getVal("RecordFlag")))
							jsonObject.put("RecordStatus","Record");
						else
							jsonObject.put("RecordStatus","Document");
						// DataDefinition is XML whose Fields/Field entries become FieldArray items
						// named FieldName, FieldValue, FieldIndex and FieldType.
						String dataDefinition = docList.getVal("DataDefinition");
						DMSXmlResponse fieldResponse = new DMSXmlResponse(dataDefinition);
						DMSXmlList docList1 = fieldResponse.createList("Fields","Field");
						while(docList1.hasMoreElements()) {
							jsonFieldObject = new JSONObject();
							i++;
							jsonFieldObject.put("FieldName", docList1.getVal("IndexName"));
							jsonFieldObject.put("FieldValue", docList1.getVal("IndexValue"));
							jsonFieldObject.put("FieldIndex",docList1.getVal("IndexId"));
							jsonFieldObject.put("FieldType",docList1.getVal("IndexType"));
							jsonFieldArray.put(jsonFieldObject);
							docList1.skip();
						}
						jsonObject.put("FieldArray", jsonFieldArray);
						jsonObject.put("NoOfFields", i);
						
						
						// Same numbered metadata keys as in the flat layout.
						String MediaMetadata = docList.getVal("MediaMetadata");
						DMSXmlResponse metaDataFieldListXmlResp = new DMSXmlResponse(MediaMetadata);
						DMSXmlList metaDataFieldsList = metaDataFieldListXmlResp.createList("Fields","Field");
						int intMetaDataFieldCount = 0;
						String metaDataFieldName = "";
						String metaDataFieldValue = "";
						String metaDataFieldType = "";
						metaDataFieldsList.reInitialize();
						while(metaDataFieldsList.hasMoreElements()){								
							metaDataFieldName = metaDataFieldsList.getVal("Name");							
							metaDataFieldType = metaDataFieldsList.getVal("DataType");							
							metaDataFieldValue = metaDataFieldsList.getVal("Value");	
							// convert the duration to the required format
							if(metaDataFieldName.toUpperCase().equals("DURATION")){
								metaDataFieldValue = EWUtility.convertDuration(metaDataFieldValue);
							}
							
							jsonObject.put("metaDataFieldName_"+intMetaDataFieldCount, metaDataFieldName);							
							jsonObject.put("metaDataFieldType_"+intMetaDataFieldCount, metaDataFieldType);							
							jsonObject.put("MetadataValue_"+intMetaDataFieldCount, metaDataFieldValue);
							intMetaDataFieldCount++;
							metaDataFieldsList.skip();
						}
						jsonObject.put("MediaMetadataCount", intMetaDataFieldCount);
						
						jsonArray.put(jsonObject);
					}
					
					// Advancing here, after either layout has been built, keeps both branches on
					// the same result.
					docList.skip();
				}
			}
			return jsonArray.toString();
		} else {
			throw new EWException(xmlResponse.getVal("Error"), Integer
				.parseInt(xmlResponse.getVal("Status")));
		}
	}

	/**
	 * Must run first: it stores the request, session bean and session that the other two methods
	 * read.
	 */
	@Override
	public void initializeObject(HttpServletRequest request,
			EWSessionBean sessionBean, HttpSession session) throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;

		// OptionalParameters is a comma-separated list added to requiredParameters; a missing,
		// "null" or empty value adds nothing.
		String optionalParam = this.request.getParameter("OptionalParameters");
		if (optionalParam != null && !"null".equalsIgnoreCase(optionalParam)
				&& !"".equals(optionalParam)) {
			StringTokenizer str = new StringTokenizer(optionalParam, ",");
			while (str.hasMoreElements()) {
				this.requiredParameters.add((String) str.nextElement());
			}
		}
	}
}
