/*
 * Changes a document's name, comment, keywords and data-class field values in one request.
 * generateInputXml splits the fieldList parameter into entries on one control character and splits
 * each entry into name, id, type and value on another. It turns each entry into a field XML
 * fragment, wraps the fragments with the data-class name, and builds the change request with the
 * keyword XML. generateOutputParameterlist executes that request and returns a JSON message.
 */
package Component.Document;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class changeDocumentProperty extends ComponentBase {
	/******************************************
	 *
	 * Use: This method contains the logic to generate required input needed to change the document properties
	 *
	 ********************************************/
	@Override
	public void generateInputXml() throws Exception {
		
		DMSInputXml dmsInputXml = new DMSInputXml();

		String fieldList = "";
		String dataDefXml = "";
		String value =request.getParameter("fieldList");
		String dataDefName = request.getParameter("dataDefName");
		String docId = request.getParameter("documentIndex");
		String docname =  request.getParameter("docname_tosave");
		String keywords = request.getParameter("keywords_tosave");
		String txtComment = request.getParameter("txtComment_tosave");
		String indexName="";
		String indexId="";
		String indexType="";
		String indexValue="";
		
		StringTokenizer st = new StringTokenizer(value,"\u0016");
		StringBuffer buf=new StringBuffer();
		while(st.hasMoreElements()){
			String str = (String)st.nextToken();
			str=str.trim();
			// Parts are read in the order name, id, type, value; the name is trimmed but only id,
			// type and value reach the field XML.
			StringTokenizer st1 = new StringTokenizer(str,"\u0015");
			try{
				 indexName=st1.nextToken();
				 indexName=indexName.trim();
				 indexId=st1.nextToken();
				 indexId=indexId.trim();
				 indexType=st1.nextToken();
				 indexType=indexType.trim();
				 indexValue=st1.nextToken();
				 indexValue=indexValue.trim();
				 // Type "D" values arrive as day/month/year and are rewritten as year-month-day.
				 // parseInt drops a leading zero from the day only, so 05/03/Y gives Y-03-5, and a
				 // non-numeric day throws NumberFormatException out of the method.
				 if(indexType.equalsIgnoreCase("D")){
					StringTokenizer stFirst = new StringTokenizer(indexValue,"/");
					String day = Integer.parseInt( stFirst.nextToken())+"";
					String month = stFirst.nextToken();
					String year = stFirst.nextToken();
					indexValue = year+"-"+month+"-"+day;
				 }
			}
			catch(NoSuchElementException se){
				indexValue="";
			}
			buf.append(dmsInputXml.getChangeDocPropFieldXml(indexId, indexType, indexValue));
			
		}
		fieldList+=buf.toString();
		
		// The joined fragments are wrapped with the data-class name to form the data-definition
		// part of the change request.
		dataDefXml = dmsInputXml.getChangeDocPropDataDefXml(dataDefName,fieldList);
		
		DMSInputXml dmsKeywordInputXml = new DMSInputXml();
		String keywordlist = dmsKeywordInputXml.getKeywordDataXml(keywords);
		
		// The main group id is passed as a string. The document name, comment, keyword list and
		// data-definition XML are the only other values given; every remaining argument is null.
		inputXml = dmsInputXml.getChangeDocumentPropertyXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),
				String.valueOf(sessionBean.getMainGroupId()), docId, null,docname,null,null,null,
				null,null,null,null,null,null,null, null,null,null,null,txtComment, null,
				null, null, null,null,null,keywordlist,dataDefXml,null,null,null);
	}

	/******************************************
	 *
	 * Use: This method contains the logic to execute the given input and generate the output parameter list
	 *
	 ********************************************/
	@Override
	public String generateOutputParameterlist() throws Exception {

		// execute is not wrapped here, so its exception leaves the method; a non-zero status
		// returns the server's Error text under "Status".
		String retXml = sessionBean.execute(inputXml);

		DMSXmlResponse outputXml = new DMSXmlResponse(retXml);
		if(!outputXml.getVal("Status").equalsIgnoreCase("0")){
			return new JSONObject().put("Status", outputXml.getVal("Error")).toString();
		}
		return new JSONObject().put("Success", "Document Property Modified Successfully").toString();
	}

	/******************************************
	 *
	 * Use: This method stores the request, session bean and session,
	 * and fills the required parameters for use later
	 *
	 ********************************************/
	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;

		// The literal text "null", in any case, counts as missing; otherwise each comma-separated
		// name is added to requiredParameters in order.
		String optionalParam = (String) this.request.getParameter("OptionalParameters");
		if ((optionalParam != null) && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {
			StringTokenizer str = new StringTokenizer(optionalParam, ",");
			while (str.hasMoreElements()) {
				requiredParameters.add((String) str.nextElement());

			}
		}
	}

}
