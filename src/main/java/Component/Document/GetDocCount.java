/*
 * Counts the documents in one folder: initializeObject builds a count-only document-list request
 * from the session and the OptionalParameters folder index, then generateOutputParameterlist
 * executes it and returns the NoOfDocuments value as text.
 */
package Component.Document;

import Component.ComponentBase;

import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class GetDocCount extends ComponentBase{
	/**
	 * Stays empty until initializeObject runs, so initializeObject must be called first.
	 */
	String inputxml = "";

	@Override
	public void generateInputXml() throws Exception {
	}
	
	@Override
	public String generateOutputParameterlist() throws Exception {
		String outxml = sessionBean.execute(inputxml);
		DMSXmlResponse outputXmlres = new DMSXmlResponse(outxml);
		String total_no_ofdocs = outputXmlres.getVal("NoOfDocuments");
		return total_no_ofdocs;
	}
	
	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		String folderindex = (String) this.request.getParameter("OptionalParameters");
		// RecursiveFlag N limits the count to this folder, not its subfolders.
		inputxml = "<NGOGetDocumentListExt_Input><Option>NGOGetDocumentListExt</Option><CabinetName>"+sessionBean.getCabinetName()+"</CabinetName><UserDBId>"+sessionBean.getUserDbId()+"</UserDBId><FolderIndex>"+escapeXml(folderindex)+"</FolderIndex><RecursiveFlag>N</RecursiveFlag><DocCountOnly>Y</DocCountOnly></NGOGetDocumentListExt_Input>";
	}

	// Escapes XML special characters in a request value placed inside the input XML
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// The ampersand is replaced first so entities added later keep their own ampersand: "<"
		// becomes "&lt;", not "&amp;lt;".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
