/*
 * Rewrites a folder's index field values, name and owner. generateInputXml parses the encoded
 * fieldList parameter into per-field XML, wraps it in a data definition for datadefIndex, and
 * builds a change-folder-property request for folderIndex. generateOutputParameterlist executes
 * that request and returns Success with the localized Folder_modified message, or Status with the
 * server's Error text. initializeObject must run first to set request, sessionBean and session.
 */
package Component.Folder;

import Component.ComponentBase;

import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.ListResourceBundle;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class changeFolderProperty extends ComponentBase {
	 
	@Override
	public void generateInputXml() throws Exception {
		 DMSInputXml dmsInputXml = new DMSInputXml();
		 String fieldList = "";
		 String dataDefXml = "";
		 String value = request.getParameter("fieldList");
		 String indexName = ""; 
		 String indexId = ""; 
		 String indexType = "";
		 String indexValue = "";
		 // Fields are separated by the octal escape \026 (U+0016), and within a field the name,
		 // id, type and value are separated by U+0015, each trimmed. The fieldList parameter must
		 // be present, since StringTokenizer rejects null.
		 StringTokenizer st = new StringTokenizer(value,"\026");// to separate field wise i.e.fld1..fld2..etc
		 StringBuffer buf = new StringBuffer();
		 while (st.hasMoreElements()) {
			   String str = st.nextToken().trim();
			   StringTokenizer st1 = new StringTokenizer(str,"\u0015");
			   try{
			    indexName = st1.nextToken().trim();// storing first field i.e field name
				indexId = st1.nextToken().trim(); //storing second field i.e field id
				indexType = st1.nextToken().trim(); //storing third field i.e field type
				indexValue = st1.nextToken().trim();//storing fourth field i.e field value
				
				//for storing date in format accepted by api
				if(indexType.equalsIgnoreCase("D")){
				   // Type D values arrive as day/month/year and are rewritten as year-month-day.
				   // Parsing the day as an int drops a leading zero, so a day token "07" becomes
				   // "7". A non-numeric day throws NumberFormatException, which is not caught
				   // here.
				   StringTokenizer stFirst  = new StringTokenizer(indexValue,"/");
				   String day = Integer.parseInt(stFirst.nextToken())+"";
				   String month = stFirst.nextToken();
				   String year = stFirst.nextToken();		 
				   indexValue = year+"-"+month+"-"+day;
			    }
			   }
			   catch(NoSuchElementException se){ 
				    indexValue = "";
			    }
			   
			   buf.append(dmsInputXml.getChangeDocPropFieldXml(indexId, indexType, indexValue));//passing values for creating xml
		  }
		  fieldList+=buf.toString();// concat the xml to field list
		  dataDefXml = dmsInputXml.getChangeFolderPropDataDefXml(fieldList, request.getParameter("datadefIndex"));//creating data definition xml
		  inputXml = dmsInputXml.getChangeFolderPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), null, null, request.getParameter("folderIndex"), request.getParameter("folderName"), null, null,null, null, null, null, null, dataDefXml, request.getParameter("owner"), null, null);//creating change folder property xml	
	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		// The cast requires the genRSB session attribute to be a ListResourceBundle, and the
		// success text is read before the request runs.
		ListResourceBundle  genRSB =  (ListResourceBundle) session.getAttribute("genRSB");
		String message = genRSB.getString("Folder_modified");
		String retXml = sessionBean.execute(inputXml);			
		DMSXmlResponse outputXml = new DMSXmlResponse(retXml);
	
		if(!outputXml.getVal("Status").equalsIgnoreCase("0")) {
			return new JSONObject().put("Status", outputXml.getVal("Error")).toString();
		}	
		String tosuccess = new JSONObject().put("Success", message).toString();	
		return tosuccess.toString();
	}

	@Override
	public void initializeObject(HttpServletRequest request,
			EWSessionBean sessionBean, HttpSession session) throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		String optionalParam = this.request.getParameter("OptionalParameters");
		if(optionalParam!=null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals(""))
		{
			StringTokenizer str = new StringTokenizer(optionalParam,",");
			while (str.hasMoreElements())
			      requiredParameters.add((String)str.nextElement());
		}		
	}

}
