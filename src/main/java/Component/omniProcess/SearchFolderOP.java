/*
 * Builds a folder search request from servlet parameters and turns the server's reply into a JSON
 * array. initializeObject binds the request, session bean and session. generateInputXml then turns
 * the parameters into criteria: name, owner, folders to look in, an optional data class with field
 * conditions, an optional date range, sorting and batching. It stores the search xml in inputXml
 * and records in dataAlsoFlagFinal whether a data class was given. generateOutputParameterlist
 * executes inputXml through the session bean and reads that flag to decide whether each folder
 * object also gets a FieldArray of data class values.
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
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/*Searches folders, optionally with data class criteria,
and returns the folders found as a JSON array
*/
public class SearchFolderOP extends ComponentBase {
	// Remembers whether data class fields were requested, so that the output
	// shows the folders' field details only when the flag was Y.
	String dataAlsoFlagFinal = "";

	// Collects the request data and builds the search folder input xml.
	@Override
	public void generateInputXml() throws Exception {
		// Every xml fragment below comes from this one builder, and the finished search xml is
		// left in the inherited inputXml for generateOutputParameterlist to execute.
		DMSInputXml dmsinputxml = new DMSInputXml();
		// incsubfolder can be forced to Y further down when the cabinet itself is the folder to
		// look in.
		String incSubFolders = request.getParameter("incsubfolder");
		String strLookInFolder = request.getParameter("LookInFolder");
		String name = request.getParameter("Name");
		String ownerName = request.getParameter("Owner");

		// date format used to convert values of date fields in a Between range
		String dateInputFormat = "";
		try {
			// A missing bundle or key lands in the catch, leaving DD/MM/YYYY as the format passed
			// to EWUtility.convertDate for the two halves of a Between date value.
			dateInputFormat = ((ResourceBundle) session.getAttribute("genRSB")).getString("DateFormatIP");
		} catch (Exception e) {
			dateInputFormat = "DD/MM/YYYY";
		}

		String previous = request.getParameter("previous");
		String between = request.getParameter("between");
		String dateCriteria = request.getParameter("dateCriterion");

		String dataclass = request.getParameter("dataClassName");
		String ddCriteria = request.getParameter("dataClassFields"); // conditions
																		// on
																		// these fields

		String sortDDTField = request.getParameter("sortDDTField");

		String orderBy = request.getParameter("OrderBy");
		// An empty OrderBy is rejected with code -90001 before any criterion is built.
		if ("".equals(orderBy)) {
			throw new EWException("Order By was sent incorrectly in searchFolderOP", -90001);
		}
		// An OrderBy containing DF marks a sort on a data class field: the text before DF becomes
		// the field index and sortDDTField is forced to Y, e.g. 12DF gives orderBy 12.
		if (orderBy.indexOf("DF") != -1) {
			orderBy = orderBy.substring(0, orderBy.indexOf("DF"));
			sortDDTField = "Y";
		}

		// strings used for constructing criteria for DataDefinitionList
		String dataAlsoFlag = "N";
		String dataclassIndex = "";
		String dataDefCriterion = "";
		if (!"".equals(dataclass) && dataclass != null) {
			// The index is whatever follows the first #, e.g. Invoice#5 gives 5; a given data
			// class also sets dataAlsoFlag to Y, which later chooses the search call and the
			// output shape.
			dataclassIndex = dataclass.substring(dataclass.indexOf("#") + 1);
			dataAlsoFlag = "Y";

			String dataDefCriteria = "";

			StringTokenizer stFirst = new StringTokenizer(ddCriteria, "\u0018");
			while (stFirst.hasMoreTokens()) {
				String token = stFirst.nextToken();
				StringTokenizer stSecond = new StringTokenizer(token, "\u0017");
				while (stSecond.hasMoreTokens()) {
					stSecond.nextToken(); // this field stores xml-defined name
											// of criterion which is irrelevant
											// here
					String indexId = stSecond.nextToken();
					String indexType = stSecond.nextToken();
					String operator = stSecond.nextToken();
					// converting into correct form for calling
					// DMSInputXml.getDataDefCriteriaXml
					if ("contains".equalsIgnoreCase(operator)) {
						operator = "like";
					} else if ("equals".equalsIgnoreCase(operator)) {
						operator = "=";
					} else if ("Less Than".equalsIgnoreCase(operator) || "LessThan".equalsIgnoreCase(operator)) {
						operator = "<";
					} else if ("Greater Than".equalsIgnoreCase(operator) || "GreaterThan".equalsIgnoreCase(operator)) {
						operator = ">";
					} else if ("NotEquals".equalsIgnoreCase(operator)) {
						operator = "<>";
					} else {
						if ("bt".equalsIgnoreCase(operator)) {
							operator = "Between";
						} else if ("lt".equalsIgnoreCase(operator)) {
							operator = "<";
						} else if ("gt".equalsIgnoreCase(operator)) {
							operator = ">";
						}
					}
					String indexVal = stSecond.nextToken();
					if ("\u0015".equals(indexVal) || "\u0015\u0016".equals(indexVal)) {
						indexVal = "*";
					}
					if ("IsNull".equalsIgnoreCase(operator)) {
						indexVal = "**";
					}

					// indexVal required in YYYY-MM-DD format
					if ("D".equalsIgnoreCase(indexType) && (!("*".equalsIgnoreCase(indexVal)))
							&& (!("Between".equalsIgnoreCase(operator)))) {
						// Date values, other than * or Between, are read as day/month/year and
						// rewritten as year-month-day with zero padding, so day 5 and month 3
						// become 05 and 03. The day goes through parseInt, so 05 and 5 give the
						// same result.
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
					if (("like".equalsIgnoreCase(operator)) && !("*".equals(indexVal))) {
						// For string fields, contains is sent as like with * on both sides, e.g.
						// abc becomes *abc*; other types keep the value as sent.
						if ("S".equalsIgnoreCase(indexType)) {
							indexVal = "*" + indexVal + "*";
						}
					}

					// The join condition is read only after the value, matching the token order of
					// each criterion.
					String joinCondition = stSecond.nextToken();

					// a Between value holding two values separated by the 0x16
					// character is split into a >= and a <= criterion
					if ((("Between").equals(operator)) && indexVal.indexOf("\u0016") != -1
							&& (!("").equals(indexVal.substring(0, indexVal.indexOf("\u0016"))))
							&& (!("\u0015").equals(indexVal.substring(0, indexVal.indexOf("\u0016"))))) {
						String Val1 = indexVal.substring(0, indexVal.indexOf("\u0016"));
						if ("d".equalsIgnoreCase(indexType)) {
							Val1 = EWUtility.convertDate(Val1, dateInputFormat);
						}
						String oper = ">=";
						dataDefCriteria += dmsinputxml.getDataDefCriteriaXml(dataclassIndex, indexId, oper, Val1,
								"AND");
						Val1 = indexVal.substring(indexVal.indexOf("\u0016") + 1, indexVal.length());
						if ("d".equalsIgnoreCase(indexType)) {
							Val1 = EWUtility.convertDate(Val1, dateInputFormat);
						}
						oper = "<=";
						dataDefCriteria += dmsinputxml.getDataDefCriteriaXml(dataclassIndex, indexId, oper, Val1,
								joinCondition);
					}
					else {
						// All other criteria, including a Between value that was not split, go
						// through as one condition with the operator and value as they stand.
						dataDefCriteria += dmsinputxml.getDataDefCriteriaXml(dataclassIndex, indexId, operator,
								indexVal, joinCondition);
					}
				}
			}

			// When the None#0 entry is chosen, the collected criteria are replaced by the data
			// definition xml for index 0.
			if ("None#0".equalsIgnoreCase(dataclass)) {
				dataDefCriteria = dmsinputxml.getDataDefXml("0");
			} // to check for case that DataDef None is selected by user
			// No criteria leaves dataDefCriterion null, so the search carries no data class
			// condition; otherwise the criteria are wrapped together with the data class index.
			if ("".equals(dataDefCriteria)) {
				dataDefCriterion = null;
			}

			else {
				dataDefCriterion = dmsinputxml.getDataDefCriterionXml(dataclassIndex, dataDefCriteria);
			}
		}

		// getting variables to get Folders sorted on indexvalues
		String dataFieldIndex = "";
		String selectedDataDefIndex = dataclassIndex;
		// For a field sort, the field index moves from orderBy into dataFieldIndex and the plain
		// order by is cleared, so the sort goes only by the data class field.
		if ("Y".equalsIgnoreCase(sortDDTField)) {
			dataFieldIndex = orderBy;
			orderBy = "";
		}

		String strDataDefListXml = "";
		if (!("".equalsIgnoreCase(dataclass)) && (dataclass != null)) {
			// The data definition list is requested only when a data class was given; otherwise an
			// empty string is passed.
			strDataDefListXml = dmsinputxml.getDataDefXml(dataclassIndex);
		}

		String crdate_criteria = "";
		String acdate_criteria = "";
		String revdate_criteria = "";

		// A date filter is built when between or previous holds something other than the empty
		// string, and previous wins when both are set.
		if (!("".equalsIgnoreCase(between)) || !("".equalsIgnoreCase(previous))) {
			String finalDateFrom = "";
			String finalDateTo = "";
			String dateOp = "BETWEEN";

			// Generating the dates in the variables 'finalDateFrom' and
			// 'finalDateTo'
			if (!"".equalsIgnoreCase(previous) && !"N".equalsIgnoreCase(previous)) {
				// previous has the form count#unit, and dateTo (day/month/year) is the end date.
				// The start is counted back from it in days, weeks of 7 days or months, e.g.
				// 2#week(s) steps back 14 days. Any other unit leaves the start equal to dateTo.
				String tempDate = request.getParameter("dateTo");
				finalDateTo = tempDate;
				int ind = tempDate.indexOf('/');
				int tempDay = Integer.parseInt(tempDate.substring(0, ind));
				int ind1 = tempDate.indexOf('/', ind + 1);
				int tempMonth = Integer.parseInt(tempDate.substring(ind + 1, ind1));
				int tempYear = Integer.parseInt(tempDate.substring(ind1 + 1, tempDate.length()));

				GregorianCalendar gt = null;
				// Calendar months count from zero, hence tempMonth - 1 here and the +1 when
				// finalDateFrom is written back.
				gt = new GregorianCalendar(tempYear, (tempMonth - 1), tempDay);
				String before = previous.substring(0, previous.indexOf("#"));
				String after = previous.substring(previous.indexOf("#") + 1);
				int no = Integer.parseInt(before);
				if ("day(s)".equalsIgnoreCase(after)) {
					gt.add(Calendar.DATE, -no);
				}
				if ("week(s)".equalsIgnoreCase(after)) {
					gt.add(Calendar.DATE, (-no * 7));
				}
				if ("month(s)".equalsIgnoreCase(after)) {
					gt.add(Calendar.MONTH, -no);
				}
				finalDateFrom = (gt.get(Calendar.DATE)) + "/" + (gt.get(Calendar.MONTH) + 1) + "/"
						+ (gt.get(Calendar.YEAR));
				dateOp = "BETWEEN";
			} else if (!"".equalsIgnoreCase(between) && !"N".equalsIgnoreCase(between)) {
				// between has the form from#to. A from part of <= or >= makes a one-sided bound:
				// >=#d keeps d as the start with no end, and <=#d keeps d as the end with no
				// start.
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
			} else {
				finalDateFrom = "";
				finalDateTo = "";
			}
			// convert the dates into yyyy-mm-dd format
			String fdateTo = "";
			String fdateFrom = "";
			// Both ends get the same day/month/year to year-month-day conversion used for field
			// values above, and an empty end is left empty.
			if (!"".equals(finalDateTo)) {
				StringTokenizer stFirst = new StringTokenizer(finalDateTo, "/");
				String day = Integer.parseInt(stFirst.nextToken()) + "";
				String month = stFirst.nextToken();
				String year = stFirst.nextToken();
				if (day.length() == 1) {
					day = "0" + day;
				}
				if (month.length() == 1) {
					month = "0" + month;
				}
				fdateTo = year + "-" + month + "-" + day;
			}
			if (!"".equals(finalDateFrom)) {
				StringTokenizer stFirst = new StringTokenizer(finalDateFrom, "/");
				String day = Integer.parseInt(stFirst.nextToken()) + "";
				String month = stFirst.nextToken();
				String year = stFirst.nextToken();
				if (day.length() == 1) {
					day = "0" + day;
				}
				if (month.length() == 1) {
					month = "0" + month;
				}
				fdateFrom = year + "-" + month + "-" + day;
			}

			String date = "";
			// The criterion is the operator followed by comma-separated bounds, e.g. BETWEEN,from
			// 00:00:01,to 23:59:59, with start times at 00:00:01 and end times at 23:59:59.
			if ("BETWEEN".equalsIgnoreCase(dateOp)) {
				date = dateOp + "," + fdateFrom + " 00:00:01" + "," + fdateTo + " 23:59:59";
			} else if (">=".equals(dateOp)) {
				date = dateOp + "," + fdateFrom + " 00:00:01";
			} else if ("<=".equals(dateOp)) {
				date = dateOp + "," + fdateTo + " 23:59:59";
			}

			// With neither date present the criterion is dropped, even though the operator was
			// chosen.
			if ("".equalsIgnoreCase(fdateFrom) && "".equalsIgnoreCase(fdateTo)) {
				date = "";
			}
			// The filter goes on the revised date unless dateCriterion names Creation or Accessed;
			// an unknown name sets none of the three date criteria.
			if ((dateCriteria == null) || ("".equalsIgnoreCase(dateCriteria))) {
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

		// Batches are numbered from 1, and startFrom is the 1-based position of the first record,
		// e.g. batch 3 with 20 records per batch starts at 41.
		int currBatch = 1; // for the first request

		if (request.getParameter("CurrentBatch") != null) {
			currBatch = Integer.parseInt(request.getParameter("CurrentBatch"));
		}

		String startFrom = "1";

		// falls back to the session's search batch size
		String numberOfRecToFetch = request.getParameter("noOfRecToFetch");
		if (EWUtility.isNullOrUndefinedConstant(numberOfRecToFetch)) {
			numberOfRecToFetch = sessionBean.getSearchBatchSize();

		}
		if (currBatch > 1) {
			int sFrom = (Integer.parseInt(numberOfRecToFetch) * (currBatch - 1)) + 1;
			startFrom = String.valueOf(sFrom);
		}

		String strIncludeTrashFlag = "N";
		// Trash is included when any comma- or #-separated part of LookInFolder equals the
		// logged-in user's trash folder id.
		if (Arrays.asList(strLookInFolder.split("[,#]")).contains(sessionBean.getLoggedInUser().getTrashFolderId())) {
			strIncludeTrashFlag = "Y";
		}
		// If the folder list mentions the cabinet name anywhere, the search starts at root folder
		// 0 with subfolders forced on; otherwise the sent list is wrapped as it is.
		if (strLookInFolder.indexOf(sessionBean.getCabinetName()) != -1) {
			strLookInFolder = dmsinputxml.getLookInFolderXml("0"); // add
																			// root
																			// to
																			// look
																			// in
																			// folder.
			incSubFolders = "Y";
		} else {
			strLookInFolder = dmsinputxml.getLookInFolderXml(strLookInFolder);
		}
		String lookInFolderList = strLookInFolder;
		dmsinputxml.getObjectTypeXml("17");
		// Kept in the field so generateOutputParameterlist can tell whether the search was built
		// with a data class.
		dataAlsoFlagFinal = dataAlsoFlag;
		// When sorting on data class fields, the data class index and the
		// field index to sort on are passed as well.
		if ("Y".equalsIgnoreCase(sortDDTField)) {
			inputXml = dmsinputxml.getSearchFolderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
					lookInFolderList, incSubFolders, name, ownerName, crdate_criteria, "", acdate_criteria,
					revdate_criteria, strDataDefListXml, dataDefCriterion, "0", "", "O", startFrom,
					numberOfRecToFetch, orderBy,
					request.getParameter("SortOrder"), "Y", "G", strIncludeTrashFlag, "Y",
					"Y", selectedDataDefIndex, dataFieldIndex);
		} else if ("Y".equals(dataAlsoFlagFinal)) {
			// Outside a field sort, the argument before the last follows dataAlsoFlagFinal, and
			// the other arguments match the sort call.
			inputXml = dmsinputxml.getSearchFolderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
					lookInFolderList, incSubFolders, name, ownerName, crdate_criteria, "", acdate_criteria,
					revdate_criteria, strDataDefListXml, dataDefCriterion, "0", "", "O", startFrom,
					numberOfRecToFetch, orderBy,
					request.getParameter("SortOrder"), "Y", "G", strIncludeTrashFlag, "Y",
					"Y", "");
		}

		else if ("N".equals(dataAlsoFlagFinal)) {
			inputXml = dmsinputxml.getSearchFolderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
					lookInFolderList, incSubFolders, name, ownerName, crdate_criteria, "", acdate_criteria,
					revdate_criteria, strDataDefListXml, dataDefCriterion, "0", "", "O", startFrom,
					numberOfRecToFetch, orderBy,
					request.getParameter("SortOrder"), "Y", "G", strIncludeTrashFlag, "Y",
					"N", "");
		}

	}

