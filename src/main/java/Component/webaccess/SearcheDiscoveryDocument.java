/*
 * Turns a search form posted to a servlet into a document-search request for the DMS server, and
 * turns the server's reply into a JSON array string. The caller runs initializeObject first, which
 * stores the request, session bean and HTTP session in inherited fields. generateInputXml then
 * fills the inherited inputXml, and generateOutputParameterlist executes it and builds the JSON.
 * The fields udbid, ftsFlag and dataAlsoFlagFinal carry state from the second call to the third.
 * When the request names a cabinet, the component logs into it before building the search and
 * disconnects after reading the reply.
 */
package Component.webaccess;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.util.GregorianCalendar;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**	This class is used for searching the document from eDiscovery
 */
 
public class SearcheDiscoveryDocument extends ComponentBase
{

	/**
	 * Logger named exceptionlog. Only the cabinet-connect failure in generateInputXml writes to
	 * it, at debug level, with an empty message and the exception.
	 */
	private static Logger	webExceptionLog	= EWLogger.getLogger("exceptionlog");

	/**
	 * Converts a byte count given as a decimal string into whole kilobytes, rounding any remainder
	 * up. Long.valueOf throws NumberFormatException for null or non-numeric input. Zero returns
	 * "0KB" with no space, while any other size returns the count followed by " KB".
	 */
	public	String getSizeInKB(String docSize)
	{
		long	lSize		= Long.valueOf(docSize);
		long	lTempSize	= 0;
		long	lRemSize	= 0;

		if(lSize==0)
		{
			docSize	= "0KB";
		}
		else
		{
			// Integer division, plus one when there is a nonzero remainder. 1500 bytes gives 1
			// with remainder 476, so "2 KB"; 2048 bytes gives exactly "2 KB"; 1 byte gives "1 KB".
			lTempSize	= lSize / 1024;
			lRemSize	= lSize % 1024;

			if(lRemSize>0)
				lTempSize++;

			docSize	= String.valueOf(lTempSize);
			docSize	+= " KB";
		}

		return docSize;
	}

	/**
	 * Copy of dataAlsoFlag, set near the end of generateInputXml. generateOutputParameterlist
	 * reads it to choose between the flat result object and the one carrying a FieldArray of
	 * data-definition values.
	 */
	String	dataAlsoFlagFinal		= "";
	/**
	 * Set to Y by generateInputXml from the searchFTS parameter. When it is Y,
	 * generateOutputParameterlist copies Rank and TextValue into the flat result objects.
	 */
	String	ftsFlag					= "";
	/**
	 * User database id returned by the cabinet connect call when the request carries cabname. It
	 * is sent as the user id of the search and again in the disconnect call after the results are
	 * read.
	 */
	String	udbid					= "";
	
    /**
     * Builds the search input xml from the request parameters.
     * @throws Exception
     */
    
