/*
 * Builds the request strings for the DMS calls by plain string concatenation, with no parser and
 * no shared state. The class has no fields and every public builder is an instance method, so any
 * instance gives the same output. A call builder opens the envelope with startCall, adds the
 * CabinetName/UserDBId pair through appendConnectInfo, appends one tag per argument in a fixed
 * order, and closes with endCall using the same call name. Fragment builders return pieces with no
 * envelope; callers join them into lists and hand the result to a call builder, which either wraps
 * it in its container tag (appendTag) or inserts it as it stands (appendXml). Shorter overloads
 * forward to a longer one with null for the tags they lack, so those tags drop out of the output.
 */
package com.garlevel.dmsapi;

import java.util.StringTokenizer;

/**
 * This class builds the input XML of the DMS calls.
 * Every call is written as
 * <?xml version="1.0"?><CallName_Input><Option>CallName</Option><Tag>value</Tag>...</CallName_Input>
 * with each argument under a tag named after it. A null argument is left out, any other value is
 * put in as given. The small builders return fragments (fields, criteria, list items) that the
 * callers nest into the calls: list arguments go in under their container tag, arguments that are
 * already whole elements (LookInFolder, DataDefCriterion, DataDefinition, ...) go in as they are.
 */
public class DMSInputXml
{
	/**
	 * Takes no arguments and sets nothing. The builders read no instance state, so one shared
	 * instance can serve any number of calls, from any number of callers, without one call's
	 * output affecting another's.
	 */
	public DMSInputXml()
	{
	}

	/**
	 * Opens a call with the XML declaration, the open <callName_Input> root and an <Option>
	 * element whose text repeats the call name. For "NGOGetRoutesList" the buffer starts as <?xml
	 * version="1.0"?><NGOGetRoutesList_Input><Option>NGOGetRoutesList</Option>. The root is left
	 * open, so endCall must follow with the same name once all arguments are in; every call
	 * builder here passes one literal to both.
	 */
	private static StringBuffer startCall(String callName)
	{
		// The declaration names only the version, with no encoding attribute, and is written first
		// so that it leads the finished string.
		StringBuffer sb = new StringBuffer("<?xml version=\"1.0\"?>");
		// Option is written straight after the root's open tag, so in every call it is the root's
		// first child and the argument tags come after it.
		sb.append('<').append(callName).append("_Input><Option>").append(callName).append("</Option>");
		// The open buffer goes back to the caller, which keeps appending inside the root until
		// endCall.
		return sb;
	}

	/**
	 * Closes the root opened by startCall and turns the buffer into the finished request. Anything
	 * appended to the buffer after this would land outside the root, which is why each builder
	 * calls it last, in its return statement.
	 */
	private static String endCall(StringBuffer sb, String callName)
	{
		// The closing name comes from the argument, not from anything remembered by startCall, so
		// passing a different name here would give a root whose open and close tags disagree.
		sb.append("</").append(callName).append("_Input>");
		return sb.toString();
	}

	/**
	 * Writes <tagName>value</tagName> for a non-null value and nothing for null; this one check is
	 * how every optional argument of every builder drops out. An empty string is not null, so ""
	 * still yields an empty element such as <Comment></Comment>; to leave a tag out a caller must
	 * pass null. The value goes in character for character, which is what lets a list argument
	 * built from fragments nest as child elements.
	 */
	private static void appendTag(StringBuffer sb, String tagName, String tagValue)
	{
		if (tagValue != null)
			sb.append('<').append(tagName).append('>').append(tagValue).append("</").append(tagName).append('>');
	}

	/**
	 * Boolean flags are never left out: true writes Y and false writes N, so thesaurusFlag=false
	 * still sends <ThesaurusFlag>N</ThesaurusFlag>.
	 */
	private static void appendTag(StringBuffer sb, String tagName, boolean flag)
	{
		// Hands a non-null String to the other overload, so its null check always passes here.
		appendTag(sb, tagName, flag ? "Y" : "N");
	}

	/* a fragment that is already a whole element goes in as it is */
	private static void appendXml(StringBuffer sb, String fragment)
	{
		// A null fragment adds nothing, and so does "". Otherwise the text goes in bare, with no
		// wrapping tag, because arguments such as LookInFolder or DataDefCriterion already carry
		// their own outer element. Sending such an element through appendTag instead would nest it
		// one level too deep, for example
		// <DataDefCriterion><DataDefCriterion>...</DataDefCriterion></DataDefCriterion>.
		if (fragment != null)
			sb.append(fragment);
	}

	/**
	 * Writes the pair that most calls put straight after <Option>. Either tag is dropped on null
	 * like any other. The builders' signatures do not all list the two in the same order
	 * (purgeAndCompact and getUserSql differ), but the output order is fixed here: CabinetName,
	 * then UserDBId.
	 */
	private static void appendConnectInfo(StringBuffer sb, String cabinetName, String userDBId)
	{
		appendTag(sb, "CabinetName", cabinetName);
		appendTag(sb, "UserDBId", userDBId);
	}

	/* ============================ cabinet / session ============================ */

	// NGOConnectCabinet
	public String getConnectCabinetXml(String cabinetName, String userName, String userPassword, String currentDateTime,
			String userExist, String mainGroupIndex, String userType, String locale)
	{
		// Writes CabinetName itself rather than through appendConnectInfo, since this method has
		// no UserDBId argument; the user name, password and the other settings follow in parameter
		// order.
		StringBuffer sb = startCall("NGOConnectCabinet");
		appendTag(sb, "CabinetName", cabinetName);
		appendTag(sb, "UserName", userName);
		appendTag(sb, "UserPassword", userPassword);
		appendTag(sb, "CurrentDateTime", currentDateTime);
		appendTag(sb, "UserExist", userExist);
		appendTag(sb, "MainGroupIndex", mainGroupIndex);
		appendTag(sb, "UserType", userType);
		appendTag(sb, "Locale", locale);
		return endCall(sb, "NGOConnectCabinet");
	}

	// NGODisconnectCabinet
	public String getDisconnectCabinetXml(String cabinetName, String userDBId)
	{
		// Sends only the connection pair. With both arguments null the result is the bare
		// envelope: the declaration, then
		// <NGODisconnectCabinet_Input><Option>NGODisconnectCabinet</Option></NGODisconnectCabinet_Input>.
		StringBuffer sb = startCall("NGODisconnectCabinet");
		appendConnectInfo(sb, cabinetName, userDBId);
		return endCall(sb, "NGODisconnectCabinet");
	}

	/* ================================= folder ================================= */

