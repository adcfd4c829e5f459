/*
 * Builds a folder-search request from HTTP parameters, sends it through the session bean and turns
 * the reply into a JSON array. The parameters include name, owner, the folder to look in, a date
 * filter, data class field criteria, paging and sorting. initializeObject must run first, because
 * it stores the request, session bean and session that both other methods read. generateInputXml
 * then fills the inherited inputXml and sets dataAlsoFlagFinal. generateOutputParameterlist
 * executes inputXml and uses dataAlsoFlagFinal to decide whether each folder carries its data
 * class fields.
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
import java.util.GregorianCalendar;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SearchFolder extends ComponentBase {

	/**
	 * Carries the data-class flag from generateInputXml to generateOutputParameterlist: "Y" when a
	 * data class was chosen, "N" otherwise. While still "" (input not yet generated), folders are
	 * emitted in the plain shape because only "Y" selects the field-array shape.
	 */
	String dataAlsoFlagFinal = "";

	@Override
	public void generateInputXml() throws Exception {
		DMSInputXml dmsinputxml = new DMSInputXml();
		String incSubFolders = request.getParameter("incsubfolder");
		String strLookInFolder = request.getParameter("LookInFolder");
		String DateFormatIP = "";
		// Any failure here, such as the bundle missing from the session or lacking the key, falls
		// back to the day-first format below.
		try {
			DateFormatIP = ((ResourceBundle) session.getAttribute("genRSB"))
					.getString("DateFormatIP");
		} catch (Exception e) {
			DateFormatIP = "DD/MM/YYYY";
		}
		String name = request.getParameter("Name");
		String ownerName = request.getParameter("Owner");
		// URL-decoded because the value is split on "#" further down into a count and a unit.
		String previous = URLDecoder.decode(request
				.getParameter("previous"));
		String between = request.getParameter("between");
		String dateCriteria = request.getParameter("dateCriterion");
		String dateTo = request.getParameter("dateTo");
		String dataclass = request.getParameter("dataClassName");
		String ddCriteria = request.getParameter("dataClassFields");
		String sortDDTField = request.getParameter("sortDDTField");
		String currentBatch = request.getParameter("CurrentBatch");
		String orderBy = request.getParameter("OrderBy");
		String sortOrder = request.getParameter("SortOrder");
		String prevDocIndex = request.getParameter("PrevDocIndex");
		String crdate_criteria = "";
		String acdate_criteria = "";
		String revdate_criteria = "";
		String strGenerateReport = "";
		String dataDefCriterion = "";
		String dataAlsoFlag = "N";
		String dataclassName = "";
		String DataDefCriteria = "";
		String selDataDefIndex = "";
		String finalDateTo = "";
		String finalDateFrom = "";
		String selectedDataDefIndex = "";

		// A non-empty dataClassName has the form "<name>#<dataDefIndex>", so "Invoice#12" gives
		// name "Invoice" and index "12", and field criteria are then parsed.
		if (dataclass != null) {
			if (!"".equals(dataclass)) {
				dataclassName = dataclass.substring(0, dataclass.indexOf("#"));
				selDataDefIndex = dataclass
						.substring(dataclass.indexOf("#") + 1);
				dataAlsoFlag = "Y";
				String strAnd1 = "";
				// dataClassFields holds criteria separated by char 24; inside each, char 23
				// separates name, id, type, operator, value and join condition in that order. The
				// inner loop consumes six tokens per pass, so a group with fewer tokens throws
				// NoSuchElementException.
				StringTokenizer stFirst = new StringTokenizer(ddCriteria, (char) 24
						+ "");

				while (stFirst.hasMoreTokens()) {
					String strTempVal1 = stFirst.nextToken();
					StringTokenizer stSecond = new StringTokenizer(strTempVal1,
							(char) 23 + "");
					while (stSecond.hasMoreTokens()) {
						
						String indexName = stSecond.nextToken();
						String indexId = stSecond.nextToken();
						String indexType = stSecond.nextToken();

						String operator = stSecond.nextToken();
						// Maps the screen's operator words to comparison operators. "Less Than"
						// becomes inclusive "<=" while "lt" becomes strict "<", and any other text
						// passes through unchanged.
						if ("contains".equalsIgnoreCase(operator)) {
							operator = "like";
						} else if ("equals".equalsIgnoreCase(operator)) {
							operator = "=";
						} else if ("NotEquals".equalsIgnoreCase(operator)) {
							operator = "<>";
						} else if ("Less Than".equalsIgnoreCase(operator)
								|| "LessThan".equalsIgnoreCase(operator)) {
							operator = "<=";
						} else if ("Greater Than".equalsIgnoreCase(operator)
								|| "GreaterThan".equalsIgnoreCase(operator)) {
							operator = ">=";
						} else if ("bt".equalsIgnoreCase(operator)) {
							operator = "Between";
						} else if ("lt".equalsIgnoreCase(operator)) {
							operator = "<";
						} else if ("gt".equalsIgnoreCase(operator)) {
							operator = ">";
						}
						String indexVal = stSecond.nextToken();

						// These two marker values are treated as the wildcard "*", which also
						// exempts the value from date conversion and contains-wrapping below.
						if ("\u0015".equals(indexVal) || ("\u0015\u0016").equals(indexVal)) {
							indexVal = "*";
						}
						// Single date values are converted using DateFormatIP here; a Between
						// value holds two dates, and those are converted one at a time further
						// down.
						if ("D".equalsIgnoreCase(indexType)
								&& !"*".equalsIgnoreCase(indexVal)) {
							if (!"Between".equalsIgnoreCase(operator)) {
								// format follows DateFormatIP
								indexVal = EWUtility.convertDate(indexVal,
										DateFormatIP);

							}
						}
						// Only string fields are wrapped for contains, so "abc" becomes "*abc*"; a
						// bare wildcard is left alone.
						if ("like".equalsIgnoreCase(operator)
								&& !"*".equals(indexVal)
								&& "S".equalsIgnoreCase(indexType)) {
							indexVal = "*" + indexVal + "*";
						}
						String joinCondition = stSecond.nextToken();

							

						// A Between value is "<from>" + char 22 + "<to>", with a non-empty lower
						// part that is not the marker. It is split into two criteria: field >=
						// from joined by AND, then field <= to joined by the row's own join
						// condition. If the lower part is empty or the marker, the row falls
						// through and is sent once with operator "Between" and the raw value.
						if ("Between".equals(operator)
								&& indexVal.indexOf((char) 22 + "") != -1
								&& !"".equals(indexVal.substring(0,
										indexVal.indexOf((char) 22 + "")))
										&& !("\u0015").equals(indexVal.substring(0,
												indexVal.indexOf((char) 22 + "")))) {

							String Val1 = indexVal.substring(0,
									indexVal.indexOf((char) 22 + ""));
							if ("d".equalsIgnoreCase(indexType)) {
								Val1 = EWUtility.convertDate(Val1,
										DateFormatIP);
							}
							String oper = ">=";
							strAnd1 = strAnd1
									+ dmsinputxml.getDataDefCriteriaXml(
											selDataDefIndex, indexId, oper,
											Val1, "AND");
							Val1 = indexVal.substring(
									indexVal.indexOf((char) 22 + "") + 1,
									indexVal.length());
							if ("d".equalsIgnoreCase(indexType)) {
								Val1 = EWUtility.convertDate(Val1,
										DateFormatIP);
							}
							oper = "<=";

							strAnd1 = strAnd1
									+ dmsinputxml.getDataDefCriteriaXml(
											selDataDefIndex, indexId, oper,
											Val1, joinCondition);

							// Skips the general append below so the Between row is not added a
							// third time.
							continue;

						} 
						
							strAnd1 = strAnd1
									+ dmsinputxml.getDataDefCriteriaXml(
											selDataDefIndex, indexId, operator,
											indexVal, joinCondition);
						

					}
				}
				// No collected criteria gives a null criterion instead of an empty wrapper.
				if ("".equals(strAnd1)) {
					dataDefCriterion = null;
				} else {
					dataDefCriterion = dmsinputxml.getDataDefCriterionXml(
							selDataDefIndex, strAnd1);
				}
				if ("None#0".equalsIgnoreCase(dataclass)) {
					DataDefCriteria = dmsinputxml.getDataDefXml("0");
				}
			}
		}
		String selDataDefFieldIndex = "";
		selectedDataDefIndex = selDataDefIndex;

		// When sorting by a data class field, OrderBy carries that field's index. It is moved into
		// selDataDefFieldIndex and cleared, so it is not also used as a folder sort column.
		if ("Y".equalsIgnoreCase(sortDDTField)) {
			selDataDefFieldIndex = orderBy;
			orderBy = "";
		}
		String strDataDefListXml = "";
		// The null test comes second but is still reached for null: equalsIgnoreCase(null) returns
		// false, so the null check then rejects it.
		if (!"".equalsIgnoreCase(dataclass) && dataclass != null) {
			strDataDefListXml = dmsinputxml.getDataDefXml(selDataDefIndex);
		}
		// A relative period in "previous" takes priority over the absolute "between" range; "" or
		// "N" means the value is not set.
		if (!"".equalsIgnoreCase(between) || !"".equalsIgnoreCase(previous)) {
			String dateOp = "BETWEEN";
			if ("".equalsIgnoreCase(previous) || "N".equalsIgnoreCase(previous)) {
				if ("".equalsIgnoreCase(between) || "N".equalsIgnoreCase(between)) {
					finalDateFrom = "";
					finalDateTo = "";
				} else {
					// between is "<from>#<to>". "<=#05/02/2020" keeps only an upper bound, while
					// ">=#01/02/2020" moves the date into the lower bound and clears the upper
					// one.
					finalDateFrom = between.substring(0, between.indexOf("#"));
					finalDateTo = between.substring(between.indexOf("#") + 1);
					if ("<=".equals(finalDateFrom)) {
						dateOp = finalDateFrom;
						finalDateFrom = "";
					} else if (">=".equals(finalDateFrom)) {
						dateOp = finalDateFrom;
						finalDateFrom = finalDateTo;
						finalDateTo = "";
					} else {
						dateOp = "BETWEEN";
					}
				}
			} else {
				// "previous" is "<count>#<unit>", counted back from dateTo
				String tempDate = request.getParameter("dateTo");
				// dateTo is read as day/month/year. For example, "15/03/2021" with previous
				// "2#Week(s)" moves back 14 days and gives from "1/3/2021". A unit matching none
				// of the three leaves from equal to to.
				finalDateTo = tempDate;
				int ind = tempDate.indexOf('/');
				int tempDay = (Integer.parseInt(tempDate.substring(0, ind)));
				int ind1 = tempDate.indexOf('/', ind + 1);
				int tempMonth = (Integer.parseInt(tempDate.substring(ind + 1,
						ind1)));
				int tempYear = (Integer.parseInt(tempDate.substring(ind1 + 1,
						tempDate.length())));
				
				GregorianCalendar gt = null;
				// Calendar months are zero-based, hence the -1 here and the +1 when formatting
				// below.
				gt = new GregorianCalendar(tempYear, tempMonth - 1, tempDay);
				String amount = previous.substring(0, previous.indexOf("#"));
				String unit = previous.substring(previous.indexOf("#") + 1);
				int no = Integer.parseInt(amount);
				if ("day(s)".equalsIgnoreCase(unit)) {
					gt.add(gt.DATE, -no);
				}
				if("Week(s)".equalsIgnoreCase(unit)) {
					gt.add(gt.DATE, -no * 7);
					
					}
				if ("month(s)".equalsIgnoreCase(unit)) {
					// Calendar month arithmetic clamps the day, so 31/03/2021 minus one month
					// gives 28/2/2021.
					gt.add(gt.MONTH, -no);
				}
				finalDateFrom = (gt.get(gt.DATE)) + "/"
						+ ((gt.get(gt.MONTH)) + 1) + "/" + (gt.get(gt.YEAR));

			}
			String fdateTo = "";
			String fdateFrom = "";
			
			// Reformats d/m/yyyy to yyyy-mm-dd. The day is parsed to drop any leading zero and
			// then re-padded, while the month is only padded, so "1/3/2021" becomes "2021-03-01".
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
				StringTokenizer stFirst = new StringTokenizer(finalDateFrom, "/");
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
			// The criterion is "operator,from time,to time", for example "BETWEEN,2021-03-01
			// 00:00:01,2021-03-15 23:59:59". One-sided operators carry a single bound.
			if ("BETWEEN".equalsIgnoreCase(dateOp)) {
				date = dateOp + "," + fdateFrom + " 00:00:01," + fdateTo
						+ " 23:59:59";
			} else if (">=".equals(dateOp)) {
				date = dateOp + "," + fdateFrom + " 00:00:01";
			} else if ("<=".equals(dateOp)) {
				date = dateOp + "," + fdateTo + " 23:59:59";
			}
			// With both dates empty there is no date filter, whatever dateOp was set to.
			if ("".equalsIgnoreCase(fdateFrom) && "".equalsIgnoreCase(fdateTo)) {
				date = "";
			}
			// A missing criterion defaults to the modified date. An unrecognised value leaves all
			// three date criteria empty.
			if (dateCriteria == null || "".equalsIgnoreCase(dateCriteria)) {
				dateCriteria = "Modified";
				revdate_criteria = date;
			} else {
				if ("Creation".equalsIgnoreCase(dateCriteria)) {
					crdate_criteria = date;
				} else if ("Modified".equalsIgnoreCase(dateCriteria)) {
					revdate_criteria = date;
				} else if ("Accessed".equalsIgnoreCase(dateCriteria)) {
					acdate_criteria = date;
				}
			}
		}
		// Paging start is batchSize * (batch - 1) + 1. With 50 records per batch, batch 3 starts
		// at 101; batch 1 or no CurrentBatch starts at 1.
		int currBatch = 1;
		String sFrom = "";
		String startFrom = "1";
		if (request.getParameter("CurrentBatch") != null) {
			currBatch = Integer
					.parseInt(request.getParameter("CurrentBatch"));
		}
		String numberOfRecToFetch = request.getParameter("noOfRecToFetch");
		// Falls back to the session's search batch size when the request gives no usable count.
		if(EWUtility.isNullOrUndefinedConstant(numberOfRecToFetch))
			numberOfRecToFetch = sessionBean.getSearchBatchSize();
		if (currBatch > 1) {
			sFrom = String.valueOf(Integer.parseInt(numberOfRecToFetch)
					* (currBatch - 1) + 1);
			startFrom = sFrom;
		}
		
		String strIncludeTrashFlag = "N";
		// LookInFolder may list several ids separated by "," or "#". If any of them is the user's
		// trash folder id, trash is included. This check must run before strLookInFolder is
		// replaced by XML below.
		if (Arrays.asList(strLookInFolder.split("[,#]")).contains(sessionBean.getLoggedInUser()
				.getTrashFolderId()))
			strIncludeTrashFlag = "Y";

		// If the value mentions the cabinet name, the whole cabinet is searched from folder "0"
		// with subfolders forced on.
		if (strLookInFolder.indexOf(sessionBean.getCabinetName()) != -1) {
			strLookInFolder = dmsinputxml.getLookInFolderXml("0");
			incSubFolders = "Y";
		} 
		else {
			strLookInFolder = dmsinputxml.getLookInFolderXml(strLookInFolder);
		}
		String lookInFolderList = strLookInFolder;
		dmsinputxml.getObjectTypeXml("17");
		
		// Stored in the field so the output phase builds the matching JSON shape.
		dataAlsoFlagFinal = dataAlsoFlag;
		
		// The three variants differ only in their trailing arguments. Sorting by a data class
		// field passes the selected data definition index and field index; otherwise the
		// data-class flag chooses between "Y" and "N".
		if("Y".equalsIgnoreCase(sortDDTField)){
			inputXml = dmsinputxml.getSearchFolderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
					lookInFolderList, incSubFolders, name, ownerName,
					crdate_criteria, "", acdate_criteria, revdate_criteria,
					strDataDefListXml, dataDefCriterion, "0", "", "O",
					startFrom, numberOfRecToFetch, orderBy,
					request.getParameter("SortOrder"), "Y", "G",
					strIncludeTrashFlag, "Y", "Y", selectedDataDefIndex,
					selDataDefFieldIndex);		
		}else{
			if("Y".equals(dataAlsoFlagFinal)){
				inputXml = dmsinputxml.getSearchFolderXml(sessionBean.getCabinetName(), sessionBean
					.getUserDbId(), lookInFolderList, incSubFolders, name, ownerName,
					crdate_criteria, "", acdate_criteria, revdate_criteria,
					strDataDefListXml, dataDefCriterion, "0", "", "O", startFrom,
					numberOfRecToFetch, orderBy, request.getParameter("SortOrder"),
					"Y", "G", strIncludeTrashFlag, "Y", "Y","");
			}else if("N".equals(dataAlsoFlagFinal)){
				inputXml = dmsinputxml.getSearchFolderXml(sessionBean.getCabinetName(), sessionBean
					.getUserDbId(), lookInFolderList, incSubFolders, name, ownerName,
					crdate_criteria, "", acdate_criteria, revdate_criteria,
					strDataDefListXml, dataDefCriterion, "0", "", "O", startFrom,
					numberOfRecToFetch, orderBy, request.getParameter("SortOrder"),
					"Y", "G", strIncludeTrashFlag, "Y", "N","");
			}		
		}
		
		strGenerateReport = request.getParameter("GenerateReport");
		if (strGenerateReport == null)
			strGenerateReport = "";
		// In report mode the request built above is replaced. The trailing "Y"/"N" follows the
		// data-class flag, and the sort field index is not passed.
		if ("true".equalsIgnoreCase(strGenerateReport)) {
			
			if("Y".equals(dataAlsoFlagFinal)){
			inputXml = dmsinputxml.getSearchFolderXml(sessionBean
					.getCabinetName(), sessionBean.getUserDbId(), lookInFolderList,
					incSubFolders, name, ownerName, crdate_criteria, "",
					acdate_criteria, revdate_criteria, strDataDefListXml,
					dataDefCriterion, "0", "", "O", startFrom, numberOfRecToFetch,
					orderBy, request.getParameter("SortOrder"), "Y", "G",
					strIncludeTrashFlag, "Y", "Y", "Y", 0);
			}else{
			inputXml = dmsinputxml.getSearchFolderXml(sessionBean
					.getCabinetName(), sessionBean.getUserDbId(), lookInFolderList,
					incSubFolders, name, ownerName, crdate_criteria, "",
					acdate_criteria, revdate_criteria, strDataDefListXml,
					dataDefCriterion, "0", "", "O", startFrom, numberOfRecToFetch,
					orderBy, request.getParameter("SortOrder"), "Y", "G",
					strIncludeTrashFlag, "Y", "Y", "N", 0);
			}
			
		}
	}

	/**
	 * Method to generate the output parameters list from the output XML
	 * returned by the server.
	 */
	@Override
	public String generateOutputParameterlist() throws Exception {
		String outputxml = "";
		DMSXmlResponse xmlResponse = new DMSXmlResponse();
		JSONArray jsonArray = new JSONArray();
		// Read again from the request, so it matches the mode generateInputXml used for the same
		// request.
		String strGenerateReport = request.getParameter("GenerateReport");
		if (strGenerateReport == null)
			strGenerateReport = "";
		// Three recognised server messages are rethrown as user-facing text. Any other EWException
		// is swallowed, and processing continues with the empty response created above.
		try {
			outputxml = sessionBean.execute(inputXml);
			xmlResponse = new DMSXmlResponse(outputxml);
		} catch (EWException excp) {
			String s = excp.getMessage();
			if (s.indexOf("not available.") != -1
					|| s.indexOf("Cannot use a CONTAINS or FREETEXT") != -1) {
				throw new EWException(
						"FTS Service not Currently Available. Please try after some Time");
			} else if (s.indexOf("query contained only ignored words") != -1) {
				throw new EWException(
						"Extraneous (noise) words such as a, and, is, or the do not help Full Text Search. Click Help for details.");
			} else if (s
					.indexOf("[ODBC SQL Server Driver][SQL Server]Syntax error") != -1) {
				throw new EWException("Invalid Search Condition");
			}

		}
		// Status "0" means success. Any other status is rethrown below with the server's Error
		// text and the numeric status.
		if ("0".equals(xmlResponse.getVal("Status"))) {
			// Report mode returns a one-element array holding only the report file name.
			if ("true".equalsIgnoreCase(strGenerateReport)) {
				JSONObject jsonObject1 = new JSONObject();
				
				jsonObject1.put("ReportFileName", xmlResponse
						.getVal("ReportFileName"));
				jsonArray.put(jsonObject1);
			} else {
				String attribute = "Field";
				String tagName = "Folder";
				DMSXmlList folderList = xmlResponse.createList(
						"Folders", tagName);
				// Element 0 always carries the paging totals and folders follow it, so two folders
				// give an array of three.
				JSONObject jsonObject1 = new JSONObject();
				jsonObject1.put("TotalNoOfRecords",xmlResponse.getVal("TotalNoOfRecords"));

				jsonObject1.put("noOfRecordsFetched", xmlResponse.getVal("noOfRecordsFetched"));
				jsonArray.put(jsonObject1);
				
				// Rewinds the list before iterating; skip() at the end of each pass moves to the
				// next Folder.
				folderList.reInitialize();
				
				while (folderList.hasMoreElements()) {
					

					// Without a data class, each folder gets a fixed set of properties, NoOfFields
					// is 0 and there is no FieldArray.
					if (!"Y".equals(dataAlsoFlagFinal)) {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("FolderIndex", folderList
								.getVal("FolderIndex"));
						jsonObject.put("FolderName", folderList
								.getVal("FolderName"));
						jsonObject.put("RevisedDateTime", folderList
								.getVal("RevisedDateTime"));
						jsonObject.put("CreationDateTime", folderList
								.getVal("CreationDateTime"));
						jsonObject.put("AccessDateTime", folderList
								.getVal("AccessDateTime"));
						jsonObject
								.put("Owner", folderList.getVal("Owner"));
						jsonObject.put("DataDefName", folderList
								.getVal("DataDefName"));
						jsonObject.put("LoginUserRights", folderList
								.getVal("LoginUserRights"));
						jsonObject.put("FolderPath", folderList
								.getVal("FolderPath"));
						jsonObject.put("AccessType", folderList
								.getVal("AccessType"));
						jsonObject.put("ParentFolderIndex", folderList
								.getVal("ParentFolderIndex"));
						jsonObject.put("NoOfFields", 0);
						jsonObject.put("ImageVolumeIndex", folderList
								.getVal("ImageVolumeIndex"));
						jsonObject.put("FolderLock", folderList
								.getVal("FolderLock"));
						jsonObject.put("ISSecureFlag", folderList
								.getVal("ISSecureFlag"));
						jsonObject.put("ObjectType", folderList.getVal("ObjectType"));
						jsonArray.put(jsonObject);
					} else {
						int i = 0;
						JSONArray jsonFieldArray = new JSONArray();
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("FolderIndex", folderList
								.getVal("FolderIndex"));
						jsonObject.put("FolderName", folderList
								.getVal("FolderName"));
						jsonObject.put("RevisedDateTime", folderList
								.getVal("RevisedDateTime"));
						jsonObject.put("CreationDateTime", folderList
								.getVal("CreationDateTime"));
						jsonObject.put("AccessDateTime", folderList
								.getVal("AccessDateTime"));
						jsonObject
								.put("Owner", folderList.getVal("Owner"));
						jsonObject.put("DataDefName", folderList
								.getVal("DataDefName"));
						jsonObject.put("LoginUserRights", folderList
								.getVal("LoginUserRights"));
						jsonObject.put("FolderPath", folderList
								.getVal("FolderPath"));
						jsonObject.put("AccessType", folderList
								.getVal("AccessType"));
						jsonObject
								.put("ParentFolderIndex", folderList
										.getVal("ParentFolderIndex"));
						jsonObject.put("FolderLock", folderList
								.getVal("FolderLock"));
						
						// DataDefinition is itself XML. It is parsed separately and each Field
						// becomes an entry in FieldArray, with Index* names renamed to Field*.
						String dataDefinitionXML = folderList
								.getVal("DataDefinition");
						DMSXmlResponse fieldResponse = new DMSXmlResponse(
								dataDefinitionXML);
						DMSXmlList docList1 = fieldResponse
								.createList("Fields", attribute);
						while (docList1.hasMoreElements()) {
							JSONObject jsonFieldObject = new JSONObject();
							i++;
							jsonFieldObject.put("FieldName", docList1
									.getVal("IndexName"));
							jsonFieldObject.put("FieldValue", docList1
									.getVal("IndexValue"));
							jsonFieldObject.put("FieldIndex", docList1
									.getVal("IndexId"));
							jsonFieldObject.put("FieldType", docList1
									.getVal("IndexType"));
							jsonFieldArray.put(jsonFieldObject);
							docList1.skip();
						}
						jsonObject.put("FieldArray", jsonFieldArray);
						// i counts the parsed fields, so NoOfFields equals FieldArray's length.
						jsonObject.put("NoOfFields", i);
						jsonObject.put("ImageVolumeIndex", folderList
								.getVal("ImageVolumeIndex"));
						jsonObject.put("ISSecureFlag", folderList
								.getVal("ISSecureFlag"));
						jsonObject.put("ObjectType", folderList.getVal("ObjectType"));
						jsonArray.put(jsonObject);
					}

					folderList.skip();
				}

			}
		} else {
			throw new EWException(xmlResponse.getVal("Error"), Integer
					.parseInt(xmlResponse.getVal("Status")));
		}
		return (jsonArray.toString());
	}

	/**
	 * Method to initialize the parameters required for creating the input XML
	 * to be sent to the server. Optional parameter names are read from the
	 * request as a comma separated list.
	 */
	@Override
	public void initializeObject(HttpServletRequest request,
			EWSessionBean sessionBean, HttpSession session) throws Exception {

		// Stored for generateInputXml and generateOutputParameterlist, which read these fields
		// rather than taking parameters.
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;

		String reqdParamStr = this.request.getParameter("OptionalParameters");

		// The literal "null" is treated like an absent value. Otherwise each comma-separated name
		// is appended to the inherited requiredParameters in the order given.
		if (reqdParamStr != null && !"null".equalsIgnoreCase(reqdParamStr)
				&& !"".equals(reqdParamStr)) {
			StringTokenizer reqdParamTokenizer = new StringTokenizer(
					reqdParamStr, ",");
			while (reqdParamTokenizer.hasMoreElements())
				this.requiredParameters
						.add((String) reqdParamTokenizer.nextElement());
		}
	}

}