    public void generateInputXml() throws Exception
    {
            // connect to the cabinet passed in the request, if any
            DMSInputXml oInput = new DMSInputXml();
            // When cabname is present, the search runs against that cabinet with the uname and
            // upass credentials instead of the session's cabinet. A separate login is therefore
            // made here, before any criteria are built.
            if(request.getParameter("cabname")!=null)
            {
                    String cabName = request.getParameter("cabname");
                    String userName = request.getParameter("uname");
                    String userPass = request.getParameter("upass");


                    DMSInputXml objInput = new DMSInputXml();
                    String sObjInput = "";
                    String outputXML = "";
                    // The connect request fixes the remaining arguments to empty, N, 0, S and
                    // en-US; only the cabinet, user and password come from the request.
                    sObjInput = objInput.getConnectCabinetXml(cabName,userName,userPass,"","N","0","S","en-US");

                    DMSCallBroker objCallBroker = new DMSCallBroker();
                    try
                    {
                        // The connect call goes to a broker on the local host, port 3333, with
                        // UTF-8 encoding. A failure here is only logged and leaves outputXML
                        // empty, so the outcome is decided by the Status check below.
                        outputXML = objCallBroker.execute(sObjInput,"127.0.0.1",3333,"UTF-8",0,true);
                    }
                    
                    catch(Exception e)
                    {
                        webExceptionLog.debug("",e);
                    }

                    DMSXmlResponse xmlResp = new DMSXmlResponse(outputXML);

                    // Any Status other than 0 aborts the whole search, using the server's Error
                    // text as the exception message, and udbid keeps its previous value.
                    if(!"0".equals(xmlResp.getVal("Status")))
                            throw new Exception(xmlResp.getVal("Error"));

                    udbid = xmlResp.getVal("UserDBId");
           }

        // These are raw request values, and any of them is null when the form omits the parameter.
        // Each later step treats null in its own way.
        String references =                 request.getParameter("increferences");
        String includeSubFolder =           request.getParameter("incsubfolder");
        String lookInFolder =               request.getParameter("LookInFolder");

        String name =                       request.getParameter("Name");
        String size =                       request.getParameter("Size");
        String type =                       request.getParameter("Type");
        String owner =                      request.getParameter("Owner");
        String previous =                   request.getParameter("previous");
        String between =                    request.getParameter("between");
        String dateCriterion =              request.getParameter("dateCriterion");

        //Data Definition Parameters
        String dataClassName =              request.getParameter("dataClassName");
        String dataClassFields =            request.getParameter("dataClassFields");

        String globalIndexFields =          request.getParameter("globalIndexFields");

        String searchFts =                  request.getParameter("searchFTS");
                                            // ftsFlag becomes Y unless searchFTS is exactly the
                                            // empty string. The value itself is passed unchanged
                                            // as the full-text argument of the search.
                                            if(!"".equals(searchFts))
                                            ftsFlag = "Y";

        String enableThesaurus =            request.getParameter("enableThesaurus");
		boolean thesaurus = false;
		// A missing enableThesaurus is treated like an empty one, so the thesaurus is on only for
		// a case-insensitive Y.
		if(enableThesaurus==null)
			enableThesaurus = "";

		if("Y".equalsIgnoreCase(enableThesaurus))
			thesaurus = true;

        String	dateFormat	= "";
        try
        {
        	// The input date format comes from the genRSB resource bundle stored in the HTTP
        	// session. Any failure, such as a missing bundle attribute or a missing DateFormatIP
        	// key, falls back to DD/MM/YYYY. The format is then used by EWUtility.convertDate for
        	// data-definition date criteria.
        	dateFormat	= ((ResourceBundle)session.getAttribute("genRSB")).getString("DateFormatIP");
        }
		catch(Exception e)
        {
        	dateFormat	= "DD/MM/YYYY";
        }
        String currentBatch =               request.getParameter("CurrentBatch");
        String orderBy   =                  request.getParameter("OrderBy");
        String recordsToFetch =             request.getParameter("noOfRecToFetch");
        String sortOrder =                  request.getParameter("SortOrder");
        String prevDocIndex =               request.getParameter("PrevDocIndex");
        String sortDdtField =               request.getParameter("sortDDTField");


        // Defaults that hold when no data class is chosen: no data-definition search (N), index 0
        // and no criterion.
        String  dataAlsoFlag        =       "N";
        String  dataDefIndex        =       "0";
        String  dataDefName        =       "";
        String  dataDefCriterion        =       "";

        // dataClassName is expected as name#index; for example, Invoice#12 gives the name Invoice
        // and the index 12. Without a #, the substring call throws
        // StringIndexOutOfBoundsException.
        if((dataClassName !=null && !"".equals(dataClassName)))
        {
            dataDefName         =       dataClassName.substring(0,dataClassName.indexOf("#"));
            dataDefIndex        =       dataClassName.substring(dataClassName.indexOf("#")+1);

            dataAlsoFlag        =       "Y";

            String criteriaXml  =       "";

            StringTokenizer st1 = new StringTokenizer(dataClassFields, "\u0018");

            while (st1.hasMoreTokens())
            {
                    String          strValue                =       st1.nextToken();
                    StringTokenizer st2                     = new StringTokenizer(strValue,"\u0017");

                    while(st2.hasMoreTokens())
                    {
                            st2.nextToken(); // it will contain the indexname that is not required
                            String fldName              =       st2.nextToken();
                            String fldType              =       st2.nextToken();
                            String fldOp                =       st2.nextToken();

                            // The form's operator words are mapped onto the operators the criteria
                            // XML takes. Contains becomes like, equals becomes =, Less Than and lt
                            // become <, Greater Than becomes >= while gt becomes >, and bt or
                            // Between become Between. The checks are separate ifs, so a word
                            // matching none passes through unchanged.
                            if("Contains".equalsIgnoreCase(fldOp))
                                    fldOp                   =       "like";
                            if("equals".equalsIgnoreCase(fldOp))
                                    fldOp                   =       "=";
                            if("Less Than".equalsIgnoreCase(fldOp) || "LessThan".equalsIgnoreCase(fldOp))
                                    fldOp                   =       "<";
                            if("Greater Than".equalsIgnoreCase(fldOp) || "GreaterThan".equalsIgnoreCase(fldOp))
                                    fldOp                   =       ">=";
                            if("bt".equalsIgnoreCase(fldOp) || "Between".equalsIgnoreCase(fldOp))
                                    fldOp                   =       "Between";
                            if("lt".equalsIgnoreCase(fldOp))
                                    fldOp                   =       "<";
                            if("gt".equalsIgnoreCase(fldOp))
                                    fldOp                   =       ">";
                            // IsNull is mapped to NotNull, and the NotNull check further down then
                            // replaces the value with **.
                            if("IsNull".equalsIgnoreCase(fldOp))
                                    fldOp                   =       "NotNull";



                            String  fldValue            =       "";
                            fldValue                    =       st2.nextToken();

                            if("\u0015".equals(fldValue) || "\u0015\u0016".equals(fldValue))
                                    fldValue=   "*";

                            // Date fields are converted with the session date format, except for
                            // the wildcard and for Between values, whose two halves are converted
                            // separately below.
                            if(("D".equalsIgnoreCase(fldType)) && (!"*".equalsIgnoreCase(fldValue)) && (!"Between".equalsIgnoreCase(fldOp)))
                                    fldValue                    = EWUtility.convertDate(fldValue, dateFormat);

                            // For string fields a like value is wrapped in wildcards, so abc
                            // becomes *abc*; a value that is already * is left as it is.
                            if("NotNull".equalsIgnoreCase(fldOp) )
                                    fldValue                    = "**";
                            else if ("like".equalsIgnoreCase(fldOp) &&(!"*".equals(fldValue))&&("S".equalsIgnoreCase(fldType)))
                                    fldValue                    = "*"+fldValue+"*";


                            String joinType             =       st2.nextToken();
                            if("Between".equalsIgnoreCase(fldOp) && (fldValue.indexOf("\u0016")!=-1) && (!"".equals(fldValue.substring(0,fldValue.indexOf("\u0016"))))
                                            && (!"\u0015".equals(fldValue.substring(0,fldValue.indexOf("\u0016")))))
                            {
                                    // split the between value into a >= and a <= criterion
                                    String tempVal;
                                    
                                    tempVal                     =       fldValue.substring(0,fldValue.indexOf("\u0016"));
                                    String tempOp                       =       ">=";
                                    if("d".equalsIgnoreCase(fldType))
                                            tempVal                         = EWUtility.convertDate(tempVal, dateFormat);

                                    criteriaXml                         += oInput.getDataDefCriteriaXml(dataDefIndex, fldName, tempOp,tempVal,"AND");

                                    tempVal                     =       fldValue.substring(fldValue.indexOf("\u0016")+1,fldValue.length());
                                    tempOp                              =       "<=";
                                    if("d".equalsIgnoreCase(fldType))
                                            tempVal                         = EWUtility.convertDate(tempVal, dateFormat);

                                    criteriaXml                         += oInput.getDataDefCriteriaXml(dataDefIndex,fldName, tempOp,tempVal,joinType);
                            }
                            else 
                            {
                                    //Note tempVals for like should be covered with *

                                    criteriaXml                     += oInput.getDataDefCriteriaXml(dataDefIndex, fldName, fldOp,fldValue,joinType);

                            }
                    }
           }

               // The special class None#0 replaces all the collected criteria with the
               // data-definition XML for index 0.
               if("None#0".equalsIgnoreCase(dataClassName))
               {
                   criteriaXml = oInput.getDataDefXml("0");
                }

                // No criteria at all yields a null criterion rather than an empty wrapper.
                // Otherwise the criteria are wrapped together with the data-definition index.
                if("".equals(criteriaXml))
                        dataDefCriterion             =       null;
                else
                        dataDefCriterion             =       oInput.getDataDefCriterionXml(dataDefIndex, criteriaXml);

        }

		// When sortDDTField is Y, the requested order column is a data-definition field. It is
		// moved from orderBy into sortDdtOrderBy and orderBy is cleared, and the first search
		// branch below passes it along with dataDefIndexCopy.
		String sortDdtOrderBy      = "";
		String dataDefIndexCopy      = dataDefIndex;

		if("Y".equalsIgnoreCase(sortDdtField))
		{
			sortDdtOrderBy = orderBy;
			orderBy = "";
		}
        //******** ********         get data definition Xml       
        String dataDefXml = "";
           // The data-definition XML is sent only when a data class was chosen; otherwise the
           // argument stays empty.
           if((dataClassName !=null && !"".equalsIgnoreCase(dataClassName)))
                   dataDefXml                           = oInput.getDataDefXml(dataDefIndex);
        //******** ********         end of get data definition xml


            //********           globId Criteria xml *************

            String globIdCriteriaXml                                    =       "";
            String swappedFromValue                                     =       "";
            String swappedToValue                                       =       "";

            // globalIndexFields holds records separated by $. Each record's tokens are separated
            // by #: an ignored first token, then the field name, field type and operator, then one
            // value, or two for between.
            if(globalIndexFields!=null && !"".equals(globalIndexFields))
            {
                    StringTokenizer st4 = new StringTokenizer(globalIndexFields, "$");
                    // totCount is the number of $-separated records, while loopCount rises once
                    // per pass of the inner loop. With one pass per record, three records give AND
                    // after the first and second criteria and nothing after the third.
                    int totCount = st4.countTokens();
                    int loopCount = 0;
                    while (st4.hasMoreTokens())
                    {
                            String temp4 = st4.nextToken();
                            StringTokenizer st_temp4 = new StringTokenizer(temp4, "#");

                            while (st_temp4.hasMoreTokens())
                            {
                                    loopCount++;
                                    boolean Flag_Between = false;
                                    String andFlag = "";
                                    if(totCount>1 && totCount != loopCount)
                                            andFlag = "AND";
                                    else if(totCount == loopCount)
                                            andFlag = "";

                                    String operator1 = "";
                                    String indexValue1 = "";
                                    String temp1 = "";

                                    st_temp4.nextToken();
                                    String field_Name = st_temp4.nextToken();
                                    String field_type = st_temp4.nextToken();
                                    String operator = st_temp4.nextToken();
                                    // contains is recorded before the operator is rewritten,
                                    // because the operator ends up as = and only this flag tells
                                    // the code to wrap the value in wildcards.
                                    boolean contains = "contains".equalsIgnoreCase(operator);
                                    // Global index operators are mapped differently from
                                    // data-definition ones: less than becomes <=, and greater
                                    // than, gt or GreaterThan become >=.
                                    if("equals".equalsIgnoreCase(operator))
                                            operator = "=";
                                    else if("less than".equalsIgnoreCase(operator) || "lessthan".equalsIgnoreCase(operator))
                                            operator =  "<=";
                                    else if("greater than".equalsIgnoreCase(operator) || "gt".equalsIgnoreCase(operator) || "GreaterThan".equalsIgnoreCase(operator))
                                            operator =  ">=";
                                    else if("between".equalsIgnoreCase(operator))
                                    {
                                            // For between, the token after the operator is the
                                            // lower bound, and the operator pair becomes >= and
                                            // <=. If no further token follows, the lower bound
                                            // stays empty and andFlag is cleared.
                                            if(st_temp4.hasMoreTokens())
                                            {
                                                    temp1 = st_temp4.nextToken();
                                                    operator =  ">=";
                                                    operator1 =  "<=";
                                                    Flag_Between = true;
                                                    andFlag = "AND";
                                            }
                                            else
                                            {
                                                    operator =  ">=";
                                                    operator1 =  "<=";
                                                    Flag_Between = true;
                                                    andFlag = "";
                                            }
                                    }
                                    else if ("contains".equalsIgnoreCase(operator))
                                            operator = "=";

                                    // The next token is the value, or the upper bound for between.
                                    // When the record ends here, the value defaults to the
                                    // wildcard *.
                                    if(st_temp4.hasMoreTokens())
                                            indexValue1 = st_temp4.nextToken();
                                    else
                                            indexValue1 = "*";

                                    // For contains the value is wrapped, so abc becomes *abc*, and
                                    // it is compared with =.
                                    if(contains)
                                            indexValue1 = "*" + indexValue1 +"*";

                                    if(Flag_Between)
                                    {
                                            // Date values arrive as day/month/year and are
                                            // rewritten by swapping the first two parts, so
                                            // aa/bb/cccc becomes bb/aa/cccc. The value must
                                            // contain two slashes, or substring throws.
                                            if("D".equalsIgnoreCase(field_type))
                                            {
                                                    // swap day and month of the dates
                                                    if(!"".equals(temp1) )
                                                    {
                                                            String SepStr2= temp1.substring(0,temp1.indexOf("/"));
                                                            String SepStr3= temp1.substring(temp1.indexOf("/")+1,temp1.lastIndexOf("/"));
                                                            String SepStr4= temp1.substring(temp1.lastIndexOf("/")+1);
                                                            swappedFromValue = SepStr3 + "/" + SepStr2 + "/" + SepStr4;
                                                    }
                                                    if(!"".equals(indexValue1))
                                                    {
                                                            String SepStr5= indexValue1.substring(0,indexValue1.indexOf("/"));
                                                            String SepStr6= indexValue1.substring(indexValue1.indexOf("/")+1,indexValue1.lastIndexOf("/"));
                                                            String SepStr7= indexValue1.substring(indexValue1.lastIndexOf("/")+1);
                                                            swappedToValue = SepStr6 + "/" + SepStr5 + "/" + SepStr7;
                                                    }
                                                    temp1 = swappedFromValue;
                                                    indexValue1 = swappedToValue;
                                            }

                                            // A between criterion becomes two entries on the same
                                            // field: >= the lower bound joined with andFlag, then
                                            // <= the upper bound with no join.
                                            globIdCriteriaXml       += oInput.getGlobIdCriteriaXml(field_type,field_Name,operator,temp1,andFlag);
                                            globIdCriteriaXml       += oInput.getGlobIdCriteriaXml(field_type,field_Name,operator1,indexValue1,"");
                                    }
                                    else
                                    {
                                            // Non-between date values are swapped in the same way,
                                            // unless they are empty or the wildcard.
                                            if("D".equalsIgnoreCase(field_type) && (!"".equals(indexValue1) && !"*".equals(indexValue1)))
                                            {
                                                    String SepStr5= indexValue1.substring(0,indexValue1.indexOf("/"));
                                                    String SepStr6= indexValue1.substring(indexValue1.indexOf("/")+1,indexValue1.lastIndexOf("/"));
                                                    String SepStr7= indexValue1.substring(indexValue1.lastIndexOf("/")+1);
                                                    swappedToValue = SepStr6 + "/" + SepStr5 + "/" + SepStr7;
                                                    indexValue1 = swappedToValue;
                                            }
                                            globIdCriteriaXml       += oInput.getGlobIdCriteriaXml(field_type,field_Name,operator,indexValue1,andFlag);
                                    }
                            }
                    }
            }
            else
            {
                    // A missing parameter is normalised to empty, and globIdCriteriaXml stays
                    // empty.
                    globalIndexFields = "";
            }
            //*********      end of global id xml


            String creation =                   "";
            String access =                     "";
            String modified =                   "";

            // The date filter runs only when previous is present and either previous or between is
            // non-empty. previous selects a relative range ending at dateTo, and between selects
            // an explicit range. previous is used when both are set, unless it is N, which falls
            // through to between.
            if(previous != null && ((between != null && !"".equalsIgnoreCase(between)) || !"".equalsIgnoreCase(previous)))
            {
                    String beginDate 			= "";
                    String endDate =                     "";
                    String dateCriterion1 =             "BETWEEN";
                    String dateFrom =                   "";
                    String condi=">=";
                    String condi1="<=";

                    // previous has the form count#unit, for example 2#week(s), and dateTo is
                    // parsed as day/month/year. For that example the calendar moves back 14 days
                    // from dateTo; day(s) subtracts days and month(s) subtracts months. The start
                    // date is rebuilt as day/month/year without zero padding.
                    if(!"".equalsIgnoreCase(previous) && !"N".equalsIgnoreCase(previous))
                    {
                            String dateTo        =               request.getParameter("dateTo");
                            endDate                            = dateTo;
                            int index =                    dateTo.indexOf('/');
                            int day =                       Integer.parseInt(dateTo.substring(0,index));
                            int index1 =                   dateTo.indexOf('/',index+1);
                            int month =                    Integer.parseInt(dateTo.substring(index+1,index1));
                            int year =                      Integer.parseInt(dateTo.substring(index1+1,dateTo.length()));
                            GregorianCalendar gc =  null;
                            gc =new GregorianCalendar(year,month-1,day);
                            String str =                    previous.substring(0,previous.indexOf("#"));
                            String str1 =                   previous.substring(previous.indexOf("#")+1);
                            int i=                          Integer.parseInt(str);
                            if ("day(s)".equalsIgnoreCase(str1))
                            {
                                    // The field numbers 5, 2 and 1 are the Calendar constants
                                    // DATE, MONTH and YEAR. MONTH is zero-based, hence month-1
                                    // when building the calendar and +1 when reading it back.
                                    gc.add(5,-i);
                            }
                            if ("week(s)".equalsIgnoreCase(str1))
                                    gc.add(5,-7*i);
                            if ("month(s)".equalsIgnoreCase(str1))
                                    gc.add(2,-i);

                            dateFrom                    =gc.get(5)+"/"+(gc.get(2)+1)+"/"+gc.get(1);

                    }

                    else
                    {
                            if(!"".equalsIgnoreCase(between) && !"N".equalsIgnoreCase(between))
                            {
                                    // between has the form first#second. A first part of <= means
                                    // only an upper bound, taken from second, and >= means only a
                                    // lower bound, taken from second. Anything else is a BETWEEN
                                    // range from first to second.
                                    dateFrom   			= between.substring(0,between.indexOf("#"));
                                    endDate  			= between.substring(between.indexOf("#")+1);
                                    if(condi1.equals(dateFrom))
                                    {
                                            dateCriterion1 = dateFrom;
                                            dateFrom = "";
                                    }
                                    else if(condi.equals(dateFrom))
                                    {
                                            dateCriterion1= dateFrom;
                                            dateFrom = endDate;
                                            endDate = "";
                                    }
                                    else dateCriterion1 = "BETWEEN";
                            }
                            else
                            {
                                    dateFrom = "";
                                    endDate = "";
                            }
                    }

                    // day/month/year is turned into year-month-day with a two-digit day and month.
                    // The day goes through parseInt, so 05 and 5 both become 05; for example,
                    // 5/3/YYYY becomes YYYY-03-05.
                    if(!"".equals(endDate))
                    {
                            StringTokenizer st        = new StringTokenizer(endDate,"/");
                            String dateToDay          =  Integer.parseInt(st.nextToken()) + "";
                            String dateToMonth        =  st.nextToken();
                            String dateToYear         =  st.nextToken();

                            if(dateToDay.length()==1)
                                    dateToDay = "0" + dateToDay;

                            if(dateToMonth.length()==1)
                                    dateToMonth = "0" + dateToMonth;

                            endDate            = dateToYear + "-" + dateToMonth + "-" + dateToDay;

                    }

                    if(!"".equals(dateFrom))
                    {
                            StringTokenizer st = new StringTokenizer(dateFrom,"/");
                            String day         = Integer.parseInt(st.nextToken()) + "";
                            String month       = st.nextToken();
                            String year        = st.nextToken();

                            if(day.length()==1)
                                    day = "0" + day;

                            if(month.length()==1)
                                    month = "0" + month;

                            beginDate              = year + "-" + month + "-" + day;

                    }

                    String tempDate                 = "";
                    // The criterion string is the operator followed by timestamps: BETWEEN,begin
                    // 00:00:01,end 23:59:59, or >=,begin 00:00:01, or <=,end 23:59:59. When both
                    // dates are empty, no date filter is sent.
                    if("BETWEEN".equalsIgnoreCase(dateCriterion1))
                            tempDate                = dateCriterion1 + "," + beginDate + " 00:00:01," + endDate + " 23:59:59";
                    else if (condi.equals(dateCriterion1))
                            tempDate                =  dateCriterion1 + "," + beginDate + " 00:00:01";
                    else if(condi1.equals(dateCriterion1))
                            tempDate                =  dateCriterion1 + "," + endDate + " 23:59:59";
                    if("".equalsIgnoreCase(beginDate) && "".equalsIgnoreCase(endDate))
                            tempDate                = "";


                    // The string goes into exactly one of creation, modified or access, chosen by
                    // dateCriterion. Without a dateCriterion the filter is built but assigned to
                    // none of them, and dateCriterion is set to Modified.
                    if(dateCriterion != null && !"".equalsIgnoreCase(dateCriterion))
                    {
                            if("Creation".equalsIgnoreCase(dateCriterion))
                                    creation           = tempDate;
                            else if("Modified".equalsIgnoreCase(dateCriterion))
                                    modified           = tempDate;
                            else if("Accessed".equalsIgnoreCase(dateCriterion))
                                    access              = tempDate;

                    }
                    else
                            dateCriterion = "Modified";
            }

            // A missing references value, the literal null or N all become B.
            if(references == null || "null".equalsIgnoreCase(references) || "N".equalsIgnoreCase(references))
                    references = "B";                                   //default reference is both

            int iCurrentBatch   = 1;
            if(request.getParameter("CurrentBatch")!=null)
                iCurrentBatch   = Integer.parseInt(request.getParameter("CurrentBatch"));

            String     recordStart  =           "1";

            // A page size of 0 means the session's search batch size is used.
            if(recordsToFetch !=null && "0".equalsIgnoreCase(recordsToFetch))
                    recordsToFetch = sessionBean.getSearchBatchSize();

            // The first record of a later batch is size*(batch-1)+1; with 20 records per batch,
            // batch 3 starts at record 41. Batch 1 always starts at 1. recordsToFetch must parse
            // as an integer in this branch.
            if(iCurrentBatch > 1)
            {
                    int startValue             = (Integer.parseInt(recordsToFetch)*(iCurrentBatch-1))+1;
                    recordStart                = String.valueOf(startValue);
            }

            String ftsOption                    =  "NN";

            // A search in the cabinet itself (a folder value containing the cabinet name) or in
            // folder 0 becomes a search from folder 0 with subfolders included.
            if((request.getParameter("cabname") != null && lookInFolder.indexOf(request.getParameter("cabname")) != -1) || "0".equalsIgnoreCase(lookInFolder))
            {
                    lookInFolder = "0";
                    includeSubFolder = "Y";
            }

            String lookInFolderXml =    oInput.getLookInFolderXml(lookInFolder);

            // A fixed set of object type codes is appended, each as its own object type element.
            String 	objectTypeXml	=	oInput.getObjectTypeXml("1");
            objectTypeXml 			+= 	oInput.getObjectTypeXml("2");
            objectTypeXml 			+= 	oInput.getObjectTypeXml("8");
            objectTypeXml 			+= 	oInput.getObjectTypeXml("11");
            objectTypeXml 			+= 	oInput.getObjectTypeXml("13");
            objectTypeXml 			+= 	oInput.getObjectTypeXml("14");
            objectTypeXml 			+= 	oInput.getObjectTypeXml("15");
            objectTypeXml 			+= 	oInput.getObjectTypeXml("16");
            objectTypeXml 			+= 	oInput.getObjectTypeXml("17");
            objectTypeXml 			+= 	oInput.getObjectTypeXml("20");

            // Size is a limit in KB, turned into a byte condition: 100 gives <=,102400, while 2000
            // gives >=,1024000. The values all, empty or missing mean no size filter.
            if(size!=null && !"all".equalsIgnoreCase(size) && !"".equalsIgnoreCase(size))
            {
            	if(!"2000".equals(size))
            		size = "<=,"+( Integer.parseInt(size) * 1024);
            	else
            		size = ">=,1024000";
            }
            else
            	size =null;

    	dataAlsoFlagFinal = dataAlsoFlag;

        String generateReport = request.getParameter("GenerateReport");
        if(generateReport==null)
        	generateReport = "";

        // The cabinet and user id come from the connect call above when cabname was passed, and
        // from the session bean otherwise.
        String cabinetName = "";
        String userDbId = "";
        if(request.getParameter("cabname")!=null)
        {
            cabinetName = request.getParameter("cabname");
            userDbId = udbid;
        }
        else
        {
            cabinetName = sessionBean.getCabinetName();
            userDbId = sessionBean.getUserDbId();
        }

        // Both branches send the same criteria. The sortDDTField branch also passes the
        // data-definition index and the order column that was moved out of orderBy.
        if("Y".equalsIgnoreCase(sortDdtField)){
            inputXml=oInput.getSearchDocumentExtXml(cabinetName,userDbId,lookInFolderXml, includeSubFolder, name, owner,
            "Y",searchFts,"N",
            creation,"",access,modified,dataDefXml,dataDefCriterion,
            "0","",
            "N","",
            globIdCriteriaXml, references,request.getParameter("SortOrder"),String.valueOf(sessionBean.getMainGroupId()),
            recordStart,recordsToFetch,
            orderBy,null,null,null,
            null,"",
            "Y",
            "",
            objectTypeXml, dataAlsoFlag,
            size,
            type,
            "",
            "Y",
            "Y",
            prevDocIndex,
            ftsOption
            ,dataDefIndexCopy
            ,sortDdtOrderBy
            ,thesaurus);

        }
        else
        {
            inputXml=oInput.getSearchDocumentExtXml(cabinetName,userDbId,lookInFolderXml, includeSubFolder, name, owner,
            "Y",searchFts,"N",
            creation,"",access,modified,dataDefXml,dataDefCriterion,
            "0","",
            "N","",
            globIdCriteriaXml, references,request.getParameter("SortOrder"),String.valueOf(sessionBean.getMainGroupId()),
            recordStart,recordsToFetch,
            orderBy,null,null,null,
            null,"",
            "Y",
            "",
            objectTypeXml, dataAlsoFlag,
            size,
            type,
            "",
            "Y",
            "Y",
            prevDocIndex,
            ftsOption
            ,thesaurus);
        }
        
        // A report request overwrites the inputXml built above. This call passes an empty
        // previous-document index, nulls for the data-definition sort pair and Y as the last
        // argument.
        if("true".equalsIgnoreCase(generateReport))
        {
        	// generate the report instead of the result list
        	inputXml=oInput.getSearchDocumentExtXml(cabinetName,userDbId,lookInFolderXml, includeSubFolder, name, owner,
                    "Y",searchFts,"N",
                    creation,"",access,modified,dataDefXml,dataDefCriterion,
                    "0","",
                    "N","",
                    globIdCriteriaXml, references,request.getParameter("SortOrder"),String.valueOf(sessionBean.getMainGroupId()),
                    recordStart,recordsToFetch,
                    orderBy,null,null,null,
                    null,"",
                    "Y",
                    "",
                    objectTypeXml, dataAlsoFlag,
                    size,
                    type,
                    "",
                    "Y",
                    "Y",
                    "",
                    ftsOption
                    ,null
                    ,null
                    ,"Y");
        }

    }
    /**
     * @return the search result as a JSON array string
     * @throws Exception
     */
    public String generateOutputParameterlist() throws Exception
    {

        String                parentOutput   = "";
        DMSXmlResponse        outputXml              = null;
        JSONArray             jArr = new JSONArray(); 
        int i=1;

        // GenerateReport is read again here. It has to match the value generateInputXml saw, so
        // that the reply is read as a report or as a result list accordingly.
        String generateReport = request.getParameter("GenerateReport");
        if(generateReport==null)
        	generateReport = "";

		try
        {
            // inputXml must already have been built by generateInputXml. The session bean sends
            // it, and the reply is parsed into a response object.
            String sOutput = sessionBean.execute(inputXml);
            outputXml = new DMSXmlResponse(sOutput);
        }
        catch(EWException ee)
        {
        	String errorMsg	= ee.getMessage();
        	// Server error texts are turned into user messages. Unavailable-service and
        	// CONTAINS/FREETEXT errors give the FTS-unavailable text, and ignored-word and
        	// search-condition syntax errors give the unsupported-criteria text. The ODBC syntax
        	// error gives Invalid Search Condition, and any other text is rethrown unchanged.
        	// Exceptions other than EWException are not caught.
        	if((errorMsg.indexOf("not available.")==-1)&&(errorMsg.indexOf("Cannot use a CONTAINS or FREETEXT")==-1))
        	{
        		if((errorMsg.indexOf("query contained only ignored words")==-1)&&(errorMsg.indexOf("Syntax error in search condition")==-1))
        		{
	            	if(errorMsg.indexOf("[ODBC SQL Server Driver][SQL Server]Syntax error")!=-1)
	            		throw new EWException("Invalid Search Condition");
	            	else
	            		throw new EWException(ee.getMessage());		
        		}
				else
       			{	
        		throw new EWException("The specified search criteria is not supported at present. Please click Help to see the supported search criteria.");
       			}
        	}
        	else
        	{
        		throw new EWException("FTS Service not Currently Available. Please try after some Time");
        	}
        }
        // Status 0 means success. Any other status disconnects the cabinet if one was opened, then
        // throws with the server's Error and Status.
        if("0".equals(outputXml.getVal("Status")))
        {
            // In report mode the array holds a single object, which carries the report file name.
            if("true".equalsIgnoreCase(generateReport))	//returning the report file name
            {
            	JSONObject	tempObj = new JSONObject();
            	String sRep =outputXml.getVal("ReportFileName");
            	tempObj.put("ReportFileName",sRep);
            	jArr.put(tempObj);
            }
            else
            {
					// The first array element is always a summary with the total and fetched
					// counts. Document objects follow it, so readers of the results start at index
					// 1.
					JSONObject	tempObj	= new JSONObject();
					tempObj.put("TotalNoOfRecords",outputXml.getVal("TotalNoOfRecords"));
					tempObj.put("noOfRecordsFetched",outputXml.getVal("noOfRecordsFetched"));
					jArr.put(tempObj);

					DMSXmlList docs =  outputXml.createList("SearchResults", "SearchResult");
					while(docs.hasMoreElements())
					{
						// Sizes are converted with the session bean's getSizeInKB before they are
						// stored.
						String docSize = sessionBean.getSizeInKB(docs.getVal("DocumentSize"));
						// Without a data-definition search, each document gets a flat object with
						// NoOfFields set to 0.
						if(!"Y".equals(dataAlsoFlagFinal)) {
							JSONObject	temp	= new JSONObject();
							temp.put("DocumentName",docs.getVal("DocumentName"));
							temp.put("DocumentIndex",docs.getVal("DocumentIndex"));
							temp.put("RevisedDateTime",docs.getVal("RevisedDateTime"));
							temp.put("CreationDateTime",docs.getVal("CreationDateTime"));
							temp.put("AccessDateTime",docs.getVal("AccessDateTime"));
							temp.put("DocumentSize",docSize);
							temp.put("ParentFolderIndex",docs.getVal("ParentFolderIndex"));
							temp.put("CreatedByAppName",docs.getVal("CreatedByAppName").toUpperCase());
							temp.put("NoOfPages",docs.getVal("NoOfPages"));
							temp.put("Owner",docs.getVal("Owner"));
							temp.put("DocOrderNo",docs.getVal("DocOrderNo"));	
							temp.put("OwnerIndex",docs.getVal("OwnerIndex"));
							temp.put("DocumentLock",docs.getVal("DocumentLock"));
							// Rank and TextValue are copied only when generateInputXml set
							// ftsFlag.
							if("Y".equalsIgnoreCase(ftsFlag))
							{
								temp.put("Rank",docs.getVal("Rank"));
								temp.put("TextValue",docs.getVal("TextValue"));
							}

							// IsOwner compares the document owner with the uname request
							// parameter, ignoring case. IsCheckoutBy is Y when the CheckoutBy
							// value matches uname or the user owns the document.
							String isOwner = "N";
							if((docs.getVal("Owner")).equalsIgnoreCase(request.getParameter("uname"))){
								isOwner = "Y";
							}
							temp.put("IsOwner",isOwner);
							String isCheckoutBy = "";
							isCheckoutBy = "N";
							String checkoutBy = docs.getVal("CheckoutBy");
							if(checkoutBy.equalsIgnoreCase(request.getParameter("uname")) || "Y".equalsIgnoreCase(isOwner)){
								isCheckoutBy = "Y";
							}
							temp.put("IsCheckoutBy",isCheckoutBy);
							temp.put("DataDefName",docs.getVal("DataDefName"));
							temp.put("LoginUserRights",docs.getVal("LoginUserRights"));
							temp.put("CheckoutStatus",docs.getVal("CheckoutStatus"));
							// CheckoutBy is reported only when CheckoutStatus is Y; otherwise it
							// is None.
							if("Y".equalsIgnoreCase(docs.getVal("CheckoutStatus")))
								temp.put("CheckoutBy",docs.getVal("CheckoutBy"));
							else
								temp.put("CheckoutBy","None");
							temp.put("ReferenceFlag",docs.getVal("ReferenceFlag"));
							temp.put("ISIndex",docs.getVal("ISIndex"));
							temp.put("DocumentVersionNo",docs.getVal("DocumentVersionNo"));
							temp.put("DocumentType",docs.getVal("DocumentType"));
                           int noOfFields = 0;
                           temp.put("NoOfFields",noOfFields);

							jArr.put(temp);
						}
						else {
							// With a data-definition search, the object also carries the
							// document's field values.
							int fieldCount = 0;
							JSONArray associateArr  =  new JSONArray();
							JSONObject temp	= new JSONObject();
							temp.put("DocumentName",docs.getVal("DocumentName"));
							temp.put("DocumentIndex",docs.getVal("DocumentIndex"));
							temp.put("RevisedDateTime",docs.getVal("RevisedDateTime"));
							temp.put("CreationDateTime",docs.getVal("CreationDateTime"));
							temp.put("AccessDateTime",docs.getVal("AccessDateTime"));
							temp.put("DocumentSize",docSize);
							temp.put("ParentFolderIndex",docs.getVal("ParentFolderIndex"));
							temp.put("CreatedByAppName",docs.getVal("CreatedByAppName").toUpperCase());
							temp.put("NoOfPages",docs.getVal("NoOfPages"));
							temp.put("Owner",docs.getVal("Owner"));
							temp.put("OwnerIndex",docs.getVal("OwnerIndex"));
							temp.put("DocumentLock",docs.getVal("DocumentLock"));
							temp.put("DataDefName",docs.getVal("DataDefName"));
							temp.put("LoginUserRights",docs.getVal("LoginUserRights"));
							temp.put("CheckoutStatus",docs.getVal("CheckoutStatus"));
							temp.put("ISIndex",docs.getVal("ISIndex"));
							temp.put("DocumentVersionNo",docs.getVal("DocumentVersionNo"));

							temp.put("ReferenceFlag",docs.getVal("ReferenceFlag"));

							String isOwner = "N";
							if((docs.getVal("Owner")).equalsIgnoreCase(request.getParameter("uname"))){
								isOwner = "Y";
							}
							temp.put("IsOwner",isOwner);
							String isCheckoutBy = "";
							// Here the checkout user is taken as None unless CheckoutStatus is Y.
							// A document that is not checked out therefore counts as checked out
							// by the user only through ownership.
							String checkoutStatus = docs.getVal("CheckoutStatus");
							String checkoutBy = "None";
							if("Y".equalsIgnoreCase(checkoutStatus))
								checkoutBy = docs.getVal("CheckoutBy");
							isCheckoutBy = "N";
							if(checkoutBy.equalsIgnoreCase(request.getParameter("uname")) || "Y".equalsIgnoreCase(isOwner)){
								isCheckoutBy = "Y";
							}
							temp.put("IsCheckoutBy",isCheckoutBy);

							if("Y".equalsIgnoreCase(docs.getVal("CheckoutStatus")))
								temp.put("CheckoutBy",docs.getVal("CheckoutBy"));
							else
								temp.put("CheckoutBy","None");
							temp.put("DocumentType",docs.getVal("DocumentType"));

							// The DataDefinition value is itself XML. Each Field in its Fields
							// list becomes one object with name, value, id and type, and
							// fieldCount counts them for NoOfFields.
							String dataDefinition = docs.getVal("DataDefinition");
							DMSXmlResponse dataDefinitionResponse = new DMSXmlResponse(dataDefinition);

							DMSXmlList dataDefFileds = dataDefinitionResponse.createList("Fields","Field");
							
							while(dataDefFileds.hasMoreElements()) {
								JSONObject fieldObj = new JSONObject();
								fieldCount++;
								fieldObj.put("FieldName",dataDefFileds.getVal("IndexName"));
								fieldObj.put("FieldValue",dataDefFileds.getVal("IndexValue"));
								fieldObj.put("FieldIndex",dataDefFileds.getVal("IndexId"));
								fieldObj.put("FieldType",dataDefFileds.getVal("IndexType"));
								associateArr.put(fieldObj);
								dataDefFileds.skip();
							}

							temp.put("FieldArray",associateArr);
                            temp.put("NoOfFields",fieldCount);
							jArr.put(temp);
							i++;

						}


						// skip advances the result list, and the loop relies on it to reach the
						// next SearchResult before hasMoreElements is checked again.
						docs.skip();

					}
				        
            }
            
			// A cabinet opened by generateInputXml is closed with the udbid from that connect
			// before the JSON is returned.
			if(request.getParameter("cabname")!=null)
			{
				DMSInputXml xmlObjCall = new DMSInputXml();
				String sXmlCall = xmlObjCall.getDisconnectCabinetXml(request.getParameter("cabname"),udbid);
				sessionBean.execute(sXmlCall);
			}
			return jArr.toString();
        }
        else
        {
			// The cabinet is also closed after a failed search. The exception then carries the
			// server's Error text and its Status parsed as an integer.
			if(request.getParameter("cabname")!=null)
			{
				DMSInputXml xmlObjCall = new DMSInputXml();
				String sXmlCall = xmlObjCall.getDisconnectCabinetXml(request.getParameter("cabname"),udbid);
				sessionBean.execute(sXmlCall);
			}
			throw new EWException(outputXml.getVal("Error"),Integer.parseInt(outputXml.getVal("Status")));
        }
    }

    /**
     * @param _request
     * @param _sessionBean
     * @param _session
     * @throws Exception
     */
    public void initializeObject(HttpServletRequest _request, EWSessionBean _sessionBean, HttpSession _session) throws Exception
    {
        // This has to run before the other methods, because they read request, sessionBean and
        // session from these inherited fields.
        request=_request;
        sessionBean=_sessionBean;
        session=_session;

        String optionalParameters = request.getParameter("OptionalParameters");
        // OptionalParameters is a comma-separated list, and each name is added to the inherited
        // requiredParameters collection. StringTokenizer drops empty entries, so a,,b adds a and
        // b. A literal null or an empty value adds nothing.
        if(optionalParameters!=null && !"null".equalsIgnoreCase(optionalParameters) && !"".equals(optionalParameters))
        {
            StringTokenizer tokenizer = new StringTokenizer(optionalParameters, ",");
            while(tokenizer.hasMoreElements())
            {
                requiredParameters.add((String)tokenizer.nextElement());
            }
        }
    }
}