	// NGOGetFolderProperty
	public String getGetFolderPropertyXml(String cabinetName, String userDBId, String currentDateTime, String folderIndex,
			String dataAlsoFlag)
	{
		// The three tags after the connection pair follow parameter order.
		StringBuffer sb = startCall("NGOGetFolderProperty");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "CurrentDateTime", currentDateTime);
		appendTag(sb, "FolderIndex", folderIndex);
		// DataAlsoFlag is a String in this call, so null omits the tag rather than sending N as a
		// boolean flag would.
		appendTag(sb, "DataAlsoFlag", dataAlsoFlag);
		return endCall(sb, "NGOGetFolderProperty");
	}

	// NGOGetFolderIdForName
	public String getGetFolderIdForNameXml(String cabinetName, String userDBId, String parentFolderIndex, String folderName)
	{
		// ParentFolderIndex comes before FolderName, matching the parameter order.
		StringBuffer sb = startCall("NGOGetFolderIdForName");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "ParentFolderIndex", parentFolderIndex);
		appendTag(sb, "FolderName", folderName);
		return endCall(sb, "NGOGetFolderIdForName");
	}

	// NGOGetFolderListExt
	public String getGetFolderListExtXml(String cabinetName, String userDBId, String currentDateTime, String folderIndex,
			String previousFolderIndex, String lastSortField, String noOfRecordsToFetch, String orderBy,
			String dataAlsoFlag, String recursiveFlag, String sortOrder, String dataDefIndex, String folderType)
	{
		// Eleven tags follow the connection pair, in the order the parameters are declared, each
		// dropped on null; a caller that needs only some of them passes null for the rest.
		StringBuffer sb = startCall("NGOGetFolderListExt");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "CurrentDateTime", currentDateTime);
		appendTag(sb, "FolderIndex", folderIndex);
		appendTag(sb, "PreviousFolderIndex", previousFolderIndex);
		appendTag(sb, "LastSortField", lastSortField);
		appendTag(sb, "NoOfRecordsToFetch", noOfRecordsToFetch);
		appendTag(sb, "OrderBy", orderBy);
		appendTag(sb, "DataAlsoFlag", dataAlsoFlag);
		appendTag(sb, "RecursiveFlag", recursiveFlag);
		appendTag(sb, "SortOrder", sortOrder);
		appendTag(sb, "DataDefIndex", dataDefIndex);
		appendTag(sb, "FolderType", folderType);
		return endCall(sb, "NGOGetFolderListExt");
	}

	// NGOGetAncestorList
	public String getGetAncestorListXml(String cabinetName, String userDBId, String folderIndex, String hook)
	{
		// Two tags after the connection pair; Hook goes in as given, like every other value.
		StringBuffer sb = startCall("NGOGetAncestorList");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "FolderIndex", folderIndex);
		appendTag(sb, "Hook", hook);
		return endCall(sb, "NGOGetAncestorList");
	}

	// NGOProcessLocks
	public String getProcessLocksXml(String cabinetName, String userDBId, String currentDateTime, String lockComment,
			String lockFlag, String objectType, String objectIndex)
	{
		// Five tags after the connection pair, written in parameter order.
		StringBuffer sb = startCall("NGOProcessLocks");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "CurrentDateTime", currentDateTime);
		appendTag(sb, "LockComment", lockComment);
		appendTag(sb, "LockFlag", lockFlag);
		appendTag(sb, "ObjectType", objectType);
		appendTag(sb, "ObjectIndex", objectIndex);
		return endCall(sb, "NGOProcessLocks");
	}

	// NGOGetIDFromName
	public String getGetIDFromNameXml(String cabinetName, String userDBId, String objectType, String objectName,
			String parentFolderIndex)
	{
		// Forwards with null for MainGroupIndex, DataDefIndex and ReferenceFlag, so its output is
		// the eight-argument form's minus those three tags.
		return getGetIDFromNameXml(cabinetName, userDBId, objectType, objectName, parentFolderIndex, null, null, null);
	}

	// NGOGetIDFromName
	public String getGetIDFromNameXml(String cabinetName, String userDBId, String objectType, String objectName,
			String parentFolderIndex, String mainGroupIndex)
	{
		// Forwards with null for DataDefIndex and ReferenceFlag. All three overloads end in one
		// body, so the tag order cannot differ between them.
		return getGetIDFromNameXml(cabinetName, userDBId, objectType, objectName, parentFolderIndex, mainGroupIndex, null, null);
	}

	// NGOGetIDFromName
	public String getGetIDFromNameXml(String cabinetName, String userDBId, String objectType, String objectName,
			String parentFolderIndex, String mainGroupIndex, String dataDefIndex, String referenceFlag)
	{
		// Tag order: ObjectType, ObjectName, ParentFolderIndex, MainGroupIndex, DataDefIndex,
		// ReferenceFlag, each dropped on null.
		StringBuffer sb = startCall("NGOGetIDFromName");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "ObjectType", objectType);
		appendTag(sb, "ObjectName", objectName);
		appendTag(sb, "ParentFolderIndex", parentFolderIndex);
		appendTag(sb, "MainGroupIndex", mainGroupIndex);
		appendTag(sb, "DataDefIndex", dataDefIndex);
		appendTag(sb, "ReferenceFlag", referenceFlag);
		return endCall(sb, "NGOGetIDFromName");
	}

	/* ================================ document ================================ */

	// NGOGetDocumentProperty
	public String getGetDocumentPropertyXml(String cabinetName, String userDBId, String currentDateTime,
			String documentIndex, String dataAlsoFlag, String versionNo)
	{
		// Four tags after the connection pair, in parameter order; VersionNo is the last.
		StringBuffer sb = startCall("NGOGetDocumentProperty");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "CurrentDateTime", currentDateTime);
		appendTag(sb, "DocumentIndex", documentIndex);
		appendTag(sb, "DataAlsoFlag", dataAlsoFlag);
		appendTag(sb, "VersionNo", versionNo);
		return endCall(sb, "NGOGetDocumentProperty");
	}

	// NGOGetDocumentListExt
	public String getGetDocumentListExtXml(String cabinetName, String userDBId, String currentDateTime, String folderIndex,
			String documentIndex, String previousIndex, String lastSortField, String startPos, String noOfRecordsToFetch,
			String orderBy, String sortOrder, String dataAlsoFlag, String previousRefIndex, String lastRefField,
			String refOrderBy, String refSortOrder, String noOfReferenceToFetch, String referenceFlag, String recursiveFlag,
			String documentType, String docCountOnly, String linkDocFlag, String annotationFlag)
	{
		// Passes null for MetaDataAlsoFlag and RecordAlsoFlag, the two tags the longer overload
		// writes last, so the output is otherwise the same.
		return getGetDocumentListExtXml(cabinetName, userDBId, currentDateTime, folderIndex, documentIndex, previousIndex,
				lastSortField, startPos, noOfRecordsToFetch, orderBy, sortOrder, dataAlsoFlag, previousRefIndex, lastRefField,
				refOrderBy, refSortOrder, noOfReferenceToFetch, referenceFlag, recursiveFlag, documentType, docCountOnly,
				linkDocFlag, annotationFlag, null, null);
	}

	// NGOGetDocumentListExt
	public String getGetDocumentListExtXml(String cabinetName, String userDBId, String currentDateTime, String folderIndex,
			String documentIndex, String previousIndex, String lastSortField, String startPos, String noOfRecordsToFetch,
			String orderBy, String sortOrder, String dataAlsoFlag, String previousRefIndex, String lastRefField,
			String refOrderBy, String refSortOrder, String noOfReferenceToFetch, String referenceFlag, String recursiveFlag,
			String documentType, String docCountOnly, String linkDocFlag, String annotationFlag, String metaDataAlsoFlag,
			String recordAlsoFlag)
	{
		// Twenty-three tags follow the connection pair in parameter order. A caller that wants
		// only part of them still passes every argument, with null for those it does not want,
		// since each null drops one tag.
		StringBuffer sb = startCall("NGOGetDocumentListExt");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "CurrentDateTime", currentDateTime);
		appendTag(sb, "FolderIndex", folderIndex);
		appendTag(sb, "DocumentIndex", documentIndex);
		appendTag(sb, "PreviousIndex", previousIndex);
		appendTag(sb, "LastSortField", lastSortField);
		appendTag(sb, "StartPos", startPos);
		appendTag(sb, "NoOfRecordsToFetch", noOfRecordsToFetch);
		appendTag(sb, "OrderBy", orderBy);
		appendTag(sb, "SortOrder", sortOrder);
		appendTag(sb, "DataAlsoFlag", dataAlsoFlag);
		appendTag(sb, "PreviousRefIndex", previousRefIndex);
		appendTag(sb, "LastRefField", lastRefField);
		appendTag(sb, "RefOrderBy", refOrderBy);
		appendTag(sb, "RefSortOrder", refSortOrder);
		appendTag(sb, "NoOfReferenceToFetch", noOfReferenceToFetch);
		appendTag(sb, "ReferenceFlag", referenceFlag);
		appendTag(sb, "RecursiveFlag", recursiveFlag);
		appendTag(sb, "DocumentType", documentType);
		appendTag(sb, "DocCountOnly", docCountOnly);
		appendTag(sb, "LinkDocFlag", linkDocFlag);
		appendTag(sb, "AnnotationFlag", annotationFlag);
		appendTag(sb, "MetaDataAlsoFlag", metaDataAlsoFlag);
		appendTag(sb, "RecordAlsoFlag", recordAlsoFlag);
		return endCall(sb, "NGOGetDocumentListExt");
	}

	/* =============================== data class =============================== */

	// NGOGetDataDefProperty
	public String getGetDataDefPropertyXml(String cabinetName, String userDBId, String dataDefIndex)
	{
		// Sends only the connection pair and the data class index.
		StringBuffer sb = startCall("NGOGetDataDefProperty");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "DataDefIndex", dataDefIndex);
		return endCall(sb, "NGOGetDataDefProperty");
	}

	// NGOGetDataDefIdForName
	public String getGetDataDefIdForNameXml(String cabinetName, String userDBId, String dataDefName)
	{
		// The name-based lookup: the same envelope as the property call, with DataDefName in place
		// of DataDefIndex.
		StringBuffer sb = startCall("NGOGetDataDefIdForName");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "DataDefName", dataDefName);
		return endCall(sb, "NGOGetDataDefIdForName");
	}

	// NGOGetDataDefListExt
	public String getGetDataDefListExtXml(String cabinetName, String userDBId, String orderBy, String sortOrder,
			String previousIndex, String lastSortField, String noOfRecordsToFetch, String type, String groupIndex)
	{
		// Seven tags after the connection pair, in parameter order.
		StringBuffer sb = startCall("NGOGetDataDefListExt");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "OrderBy", orderBy);
		appendTag(sb, "SortOrder", sortOrder);
		appendTag(sb, "PreviousIndex", previousIndex);
		appendTag(sb, "LastSortField", lastSortField);
		appendTag(sb, "NoOfRecordsToFetch", noOfRecordsToFetch);
		appendTag(sb, "Type", type);
		appendTag(sb, "GroupIndex", groupIndex);
		return endCall(sb, "NGOGetDataDefListExt");
	}

	/* ================================= search ================================= */

	// fragment: the folder to look in, a whole <LookInFolder> element
	public String getLookInFolderXml(String folderIndex)
	{
		// Returns <LookInFolder>index</LookInFolder>, or "" for null. The search builders insert
		// the result with appendXml, where "" adds nothing, so a null folder leaves the search
		// without a LookInFolder tag.
		StringBuffer sb = new StringBuffer();
		appendTag(sb, "LookInFolder", folderIndex);
		return sb.toString();
	}

	// fragment: one data class of the <DataDefinitions> list
	public String getDataDefXml(String dataDefIndex)
	{
		// One <DataDefIndex> item. Callers join several and pass them as dataDefinitions, which
		// the search builders wrap: for "12" and "15" the request holds
		// <DataDefinitions><DataDefIndex>12</DataDefIndex><DataDefIndex>15</DataDefIndex></DataDefinitions>.
		StringBuffer sb = new StringBuffer();
		appendTag(sb, "DataDefIndex", dataDefIndex);
		return sb.toString();
	}

	// fragment: one data class field condition
	public String getDataDefCriteriaXml(String dataDefIndex, String indexId, String operator, String indexValue,
			String joinCondition)
	{
		// The <DataDefCriteria> wrapper is written even when every argument is null, giving
		// <DataDefCriteria></DataDefCriteria>. Several of these joined together form the
		// dataDefCriteria argument of getDataDefCriterionXml, which places them after a single
		// DataDefIndex.
		StringBuffer sb = new StringBuffer("<DataDefCriteria>");
		appendTag(sb, "DataDefIndex", dataDefIndex);
		appendTag(sb, "IndexId", indexId);
		appendTag(sb, "Operator", operator);
		appendTag(sb, "IndexValue", indexValue);
		appendTag(sb, "JoinCondition", joinCondition);
		sb.append("</DataDefCriteria>");
		return sb.toString();
	}

	// fragment: the data class conditions, a whole <DataDefCriterion> element
	public String getDataDefCriterionXml(String dataDefIndex, String dataDefCriteria)
	{
		// Produces a whole <DataDefCriterion> element, which is why the search builders insert it
		// with appendXml. The criteria string is appended bare because each item already carries
		// its own <DataDefCriteria> tags; a null dataDefIndex still leaves the wrapper and the
		// criteria.
		StringBuffer sb = new StringBuffer("<DataDefCriterion>");
		appendTag(sb, "DataDefIndex", dataDefIndex);
		appendXml(sb, dataDefCriteria);
		sb.append("</DataDefCriterion>");
		return sb.toString();
	}

	// fragment: one media metadata condition
	public String getMetaDataDefCriteriaXml(String metaDataName, String operator, String metaDataValue, String joinCondition)
	{
		// Same shape as the data class condition but keyed by MetaDataName and MetaDataValue; the
		// wrapper is present even when all four arguments are null.
		StringBuffer sb = new StringBuffer("<MetaDataDefCriteria>");
		appendTag(sb, "MetaDataName", metaDataName);
		appendTag(sb, "Operator", operator);
		appendTag(sb, "MetaDataValue", metaDataValue);
		appendTag(sb, "JoinCondition", joinCondition);
		sb.append("</MetaDataDefCriteria>");
		return sb.toString();
	}

	// fragment: the media metadata conditions, a whole <MetaDataDefCriterion> element
	public String getMetaDataDefCriterionXml(String metaDataDefCriteria)
	{
		// Unlike getDataDefCriterionXml, this wraps its argument with appendTag, so a null list
		// yields "" and the search overloads that take metaDataDefCriterion then send no such
		// element. An empty string, by contrast, yields
		// <MetaDataDefCriterion></MetaDataDefCriterion>.
		StringBuffer sb = new StringBuffer();
		appendTag(sb, "MetaDataDefCriterion", metaDataDefCriteria);
		return sb.toString();
	}

	// fragment: one global index condition of the <GlobalIndexCriterion> list
	public String getGlobIdCriteriaXml(String indexType, String indexId, String operator, String indexValue,
			String joinCondition)
	{
		// Items for the globalIndexCriterion argument of the document searches, which wrap the
		// joined items in <GlobalIndexCriterion> themselves; passing an already wrapped list would
		// nest that tag twice.
		StringBuffer sb = new StringBuffer("<GlobalIndexCriteria>");
		appendTag(sb, "IndexType", indexType);
		appendTag(sb, "IndexId", indexId);
		appendTag(sb, "Operator", operator);
		appendTag(sb, "IndexValue", indexValue);
		appendTag(sb, "JoinCondition", joinCondition);
		sb.append("</GlobalIndexCriteria>");
		return sb.toString();
	}

	// fragment: one object type of the <ObjectTypes> list
	public String getObjectTypeXml(String objectType)
	{
		// One <ObjectType> item; the joined items become the objectTypes argument, wrapped in
		// <ObjectTypes> by the document search.
		StringBuffer sb = new StringBuffer();
		appendTag(sb, "ObjectType", objectType);
		return sb.toString();
	}

	// fragment: one keyword of a <Keywords> list
	public String getKeywordXml(String keyword)
	{
		// One <Keyword> item for the keywords argument of the document search, which wraps the
		// list in <Keywords>; getKeywordDataXml builds the same items from a comma separated
		// string.
		StringBuffer sb = new StringBuffer();
		appendTag(sb, "Keyword", keyword);
		return sb.toString();
	}

	/**
	 * Writes the criteria shared by all four NGOSearchFolder overloads, right after startCall, so
	 * each overload only appends its own tags after MaximumHitCountFlag. LookInFolder and
	 * DataDefCriterion arrive as whole elements and go in bare; DataDefinitions arrives as items
	 * and is wrapped here.
	 */
	private static void appendSearchFolderCriteria(StringBuffer sb, String cabinetName, String userDBId,
			String lookInFolder, String includeSubFolder, String name, String owner, String creationDateRange,
			String expiryDateRange, String accessDateRange, String revisedDateRange, String dataDefinitions,
			String dataDefCriterion, String searchScope, String prevFolderList, String referenceFlag, String startFrom,
			String noOfRecordsToFetch, String orderBy, String sortOrder, String maximumHitCountFlag)
	{
		appendConnectInfo(sb, cabinetName, userDBId);
		// Placed right after the connection pair; null and the "" that getLookInFolderXml returns
		// for a null folder both add nothing.
		appendXml(sb, lookInFolder);
		appendTag(sb, "IncludeSubFolder", includeSubFolder);
		appendTag(sb, "Name", name);
		appendTag(sb, "Owner", owner);
		appendTag(sb, "CreationDateRange", creationDateRange);
		appendTag(sb, "ExpiryDateRange", expiryDateRange);
		appendTag(sb, "AccessDateRange", accessDateRange);
		appendTag(sb, "RevisedDateRange", revisedDateRange);
		appendTag(sb, "DataDefinitions", dataDefinitions);
		// Bare insert, since getDataDefCriterionXml output already carries its outer tag; wrapping
		// it again would double the element.
		appendXml(sb, dataDefCriterion);
		appendTag(sb, "SearchScope", searchScope);
		appendTag(sb, "PrevFolderList", prevFolderList);
		appendTag(sb, "ReferenceFlag", referenceFlag);
		appendTag(sb, "StartFrom", startFrom);
		appendTag(sb, "NoOfRecordsToFetch", noOfRecordsToFetch);
		appendTag(sb, "OrderBy", orderBy);
		appendTag(sb, "SortOrder", sortOrder);
		appendTag(sb, "MaximumHitCountFlag", maximumHitCountFlag);
	}

	// NGOSearchFolder
	public String getSearchFolderXml(String cabinetName, String userDBId, String lookInFolder, String includeSubFolder,
			String name, String owner, String creationDateRange, String expiryDateRange, String accessDateRange,
			String revisedDateRange, String dataDefinitions, String dataDefCriterion, String searchScope,
			String prevFolderList, String referenceFlag, String startFrom, String noOfRecordsToFetch, String orderBy,
			String sortOrder, String maximumHitCountFlag)
	{
		// The plainest folder search: only the shared criteria, ending with MaximumHitCountFlag.
		StringBuffer sb = startCall("NGOSearchFolder");
		appendSearchFolderCriteria(sb, cabinetName, userDBId, lookInFolder, includeSubFolder, name, owner,
				creationDateRange, expiryDateRange, accessDateRange, revisedDateRange, dataDefinitions, dataDefCriterion,
				searchScope, prevFolderList, referenceFlag, startFrom, noOfRecordsToFetch, orderBy, sortOrder,
				maximumHitCountFlag);
		return endCall(sb, "NGOSearchFolder");
	}

	// NGOSearchFolder
	public String getSearchFolderXml(String cabinetName, String userDBId, String lookInFolder, String includeSubFolder,
			String name, String owner, String creationDateRange, String expiryDateRange, String accessDateRange,
			String revisedDateRange, String dataDefinitions, String dataDefCriterion, String searchScope,
			String prevFolderList, String referenceFlag, String startFrom, String noOfRecordsToFetch, String orderBy,
			String sortOrder, String maximumHitCountFlag, String folderType, String includeTrashFlag, String showPath,
			String dataAlsoFlag, String prevFolderIndex)
	{
		// Adds FolderType, IncludeTrashFlag, ShowPath, DataAlsoFlag and PrevFolderIndex after the
		// shared criteria. The overloads are told apart only by their trailing parameters, so the
		// fifth trailing String here means PrevFolderIndex, while in the next overload the fifth
		// and sixth mean SortDataDefIndex and SortFieldIndex.
		StringBuffer sb = startCall("NGOSearchFolder");
		appendSearchFolderCriteria(sb, cabinetName, userDBId, lookInFolder, includeSubFolder, name, owner,
				creationDateRange, expiryDateRange, accessDateRange, revisedDateRange, dataDefinitions, dataDefCriterion,
				searchScope, prevFolderList, referenceFlag, startFrom, noOfRecordsToFetch, orderBy, sortOrder,
				maximumHitCountFlag);
		appendTag(sb, "FolderType", folderType);
		appendTag(sb, "IncludeTrashFlag", includeTrashFlag);
		appendTag(sb, "ShowPath", showPath);
		appendTag(sb, "DataAlsoFlag", dataAlsoFlag);
		appendTag(sb, "PrevFolderIndex", prevFolderIndex);
		return endCall(sb, "NGOSearchFolder");
	}

	// NGOSearchFolder, sorted on a data class field
	public String getSearchFolderXml(String cabinetName, String userDBId, String lookInFolder, String includeSubFolder,
			String name, String owner, String creationDateRange, String expiryDateRange, String accessDateRange,
			String revisedDateRange, String dataDefinitions, String dataDefCriterion, String searchScope,
			String prevFolderList, String referenceFlag, String startFrom, String noOfRecordsToFetch, String orderBy,
			String sortOrder, String maximumHitCountFlag, String folderType, String includeTrashFlag, String showPath,
			String dataAlsoFlag, String sortDataDefIndex, String sortFieldIndex)
	{
		// Matches the previous overload up to DataAlsoFlag, then writes the two sort tags instead
		// of PrevFolderIndex. It has as many parameters as the report overload below; the type of
		// the last one (String here, int there) decides which of the two a call binds to.
		StringBuffer sb = startCall("NGOSearchFolder");
		appendSearchFolderCriteria(sb, cabinetName, userDBId, lookInFolder, includeSubFolder, name, owner,
				creationDateRange, expiryDateRange, accessDateRange, revisedDateRange, dataDefinitions, dataDefCriterion,
				searchScope, prevFolderList, referenceFlag, startFrom, noOfRecordsToFetch, orderBy, sortOrder,
				maximumHitCountFlag);
		appendTag(sb, "FolderType", folderType);
		appendTag(sb, "IncludeTrashFlag", includeTrashFlag);
		appendTag(sb, "ShowPath", showPath);
		appendTag(sb, "DataAlsoFlag", dataAlsoFlag);
		appendTag(sb, "SortDataDefIndex", sortDataDefIndex);
		appendTag(sb, "SortFieldIndex", sortFieldIndex);
		return endCall(sb, "NGOSearchFolder");
	}

	// NGOSearchFolder, writing a report file instead of the result list
	public String getSearchFolderXml(String cabinetName, String userDBId, String lookInFolder, String includeSubFolder,
			String name, String owner, String creationDateRange, String expiryDateRange, String accessDateRange,
			String revisedDateRange, String dataDefinitions, String dataDefCriterion, String searchScope,
			String prevFolderList, String referenceFlag, String startFrom, String noOfRecordsToFetch, String orderBy,
			String sortOrder, String maximumHitCountFlag, String folderType, String includeTrashFlag, String showPath,
			String reportFlag, String dataAlsoFlag, int reportType)
	{
		// ReportFlag sits between ShowPath and DataAlsoFlag, and ReportType is written last.
		StringBuffer sb = startCall("NGOSearchFolder");
		appendSearchFolderCriteria(sb, cabinetName, userDBId, lookInFolder, includeSubFolder, name, owner,
				creationDateRange, expiryDateRange, accessDateRange, revisedDateRange, dataDefinitions, dataDefCriterion,
				searchScope, prevFolderList, referenceFlag, startFrom, noOfRecordsToFetch, orderBy, sortOrder,
				maximumHitCountFlag);
		appendTag(sb, "FolderType", folderType);
		appendTag(sb, "IncludeTrashFlag", includeTrashFlag);
		appendTag(sb, "ShowPath", showPath);
		appendTag(sb, "ReportFlag", reportFlag);
		appendTag(sb, "DataAlsoFlag", dataAlsoFlag);
		// reportType is an int, so ReportType is always sent, even for 0: reportType 3 gives
		// <ReportType>3</ReportType>.
		appendTag(sb, "ReportType", String.valueOf(reportType));
		return endCall(sb, "NGOSearchFolder");
	}

	/**
	 * Writes the forty tags, connection pair included, that every NGOSearchDocumentExt overload
	 * shares, ending at SecureFlagAlso; each overload then appends its own trailing tags. As in
	 * the folder search, LookInFolder and DataDefCriterion are inserted whole, while
	 * DataDefinitions, Keywords, GlobalIndexCriterion and ObjectTypes are lists of items wrapped
	 * here.
	 */
	private static void appendSearchDocumentCriteria(StringBuffer sb,
			String cabinetName, String userDBId, String lookInFolder, String includeSubFolder,
			String name, String owner, String likeSearchFlag, String fullTextSearch, String annotationSearchFlag,
			String creationDateRange, String expiryDateRange, String accessDateRange, String revisedDateRange,
			String dataDefinitions, String dataDefCriterion, String searchScope, String prevDocList,
			String keywordsAllFlag, String keywords, String globalIndexCriterion, String referenceFlag, String sortOrder,
			String mainGroupIndex, String startFrom, String noOfRecordsToFetch, String orderBy, String checkOutStatus,
			String checkOutByUser, String comment, String author, String annotation, String maximumHitCountFlag,
			String versionFlag, String objectTypes, String dataAlsoFlag, String documentSize, String documentType,
			String linkDocIndex, String showPath, String secureFlagAlso)
	{
		appendConnectInfo(sb, cabinetName, userDBId);
		appendXml(sb, lookInFolder);
		appendTag(sb, "IncludeSubFolder", includeSubFolder);
		appendTag(sb, "Name", name);
		appendTag(sb, "Owner", owner);
		appendTag(sb, "LikeSearchFlag", likeSearchFlag);
		appendTag(sb, "FullTextSearch", fullTextSearch);
		appendTag(sb, "AnnotationSearchFlag", annotationSearchFlag);
		appendTag(sb, "CreationDateRange", creationDateRange);
		appendTag(sb, "ExpiryDateRange", expiryDateRange);
		appendTag(sb, "AccessDateRange", accessDateRange);
		appendTag(sb, "RevisedDateRange", revisedDateRange);
		appendTag(sb, "DataDefinitions", dataDefinitions);
		// Bare insert of the whole element built by getDataDefCriterionXml.
		appendXml(sb, dataDefCriterion);
		appendTag(sb, "SearchScope", searchScope);
		appendTag(sb, "PrevDocList", prevDocList);
		appendTag(sb, "KeywordsAllFlag", keywordsAllFlag);
		// Wrapped here, so the argument is the joined <Keyword> items from getKeywordXml or
		// getKeywordDataXml.
		appendTag(sb, "Keywords", keywords);
		appendTag(sb, "GlobalIndexCriterion", globalIndexCriterion);
		appendTag(sb, "ReferenceFlag", referenceFlag);
		appendTag(sb, "SortOrder", sortOrder);
		appendTag(sb, "MainGroupIndex", mainGroupIndex);
		appendTag(sb, "StartFrom", startFrom);
		appendTag(sb, "NoOfRecordsToFetch", noOfRecordsToFetch);
		appendTag(sb, "OrderBy", orderBy);
		appendTag(sb, "CheckOutStatus", checkOutStatus);
		appendTag(sb, "CheckOutByUser", checkOutByUser);
		appendTag(sb, "Comment", comment);
		appendTag(sb, "Author", author);
		appendTag(sb, "Annotation", annotation);
		appendTag(sb, "MaximumHitCountFlag", maximumHitCountFlag);
		appendTag(sb, "VersionFlag", versionFlag);
		appendTag(sb, "ObjectTypes", objectTypes);
		appendTag(sb, "DataAlsoFlag", dataAlsoFlag);
		appendTag(sb, "DocumentSize", documentSize);
		appendTag(sb, "DocumentType", documentType);
		appendTag(sb, "LinkDocIndex", linkDocIndex);
		appendTag(sb, "ShowPath", showPath);
		appendTag(sb, "SecureFlagAlso", secureFlagAlso);
	}

	// NGOSearchDocumentExt
	public String getSearchDocumentExtXml(String cabinetName, String userDBId, String lookInFolder, String includeSubFolder,
			String name, String owner, String likeSearchFlag, String fullTextSearch, String annotationSearchFlag,
			String creationDateRange, String expiryDateRange, String accessDateRange, String revisedDateRange,
			String dataDefinitions, String dataDefCriterion, String searchScope, String prevDocList,
			String keywordsAllFlag, String keywords, String globalIndexCriterion, String referenceFlag, String sortOrder,
			String mainGroupIndex, String startFrom, String noOfRecordsToFetch, String orderBy, String checkOutStatus,
			String checkOutByUser, String comment, String author, String annotation, String maximumHitCountFlag,
			String versionFlag, String objectTypes, String dataAlsoFlag, String documentSize, String documentType,
			String linkDocIndex, String showPath, String secureFlagAlso,
			String prevDocIndex, String includeSystemFolder)
	{
		// Adds PrevDocIndex and IncludeSystemFolder after SecureFlagAlso. The eleven overloads
		// share only this prefix; their trailing tags differ in set and in order, so a change to
		// one trailing block does not reach the others.
		StringBuffer sb = startCall("NGOSearchDocumentExt");
		appendSearchDocumentCriteria(sb, cabinetName, userDBId, lookInFolder, includeSubFolder, name, owner,
				likeSearchFlag, fullTextSearch, annotationSearchFlag, creationDateRange, expiryDateRange,
				accessDateRange, revisedDateRange, dataDefinitions, dataDefCriterion, searchScope, prevDocList,
				keywordsAllFlag, keywords, globalIndexCriterion, referenceFlag, sortOrder, mainGroupIndex,
				startFrom, noOfRecordsToFetch, orderBy, checkOutStatus, checkOutByUser, comment, author, annotation,
				maximumHitCountFlag, versionFlag, objectTypes, dataAlsoFlag, documentSize, documentType,
				linkDocIndex, showPath, secureFlagAlso);
		appendTag(sb, "PrevDocIndex", prevDocIndex);
		appendTag(sb, "IncludeSystemFolder", includeSystemFolder);
		return endCall(sb, "NGOSearchDocumentExt");
	}

	// NGOSearchDocumentExt
	public String getSearchDocumentExtXml(String cabinetName, String userDBId, String lookInFolder, String includeSubFolder,
			String name, String owner, String likeSearchFlag, String fullTextSearch, String annotationSearchFlag,
			String creationDateRange, String expiryDateRange, String accessDateRange, String revisedDateRange,
			String dataDefinitions, String dataDefCriterion, String searchScope, String prevDocList,
			String keywordsAllFlag, String keywords, String globalIndexCriterion, String referenceFlag, String sortOrder,
			String mainGroupIndex, String startFrom, String noOfRecordsToFetch, String orderBy, String checkOutStatus,
			String checkOutByUser, String comment, String author, String annotation, String maximumHitCountFlag,
			String versionFlag, String objectTypes, String dataAlsoFlag, String documentSize, String documentType,
			String linkDocIndex, String showPath, String secureFlagAlso,
			String metaDataAlsoFlag, boolean thesaurusFlag)
	{
		// Has no PrevDocIndex or IncludeSystemFolder; its trailing pair is MetaDataAlsoFlag and a
		// boolean thesaurus flag.
		StringBuffer sb = startCall("NGOSearchDocumentExt");
		appendSearchDocumentCriteria(sb, cabinetName, userDBId, lookInFolder, includeSubFolder, name, owner,
				likeSearchFlag, fullTextSearch, annotationSearchFlag, creationDateRange, expiryDateRange,
				accessDateRange, revisedDateRange, dataDefinitions, dataDefCriterion, searchScope, prevDocList,
				keywordsAllFlag, keywords, globalIndexCriterion, referenceFlag, sortOrder, mainGroupIndex,
				startFrom, noOfRecordsToFetch, orderBy, checkOutStatus, checkOutByUser, comment, author, annotation,
				maximumHitCountFlag, versionFlag, objectTypes, dataAlsoFlag, documentSize, documentType,
				linkDocIndex, showPath, secureFlagAlso);
		appendTag(sb, "MetaDataAlsoFlag", metaDataAlsoFlag);
		// The boolean overload of appendTag is chosen here, so false sends N instead of dropping
		// the tag.
		appendTag(sb, "ThesaurusFlag", thesaurusFlag);
		return endCall(sb, "NGOSearchDocumentExt");
	}

	// NGOSearchDocumentExt
	public String getSearchDocumentExtXml(String cabinetName, String userDBId, String lookInFolder, String includeSubFolder,
			String name, String owner, String likeSearchFlag, String fullTextSearch, String annotationSearchFlag,
			String creationDateRange, String expiryDateRange, String accessDateRange, String revisedDateRange,
			String dataDefinitions, String dataDefCriterion, String searchScope, String prevDocList,
			String keywordsAllFlag, String keywords, String globalIndexCriterion, String referenceFlag, String sortOrder,
			String mainGroupIndex, String startFrom, String noOfRecordsToFetch, String orderBy, String checkOutStatus,
			String checkOutByUser, String comment, String author, String annotation, String maximumHitCountFlag,
			String versionFlag, String objectTypes, String dataAlsoFlag, String documentSize, String documentType,
			String linkDocIndex, String showPath, String secureFlagAlso,
			String prevDocIndex, String includeSystemFolder, boolean thesaurusFlag)
	{
		// The first overload plus ThesaurusFlag; its trailing String, String, boolean signature
		// keeps it apart from the String, boolean one above.
		StringBuffer sb = startCall("NGOSearchDocumentExt");
		appendSearchDocumentCriteria(sb, cabinetName, userDBId, lookInFolder, includeSubFolder, name, owner,
				likeSearchFlag, fullTextSearch, annotationSearchFlag, creationDateRange, expiryDateRange,
				accessDateRange, revisedDateRange, dataDefinitions, dataDefCriterion, searchScope, prevDocList,
				keywordsAllFlag, keywords, globalIndexCriterion, referenceFlag, sortOrder, mainGroupIndex,
				startFrom, noOfRecordsToFetch, orderBy, checkOutStatus, checkOutByUser, comment, author, annotation,
				maximumHitCountFlag, versionFlag, objectTypes, dataAlsoFlag, documentSize, documentType,
				linkDocIndex, showPath, secureFlagAlso);
		appendTag(sb, "PrevDocIndex", prevDocIndex);
		appendTag(sb, "IncludeSystemFolder", includeSystemFolder);
		appendTag(sb, "ThesaurusFlag", thesaurusFlag);
		return endCall(sb, "NGOSearchDocumentExt");
	}

	// NGOSearchDocumentExt, sorted on a data class field
	public String getSearchDocumentExtXml(String cabinetName, String userDBId, String lookInFolder, String includeSubFolder,
			String name, String owner, String likeSearchFlag, String fullTextSearch, String annotationSearchFlag,
			String creationDateRange, String expiryDateRange, String accessDateRange, String revisedDateRange,
			String dataDefinitions, String dataDefCriterion, String searchScope, String prevDocList,
			String keywordsAllFlag, String keywords, String globalIndexCriterion, String referenceFlag, String sortOrder,
			String mainGroupIndex, String startFrom, String noOfRecordsToFetch, String orderBy, String checkOutStatus,
			String checkOutByUser, String comment, String author, String annotation, String maximumHitCountFlag,
			String versionFlag, String objectTypes, String dataAlsoFlag, String documentSize, String documentType,
			String linkDocIndex, String showPath, String secureFlagAlso,
			String prevDocIndex, String includeSystemFolder, String sortDataDefIndex, String sortFieldIndex)
	{
		// Four trailing Strings: after PrevDocIndex and IncludeSystemFolder, the last two name the
		// data class and the field to sort on.
		StringBuffer sb = startCall("NGOSearchDocumentExt");
		appendSearchDocumentCriteria(sb, cabinetName, userDBId, lookInFolder, includeSubFolder, name, owner,
				likeSearchFlag, fullTextSearch, annotationSearchFlag, creationDateRange, expiryDateRange,
				accessDateRange, revisedDateRange, dataDefinitions, dataDefCriterion, searchScope, prevDocList,
				keywordsAllFlag, keywords, globalIndexCriterion, referenceFlag, sortOrder, mainGroupIndex,
				startFrom, noOfRecordsToFetch, orderBy, checkOutStatus, checkOutByUser, comment, author, annotation,
				maximumHitCountFlag, versionFlag, objectTypes, dataAlsoFlag, documentSize, documentType,
				linkDocIndex, showPath, secureFlagAlso);
		appendTag(sb, "PrevDocIndex", prevDocIndex);
		appendTag(sb, "IncludeSystemFolder", includeSystemFolder);
		appendTag(sb, "SortDataDefIndex", sortDataDefIndex);
		appendTag(sb, "SortFieldIndex", sortFieldIndex);
		return endCall(sb, "NGOSearchDocumentExt");
	}

	// NGOSearchDocumentExt
	public String getSearchDocumentExtXml(String cabinetName, String userDBId, String lookInFolder, String includeSubFolder,
			String name, String owner, String likeSearchFlag, String fullTextSearch, String annotationSearchFlag,
			String creationDateRange, String expiryDateRange, String accessDateRange, String revisedDateRange,
			String dataDefinitions, String dataDefCriterion, String searchScope, String prevDocList,
			String keywordsAllFlag, String keywords, String globalIndexCriterion, String referenceFlag, String sortOrder,
			String mainGroupIndex, String startFrom, String noOfRecordsToFetch, String orderBy, String checkOutStatus,
			String checkOutByUser, String comment, String author, String annotation, String maximumHitCountFlag,
			String versionFlag, String objectTypes, String dataAlsoFlag, String documentSize, String documentType,
			String linkDocIndex, String showPath, String secureFlagAlso,
			String prevDocIndex, String includeSystemFolder, boolean thesaurusFlag, boolean recordAlsoFlag)
	{
		// Ends with two booleans, so ThesaurusFlag and RecordAlsoFlag are always present, each as
		// Y or N.
		StringBuffer sb = startCall("NGOSearchDocumentExt");
		appendSearchDocumentCriteria(sb, cabinetName, userDBId, lookInFolder, includeSubFolder, name, owner,
				likeSearchFlag, fullTextSearch, annotationSearchFlag, creationDateRange, expiryDateRange,
				accessDateRange, revisedDateRange, dataDefinitions, dataDefCriterion, searchScope, prevDocList,
				keywordsAllFlag, keywords, globalIndexCriterion, referenceFlag, sortOrder, mainGroupIndex,
				startFrom, noOfRecordsToFetch, orderBy, checkOutStatus, checkOutByUser, comment, author, annotation,
				maximumHitCountFlag, versionFlag, objectTypes, dataAlsoFlag, documentSize, documentType,
				linkDocIndex, showPath, secureFlagAlso);
		appendTag(sb, "PrevDocIndex", prevDocIndex);
		appendTag(sb, "IncludeSystemFolder", includeSystemFolder);
		appendTag(sb, "ThesaurusFlag", thesaurusFlag);
		appendTag(sb, "RecordAlsoFlag", recordAlsoFlag);
		return endCall(sb, "NGOSearchDocumentExt");
	}

	// NGOSearchDocumentExt, sorted on a data class field
	public String getSearchDocumentExtXml(String cabinetName, String userDBId, String lookInFolder, String includeSubFolder,
			String name, String owner, String likeSearchFlag, String fullTextSearch, String annotationSearchFlag,
			String creationDateRange, String expiryDateRange, String accessDateRange, String revisedDateRange,
			String dataDefinitions, String dataDefCriterion, String searchScope, String prevDocList,
			String keywordsAllFlag, String keywords, String globalIndexCriterion, String referenceFlag, String sortOrder,
			String mainGroupIndex, String startFrom, String noOfRecordsToFetch, String orderBy, String checkOutStatus,
			String checkOutByUser, String comment, String author, String annotation, String maximumHitCountFlag,
			String versionFlag, String objectTypes, String dataAlsoFlag, String documentSize, String documentType,
			String linkDocIndex, String showPath, String secureFlagAlso,
			String prevDocIndex, String includeSystemFolder, String sortDataDefIndex, String sortFieldIndex, boolean thesaurusFlag)
	{
		// Sort tags, then ThesaurusFlag. This overload and the report one below both take five
		// trailing values, and only the type of the last (boolean here, String there) decides the
		// binding, so a null fifth argument can only reach the report overload.
		StringBuffer sb = startCall("NGOSearchDocumentExt");
		appendSearchDocumentCriteria(sb, cabinetName, userDBId, lookInFolder, includeSubFolder, name, owner,
				likeSearchFlag, fullTextSearch, annotationSearchFlag, creationDateRange, expiryDateRange,
				accessDateRange, revisedDateRange, dataDefinitions, dataDefCriterion, searchScope, prevDocList,
				keywordsAllFlag, keywords, globalIndexCriterion, referenceFlag, sortOrder, mainGroupIndex,
				startFrom, noOfRecordsToFetch, orderBy, checkOutStatus, checkOutByUser, comment, author, annotation,
				maximumHitCountFlag, versionFlag, objectTypes, dataAlsoFlag, documentSize, documentType,
				linkDocIndex, showPath, secureFlagAlso);
		appendTag(sb, "PrevDocIndex", prevDocIndex);
		appendTag(sb, "IncludeSystemFolder", includeSystemFolder);
		appendTag(sb, "SortDataDefIndex", sortDataDefIndex);
		appendTag(sb, "SortFieldIndex", sortFieldIndex);
		appendTag(sb, "ThesaurusFlag", thesaurusFlag);
		return endCall(sb, "NGOSearchDocumentExt");
	}

	// NGOSearchDocumentExt, writing a report file instead of the result list
	public String getSearchDocumentExtXml(String cabinetName, String userDBId, String lookInFolder, String includeSubFolder,
			String name, String owner, String likeSearchFlag, String fullTextSearch, String annotationSearchFlag,
			String creationDateRange, String expiryDateRange, String accessDateRange, String revisedDateRange,
			String dataDefinitions, String dataDefCriterion, String searchScope, String prevDocList,
			String keywordsAllFlag, String keywords, String globalIndexCriterion, String referenceFlag, String sortOrder,
			String mainGroupIndex, String startFrom, String noOfRecordsToFetch, String orderBy, String checkOutStatus,
			String checkOutByUser, String comment, String author, String annotation, String maximumHitCountFlag,
			String versionFlag, String objectTypes, String dataAlsoFlag, String documentSize, String documentType,
			String linkDocIndex, String showPath, String secureFlagAlso,
			String prevDocIndex, String includeSystemFolder, String sortDataDefIndex, String sortFieldIndex, String reportFlag)
	{
		// ReportFlag is written last, after the two sort tags.
		StringBuffer sb = startCall("NGOSearchDocumentExt");
		appendSearchDocumentCriteria(sb, cabinetName, userDBId, lookInFolder, includeSubFolder, name, owner,
				likeSearchFlag, fullTextSearch, annotationSearchFlag, creationDateRange, expiryDateRange,
				accessDateRange, revisedDateRange, dataDefinitions, dataDefCriterion, searchScope, prevDocList,
				keywordsAllFlag, keywords, globalIndexCriterion, referenceFlag, sortOrder, mainGroupIndex,
				startFrom, noOfRecordsToFetch, orderBy, checkOutStatus, checkOutByUser, comment, author, annotation,
				maximumHitCountFlag, versionFlag, objectTypes, dataAlsoFlag, documentSize, documentType,
				linkDocIndex, showPath, secureFlagAlso);
		appendTag(sb, "PrevDocIndex", prevDocIndex);
		appendTag(sb, "IncludeSystemFolder", includeSystemFolder);
		appendTag(sb, "SortDataDefIndex", sortDataDefIndex);
		appendTag(sb, "SortFieldIndex", sortFieldIndex);
		appendTag(sb, "ReportFlag", reportFlag);
		return endCall(sb, "NGOSearchDocumentExt");
	}

	// NGOSearchDocumentExt, with media metadata
	public String getSearchDocumentExtXml(String cabinetName, String userDBId, String lookInFolder, String includeSubFolder,
			String name, String owner, String likeSearchFlag, String fullTextSearch, String annotationSearchFlag,
			String creationDateRange, String expiryDateRange, String accessDateRange, String revisedDateRange,
			String dataDefinitions, String dataDefCriterion, String searchScope, String prevDocList,
			String keywordsAllFlag, String keywords, String globalIndexCriterion, String referenceFlag, String sortOrder,
			String mainGroupIndex, String startFrom, String noOfRecordsToFetch, String orderBy, String checkOutStatus,
			String checkOutByUser, String comment, String author, String annotation, String maximumHitCountFlag,
			String versionFlag, String objectTypes, String dataAlsoFlag, String documentSize, String documentType,
			String linkDocIndex, String showPath, String secureFlagAlso,
			String prevDocIndex, String includeSystemFolder, boolean thesaurusFlag, boolean recordAlsoFlag, String metaDataAlsoFlag, String metaDataDefCriterion)
	{
		// After the two booleans it adds MetaDataAlsoFlag and the whole <MetaDataDefCriterion>
		// element built by getMetaDataDefCriterionXml.
		StringBuffer sb = startCall("NGOSearchDocumentExt");
		appendSearchDocumentCriteria(sb, cabinetName, userDBId, lookInFolder, includeSubFolder, name, owner,
				likeSearchFlag, fullTextSearch, annotationSearchFlag, creationDateRange, expiryDateRange,
				accessDateRange, revisedDateRange, dataDefinitions, dataDefCriterion, searchScope, prevDocList,
				keywordsAllFlag, keywords, globalIndexCriterion, referenceFlag, sortOrder, mainGroupIndex,
				startFrom, noOfRecordsToFetch, orderBy, checkOutStatus, checkOutByUser, comment, author, annotation,
				maximumHitCountFlag, versionFlag, objectTypes, dataAlsoFlag, documentSize, documentType,
				linkDocIndex, showPath, secureFlagAlso);
		appendTag(sb, "PrevDocIndex", prevDocIndex);
		appendTag(sb, "IncludeSystemFolder", includeSystemFolder);
		appendTag(sb, "ThesaurusFlag", thesaurusFlag);
		appendTag(sb, "RecordAlsoFlag", recordAlsoFlag);
		appendTag(sb, "MetaDataAlsoFlag", metaDataAlsoFlag);
		// Bare insert, because the fragment already carries its outer tag; null or "" leaves it
		// out.
		appendXml(sb, metaDataDefCriterion);
		return endCall(sb, "NGOSearchDocumentExt");
	}

	// NGOSearchDocumentExt, sorted on a data class field
	public String getSearchDocumentExtXml(String cabinetName, String userDBId, String lookInFolder, String includeSubFolder,
			String name, String owner, String likeSearchFlag, String fullTextSearch, String annotationSearchFlag,
			String creationDateRange, String expiryDateRange, String accessDateRange, String revisedDateRange,
			String dataDefinitions, String dataDefCriterion, String searchScope, String prevDocList,
			String keywordsAllFlag, String keywords, String globalIndexCriterion, String referenceFlag, String sortOrder,
			String mainGroupIndex, String startFrom, String noOfRecordsToFetch, String orderBy, String checkOutStatus,
			String checkOutByUser, String comment, String author, String annotation, String maximumHitCountFlag,
			String versionFlag, String objectTypes, String dataAlsoFlag, String documentSize, String documentType,
			String linkDocIndex, String showPath, String secureFlagAlso,
			String prevDocIndex, String includeSystemFolder, String sortDataDefIndex, String sortFieldIndex, boolean thesaurusFlag, boolean recordAlsoFlag, String reserved1, String reserved2, String reserved3)
	{
		// The three reserved values are ordinary optional tags, written after RecordAlsoFlag and
		// dropped on null like any other.
		StringBuffer sb = startCall("NGOSearchDocumentExt");
		appendSearchDocumentCriteria(sb, cabinetName, userDBId, lookInFolder, includeSubFolder, name, owner,
				likeSearchFlag, fullTextSearch, annotationSearchFlag, creationDateRange, expiryDateRange,
				accessDateRange, revisedDateRange, dataDefinitions, dataDefCriterion, searchScope, prevDocList,
				keywordsAllFlag, keywords, globalIndexCriterion, referenceFlag, sortOrder, mainGroupIndex,
				startFrom, noOfRecordsToFetch, orderBy, checkOutStatus, checkOutByUser, comment, author, annotation,
				maximumHitCountFlag, versionFlag, objectTypes, dataAlsoFlag, documentSize, documentType,
				linkDocIndex, showPath, secureFlagAlso);
		appendTag(sb, "PrevDocIndex", prevDocIndex);
		appendTag(sb, "IncludeSystemFolder", includeSystemFolder);
		appendTag(sb, "SortDataDefIndex", sortDataDefIndex);
		appendTag(sb, "SortFieldIndex", sortFieldIndex);
		appendTag(sb, "ThesaurusFlag", thesaurusFlag);
		appendTag(sb, "RecordAlsoFlag", recordAlsoFlag);
		appendTag(sb, "Reserved1", reserved1);
		appendTag(sb, "Reserved2", reserved2);
		appendTag(sb, "Reserved3", reserved3);
		return endCall(sb, "NGOSearchDocumentExt");
	}

	// NGOSearchDocumentExt, writing a report file instead of the result list
	public String getSearchDocumentExtXml(String cabinetName, String userDBId, String lookInFolder, String includeSubFolder,
			String name, String owner, String likeSearchFlag, String fullTextSearch, String annotationSearchFlag,
			String creationDateRange, String expiryDateRange, String accessDateRange, String revisedDateRange,
			String dataDefinitions, String dataDefCriterion, String searchScope, String prevDocList,
			String keywordsAllFlag, String keywords, String globalIndexCriterion, String referenceFlag, String sortOrder,
			String mainGroupIndex, String startFrom, String noOfRecordsToFetch, String orderBy, String checkOutStatus,
			String checkOutByUser, String comment, String author, String annotation, String maximumHitCountFlag,
			String versionFlag, String objectTypes, String dataAlsoFlag, String documentSize, String documentType,
			String linkDocIndex, String showPath, String secureFlagAlso,
			String prevDocIndex, String includeSystemFolder, String sortDataDefIndex, String sortFieldIndex, String reportFlag, boolean thesaurusFlag, boolean recordAlsoFlag, String reserved1, String reserved2, String reserved3)
	{
		// Combines the sort tags, ReportFlag, both boolean flags and the reserved tags, in that
		// order.
		StringBuffer sb = startCall("NGOSearchDocumentExt");
		appendSearchDocumentCriteria(sb, cabinetName, userDBId, lookInFolder, includeSubFolder, name, owner,
				likeSearchFlag, fullTextSearch, annotationSearchFlag, creationDateRange, expiryDateRange,
				accessDateRange, revisedDateRange, dataDefinitions, dataDefCriterion, searchScope, prevDocList,
				keywordsAllFlag, keywords, globalIndexCriterion, referenceFlag, sortOrder, mainGroupIndex,
				startFrom, noOfRecordsToFetch, orderBy, checkOutStatus, checkOutByUser, comment, author, annotation,
				maximumHitCountFlag, versionFlag, objectTypes, dataAlsoFlag, documentSize, documentType,
				linkDocIndex, showPath, secureFlagAlso);
		appendTag(sb, "PrevDocIndex", prevDocIndex);
		appendTag(sb, "IncludeSystemFolder", includeSystemFolder);
		appendTag(sb, "SortDataDefIndex", sortDataDefIndex);
		appendTag(sb, "SortFieldIndex", sortFieldIndex);
		appendTag(sb, "ReportFlag", reportFlag);
		appendTag(sb, "ThesaurusFlag", thesaurusFlag);
		appendTag(sb, "RecordAlsoFlag", recordAlsoFlag);
		appendTag(sb, "Reserved1", reserved1);
		appendTag(sb, "Reserved2", reserved2);
		appendTag(sb, "Reserved3", reserved3);
		return endCall(sb, "NGOSearchDocumentExt");
	}

	// NGOSearchDocumentExt, writing a report file instead of the result list, with media metadata
	public String getSearchDocumentExtXml(String cabinetName, String userDBId, String lookInFolder, String includeSubFolder,
			String name, String owner, String likeSearchFlag, String fullTextSearch, String annotationSearchFlag,
			String creationDateRange, String expiryDateRange, String accessDateRange, String revisedDateRange,
			String dataDefinitions, String dataDefCriterion, String searchScope, String prevDocList,
			String keywordsAllFlag, String keywords, String globalIndexCriterion, String referenceFlag, String sortOrder,
			String mainGroupIndex, String startFrom, String noOfRecordsToFetch, String orderBy, String checkOutStatus,
			String checkOutByUser, String comment, String author, String annotation, String maximumHitCountFlag,
			String versionFlag, String objectTypes, String dataAlsoFlag, String documentSize, String documentType,
			String linkDocIndex, String showPath, String secureFlagAlso,
			String prevDocIndex, String includeSystemFolder, String sortDataDefIndex, String sortFieldIndex, String reportFlag, boolean thesaurusFlag, boolean recordAlsoFlag, String reserved1, String reserved2, String reserved3, String metaDataAlsoFlag, String metaDataDefCriterion)
	{
		// The longest form: everything the previous overload writes, then MetaDataAlsoFlag and the
		// bare metadata criterion element at the very end of the call.
		StringBuffer sb = startCall("NGOSearchDocumentExt");
		appendSearchDocumentCriteria(sb, cabinetName, userDBId, lookInFolder, includeSubFolder, name, owner,
				likeSearchFlag, fullTextSearch, annotationSearchFlag, creationDateRange, expiryDateRange,
				accessDateRange, revisedDateRange, dataDefinitions, dataDefCriterion, searchScope, prevDocList,
				keywordsAllFlag, keywords, globalIndexCriterion, referenceFlag, sortOrder, mainGroupIndex,
				startFrom, noOfRecordsToFetch, orderBy, checkOutStatus, checkOutByUser, comment, author, annotation,
				maximumHitCountFlag, versionFlag, objectTypes, dataAlsoFlag, documentSize, documentType,
				linkDocIndex, showPath, secureFlagAlso);
		appendTag(sb, "PrevDocIndex", prevDocIndex);
		appendTag(sb, "IncludeSystemFolder", includeSystemFolder);
		appendTag(sb, "SortDataDefIndex", sortDataDefIndex);
		appendTag(sb, "SortFieldIndex", sortFieldIndex);
		appendTag(sb, "ReportFlag", reportFlag);
		appendTag(sb, "ThesaurusFlag", thesaurusFlag);
		appendTag(sb, "RecordAlsoFlag", recordAlsoFlag);
		appendTag(sb, "Reserved1", reserved1);
		appendTag(sb, "Reserved2", reserved2);
		appendTag(sb, "Reserved3", reserved3);
		appendTag(sb, "MetaDataAlsoFlag", metaDataAlsoFlag);
		appendXml(sb, metaDataDefCriterion);
		return endCall(sb, "NGOSearchDocumentExt");
	}

	/* ========================= folder: add, change, move ========================= */

	// NGOAddFolder
	public String getAddFolderXml(String cabinetName, String userDBId, String parentFolderIndex, String folderName,
			String creationDateTime, String accessType, String imageVolumeIndex, String folderType, String location,
			String expiryDateTime, String versionFlag, String comment, String ownerIndex, String enableFTS, String acl,
			String aclMoreFlag, String inheritRightsFlag, String enableSecure, String duplicateName, String nameLength,
			String noOfDocuments, String noOfSubFolders)
	{
		// Forwards with null for FinalizedFlag, FinalizedBy and DataDefinition, so a folder added
		// through this overload carries none of those tags.
		return getAddFolderXml(cabinetName, userDBId, parentFolderIndex, folderName, creationDateTime, accessType,
				imageVolumeIndex, folderType, location, expiryDateTime, versionFlag, comment, ownerIndex, enableFTS, acl,
				aclMoreFlag, inheritRightsFlag, enableSecure, duplicateName, nameLength, noOfDocuments, noOfSubFolders,
				null, null, null);
	}

	// NGOAddFolder; dataDefinition holds the DataDefName (or DataDefIndex) and Fields of the folder's data class
	public String getAddFolderXml(String cabinetName, String userDBId, String parentFolderIndex, String folderName,
			String creationDateTime, String accessType, String imageVolumeIndex, String folderType, String location,
			String expiryDateTime, String versionFlag, String comment, String ownerIndex, String enableFTS, String acl,
			String aclMoreFlag, String inheritRightsFlag, String enableSecure, String duplicateName, String nameLength,
			String noOfDocuments, String noOfSubFolders, String finalizedFlag, String finalizedBy, String dataDefinition)
	{
		// Twenty-three tags follow the connection pair, in parameter order.
		StringBuffer sb = startCall("NGOAddFolder");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "ParentFolderIndex", parentFolderIndex);
		appendTag(sb, "FolderName", folderName);
		appendTag(sb, "CreationDateTime", creationDateTime);
		appendTag(sb, "AccessType", accessType);
		appendTag(sb, "ImageVolumeIndex", imageVolumeIndex);
		appendTag(sb, "FolderType", folderType);
		appendTag(sb, "Location", location);
		appendTag(sb, "ExpiryDateTime", expiryDateTime);
		appendTag(sb, "VersionFlag", versionFlag);
		appendTag(sb, "Comment", comment);
		appendTag(sb, "OwnerIndex", ownerIndex);
		appendTag(sb, "EnableFTS", enableFTS);
		appendTag(sb, "ACL", acl);
		appendTag(sb, "ACLMoreFlag", aclMoreFlag);
		appendTag(sb, "InheritRightsFlag", inheritRightsFlag);
		appendTag(sb, "EnableSecure", enableSecure);
		appendTag(sb, "DuplicateName", duplicateName);
		appendTag(sb, "NameLength", nameLength);
		appendTag(sb, "NoOfDocuments", noOfDocuments);
		appendTag(sb, "NoOfSubFolders", noOfSubFolders);
		appendTag(sb, "FinalizedFlag", finalizedFlag);
		appendTag(sb, "FinalizedBy", finalizedBy);
		// Wrapped by appendTag, so passing getChangeFolderPropDataDefXml output here would nest
		// DataDefinition twice; that whole-element form belongs to getChangeFolderPropertyXml.
		appendTag(sb, "DataDefinition", dataDefinition);
		return endCall(sb, "NGOAddFolder");
	}

	// fragment: a folder's data class with its fields, a whole <DataDefinition> element
	public String getChangeFolderPropDataDefXml(String fields, String dataDefIndex)
	{
		// Returns a whole element with DataDefIndex before Fields, though the parameters run the
		// other way. Whatever is passed as fields is wrapped in <Fields>, so it should be the
		// items, such as joined getChangeDocPropFieldXml output, not a whole <Fields> element.
		StringBuffer sb = new StringBuffer("<DataDefinition>");
		appendTag(sb, "DataDefIndex", dataDefIndex);
		appendTag(sb, "Fields", fields);
		sb.append("</DataDefinition>");
		return sb.toString();
	}

	// NGOChangeFolderProperty; dataDefinition is a whole <DataDefinition> element
	public String getChangeFolderPropertyXml(String cabinetName, String userDBId, String currentDateTime,
			String parentFolderIndex, String folderIndex, String folderName, String imageVolumeIndex, String versionFlag,
			String comment, String expiryDateTime, String enableFTS, String accessType, String finalizedFlag,
			String dataDefinition, String owner, String enableSecure, String nameLength)
	{
		// Fifteen tags after the connection pair, in parameter order, with the data class element
		// between FinalizedFlag and Owner.
		StringBuffer sb = startCall("NGOChangeFolderProperty");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "CurrentDateTime", currentDateTime);
		appendTag(sb, "ParentFolderIndex", parentFolderIndex);
		appendTag(sb, "FolderIndex", folderIndex);
		appendTag(sb, "FolderName", folderName);
		appendTag(sb, "ImageVolumeIndex", imageVolumeIndex);
		appendTag(sb, "VersionFlag", versionFlag);
		appendTag(sb, "Comment", comment);
		appendTag(sb, "ExpiryDateTime", expiryDateTime);
		appendTag(sb, "EnableFTS", enableFTS);
		appendTag(sb, "AccessType", accessType);
		appendTag(sb, "FinalizedFlag", finalizedFlag);
		// Bare insert: the argument is the complete element from getChangeFolderPropDataDefXml, so
		// wrapping it again would double the tag.
		appendXml(sb, dataDefinition);
		appendTag(sb, "Owner", owner);
		appendTag(sb, "EnableSecure", enableSecure);
		appendTag(sb, "NameLength", nameLength);
		return endCall(sb, "NGOChangeFolderProperty");
	}

	// NGOMoveFolder
	public String getMoveFolderXml(String cabinetName, String userDBId, String currentDateTime, String folderIndex,
			String destFolderIndex, String parentFolderIndex, String duplicateName, String nameLength,
			String inheritRightsFlag)
	{
		// Seven tags after the connection pair; DestFolderIndex comes before ParentFolderIndex.
		StringBuffer sb = startCall("NGOMoveFolder");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "CurrentDateTime", currentDateTime);
		appendTag(sb, "FolderIndex", folderIndex);
		appendTag(sb, "DestFolderIndex", destFolderIndex);
		appendTag(sb, "ParentFolderIndex", parentFolderIndex);
		appendTag(sb, "DuplicateName", duplicateName);
		appendTag(sb, "NameLength", nameLength);
		appendTag(sb, "InheritRightsFlag", inheritRightsFlag);
		return endCall(sb, "NGOMoveFolder");
	}

	// NGODeleteFolder
	public String getDeleteFolderXml(String cabinetName, String userDBId, String folderIndex, String purgeFlag,
			String parentFolderIndex, String referenceFlag)
	{
		// Four tags after the connection pair, in parameter order.
		StringBuffer sb = startCall("NGODeleteFolder");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "FolderIndex", folderIndex);
		appendTag(sb, "PurgeFlag", purgeFlag);
		appendTag(sb, "ParentFolderIndex", parentFolderIndex);
		appendTag(sb, "ReferenceFlag", referenceFlag);
		return endCall(sb, "NGODeleteFolder");
	}

	/* =================== document: change, move, copy, delete, pages =================== */

	// fragment: one field (IndexId, IndexType, IndexValue) of a <Fields> list
	public String getChangeDocPropFieldXml(String indexId, String indexType, String indexValue)
	{
		// Always wraps in <Field>, even if all three values are null. Joined items form the fields
		// argument of getChangeFolderPropDataDefXml, getChangeDocPropDataDefXml and the global
		// index calls, which wrap them in <Fields>.
		StringBuffer sb = new StringBuffer("<Field>");
		appendTag(sb, "IndexId", indexId);
		appendTag(sb, "IndexType", indexType);
		appendTag(sb, "IndexValue", indexValue);
		sb.append("</Field>");
		return sb.toString();
	}

	// fragment: a document's data class with its fields, a whole <DataDefinition> element
	public String getChangeDocPropDataDefXml(String dataDefName, String fields)
	{
		// A whole element keyed by DataDefName, where the folder variant uses DataDefIndex;
		// getChangeDocumentPropertyXml inserts it bare.
		StringBuffer sb = new StringBuffer("<DataDefinition>");
		appendTag(sb, "DataDefName", dataDefName);
		appendTag(sb, "Fields", fields);
		sb.append("</DataDefinition>");
		return sb.toString();
	}

	// fragment: the <Keyword> items of a comma separated keyword list
	public String getKeywordDataXml(String keywords)
	{
		// Splits on commas with StringTokenizer, which skips empty tokens and does not trim:
		// "a,,b" gives two Keyword items and "a, b" gives <Keyword>a</Keyword><Keyword>
		// b</Keyword>. Null, "" or a string of only commas returns "".
		StringBuffer sb = new StringBuffer();
		if (keywords != null)
		{
			StringTokenizer st = new StringTokenizer(keywords, ",");
			while (st.hasMoreTokens())
				appendTag(sb, "Keyword", st.nextToken());
		}
		return sb.toString();
	}

	// fragment: one keyword (a getKeywordXml fragment) of the <Keywords> list of a document
	public String getKeywordPropertyXml(String keywordXml)
	{
		// Wraps one keyword item: getKeywordXml("x") passed in gives
		// <KeywordProperty><Keyword>x</Keyword></KeywordProperty>; null gives "".
		StringBuffer sb = new StringBuffer();
		appendTag(sb, "KeywordProperty", keywordXml);
		return sb.toString();
	}

	// NGOChangeDocumentProperty
	public String getChangeDocumentPropertyXml(String cabinetName, String userDBId, String mainGroupIndex,
			String documentIndex, String noOfPages, String documentName, String owner, String revisedDateTime,
			String accessType, String versionFlag, String expiryDateTime, String createdByAppName, String documentType,
			String documentSize, String textISIndex, String isIndex, String thumbnailISIndex, String documentLock,
			String author, String enableLog, String comment, String checkOutStatus, String ftsFlag, String docStatus,
			String acl, String aclMoreFlag, String expiryAction, String keywords, String dataDefinition,
			String globalIndexes, String versionComment, String parentFolderIndex)
	{
		// Forwards with null for OwnerIndex and OwnerType, the last two tags.
		return getChangeDocumentPropertyXml(cabinetName, userDBId, mainGroupIndex, documentIndex, noOfPages, documentName,
				owner, revisedDateTime, accessType, versionFlag, expiryDateTime, createdByAppName, documentType,
				documentSize, textISIndex, isIndex, thumbnailISIndex, documentLock, author, enableLog, comment,
				checkOutStatus, ftsFlag, docStatus, acl, aclMoreFlag, expiryAction, keywords, dataDefinition,
				globalIndexes, versionComment, parentFolderIndex, null, null);
	}

	// NGOChangeDocumentProperty; keywords are <Keyword> items, dataDefinition is a whole <DataDefinition> element
	public String getChangeDocumentPropertyXml(String cabinetName, String userDBId, String mainGroupIndex,
			String documentIndex, String noOfPages, String documentName, String owner, String revisedDateTime,
			String accessType, String versionFlag, String expiryDateTime, String createdByAppName, String documentType,
			String documentSize, String textISIndex, String isIndex, String thumbnailISIndex, String documentLock,
			String author, String enableLog, String comment, String checkOutStatus, String ftsFlag, String docStatus,
			String acl, String aclMoreFlag, String expiryAction, String keywords, String dataDefinition,
			String globalIndexes, String versionComment, String parentFolderIndex, String ownerIndex, String ownerType)
	{
		// Thirty-two tags follow the connection pair, in parameter order.
		StringBuffer sb = startCall("NGOChangeDocumentProperty");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "MainGroupIndex", mainGroupIndex);
		appendTag(sb, "DocumentIndex", documentIndex);
		appendTag(sb, "NoOfPages", noOfPages);
		appendTag(sb, "DocumentName", documentName);
		appendTag(sb, "Owner", owner);
		appendTag(sb, "RevisedDateTime", revisedDateTime);
		appendTag(sb, "AccessType", accessType);
		appendTag(sb, "VersionFlag", versionFlag);
		appendTag(sb, "ExpiryDateTime", expiryDateTime);
		appendTag(sb, "CreatedByAppName", createdByAppName);
		appendTag(sb, "DocumentType", documentType);
		appendTag(sb, "DocumentSize", documentSize);
		appendTag(sb, "TextISIndex", textISIndex);
		appendTag(sb, "ISIndex", isIndex);
		appendTag(sb, "ThumbnailISIndex", thumbnailISIndex);
		appendTag(sb, "DocumentLock", documentLock);
		appendTag(sb, "Author", author);
		appendTag(sb, "EnableLog", enableLog);
		appendTag(sb, "Comment", comment);
		appendTag(sb, "CheckOutStatus", checkOutStatus);
		appendTag(sb, "FTSFlag", ftsFlag);
		appendTag(sb, "DocStatus", docStatus);
		appendTag(sb, "ACL", acl);
		appendTag(sb, "ACLMoreFlag", aclMoreFlag);
		appendTag(sb, "ExpiryAction", expiryAction);
		// Wrapped here in <Keywords>, so getKeywordDataXml output fits directly.
		appendTag(sb, "Keywords", keywords);
		// Bare insert: getChangeDocPropDataDefXml output already carries <DataDefinition>.
		appendXml(sb, dataDefinition);
		appendTag(sb, "GlobalIndexes", globalIndexes);
		appendTag(sb, "VersionComment", versionComment);
		appendTag(sb, "ParentFolderIndex", parentFolderIndex);
		appendTag(sb, "OwnerIndex", ownerIndex);
		appendTag(sb, "OwnerType", ownerType);
		return endCall(sb, "NGOChangeDocumentProperty");
	}

	// fragment: the <Document> items (DocumentIndex, ParentFolderIndex) of a comma separated document list
	public String getMoveDocumentIndexList(String documentIndexList, String parentFolderIndex)
	{
		// Emits one <Document> per comma separated index, each with the same ParentFolderIndex:
		// "5,9" with parent "3" gives
		// <Document><DocumentIndex>5</DocumentIndex><ParentFolderIndex>3</ParentFolderIndex></Document>
		// and the same for 9. Empty tokens are skipped; a null parent leaves each item with
		// DocumentIndex only; a null list returns "".
		StringBuffer sb = new StringBuffer();
		if (documentIndexList != null)
		{
			// Only the comma separates, so spaces stay part of each index.
			StringTokenizer st = new StringTokenizer(documentIndexList, ",");
			while (st.hasMoreTokens())
			{
				sb.append("<Document>");
				appendTag(sb, "DocumentIndex", st.nextToken());
				appendTag(sb, "ParentFolderIndex", parentFolderIndex);
				sb.append("</Document>");
			}
		}
		return sb.toString();
	}

	// NGOMoveDocumentExt; documents are <Document> items
	public String getMoveDocumentExt(String cabinetName, String userDBId, String documents, String destFolderIndex,
			String currentDateTime, String imageVolumeIndex, String duplicateName, String referenceFlag)
	{
		// documents is wrapped in <Documents>, so it takes getMoveDocumentIndexList output
		// directly.
		StringBuffer sb = startCall("NGOMoveDocumentExt");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "Documents", documents);
		appendTag(sb, "DestFolderIndex", destFolderIndex);
		appendTag(sb, "CurrentDateTime", currentDateTime);
		appendTag(sb, "ImageVolumeIndex", imageVolumeIndex);
		appendTag(sb, "DuplicateName", duplicateName);
		appendTag(sb, "ReferenceFlag", referenceFlag);
		return endCall(sb, "NGOMoveDocumentExt");
	}

	// NGOCopyDocumentExt
	public String getCopyDocumentXml(String cabinetName, String userDBId, String currentDateTime, String documentIndex,
			String destFolderIndex, String parentFolderIndex, String dataAlsoFlag)
	{
		// Six tags after the connection pair, sent under the NGOCopyDocumentExt call name.
		StringBuffer sb = startCall("NGOCopyDocumentExt");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "CurrentDateTime", currentDateTime);
		appendTag(sb, "DocumentIndex", documentIndex);
		appendTag(sb, "DestFolderIndex", destFolderIndex);
		appendTag(sb, "ParentFolderIndex", parentFolderIndex);
		appendTag(sb, "DataAlsoFlag", dataAlsoFlag);
		return endCall(sb, "NGOCopyDocumentExt");
	}

	// NGODeleteDocumentExt; documents are <Document> items
	public String getDeleteDocumentExt(String cabinetName, String userDBId, String documents, String purgeFlag)
	{
		// Shares the <Documents> list shape with the move call, so getMoveDocumentIndexList output
		// fits here too.
		StringBuffer sb = startCall("NGODeleteDocumentExt");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "Documents", documents);
		appendTag(sb, "PurgeFlag", purgeFlag);
		return endCall(sb, "NGODeleteDocumentExt");
	}

	// NGODeleteDocument
	public String getDeleteDocumentXml(String cabinetName, String userDBId, String documentIndex, String purgeFlag,
			String parentFolderIndex)
	{
		// Single-document form: the index and its parent go in as plain tags, not as a <Documents>
		// list.
		StringBuffer sb = startCall("NGODeleteDocument");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "DocumentIndex", documentIndex);
		appendTag(sb, "PurgeFlag", purgeFlag);
		appendTag(sb, "ParentFolderIndex", parentFolderIndex);
		return endCall(sb, "NGODeleteDocument");
	}

	// NGOGetDocPageBinData
	public String getGetDocPageBinDataXml(String cabinetName, String userDBId, String pageNo, String versionNo,
			String documentIndex)
	{
		// Three tags after the connection pair; PageNo comes first.
		StringBuffer sb = startCall("NGOGetDocPageBinData");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "PageNo", pageNo);
		appendTag(sb, "VersionNo", versionNo);
		appendTag(sb, "DocumentIndex", documentIndex);
		return endCall(sb, "NGOGetDocPageBinData");
	}

	// NGOSetDocPageBinData
	public String getSetDocPageBinDataXml(String cabinetName, String userDBId, String pageNo, String documentIndex,
			String versionNo, String binData)
	{
		// BinData goes in exactly as passed; this method does not encode it, so the caller passes
		// it in the form the server expects.
		StringBuffer sb = startCall("NGOSetDocPageBinData");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "PageNo", pageNo);
		appendTag(sb, "DocumentIndex", documentIndex);
		appendTag(sb, "VersionNo", versionNo);
		appendTag(sb, "BinData", binData);
		return endCall(sb, "NGOSetDocPageBinData");
	}

	// NGOBulkUpload: adds a document already stored on the image server, creating the folder path
	public String getBulkUploadXml(String cabinetName, String userDBId, String folderName, String rootFolderPath,
			String documentName, String isDocIndex, String isVolumeId, String comment, String createdByAppName,
			String documentSize, String noOfPages, String createFolderFlag, String documentType,
			String documentDataDefList, String folderDataDefList)
	{
		// Forwards with null DuplicateDocument, so that tag is absent.
		return getBulkUploadXml(cabinetName, userDBId, folderName, rootFolderPath, documentName, isDocIndex, isVolumeId,
				comment, createdByAppName, documentSize, noOfPages, createFolderFlag, documentType, documentDataDefList,
				folderDataDefList, null);
	}

	// NGOBulkUpload: adds a document already stored on the image server, creating the folder path
	public String getBulkUploadXml(String cabinetName, String userDBId, String folderName, String rootFolderPath,
			String documentName, String isDocIndex, String isVolumeId, String comment, String createdByAppName,
			String documentSize, String noOfPages, String createFolderFlag, String documentType,
			String documentDataDefList, String folderDataDefList, String duplicateDocument)
	{
		// Fourteen tags after the connection pair. Both data class lists are wrapped in their own
		// tags here, so they take the inner content, not whole elements.
		StringBuffer sb = startCall("NGOBulkUpload");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "FolderName", folderName);
		appendTag(sb, "RootFolderPath", rootFolderPath);
		appendTag(sb, "DocumentName", documentName);
		appendTag(sb, "ISDocIndex", isDocIndex);
		appendTag(sb, "ISVolumeId", isVolumeId);
		appendTag(sb, "Comment", comment);
		appendTag(sb, "CreatedByAppName", createdByAppName);
		appendTag(sb, "DocumentSize", documentSize);
		appendTag(sb, "NoOfPages", noOfPages);
		appendTag(sb, "CreateFolderFlag", createFolderFlag);
		appendTag(sb, "DocumentType", documentType);
		appendTag(sb, "DocumentDataDefList", documentDataDefList);
		appendTag(sb, "FolderDataDefList", folderDataDefList);
		appendTag(sb, "DuplicateDocument", duplicateDocument);
		return endCall(sb, "NGOBulkUpload");
	}

	// NGOAddDocument: a document whose content the image server holds (ISIndex) added to a folder
	public String getAddDocumentXml(String cabinetName, String userDBId, String parentFolderIndex, String documentName,
			String documentType, String createdByAppName, String documentSize, String noOfPages, String isIndex,
			String versionFlag, String ownerName, String comment, String author, String keywords, String ftsFlag,
			String dataDefinition, String metaDataList)
	{
		// Fifteen tags after the connection pair, in parameter order; the ownerName argument is
		// sent as the Owner tag.
		StringBuffer sb = startCall("NGOAddDocument");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "ParentFolderIndex", parentFolderIndex);
		appendTag(sb, "DocumentName", documentName);
		appendTag(sb, "DocumentType", documentType);
		appendTag(sb, "CreatedByAppName", createdByAppName);
		appendTag(sb, "DocumentSize", documentSize);
		appendTag(sb, "NoOfPages", noOfPages);
		appendTag(sb, "ISIndex", isIndex);
		appendTag(sb, "VersionFlag", versionFlag);
		appendTag(sb, "Owner", ownerName);
		appendTag(sb, "Comment", comment);
		appendTag(sb, "Author", author);
		// Keywords is wrapped here too, so getKeywordDataXml output fits.
		appendTag(sb, "Keywords", keywords);
		appendTag(sb, "FTSFlag", ftsFlag);
		// Wrapped by appendTag, so the argument is the inside of the element; passing
		// getChangeDocPropDataDefXml output would nest DataDefinition twice.
		appendTag(sb, "DataDefinition", dataDefinition);
		appendTag(sb, "MetaDataList", metaDataList);
		return endCall(sb, "NGOAddDocument");
	}

	/* ==================== data class: add, change, delete, pick lists ==================== */

	// fragment: one field of a data class definition
	public String getDataDefFieldXml(String indexId, String indexName, String indexType, String indexLength,
			String indexAttribute, String usefulInfo, String usefulInfoSize, String indexFlag, String pickable)
	{
		// Forwards with null ValueExist.
		return getDataDefFieldXml(indexId, indexName, indexType, indexLength, indexAttribute, usefulInfo, usefulInfoSize,
				indexFlag, pickable, null);
	}

	// fragment: one field of a data class definition
	public String getDataDefFieldXml(String indexId, String indexName, String indexType, String indexLength,
			String indexAttribute, String usefulInfo, String usefulInfoSize, String indexFlag, String pickable,
			String valueExist)
	{
		// Up to ten tags inside an always present <Field>. Joined items form the fields argument
		// of the add and change data definition calls, which wrap them in <Fields>.
		StringBuffer sb = new StringBuffer("<Field>");
		appendTag(sb, "IndexId", indexId);
		appendTag(sb, "IndexName", indexName);
		appendTag(sb, "IndexType", indexType);
		appendTag(sb, "IndexLength", indexLength);
		appendTag(sb, "IndexAttribute", indexAttribute);
		appendTag(sb, "UsefulInfo", usefulInfo);
		appendTag(sb, "UsefulInfoSize", usefulInfoSize);
		appendTag(sb, "IndexFlag", indexFlag);
		appendTag(sb, "Pickable", pickable);
		appendTag(sb, "ValueExist", valueExist);
		sb.append("</Field>");
		return sb.toString();
	}

	// NGOAddDataDefinition; fields are <Field> items
	public String getAddDataDefinitionXml(String cabinetName, String userDBId, String checkExistenceOnly,
			String dataDefName, String comment, String enableLogFlag, String type, String groupId, String extras,
			String fields)
	{
		// Eight tags after the connection pair, in parameter order; Fields comes last.
		StringBuffer sb = startCall("NGOAddDataDefinition");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "CheckExistenceOnly", checkExistenceOnly);
		appendTag(sb, "DataDefName", dataDefName);
		appendTag(sb, "Comment", comment);
		appendTag(sb, "EnableLogFlag", enableLogFlag);
		appendTag(sb, "Type", type);
		appendTag(sb, "GroupId", groupId);
		appendTag(sb, "Extras", extras);
		appendTag(sb, "Fields", fields);
		return endCall(sb, "NGOAddDataDefinition");
	}

	// NGOChangeDataDefinition; fields are <Field> items
	public String getChangeDataDefinitionXml(String cabinetName, String userDBId, String dataDefIndex,
			String dataDefName, String comment, String type, String enableLogFlag, String groupId, String fields,
			String extras)
	{
		// Same tags as the add call except that DataDefIndex replaces CheckExistenceOnly, Type
		// comes before EnableLogFlag, and Fields comes before Extras.
		StringBuffer sb = startCall("NGOChangeDataDefinition");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "DataDefIndex", dataDefIndex);
		appendTag(sb, "DataDefName", dataDefName);
		appendTag(sb, "Comment", comment);
		appendTag(sb, "Type", type);
		appendTag(sb, "EnableLogFlag", enableLogFlag);
		appendTag(sb, "GroupId", groupId);
		appendTag(sb, "Fields", fields);
		appendTag(sb, "Extras", extras);
		return endCall(sb, "NGOChangeDataDefinition");
	}

	// NGODeleteDataDefinition
	public String getDeleteDataDefinitionXml(String cabinetName, String userDBId, String dataDefIndex, String deleteFlag)
	{
		// Two tags after the connection pair.
		StringBuffer sb = startCall("NGODeleteDataDefinition");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "DataDefIndex", dataDefIndex);
		appendTag(sb, "DeleteFlag", deleteFlag);
		return endCall(sb, "NGODeleteDataDefinition");
	}

	// NGOSetDataDefFieldOrder
	public String setDataClassFieldOrder(String cabinetName, String userDBId, String dataDefIndex, String fieldOrder)
	{
		// fieldOrder goes in as given inside <FieldOrder>.
		StringBuffer sb = startCall("NGOSetDataDefFieldOrder");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "DataDefIndex", dataDefIndex);
		appendTag(sb, "FieldOrder", fieldOrder);
		return endCall(sb, "NGOSetDataDefFieldOrder");
	}

	// NGOGetPickList
	public String getGetPickList(String cabinetName, String userDBId, String dataDefIndex, String objectType,
			String fieldIndex, String prefix, String startFrom, String noOfRecordsToFetch)
	{
		// Six tags after the connection pair, ObjectType before FieldIndex.
		StringBuffer sb = startCall("NGOGetPickList");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "DataDefIndex", dataDefIndex);
		appendTag(sb, "ObjectType", objectType);
		appendTag(sb, "FieldIndex", fieldIndex);
		appendTag(sb, "Prefix", prefix);
		appendTag(sb, "StartFrom", startFrom);
		appendTag(sb, "NoOfRecordsToFetch", noOfRecordsToFetch);
		return endCall(sb, "NGOGetPickList");
	}

	// NGOGetPickList (the field before the object type)
	public String getPickListValues(String cabinetName, String userDBId, String dataDefIndex, String fieldIndex,
			String objectType, String prefix, String startFrom, String noOfRecordsToFetch)
	{
		// Only reorders parameters: fieldIndex and objectType swap places in the signature, but
		// the forwarded call writes the same tags in the same order, so both methods yield
		// identical XML for the same values.
		return getGetPickList(cabinetName, userDBId, dataDefIndex, objectType, fieldIndex, prefix, startFrom,
				noOfRecordsToFetch);
	}

	// NGOSetPickList
	public String setPickList(String cabinetName, String userDBId, String dataDefIndex, String objectType,
			String fieldIndex, String values, String actionType, String pickable)
	{
		// Values goes in as given inside <Values>, with ActionType and Pickable after it.
		StringBuffer sb = startCall("NGOSetPickList");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "DataDefIndex", dataDefIndex);
		appendTag(sb, "ObjectType", objectType);
		appendTag(sb, "FieldIndex", fieldIndex);
		appendTag(sb, "Values", values);
		appendTag(sb, "ActionType", actionType);
		appendTag(sb, "Pickable", pickable);
		return endCall(sb, "NGOSetPickList");
	}

	/* =============================== global index =============================== */

	// NGOGetGlobalIndexList
	public String getGetGlobalIndexListXml(String cabinetName, String userDBId, String indexFlag, String indexType,
			String previousIndex, String noOfRecordsToFetch)
	{
		// Four tags after the connection pair, in parameter order.
		StringBuffer sb = startCall("NGOGetGlobalIndexList");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "IndexFlag", indexFlag);
		appendTag(sb, "IndexType", indexType);
		appendTag(sb, "PreviousIndex", previousIndex);
		appendTag(sb, "NoOfRecordsToFetch", noOfRecordsToFetch);
		return endCall(sb, "NGOGetGlobalIndexList");
	}

	// NGOChangeGlobalIndex
	public String getModifyGlobalIndexXml(String cabinetName, String userDBId, String indexId, String indexName,
			String indexType, String indexLength, String indexAttribute, String indexFlag, String pickable,
			String checkFlag)
	{
		// Eight tags after the connection pair; CheckFlag is the last.
		StringBuffer sb = startCall("NGOChangeGlobalIndex");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "IndexId", indexId);
		appendTag(sb, "IndexName", indexName);
		appendTag(sb, "IndexType", indexType);
		appendTag(sb, "IndexLength", indexLength);
		appendTag(sb, "IndexAttribute", indexAttribute);
		appendTag(sb, "IndexFlag", indexFlag);
		appendTag(sb, "Pickable", pickable);
		appendTag(sb, "CheckFlag", checkFlag);
		return endCall(sb, "NGOChangeGlobalIndex");
	}

	// NGOAddGlobalIndexToDocument; fields are <Field> items
	public String getAddGlobalIndexToDocumentXml(String cabinetName, String userDBId, String documentIndex, String fields)
	{
		// The <Field> items share the shape of getChangeDocPropFieldXml, which wraps IndexId,
		// IndexType and IndexValue.
		StringBuffer sb = startCall("NGOAddGlobalIndexToDocument");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "DocumentIndex", documentIndex);
		appendTag(sb, "Fields", fields);
		return endCall(sb, "NGOAddGlobalIndexToDocument");
	}

	// fragment: the inner tags of one global index value to change, with its old value (the caller wraps them in <Field>)
	public String getModifyGlobalIndexFieldXml(String indexId, String indexType, String indexValue, String oldIndexValue)
	{
		// Has no outer tag, and OldIndexValue follows IndexValue: ("4","S","new","old") gives
		// <IndexId>4</IndexId><IndexType>S</IndexType><IndexValue>new</IndexValue><OldIndexValue>old</OldIndexValue>.
		// Wrapped in <Field> and joined, these form the fields argument of
		// getModifyGlobalIndexToDocumentXml.
		StringBuffer sb = new StringBuffer();
		appendTag(sb, "IndexId", indexId);
		appendTag(sb, "IndexType", indexType);
		appendTag(sb, "IndexValue", indexValue);
		appendTag(sb, "OldIndexValue", oldIndexValue);
		return sb.toString();
	}

	// NGOChangeGlobalIndexOfDocument; fields are <Field> items
	public String getModifyGlobalIndexToDocumentXml(String cabinetName, String userDBId, String documentIndex,
			String fields)
	{
		// The fields argument is wrapped in <Fields>, as in the add call.
		StringBuffer sb = startCall("NGOChangeGlobalIndexOfDocument");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "DocumentIndex", documentIndex);
		appendTag(sb, "Fields", fields);
		return endCall(sb, "NGOChangeGlobalIndexOfDocument");
	}

	// NGODeleteGlobalIndexFromDocument
	public String getDeleteGlobalIndexFromDocumentXml(String cabinetName, String userDBId, String documentIndex,
			String indexId, String indexValue, String indexType)
	{
		// A single value is named with plain tags, not a <Fields> list; IndexType is written last.
		StringBuffer sb = startCall("NGODeleteGlobalIndexFromDocument");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "DocumentIndex", documentIndex);
		appendTag(sb, "IndexId", indexId);
		appendTag(sb, "IndexValue", indexValue);
		appendTag(sb, "IndexType", indexType);
		return endCall(sb, "NGODeleteGlobalIndexFromDocument");
	}

	/* ================================ annotation ================================ */

	// NGOGetAnnotationGroupList
	public String getGetAnnotationGroupListXml(String cabinetName, String userDBId, String documentIndex, String pageNo,
			String previousAnnotationIndex, String versionNo, String noOfRecordsToFetch, String sortOrder,
			String annotationType)
	{
		// Seven tags after the connection pair, in parameter order.
		StringBuffer sb = startCall("NGOGetAnnotationGroupList");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "DocumentIndex", documentIndex);
		appendTag(sb, "PageNo", pageNo);
		appendTag(sb, "PreviousAnnotationIndex", previousAnnotationIndex);
		appendTag(sb, "VersionNo", versionNo);
		appendTag(sb, "NoOfRecordsToFetch", noOfRecordsToFetch);
		appendTag(sb, "SortOrder", sortOrder);
		appendTag(sb, "AnnotationType", annotationType);
		return endCall(sb, "NGOGetAnnotationGroupList");
	}

	// NGOGetAnnotationGroupProperty
	public String getGetAnnotationGroupPropertyXml(String cabinetName, String userDBId, String documentIndex,
			String pageNo, String annotGroupIndex)
	{
		// Three tags after the connection pair.
		StringBuffer sb = startCall("NGOGetAnnotationGroupProperty");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "DocumentIndex", documentIndex);
		appendTag(sb, "PageNo", pageNo);
		appendTag(sb, "AnnotGroupIndex", annotGroupIndex);
		return endCall(sb, "NGOGetAnnotationGroupProperty");
	}

	// NGOSetAnnotations; annotationGroups are <AnnotationGroup> items (or the page details)
	public String getSetAnnotationsXml(String cabinetName, String userDBId, String documentIndex, String pageNo,
			String versionNo, String annotationGroups, String comment, String annotationType, String accessType,
			String ownerIndex)
	{
		// Eight tags after the connection pair; AnnotationGroups is wrapped, so it takes the
		// joined group items.
		StringBuffer sb = startCall("NGOSetAnnotations");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "DocumentIndex", documentIndex);
		appendTag(sb, "PageNo", pageNo);
		appendTag(sb, "VersionNo", versionNo);
		appendTag(sb, "AnnotationGroups", annotationGroups);
		appendTag(sb, "Comment", comment);
		appendTag(sb, "AnnotationType", annotationType);
		appendTag(sb, "AccessType", accessType);
		appendTag(sb, "OwnerIndex", ownerIndex);
		return endCall(sb, "NGOSetAnnotations");
	}

	// NGOSetAnnotations with only the document and its <AnnotationGroup> items (or the page details)
	public String getSetImageAnnotationsXml(String cabinetName, String userDBId, String documentIndex,
			String annotationGroups)
	{
		// Same call name and root as getSetAnnotationsXml, but only DocumentIndex and
		// AnnotationGroups are sent; this form never writes PageNo, VersionNo or the rest.
		StringBuffer sb = startCall("NGOSetAnnotations");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "DocumentIndex", documentIndex);
		appendTag(sb, "AnnotationGroups", annotationGroups);
		return endCall(sb, "NGOSetAnnotations");
	}

	// NGOAddAnnotation
	public String getAddAnnotationXml(String cabinetName, String userDBId, String documentIndex, String accessType,
			String pageNo, String annotGroupName, String annotationType, String annotationBuffer, String comment,
			String versionNo, String ownerIndex, String annotGroupIndex, String secureFlag)
	{
		// Eleven tags after the connection pair, in parameter order.
		StringBuffer sb = startCall("NGOAddAnnotation");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "DocumentIndex", documentIndex);
		appendTag(sb, "AccessType", accessType);
		appendTag(sb, "PageNo", pageNo);
		appendTag(sb, "AnnotGroupName", annotGroupName);
		appendTag(sb, "AnnotationType", annotationType);
		appendTag(sb, "AnnotationBuffer", annotationBuffer);
		appendTag(sb, "Comment", comment);
		appendTag(sb, "VersionNo", versionNo);
		appendTag(sb, "OwnerIndex", ownerIndex);
		appendTag(sb, "AnnotGroupIndex", annotGroupIndex);
		appendTag(sb, "SecureFlag", secureFlag);
		return endCall(sb, "NGOAddAnnotation");
	}

	// NGOModifyAnnotation
	public String getModifyAnnotationXml(String cabinetName, String userDBId, String documentIndex, String pageNo,
			String annotGroupName, String accessType, String annotGroupIndex, String versionNo, String annotationType,
			String annotationBuffer, String comment, String creationDateTime, String ownerIndex, String secureFlag)
	{
		// Carries CreationDateTime, which the add call does not, and writes AnnotGroupName before
		// AccessType, the reverse of the add call.
		StringBuffer sb = startCall("NGOModifyAnnotation");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "DocumentIndex", documentIndex);
		appendTag(sb, "PageNo", pageNo);
		appendTag(sb, "AnnotGroupName", annotGroupName);
		appendTag(sb, "AccessType", accessType);
		appendTag(sb, "AnnotGroupIndex", annotGroupIndex);
		appendTag(sb, "VersionNo", versionNo);
		appendTag(sb, "AnnotationType", annotationType);
		appendTag(sb, "AnnotationBuffer", annotationBuffer);
		appendTag(sb, "Comment", comment);
		appendTag(sb, "CreationDateTime", creationDateTime);
		appendTag(sb, "OwnerIndex", ownerIndex);
		appendTag(sb, "SecureFlag", secureFlag);
		return endCall(sb, "NGOModifyAnnotation");
	}

	/* =========================== user / group rights =========================== */

	// NGOGetUserProperty: the user of the connection
	public String getGetUserPropertyXml(String cabinetName, String userDBId)
	{
		// Sends only the connection pair; no user name is sent.
		StringBuffer sb = startCall("NGOGetUserProperty");
		appendConnectInfo(sb, cabinetName, userDBId);
		return endCall(sb, "NGOGetUserProperty");
	}

	// fragment: one user, group or role entry of an <ACLList>
	public String getUserGroupACLList(String userGroupIndex, String userGroupName, String userGroupType, String rights)
	{
		// The <ACL> wrapper is always present; joined items become aclList, which getSetACLXml
		// wraps in <ACLList>.
		StringBuffer sb = new StringBuffer("<ACL>");
		appendTag(sb, "UserGroupIndex", userGroupIndex);
		appendTag(sb, "UserGroupName", userGroupName);
		appendTag(sb, "UserGroupType", userGroupType);
		appendTag(sb, "Rights", rights);
		sb.append("</ACL>");
		return sb.toString();
	}

	// NGOSetACL; aclList holds <ACL> items
	public String getSetACLXml(String cabinetName, String userDBId, String objectType, String objectIndex,
			String operation, String aclList)
	{
		// Four tags after the connection pair; ACLList is the last.
		StringBuffer sb = startCall("NGOSetACL");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "ObjectType", objectType);
		appendTag(sb, "ObjectIndex", objectIndex);
		appendTag(sb, "Operation", operation);
		appendTag(sb, "ACLList", aclList);
		return endCall(sb, "NGOSetACL");
	}

	// NGOSetRights: the rights of one user or group on an object
	public String getSetRightsXml(String cabinetName, String userDBId, String objectType, String objectIndex,
			String operation, String inheritFlag, String userGroupIndex, String userGroupType, String rights)
	{
		// Sends the rights of one user or group as plain tags, where getSetACLXml sends a list of
		// <ACL> items.
		StringBuffer sb = startCall("NGOSetRights");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "ObjectType", objectType);
		appendTag(sb, "ObjectIndex", objectIndex);
		appendTag(sb, "Operation", operation);
		appendTag(sb, "InheritFlag", inheritFlag);
		appendTag(sb, "UserGroupIndex", userGroupIndex);
		appendTag(sb, "UserGroupType", userGroupType);
		appendTag(sb, "Rights", rights);
		return endCall(sb, "NGOSetRights");
	}

	/* ========================= action items (workflow) ========================= */

	// fragment: one field (IndexId, IndexType, IndexValue) of an action item's <Fields>
	public String getFieldForActionItem(String indexId, String indexType, String indexValue)
	{
		// Delegates to getChangeDocPropFieldXml, so action item fields and document property
		// fields share one <Field> shape.
		return getChangeDocPropFieldXml(indexId, indexType, indexValue);
	}

	// fragment: the inside of an action item's <DataDefinition>; fields is a whole <Fields> element
	public String getDataDefForActionItem(String dataDefIndex, String fields)
	{
		// No outer tag: getActionItemExtXml adds the <DataDefinition> wrapper. The fields argument
		// goes in bare, so it must already be a whole <Fields> element, unlike
		// getAIDataDefinitionXml, which wraps its fields itself.
		StringBuffer sb = new StringBuffer();
		appendTag(sb, "DataDefIndex", dataDefIndex);
		appendXml(sb, fields);
		return sb.toString();
	}

	// fragment: one field of an action item's data class definition
	public String getDataDefFieldForActionItem(String indexFlag, String indexId, String indexLength, String indexName,
			String indexType, String indexAttribute, String usefulInfo, String usefulInfoSize)
	{
		// Same tags as getDataDefFieldXml minus Pickable and ValueExist, written in a different
		// order, IndexFlag first.
		StringBuffer sb = new StringBuffer("<Field>");
		appendTag(sb, "IndexFlag", indexFlag);
		appendTag(sb, "IndexId", indexId);
		appendTag(sb, "IndexLength", indexLength);
		appendTag(sb, "IndexName", indexName);
		appendTag(sb, "IndexType", indexType);
		appendTag(sb, "IndexAttribute", indexAttribute);
		appendTag(sb, "UsefulInfo", usefulInfo);
		appendTag(sb, "UsefulInfoSize", usefulInfoSize);
		sb.append("</Field>");
		return sb.toString();
	}

	// fragment: an action item's data class definition, a whole <DataDefinition> element; fields are <Field> items
	public String getAIDataDefinitionXml(String dataDefIndex, String dataDefName, String comment, String extras,
			String enableLogFlag, String groupId, String fields, String checkExistenceOnly)
	{
		// Forwards with null Type.
		return getAIDataDefinitionXml(dataDefIndex, dataDefName, comment, extras, enableLogFlag, groupId, fields,
				checkExistenceOnly, null);
	}

	// fragment: an action item's data class definition, a whole <DataDefinition> element; fields are <Field> items
	public String getAIDataDefinitionXml(String dataDefIndex, String dataDefName, String comment, String extras,
			String enableLogFlag, String groupId, String fields, String checkExistenceOnly, String type)
	{
		// A whole element, which the add and change action item calls insert bare. It does not
		// suit getActionItemExtXml, which adds its own <DataDefinition> wrapper and would nest it
		// twice.
		StringBuffer sb = new StringBuffer("<DataDefinition>");
		appendTag(sb, "DataDefIndex", dataDefIndex);
		appendTag(sb, "DataDefName", dataDefName);
		appendTag(sb, "Comment", comment);
		appendTag(sb, "Extras", extras);
		appendTag(sb, "EnableLogFlag", enableLogFlag);
		appendTag(sb, "GroupId", groupId);
		appendTag(sb, "Fields", fields);
		appendTag(sb, "CheckExistenceOnly", checkExistenceOnly);
		appendTag(sb, "Type", type);
		sb.append("</DataDefinition>");
		return sb.toString();
	}

	// NGOAddDataDefinition for an action item; dataDefinition is a whole <DataDefinition> element
	public String getAddAIDataDefinitionXml(String cabinetName, String userDBId, String dataDefinition)
	{
		// Only the connection pair and the data definition element go in; CheckExistenceOnly and
		// the other settings travel inside <DataDefinition> rather than as direct children as in
		// getAddDataDefinitionXml.
		StringBuffer sb = startCall("NGOAddDataDefinition");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendXml(sb, dataDefinition);
		return endCall(sb, "NGOAddDataDefinition");
	}

	// NGOChangeDataDefinition for an action item; dataDefinition is a whole <DataDefinition> element
	public String getChangeAIDataDefinitionXml(String cabinetName, String userDBId, String dataDefinition)
	{
		// Same as the add form, under the change call's name.
		StringBuffer sb = startCall("NGOChangeDataDefinition");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendXml(sb, dataDefinition);
		return endCall(sb, "NGOChangeDataDefinition");
	}

	// fragment: one user of an action item's <CopyToList>
	public String getCCList(String userIndex)
	{
		// One <UserIndex> item; joined items form copyToList, wrapped in <CopyToList> by
		// getActionItemExtXml.
		StringBuffer sb = new StringBuffer();
		appendTag(sb, "UserIndex", userIndex);
		return sb.toString();
	}

	// fragment: one attachment (F folder, R reference, D document) of an action item's <Attachments>
	public String getAttachmentIdsExtXml(String attachmentType, String objectIndex)
	{
		// The <Attachment> wrapper is always present; joined items form the attachments argument,
		// wrapped in <Attachments> by getActionItemExtXml.
		StringBuffer sb = new StringBuffer("<Attachment>");
		appendTag(sb, "AttachmentType", attachmentType);
		appendTag(sb, "ObjectIndex", objectIndex);
		sb.append("</Attachment>");
		return sb.toString();
	}

	// fragment: the reminder raised when an action item is not acted upon, a whole <Reminder> element
	public String getUntouchedReminderExtXml(String reminderIndex, String userIndex, String reminderDateTime,
			String comment, String reminderType, String mailFlag, String repeatFlag)
	{
		// Gives exactly what getCompletedReminderExtXml gives for the same values; which reminder
		// it becomes depends only on whether the caller passes it as untouchedReminder or
		// completedReminder to getActionItemExtXml.
		return getReminderExtXml(reminderIndex, userIndex, reminderDateTime, comment, reminderType, mailFlag, repeatFlag);
	}

	// fragment: the reminder raised when an action item is not completed, a whole <Reminder> element
	public String getCompletedReminderExtXml(String reminderIndex, String userIndex, String reminderDateTime,
			String comment, String reminderType, String mailFlag, String repeatFlag)
	{
		// Same body as the untouched form; the placement in getActionItemExtXml alone tells the
		// two apart.
		return getReminderExtXml(reminderIndex, userIndex, reminderDateTime, comment, reminderType, mailFlag, repeatFlag);
	}

	/**
	 * Builds the whole <Reminder> element for both action item reminder kinds; static because it
	 * reads nothing but its arguments.
	 */
	private static String getReminderExtXml(String reminderIndex, String userIndex, String reminderDateTime,
			String comment, String reminderType, String mailFlag, String repeatFlag)
	{
		// The wrapper is written even when all seven values are null.
		StringBuffer sb = new StringBuffer("<Reminder>");
		appendTag(sb, "ReminderIndex", reminderIndex);
		appendTag(sb, "UserIndex", userIndex);
		appendTag(sb, "ReminderDateTime", reminderDateTime);
		appendTag(sb, "Comment", comment);
		appendTag(sb, "ReminderType", reminderType);
		appendTag(sb, "MailFlag", mailFlag);
		appendTag(sb, "RepeatFlag", repeatFlag);
		sb.append("</Reminder>");
		return sb.toString();
	}

	// fragment: one action item, a whole <ActionItem> element; dataDefinition is the inside of its <DataDefinition>
	public String getActionItemExtXml(String documentIndex, String folderIndex, String subject, String actionType,
			String fromUserIndex, String toUserIndex, String rightsFlag, String copyToList, String attachments,
			String dataDefinition, String untouchedReminder, String completedReminder, String trackNumber,
			String coordinator)
	{
		// Wraps each list argument once: copyToList, attachments and both reminders get their
		// container tags here, so callers pass items or whole <Reminder> elements. The
		// <ActionItem> wrapper is always present.
		StringBuffer sb = new StringBuffer("<ActionItem>");
		appendTag(sb, "DocumentIndex", documentIndex);
		appendTag(sb, "FolderIndex", folderIndex);
		appendTag(sb, "Subject", subject);
		appendTag(sb, "ActionType", actionType);
		appendTag(sb, "FromUserIndex", fromUserIndex);
		appendTag(sb, "ToUserIndex", toUserIndex);
		appendTag(sb, "RightsFlag", rightsFlag);
		appendTag(sb, "CopyToList", copyToList);
		appendTag(sb, "Attachments", attachments);
		// The only place the <DataDefinition> wrapper is added for an action item, which is why
		// getDataDefForActionItem returns no outer tag.
		appendTag(sb, "DataDefinition", dataDefinition);
		appendTag(sb, "UntouchedReminder", untouchedReminder);
		appendTag(sb, "CompletedReminder", completedReminder);
		appendTag(sb, "TrackNumber", trackNumber);
		appendTag(sb, "Coordinator", coordinator);
		sb.append("</ActionItem>");
		return sb.toString();
	}

	// NGOOperateActionItemExt; actionItem is a whole <ActionItem> element
	public String getOperateActionItemExtXml(String cabinetName, String userDBId, String currentDateTime,
			String actionItem, String deleteReferences)
	{
		// The action item element goes in bare between CurrentDateTime and DeleteReferences.
		StringBuffer sb = startCall("NGOOperateActionItemExt");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "CurrentDateTime", currentDateTime);
		appendXml(sb, actionItem);
		appendTag(sb, "DeleteReferences", deleteReferences);
		return endCall(sb, "NGOOperateActionItemExt");
	}

	// NGOGetDivert: the divert settings of a user
	public String getGetDivertXml(String cabinetName, String userDBId, String userIndex, String dataDefIndex)
	{
		// Two tags after the connection pair.
		StringBuffer sb = startCall("NGOGetDivert");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "UserIndex", userIndex);
		appendTag(sb, "DataDefIndex", dataDefIndex);
		return endCall(sb, "NGOGetDivert");
	}

	// NGOGetRoutesList: the names of the user's local routes
	public String getGetRoutesListXml(String cabinetName, String userDBId)
	{
		// Sends only the connection pair.
		StringBuffer sb = startCall("NGOGetRoutesList");
		appendConnectInfo(sb, cabinetName, userDBId);
		return endCall(sb, "NGOGetRoutesList");
	}

	// fragment: one route of a <RouteNames> list
	public String getTagForLocalRouteName(String routeName)
	{
		// One <RouteName> item; joined items form the routeNames argument of getGetRoutesInfoXml.
		StringBuffer sb = new StringBuffer();
		appendTag(sb, "RouteName", routeName);
		return sb.toString();
	}

	// NGOGetRoutesInfo; routeNames are <RouteName> items
	public String getGetRoutesInfoXml(String cabinetName, String userDBId, String routeNames)
	{
		// Wrapped in <RouteNames>, so the argument is the joined items from
		// getTagForLocalRouteName.
		StringBuffer sb = startCall("NGOGetRoutesInfo");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "RouteNames", routeNames);
		return endCall(sb, "NGOGetRoutesInfo");
	}

	/* ============================ reminders (notifications) ============================ */

	// fragment: one reminder of a <Reminders> list
	public String getRemindersList(String documentIndex, String reminderDateTime, String comment, String reminderFlag,
			String userIndex, String reminderStatus)
	{
		// A different <Reminder> shape from the action item reminder: keyed by DocumentIndex, with
		// ReminderFlag and ReminderStatus; joined items become the reminders argument of
		// getSetReminderXml.
		StringBuffer sb = new StringBuffer("<Reminder>");
		appendTag(sb, "DocumentIndex", documentIndex);
		appendTag(sb, "ReminderDateTime", reminderDateTime);
		appendTag(sb, "Comment", comment);
		appendTag(sb, "ReminderFlag", reminderFlag);
		appendTag(sb, "UserIndex", userIndex);
		appendTag(sb, "ReminderStatus", reminderStatus);
		sb.append("</Reminder>");
		return sb.toString();
	}

	// NGOSetReminder; reminders are <Reminder> items
	public String getSetReminderXml(String cabinetName, String userDBId, String reminders)
	{
		// reminders is wrapped in <Reminders>, so it takes the joined getRemindersList items.
		StringBuffer sb = startCall("NGOSetReminder");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "Reminders", reminders);
		return endCall(sb, "NGOSetReminder");
	}

	// NGOGetPendingReminders
	public String getGetPendingRemindersXml(String cabinetName, String userDBId, String currentDateTime, String listType,
			String reminderFlag, String previousReminderIndex, String lastSortField, String objectType, String userIndex,
			String noOfRecordsToFetch, String reminderState, String fromDateTime, String toDateTime,
			String reminderStatus, String dataAlsoFlag)
	{
		// Thirteen tags after the connection pair, in parameter order, each dropped on null.
		StringBuffer sb = startCall("NGOGetPendingReminders");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "CurrentDateTime", currentDateTime);
		appendTag(sb, "ListType", listType);
		appendTag(sb, "ReminderFlag", reminderFlag);
		appendTag(sb, "PreviousReminderIndex", previousReminderIndex);
		appendTag(sb, "LastSortField", lastSortField);
		appendTag(sb, "ObjectType", objectType);
		appendTag(sb, "UserIndex", userIndex);
		appendTag(sb, "NoOfRecordsToFetch", noOfRecordsToFetch);
		appendTag(sb, "ReminderState", reminderState);
		appendTag(sb, "FromDateTime", fromDateTime);
		appendTag(sb, "ToDateTime", toDateTime);
		appendTag(sb, "ReminderStatus", reminderStatus);
		appendTag(sb, "DataAlsoFlag", dataAlsoFlag);
		return endCall(sb, "NGOGetPendingReminders");
	}

	// fragment: one reminder of a <ReminderIndexes> list
	public String getReminderIndex(String reminderIndex)
	{
		// One <ReminderIndex> item; joined items are wrapped in <ReminderIndexes> by
		// getDeleteReminderXml.
		StringBuffer sb = new StringBuffer();
		appendTag(sb, "ReminderIndex", reminderIndex);
		return sb.toString();
	}

	// NGODeleteReminder; reminderIndexes are <ReminderIndex> items
	public String getDeleteReminderXml(String cabinetName, String userDBId, String reminderIndexes)
	{
		// One call can name any number of reminders through the joined items.
		StringBuffer sb = startCall("NGODeleteReminder");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "ReminderIndexes", reminderIndexes);
		return endCall(sb, "NGODeleteReminder");
	}

	/* =================================== misc =================================== */

	// NGOGenerateAuditTrail
	public String getGenerateAuditTrailXml(String cabinetName, String userDBId, String actionId, String category,
			String activeObjectId, String activeObjectType, String subsidiaryObjectId, String subsidiaryObjectType,
			String comment)
	{
		// Seven tags after the connection pair, in parameter order.
		StringBuffer sb = startCall("NGOGenerateAuditTrail");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "ActionId", actionId);
		appendTag(sb, "Category", category);
		appendTag(sb, "ActiveObjectId", activeObjectId);
		appendTag(sb, "ActiveObjectType", activeObjectType);
		appendTag(sb, "SubsidiaryObjectId", subsidiaryObjectId);
		appendTag(sb, "SubsidiaryObjectType", subsidiaryObjectType);
		appendTag(sb, "Comment", comment);
		return endCall(sb, "NGOGenerateAuditTrail");
	}

	// NGOGenerateSummaryReport
	public String generateSummaryReport(String cabinetName, String userDBId, String objectIndex, String objectType,
			String fromDate, String toDate, String noOfRecordsToFetch, String includeSubFolder, String columnsAlsoFlag,
			String reportFileName, String reportType)
	{
		// Nine tags after the connection pair; ReportFileName and ReportType are the last two.
		StringBuffer sb = startCall("NGOGenerateSummaryReport");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "ObjectIndex", objectIndex);
		appendTag(sb, "ObjectType", objectType);
		appendTag(sb, "FromDate", fromDate);
		appendTag(sb, "ToDate", toDate);
		appendTag(sb, "NoOfRecordsToFetch", noOfRecordsToFetch);
		appendTag(sb, "IncludeSubFolder", includeSubFolder);
		appendTag(sb, "ColumnsAlsoFlag", columnsAlsoFlag);
		appendTag(sb, "ReportFileName", reportFileName);
		appendTag(sb, "ReportType", reportType);
		return endCall(sb, "NGOGenerateSummaryReport");
	}

	// NGOGetServiceList
	public String getServiceList(String cabinetName, String userDBId, String previousIndex, String noOfRecordsToFetch)
	{
		// Two tags after the connection pair.
		StringBuffer sb = startCall("NGOGetServiceList");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "PreviousIndex", previousIndex);
		appendTag(sb, "NoOfRecordsToFetch", noOfRecordsToFetch);
		return endCall(sb, "NGOGetServiceList");
	}

	// fragment: one condition (column, operator, value) of a <WhereCriteria> list
	public String getWhereCriteria(String columnName, String operator, String value)
	{
		// The <Criteria> wrapper is always present; joined items form whereCriteria, which
		// getUserSql wraps in <WhereCriteria>.
		StringBuffer sb = new StringBuffer("<Criteria>");
		appendTag(sb, "ColumnName", columnName);
		appendTag(sb, "Operator", operator);
		appendTag(sb, "Value", value);
		sb.append("</Criteria>");
		return sb.toString();
	}

	// UserSql: a select (S) or insert (I) on a table of the cabinet; valueList is a whole <ValueList> element
	public String getUserSql(String queryType, String tableName, String columnList, String valueList,
			String whereCriteria, String cabinetName, String userDBId)
	{
		// Takes the connection pair last in its signature, yet writes it first like every other
		// call. columnList and whereCriteria are wrapped here.
		StringBuffer sb = startCall("UserSql");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "QueryType", queryType);
		appendTag(sb, "TableName", tableName);
		appendTag(sb, "ColumnList", columnList);
		// Bare insert, so this argument must carry its own tags.
		appendXml(sb, valueList);
		appendTag(sb, "WhereCriteria", whereCriteria);
		return endCall(sb, "UserSql");
	}

	// PurgeAndCompact: purges (PurgeData) or compacts the documents of a date range
	public String purgeAndCompact(String userDBId, String cabinetName, String dateRangeType, String dateRange,
			String operationType)
	{
		// userDBId comes before cabinetName in this signature, the reverse of most builders, while
		// appendConnectInfo still writes CabinetName first. purgeAndCompact("7", "cab", ...) sends
		// CabinetName cab and UserDBId 7; swapping the two arguments would swap the values sent.
		StringBuffer sb = startCall("PurgeAndCompact");
		appendConnectInfo(sb, cabinetName, userDBId);
		appendTag(sb, "DateRangeType", dateRangeType);
		appendTag(sb, "DateRange", dateRange);
		appendTag(sb, "OperationType", operationType);
		return endCall(sb, "PurgeAndCompact");
	}
}
