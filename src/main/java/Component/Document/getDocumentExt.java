/*
 * Runs a paged document search against the DMS session and turns the XML reply into a JSON array
 * for the client. initializeObject must run first to bind the request, session bean and session.
 * generateInputXml then reads the request parameters, works out the start index of the requested
 * batch and stores the search request in inputXml. generateOutputParameterlist executes that
 * request and converts the reply. The fields includeReferences, sortOrder and prevOrNext1 carry
 * request choices from the input step to the output step, so both steps must run on the same
 * instance in that order.
 */
package Component.Document;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class getDocumentExt extends ComponentBase {

    /**
     * Batch direction resolved from BatchOption in generateInputXml ("A", "D" or the raw option),
     * compared with sortOrder when the reply is processed.
     */
    String prevOrNext1 = "";
    /**
     * Copy of the includeRef parameter, "N" when absent; only "Y" in any case lets the reply's
     * reference counts through to the output.
     */
    String includeReferences = "";
    /**
     * Sort direction from SortOrder, "A" when absent; it goes into the search request and is read
     * again during output.
     */
    String sortOrder = "";

    @Override
    public void generateInputXml() throws Exception {

        // Builds the DMS request XML: the folder and data-definition fragments as well as the
        // final search request.
        com.garlevel.dmsapi.DMSInputXml searchUtility = new com.garlevel.dmsapi.DMSInputXml();
        String startIndex = "1";

        int intCurrentBatch = 1;
        String strLastResultIndex = "0";
        String strMetaDataAlsoFlag = "N";
        String strOrderBy = "5";
        String strIncludeReferences = "Y";

        String strParam = null;

        String strPrevReferenceIndex = null;

        //-- Fetching if request contains currentBatch or not ...if not set to 1
        strParam = request.getParameter("currentBatch");
        // A missing or undefined currentBatch means the first batch; any other value must be a
        // decimal integer or Integer.parseInt throws NumberFormatException.
        if (EWUtility.isNullOrUndefinedConstant(strParam)) {
            intCurrentBatch = 1;
        } else {
            intCurrentBatch = Integer.parseInt(strParam);
        }

        //-- Fetching if request contains LastSortField or not ...if not set to empty
        strParam = request.getParameter("LastSortField");
        if (strParam == null || "undefined".equalsIgnoreCase(strParam)) {
            strLastResultIndex = "";
        } else {
            strLastResultIndex = strParam;
        }

        //-- Fetching if request contains MetaDataAlsoFlag or not ...if not set to N
        strParam = request.getParameter("MetaDataAlsoFlag");
        // Passed through as argument 41 of the search request, "N" when absent.
        if (EWUtility.isNullOrUndefinedConstant(strParam)) {
            strMetaDataAlsoFlag = "N";
        } else {
            strMetaDataAlsoFlag = strParam;
        }

        //-- Fetching if request contains OrderBy or not ...if not set to 5
        strParam = request.getParameter("OrderBy");
        // Becomes argument 26 of the search request; "5" is used when the parameter is absent.
        if (EWUtility.isNullOrUndefinedConstant(strParam)) {
            strOrderBy = "5";
        } else {
            strOrderBy = strParam;
        }

        //-- Batch option (Prev/Next) is resolved against the sort order
        strParam = request.getParameter("BatchOption");
        // includeRef is stored in the field so that the output step knows whether to report
        // reference counts.
        strIncludeReferences = request.getParameter("includeRef");
        if (EWUtility.isNullOrUndefinedConstant(strIncludeReferences)) {
            strIncludeReferences = "N";
        }
        includeReferences = strIncludeReferences;

        sortOrder = request.getParameter("SortOrder");
        if (EWUtility.isNullOrUndefinedConstant(sortOrder)) {
            sortOrder = "A";
        }

        // BatchOption is mapped to a direction. Prev flips the sort order (SortOrder "D" gives
        // "A", anything else gives "D"). Next keeps it ("A" gives "A", anything else gives "D").
        // Any other non-empty option is kept unchanged, and an absent or empty option falls back
        // to sortOrder. For example, Prev with SortOrder "A" yields "D".
        if (strParam != null && !"".equals(strParam)) {
            if ("Prev".equals(strParam)) {
                if ("D".equals(sortOrder)) {
                    strParam = "A";
                } else {
                    strParam = "D";
                }
            } else if ("Next".equals(strParam)) {
                if ("A".equals(sortOrder)) {
                    strParam = "A";
                } else {
                    strParam = "D";
                }
            }
        } else {
            strParam = sortOrder;
        }

        prevOrNext1 = strParam;

        //-- Fetching if request contains PrevReferenceIndex1 or not ...if not set to 0
        strPrevReferenceIndex = request.getParameter("PrevReferenceIndex1");
        if (EWUtility.isNullOrUndefinedConstant(strPrevReferenceIndex)) {
            strPrevReferenceIndex = "0";
        }

        String lastSortField = "";
        String defaultSortOrder = "A";

        // The batch size from the session bean is sent as the fetch count; past the first batch it
        // must also parse as an integer.
        String noOfDocumentsToFetch = sessionBean.getDocBatchSize();

        int startCount = 0;

        // The start index is 1-based and skips (n-1) full batches. With a batch size of 20 and
        // currentBatch 3 it is 20*2+1 = 41. A currentBatch of 0 or below is treated as the first
        // batch.
        if (intCurrentBatch <= 1) {
            startIndex = "1";
        } else {
            startCount = Integer.parseInt(noOfDocumentsToFetch) * (intCurrentBatch - 1);
            startCount = startCount + 1;
            startIndex = String.valueOf(startCount);
        }

        // lookInFolderId becomes the folder-scope fragment passed as argument 3.
        String lookInFolderId = request.getParameter("lookInFolderId");
        String lookInFolderXml = searchUtility.getLookInFolderXml(lookInFolderId);

        String dataDefName = "";
        String dataDefId = request.getParameter("dataDefId");
        // dataDefId must be present, since StringTokenizer throws NullPointerException on a null
        // string. It holds comma-separated ids, and each id becomes its own fragment, concatenated
        // in order: "3,7" yields the fragment for 3 followed by the one for 7. An empty value
        // yields no fragment.
        StringTokenizer dataDefNamesTokens = new StringTokenizer(dataDefId, ",");
        StringBuffer stringBufferDataDefName = new StringBuffer();

        while (dataDefNamesTokens.hasMoreElements()) {
            stringBufferDataDefName.append(searchUtility.getDataDefXml((String) dataDefNamesTokens.nextElement()));
        }
        dataDefName = dataDefName + stringBufferDataDefName.toString();

        // Positional request; the numbered comments give each argument's place. Only the cabinet,
        // user, folder scope, data definitions, sort order, group, start index, batch size,
        // OrderBy value and metadata flag vary per call; the rest are fixed.
        inputXml = searchUtility.getSearchDocumentExtXml(
                // 1
                sessionBean.getCabinetName(),
                // 2
                sessionBean.getUserDbId(),
                // 3
                lookInFolderXml,
                // 4
                "N",
                // 5
                null,
                // 6
                null,
                // 7
                "Y",
                // 8
                null,
                // 9
                "N",
                // 10
                null,
                // 11
                "",
                // 12
                null,
                // 13
                null,
                // 14
                dataDefName,
                // 15
                null,
                // 16
                "0",
                // 17
                "",
                // 18
                "N",
                // 19
                null,
                // 20
                "",
                // 21
                "B",
                // 22
                sortOrder,
                // 23
                sessionBean.getMainGroupId() + "",
                // 24
                startIndex,
                // 25
                noOfDocumentsToFetch,
                // 26
                strOrderBy,
                // 27
                null,
                // 28
                null,
                // 29
                null,
                // 30
                null,
                // 31
                null,
                // 32
                "Y",
                // 33
                null,
                // 34
                null,
                // 35
                "Y",
                // 36
                null,
                // 37
                null,
                // 38
                null,
                // 39
                "y",
                // 40
                "Y",
                // 41
                strMetaDataAlsoFlag,
                // 42
                true);
    }

    @Override
    public String generateOutputParameterlist() throws Exception {
        String summaryList = "";

        // Sends the request stored by generateInputXml, so that method must have run first.
        summaryList = sessionBean.execute(inputXml);

        com.garlevel.dmsapi.DMSXmlResponse docList = new com.garlevel.dmsapi.DMSXmlResponse(summaryList);
        // A Status other than "0" ends processing with a single JSON object rather than an array,
        // whose Status holds the reply's Error text, so callers must handle both shapes.
        if (!"0".equalsIgnoreCase(docList.getVal("Status"))) {
            JSONObject j = new JSONObject();
            j.put("Status", docList.getVal("Error"));
            return j.toString();
        }
        JSONArray jA = new JSONArray();

        boolean isDataSortable = true;
        boolean isevenRow = true;
        if ("D".equals(prevOrNext1) && "A".equals(sortOrder)) {
            isDataSortable = false;
        }
        if ("A".equals(prevOrNext1) && "D".equals(sortOrder)) {
            isDataSortable = false;
        }

        // Summary of counts that becomes the first array element; document rows follow it from
        // index 1.
        JSONObject j = new JSONObject();

        j.put("TotalNoOfRecords", docList.getVal("TotalNoOfRecords"));
        j.put("noOfRecordsFetched", docList.getVal("NoOfRecordsFetched"));
        // Reference counts come from the reply only when includeRef was "Y" in any case; otherwise
        // both are reported as "0" whatever the reply says.
        if ("Y".equalsIgnoreCase(includeReferences)) {
            j.put("NoOfReferenceFetched", docList.getVal("NoOfReferenceFetched"));
            j.put("TotalNoOfReference", docList.getVal("TotalNoOfReference"));
        } else {
            j.put("NoOfReferenceFetched", "0");
            j.put("TotalNoOfReference", "0");
        }

        jA.put(j);

        // With exactly "0" records fetched the array holds just the summary and the result list is
        // not read.
        if ("0".equals(docList.getVal("NoOfRecordsFetched"))) {
            return jA.toString();
        }

        com.garlevel.dmsapi.DMSXmlList resultSet = docList.createList("SearchResults", "SearchResult");
        StringTokenizer strToken = null;
        String strDate = null;
        resultSet.reInitialize(true);

        while (resultSet.hasMoreElements(true)) {
            JSONObject jO = new JSONObject();
            // Each SearchResult carries a nested Document XML, read through dmsRes, alongside
            // values read directly from the result entry.
            DMSXmlResponse dmsRes = new DMSXmlResponse(resultSet.getVal("Document"));

            jO.put("DocumentName", dmsRes.getVal("DocumentName"));
            jO.put("DocumentIndex", dmsRes.getVal("DocumentIndex"));
            jO.put("DocumentVersionNo", dmsRes.getVal("DocumentVersionNo"));
            jO.put("LoginUserRights", dmsRes.getVal("LoginUserRights"));
            jO.put("DocumentSize", dmsRes.getVal("DocumentSize"));
            jO.put("CreatedByAppName", resultSet.getVal("CreatedByAppName"));
            jO.put("NoOfPages", resultSet.getVal("NoOfPages"));
            jO.put("Owner", resultSet.getVal("Owner"));
            jO.put("DataDefName", resultSet.getVal("DataDefName"));
            // JSONObject.put replaces an existing key, so this value from the result entry
            // supersedes the LoginUserRights taken from the Document XML above. DocumentVersionNo
            // is replaced the same way further down.
            jO.put("LoginUserRights", resultSet.getVal("LoginUserRights"));
            jO.put("CheckoutStatus", resultSet.getVal("CheckoutStatus"));
            jO.put("ReferenceFlag", resultSet.getVal("ReferenceFlag"));
            jO.put("DocVersion", resultSet.getVal("DocumentVersionNo"));
            jO.put("OrderNo", resultSet.getVal("DocOrderNo"));
            jO.put("UsefulInfo", resultSet.getVal("UsefulInfoFlag"));
            jO.put("Annotated", resultSet.getVal("AnnotationFlag"));
            jO.put("Linked", resultSet.getVal("LinkDocFlag"));
            jO.put("ParentFolderIndex", resultSet.getVal("ParentFolderIndex"));
            jO.put("OwnerIndex", resultSet.getVal("OwnerIndex"));

            jO.put("CreationDateTime", resultSet.getVal("CreationDateTime"));
            jO.put("RevisedDateTime", dmsRes.getVal("RevisedDateTime"));
            jO.put("ExpiryDateTime", dmsRes.getVal("ExpiryDateTime"));

            jO.put("ISSecureFlag", dmsRes.getVal("ISSecureFlag"));

            JSONArray jAIF = new JSONArray();
            // Each Field of the document becomes an object of type, name and value in DataFields,
            // kept in reply order.
            DMSXmlList indexList = dmsRes.createList("Fields", "Field");
            //For getting all data fields defined for the document
            indexList.reInitialize(true);
            while (indexList.hasMoreElements(true)) {
                JSONObject jIF = new JSONObject();
                jIF.put("IndexType", indexList.getVal("IndexType"));
                jIF.put("IndexName", indexList.getVal("IndexName"));
                jIF.put("IndexValue", indexList.getVal("IndexValue"));
                jAIF.put(jIF);
                indexList.skip(true);
            }

            String strDocOwner = "N";
            // The owner name is compared with the logged-in user's name ignoring case, giving
            // IsOwner "Y" or "N".
            if (resultSet.getVal("Owner").equalsIgnoreCase(sessionBean.getLoggedInUser().getUserName())) {
                strDocOwner = "Y";
            }
            jO.put("IsOwner", strDocOwner);

            String strDocCheckedoutBy = "";
            String strCheckoutByUser = resultSet.getVal("CheckoutBy");
            strDocCheckedoutBy = "N";
            // IsCheckoutBy is "Y" when CheckoutBy matches the logged-in user ignoring case, and
            // also whenever the user owns the document, even if someone else checked it out.
            if (strCheckoutByUser.equalsIgnoreCase(sessionBean.getLoggedInUser().getUserName()) || "Y".equalsIgnoreCase(strDocOwner)) {
                strDocCheckedoutBy = "Y";
            }
            jO.put("IsCheckoutBy", strDocCheckedoutBy);

            // The checkout user is reported only while CheckoutStatus is "Y"; otherwise "None" is
            // sent.
            if ("Y".equalsIgnoreCase(resultSet.getVal("CheckoutStatus"))) {
                jO.put("CheckoutBy", resultSet.getVal("CheckoutBy"));
            } else {
                jO.put("CheckoutBy", "None");
            }

            jO.put("DocumentType", resultSet.getVal("DocumentType"));

            jO.put("ISIndex", resultSet.getVal("ISIndex"));
            jO.put("DocumentVersionNo", resultSet.getVal("DocumentVersionNo"));
            jO.put("DataFields", jAIF);

            //Retrieving the Media Metadeta
            String sMediaMetadata = resultSet.getVal("MediaMetadata");
            // MediaMetadata is itself XML, and its Fields are flattened into numbered keys. The
            // first field goes to metaDataFieldName_0, metaDataFieldType_0 and MetadataValue_0,
            // the second to suffix 1, and so on, with MediaMetadataCount giving how many were
            // added.
            com.garlevel.dmsapi.DMSXmlResponse metaDataFieldListXmlResp = new com.garlevel.dmsapi.DMSXmlResponse(sMediaMetadata);
            com.garlevel.dmsapi.DMSXmlList metaDataFieldsList = metaDataFieldListXmlResp.createList("Fields", "Field");
            int intMetaDataFieldCount = 0;
            String metaDataFieldName = "";
            String metaDataFieldValue = "";
            String metaDataFieldType = "";

            metaDataFieldsList.reInitialize();
            while (metaDataFieldsList.hasMoreElements()) {
                metaDataFieldName = metaDataFieldsList.getVal("Name");
                metaDataFieldType = metaDataFieldsList.getVal("DataType");
                metaDataFieldValue = metaDataFieldsList.getVal("Value");

                // A field named DURATION in any case has its value reformatted by
                // EWUtility.convertDuration; other values pass through unchanged.
                if (metaDataFieldName.toUpperCase().equals("DURATION")) {
                    metaDataFieldValue = EWUtility.convertDuration(metaDataFieldValue);
                }

                jO.put("metaDataFieldName_" + intMetaDataFieldCount, metaDataFieldName);
                jO.put("metaDataFieldType_" + intMetaDataFieldCount, metaDataFieldType);
                jO.put("MetadataValue_" + intMetaDataFieldCount, metaDataFieldValue);

                metaDataFieldsList.skip();
                intMetaDataFieldCount++;
            }
            jO.put("MediaMetadataCount", intMetaDataFieldCount);

            jA.put(jO);
            resultSet.skip(true);
        }
        return jA.toString();
    }

    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession sessionObj) throws Exception {
        // Binds the request, session bean and session that the other two methods read, so this
        // must run before them.
        this.request = request;
        this.sessionBean = sessionBean;
        this.session = sessionObj;
        String optionalParamList = request.getParameter("OptionalParameters");
        // OptionalParameters is a comma-separated list whose names are appended to
        // requiredParameters. Null, the text "null" in any case, and an empty string add nothing.
        if (optionalParamList != null && !"null".equalsIgnoreCase(optionalParamList) && !"".equals(optionalParamList)) {
            StringTokenizer tokens = new StringTokenizer(optionalParamList, ",");
            while (tokens.hasMoreElements()) {
                this.requiredParameters.add((String) tokens.nextElement());
            }
        }
    }
}