	// The output xml is parsed in this method, the parsed data is returned as
	// a JSON array.
	@Override
	public String generateOutputParameterlist() throws EWException, Exception {

		String outputxml = "";

		JSONArray jsonArray = new JSONArray();
		Map searchDataClassFields = null;
		// Runs the xml left by generateInputXml. A Status other than 0 becomes an EWException
		// carrying the server's Error text, with the status as its code.
		outputxml = sessionBean.execute(inputXml);

		DMSXmlResponse xmlResponse = new DMSXmlResponse(outputxml);
		if (!"0".equals(xmlResponse.getVal("Status"))) {
			throw new EWException(xmlResponse.getVal("Error"), Integer.parseInt(xmlResponse.getVal("Status")));
		}

		else {
			String selectedDataClassFields = request.getParameter("selectedDataClassFields");
			selectedDataClassFields = "";
			boolean flag = false;
			if (null != selectedDataClassFields && !"".equals(selectedDataClassFields)) {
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
							for (int j = 2; j < dataClassInfo.length; j += 3) {
								dataFields.add(dataClassInfo[j + 1]);
							}
							searchDataClassFields.put(dataClassIndex, dataFields);
						}
					}
				} else {
					String[] dataClassInfo = selectedDataClassFields.split("#");
					String dataClassIndex = dataClassInfo[1];
					Vector dataFields = new Vector();
					for (int j = 2; j < dataClassInfo.length; j += 3) {
						dataFields.add(dataClassInfo[j + 1]);
					}
					searchDataClassFields.put(dataClassIndex, dataFields);
				}
			}
			// The first array element carries TotalNoOfRecords and noOfRecordsFetched, and one
			// object per folder follows in the order the server returned them.
			DMSXmlList folderList = xmlResponse.createList("Folders", "Folder");
			JSONObject jsonObject1 = new JSONObject();
			jsonObject1.put("TotalNoOfRecords", xmlResponse.getVal("TotalNoOfRecords"));
			jsonObject1.put("noOfRecordsFetched", xmlResponse.getVal("noOfRecordsFetched"));
			jsonArray.put(jsonObject1);
			folderList.reInitialize();

			while (folderList.hasMoreElements()) {
				// Without a data class, each folder gets the fixed attributes and NoOfFields 0,
				// with no FieldArray.
				if (!"Y".equals(dataAlsoFlagFinal)) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("FolderIndex", folderList.getVal("FolderIndex"));
					jsonObject.put("FolderName", folderList.getVal("FolderName"));
					jsonObject.put("RevisedDateTime", folderList.getVal("RevisedDateTime"));
					jsonObject.put("CreationDateTime", folderList.getVal("CreationDateTime"));
					jsonObject.put("AccessDateTime", folderList.getVal("AccessDateTime"));
					jsonObject.put("Owner", folderList.getVal("Owner"));
					jsonObject.put("DataDefName", folderList.getVal("DataDefName"));
					jsonObject.put("LoginUserRights", folderList.getVal("LoginUserRights"));
					jsonObject.put("FolderPath", folderList.getVal("FolderPath"));
					jsonObject.put("ParentFolderIndex", folderList.getVal("ParentFolderIndex"));
					jsonObject.put("ISSecureFlag", folderList.getVal("ISSecureFlag"));
					jsonObject.put("NoOfFields", 0);
					jsonArray.put(jsonObject);
				} else {
					int i = 0;
					JSONArray jsonFieldArray = new JSONArray();
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("FolderIndex", folderList.getVal("FolderIndex"));
					jsonObject.put("FolderName", folderList.getVal("FolderName"));
					jsonObject.put("RevisedDateTime", folderList.getVal("RevisedDateTime"));
					jsonObject.put("CreationDateTime", folderList.getVal("CreationDateTime"));
					jsonObject.put("AccessDateTime", folderList.getVal("AccessDateTime"));
					jsonObject.put("Owner", folderList.getVal("Owner"));
					jsonObject.put("DataDefName", folderList.getVal("DataDefName"));
					jsonObject.put("LoginUserRights", folderList.getVal("LoginUserRights"));
					jsonObject.put("FolderPath", folderList.getVal("FolderPath"));
					jsonObject.put("ParentFolderIndex", folderList.getVal("ParentFolderIndex"));
					jsonObject.put("ISSecureFlag", folderList.getVal("ISSecureFlag"));
					// With a data class, the folder's DataDefinition xml is parsed on its own, and
					// each Field it lists can become one entry of FieldArray.
					String dataDefinition = folderList.getVal("DataDefinition");
					String dataDefIndex = folderList.getVal("DataDefIndex");
					DMSXmlResponse fieldResponse = new DMSXmlResponse(dataDefinition);
					DMSXmlList docList1 = fieldResponse.createList("Fields", "Field");
					while (docList1.hasMoreElements()) {
						JSONObject jsonFieldObject = new JSONObject();
						// Fields are filtered only when flag is set and searchDataClassFields is
						// non-empty. Even then, a folder whose data class index is not a key of
						// the map keeps all its fields.
						if (!flag) {
							i++;
							jsonFieldObject.put("FieldName", docList1.getVal("IndexName"));
							jsonFieldObject.put("FieldValue", docList1.getVal("IndexValue"));
							jsonFieldObject.put("FieldIndex", docList1.getVal("IndexId"));
							jsonFieldObject.put("FieldType", docList1.getVal("IndexType"));
							jsonFieldArray.put(jsonFieldObject);
						} else if (flag && searchDataClassFields.size() > 0) {
							if (searchDataClassFields.containsKey(dataDefIndex)) {
								Vector fieldObject = (Vector) searchDataClassFields.get(dataDefIndex);
								if (fieldObject.contains(docList1.getVal("IndexId"))) {
									i++;
									jsonFieldObject.put("FieldName", docList1.getVal("IndexName"));
									jsonFieldObject.put("FieldValue", docList1.getVal("IndexValue"));
									jsonFieldObject.put("FieldIndex", docList1.getVal("IndexId"));
									jsonFieldObject.put("FieldType", docList1.getVal("IndexType"));
									jsonFieldArray.put(jsonFieldObject);
								}
							} else {
								i++;
								jsonFieldObject.put("FieldName", docList1.getVal("IndexName"));
								jsonFieldObject.put("FieldValue", docList1.getVal("IndexValue"));
								jsonFieldObject.put("FieldIndex", docList1.getVal("IndexId"));
								jsonFieldObject.put("FieldType", docList1.getVal("IndexType"));
								jsonFieldArray.put(jsonFieldObject);
							}
						} else {
							i++;
							jsonFieldObject.put("FieldName", docList1.getVal("IndexName"));
							jsonFieldObject.put("FieldValue", docList1.getVal("IndexValue"));
							jsonFieldObject.put("FieldIndex", docList1.getVal("IndexId"));
							jsonFieldObject.put("FieldType", docList1.getVal("IndexType"));
							jsonFieldArray.put(jsonFieldObject);
						}

						docList1.skip();
					}
					jsonObject.put("FieldArray", jsonFieldArray);
					// NoOfFields is i, the number of entries actually added to FieldArray, not the
					// number of fields in the definition.
					jsonObject.put("NoOfFields", i);
					jsonArray.put(jsonObject);

				}
				folderList.skip();
			}
			// The array is returned as text, with the totals object first even when no folder was
			// found.
			return jsonArray.toString();
		}

	}

	/**
	 * Binds the servlet request, session bean and session used by the other two methods. It then
	 * adds each comma-separated entry of OptionalParameters to requiredParameters, and a null,
	 * empty or literal null value adds nothing.
	 */
	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {

		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;

		String optionalParam = this.request.getParameter("OptionalParameters");
		if (optionalParam != null && !"null".equalsIgnoreCase(optionalParam) && !"".equals(optionalParam)) {
			StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");
			while (tokenizer.hasMoreElements()) {
				requiredParameters.add((String) tokenizer.nextElement());

			}
		}
	}
}
