package webtest;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.omni.jts.client.NGOEjbApi;

/**
 * Makes the folders and documents a test works on, with DMSInputXml calls sent straight to the DMS stand-in
 * (the cabinet the web application answers from), as supervisor.
 */
public class Dms {
	public static final String CABINET = "docscab";
	public static final DMSInputXml XML = new DMSInputXml();
	private static String userDbId;
	private static int unique;

	/** Sends an input XML and returns the output; a non-zero Status fails. */
	public static DMSXmlResponse call(String inputXml) {
		DMSXmlResponse out = new DMSXmlResponse(new NGOEjbApi().ngoExecuteCall(inputXml));
		// A missing Status fails too, since only the text "0" passes. The exception message is
		// then the Error value, which may be null.
		if (!"0".equals(out.getVal("Status")))
			throw new IllegalStateException(out.getVal("Error"));
		return out;
	}

	/**
	 * Connects once and keeps the id for the whole run. It is synchronized so parallel tests share
	 * one session. A failed connect throws and leaves the id null, so the next call tries again.
	 */
	public static synchronized String userDbId() {
		if (userDbId == null)
			userDbId = call(XML.getConnectCabinetXml(CABINET, "supervisor", "supervisor351", null, null, null, null, null)).getVal("UserDBId");
		return userDbId;
	}

	/** A name no other test uses. */
	public static synchronized String name(String prefix) {
		// The counter keeps two calls in the same millisecond apart, and the time keeps runs
		// against one cabinet apart: "Case T-1", "Case T-2".
		return prefix + " " + System.currentTimeMillis() + "-" + (++unique);
	}

	/** Adds a folder; dataDefinition (DataDefName and Fields) may be null. Returns its index. */
	public static String addFolder(String parent, String name, String dataDefinition) {
		return call(XML.getAddFolderXml(CABINET, userDbId(), parent, name, null, null, null, null, null, null, null, null, null,
			null, null, null, null, null, null, null, null, null, null, null, dataDefinition)).getVal("FolderIndex");
	}

	/** Adds a document to a folder; dataDefinition may be null. Returns its index. */
	public static String addDocument(String folder, String name, String dataDefinition) {
		return call(XML.getAddDocumentXml(CABINET, userDbId(), folder, name, "N", "pdf", "2048", "1", null, "N", null, null, null, null,
			"N", dataDefinition, null)).getVal("DocumentIndex");
	}

	/** Index of the folder of this name in a folder, or the DMS error text when there is none. */
	public static String folderIn(String parent, String name) {
		// Not through call, because a folder that is not there must come back as the Error text
		// rather than as an exception.
		DMSXmlResponse out = new DMSXmlResponse(new NGOEjbApi().ngoExecuteCall(XML.getGetFolderIdForNameXml(CABINET, userDbId(), parent, name)));
		return "0".equals(out.getVal("Status")) ? out.getVal("FolderIndex") : out.getVal("Error");
	}

	public static String trashFolder() {
		return call(XML.getGetUserPropertyXml(CABINET, userDbId())).getVal("TrashFolderIndex");
	}

	/** The Invoice data class with an invoice number, as the DataDefinition of an add call. */
	public static String invoice(String invoiceNo) {
		return "<DataDefName>Invoice</DataDefName><Fields><Field><IndexId>20</IndexId><IndexValue>" + invoiceNo
			+ "</IndexValue></Field></Fields>";
	}
}
