/*
 * Changes one document's properties for the General, DataClass or GlobalIndex tab and writes audit
 * event 304 when the server accepts the change. initializeObject must run first, because it copies
 * the document id, tab option, version flag and other request values into fields.
 * generateOutputParameterlist first compares a token stored in the session with the tokenName
 * request parameter. On a match it builds the XML for the chosen tab and executes it, inside the
 * branch for GlobalIndex and afterwards for the other tabs. It then reads the reply's Status. A
 * token mismatch throws, and a non-zero Status only skips the audit entry.
 */
package Component.omniProcess;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class FileDoc_ChangeProcess extends ComponentBase
{
        /**
         * These fields are filled by initializeObject and read by generateOutputParameterlist.
         */
        String strDocumentIndex="";
		String strDocRefList="";
		String strOption="";
		String strLoadFrame="";
		String strLocation="";
		/**
		 * Arrives as request text; generateOutputParameterlist overwrites it in place with "Y" or
		 * "N".
		 */
		String cbVersion="";
		/**
		 * initializeObject sets this to one control character. It stands in for an empty keyword
		 * list and for an empty DataClass field value.
		 */
		String strBlank="";
		String refreshOpener="";

    @Override
        public void generateInputXml() throws Exception
        {
		}

    @Override
        public String generateOutputParameterlist() throws Exception
        {
		JSONArray jsonArray1 = new JSONArray();
        new JSONObject();
		sessionBean.getomnidocsUID();
		String strOwnerName="";
		String strKeyWordList="";
		String strParentFolderId="";
		String strOldDocumentName = "";
		String strDocumentName="";
		String strInputXml = "";
		String strComment="";
		String strReturnXml = "";
		String strOwnerType= "";
		String strOwnerIndex= "";

		DMSInputXml inputXml = new DMSInputXml();
		String strEncoding="UTF-8";
		// The session keeps the token's attribute name under TokenName and the token value under
		// that name. If either is missing, tokenValue is null and equals throws
		// NullPointerException. A mismatch reaches the final else and throws.
		String tokenName=(String)session.getAttribute("TokenName");
		String tokenValue=(String)session.getAttribute(tokenName);
		String strTokenValue=request.getParameter("tokenName");
		if(tokenValue.equals(strTokenValue))
		{
			boolean xmlExec = true;

			// Only "1", in any case, turns versioning on; null or any other text gives "N".
			if(cbVersion!=null && cbVersion.equalsIgnoreCase("1"))
				cbVersion="Y";
			else
				cbVersion="N";

			// A missing, empty or "null" Option falls back to the General tab.
			if(strOption==null || strOption.equals("") || strOption.equalsIgnoreCase("null"))
				strOption="General";

			///////////start code for GENERAL TAB////////////////
			if(strOption.equalsIgnoreCase("General"))
			{
				//General Tab Values
				strDocumentName=request.getParameter("DocumentName");
				strOldDocumentName=request.getParameter("OldDocumentName");
				strOwnerName=request.getParameter("OwnerName");
				strKeyWordList=request.getParameter("KWList");
				strParentFolderId=request.getParameter("ParentFoldId");
				strComment=request.getParameter("Comment");
				strOwnerIndex=request.getParameter("OwnerIndex");
				strOwnerType=request.getParameter("OwnerType");
				String keywordPropXml=null;

				// An empty or missing KWList becomes strBlank, so the check below passes and that
				// placeholder is sent as the single keyword.
				if(strKeyWordList == null ||  strKeyWordList.equals(""))
					strKeyWordList=strBlank;


					if(!strKeyWordList.equals(""))
					{
						// Each comma-separated keyword goes through getKeywordXml and then
						// getKeywordPropertyXml, and the results are joined in order; "a,b" yields
						// two property fragments.
						StringTokenizer st = new StringTokenizer(strKeyWordList,",");
						String keywordXmlList="";
						keywordPropXml="";
						while(st.hasMoreElements())
						{
							keywordXmlList = inputXml.getKeywordXml((String)st.nextElement());
							keywordPropXml = keywordPropXml + inputXml.getKeywordPropertyXml(keywordXmlList);
						}
					}

				///////////////////////////////////////prepare inputXML for changing DOcument Properties//////////////
				strInputXml = inputXml.getChangeDocumentPropertyXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),String.valueOf(sessionBean.getMainGroupId()),strDocumentIndex,null,strDocumentName,
				strOwnerName,null,null,cbVersion,null,null,null,null,null,
				null,null,null,null,null,strComment,null,null,
				null,null,null,null,keywordPropXml,null,null,
					null,null,strOwnerIndex,strOwnerType);

				if(strOldDocumentName != null &&  strDocumentName != null && !strOldDocumentName.equalsIgnoreCase(strDocumentName))
				{

				}
			}///////////End code for General TAB

			///////////start code for  DATACLASS TAB////////
			else if(strOption.equalsIgnoreCase("DataClass"))
			{
				StringTokenizer strToken = null;
				String strFieldList="";
				String strDataDefXml="";
				String strDataDefName=request.getParameter("DataDefName");
				request.getParameter("DataDefId");
				// FieldData is a flat run of id, type and value triples separated by the \025
				// character, and each triple becomes one field fragment.
				String strFieldData=request.getParameter("FieldData");

				if(strFieldData == null ||  strFieldData.equals(""))
					strFieldData="";
				// The token count must be a multiple of three, otherwise nextToken throws
				// NoSuchElementException.
				if(!strFieldData.trim().equals(""))
				{
					strToken = new StringTokenizer(strFieldData,"\025");
				   while(strToken.hasMoreElements())
				   {
					  String indexId=strToken.nextToken().trim();
					  String indexType=strToken.nextToken().trim();
					  String indexValue=strToken.nextToken().trim();
					  // StringTokenizer drops empty tokens, so a value is empty here only when it
					  // held just whitespace before trim(). In that case strBlank is sent instead.
					  if(indexValue.equals(""))
						indexValue=strBlank;

					  String strFieldXml=inputXml.getChangeDocPropFieldXml(indexId,indexType,indexValue);
					  strFieldList=strFieldList+strFieldXml;
				  }
				}
				else
				strFieldList=null;

				// Blank FieldData passes null as the field list, so only the data-definition name
				// goes into the request.
				strDataDefXml=inputXml.getChangeDocPropDataDefXml(strDataDefName,strFieldList);
				///////////////////////////////////////prepare inputXML for changing DOcument Properties//////////////
				strInputXml = inputXml.getChangeDocumentPropertyXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),String.valueOf(sessionBean.getMainGroupId()),strDocumentIndex,null,null,
					null,null,null,null,null,
					null,null,null,null,null,
					null,null,null,null,null,
					null,null,null,null,null,null,null,
					strDataDefXml,null,null,
					null);
			}
			///////////End code for DataCLASS TAB

			///////////start code for  GLOBALINDEX TAB////////
			else if(strOption.equalsIgnoreCase("GlobalIndex"))
			{
				// Selects Remove, AddModify, Add or Modify, ignoring case. No other value builds a
				// request, and a missing parameter throws on equalsIgnoreCase.
				String addRemoveOption  = request.getParameter("AddRemoveGlobalIndex");
				//////////////////////////////////for DELETE ////////////////////////////////////
				if(addRemoveOption.equalsIgnoreCase("Remove"))
				{
					String idList=request.getParameter("IdList");
					String valueList=request.getParameter("ValueList");
					String typeList=request.getParameter("TypeList");
					String indexId = "";
					String indexValue = "";
					String indexType = "";
					StringTokenizer stids = new StringTokenizer(idList,"\u0016");
					StringTokenizer stvalues = new StringTokenizer(valueList,"\u0016");
					StringTokenizer sttype = new StringTokenizer(typeList,"\u0016");
					while(stids.hasMoreTokens())
					{
						indexId = stids.nextToken();
						indexValue = stvalues.nextToken();
						indexType = sttype.nextToken();
					strInputXml = inputXml.getDeleteGlobalIndexFromDocumentXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),strDocumentIndex,indexId, indexValue,indexType);
						// Remove sends one delete per index, and only the last reply is kept for
						// the Status check below.
						strReturnXml = sessionBean.execute(strInputXml);
					}
				}
				//////////////////////////////////for ADD and MODIFY ////////////////////////////////////
				else if(addRemoveOption.equalsIgnoreCase("AddModify"))
				{
					String idList=request.getParameter("IdList");
					String valueList=request.getParameter("ValueList");
					String valueListOld=request.getParameter("OldValueList");
					String typeList=request.getParameter("TypeList");
					String newIdList=request.getParameter("NewIdList");
					String newValueList=request.getParameter("NewValueList");
					String newTypeList=request.getParameter("NewTypeList");
					String indexId = "";
					String indexValue ="";
					String indexValueOld = "";
					String indexType ="";
					StringTokenizer stids = new StringTokenizer(idList,"\u0016");
					StringTokenizer stvalues = new StringTokenizer(valueList,"\u0016");
					StringTokenizer stvaluesold = new StringTokenizer(valueListOld,"\u0016");
					StringTokenizer sttype = new StringTokenizer(typeList,"\u0016");
					String fieldxml="";
					/////////////////////code for modify existing globalindex
					while(stids.hasMoreTokens())
					{
						indexId = stids.nextToken();
						indexType = sttype.nextToken();
						indexValue = stvalues.nextToken();
						indexValueOld = stvaluesold.nextToken();
						// Only indexes whose value differs from OldValueList are sent; values a,b
						// against old values a,c produce one Field, for the second index.
						if(!indexValue.equals(indexValueOld))

							fieldxml=fieldxml+"<Field>"+inputXml.getModifyGlobalIndexFieldXml( indexId, indexType,indexValue,indexValueOld)+"</Field>";
					}
					// The modify call is skipped when no value changed. In AddModify the add call
					// below then supplies the reply whose Status is checked.
					if(fieldxml!="")
					{
						strInputXml = inputXml.getModifyGlobalIndexToDocumentXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),strDocumentIndex,fieldxml);
						strReturnXml = sessionBean.execute(strInputXml);
					}
					//////////////////////code for adding new global index/////////////
					stids = new StringTokenizer(newIdList,"\u0016");
					stvalues = new StringTokenizer(newValueList,"\u0016");
					sttype = new StringTokenizer(newTypeList,"\u0016");
					// The add step reuses the tokenizer variables on the New* lists. It runs even
					// when NewIdList has no tokens, sending an empty field list.
					fieldxml="";
					while(stids.hasMoreTokens())
					{
						indexId = stids.nextToken();
						indexType = sttype.nextToken();
						indexValue = stvalues.nextToken();
						fieldxml=fieldxml+inputXml.getChangeDocPropFieldXml(indexId,indexType,indexValue);
					}
					strInputXml = inputXml.getAddGlobalIndexToDocumentXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),strDocumentIndex,fieldxml);
					strReturnXml = sessionBean.execute(strInputXml);
				}
				//////////////////////////////////for ADD ////////////////////////////////////
				else if(addRemoveOption.equalsIgnoreCase("Add"))
				{
					// Add reads only the New* lists and sends all their triples in one request.
					String newIdList=request.getParameter("NewIdList");
					String newValueList=request.getParameter("NewValueList");
					String newTypeList=request.getParameter("NewTypeList");
					String indexId = "";
					String indexValue ="";
					String indexType ="";
					//////////////////////code for adding new global index/////////////
					StringTokenizer stids = new StringTokenizer(newIdList,"\u0016");
					StringTokenizer stvalues = new StringTokenizer(newValueList,"\u0016");
					StringTokenizer sttype = new StringTokenizer(newTypeList,"\u0016");
					String fieldxml="";
					while(stids.hasMoreTokens())
					{
						indexId = stids.nextToken();
						indexType = sttype.nextToken();
						indexValue = stvalues.nextToken();
						fieldxml=fieldxml+inputXml.getChangeDocPropFieldXml(indexId,indexType,indexValue);
					}
					strInputXml = inputXml.getAddGlobalIndexToDocumentXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),strDocumentIndex,fieldxml);
					strReturnXml = sessionBean.execute(strInputXml);
				}
				//////////////////////////////////for MODIFY ////////////////////////////////////
				else if(addRemoveOption.equalsIgnoreCase("Modify"))
				{
					String idList=request.getParameter("IdList");
					String valueList=request.getParameter("ValueList");
					String valueListOld=request.getParameter("OldValueList");
					String typeList=request.getParameter("TypeList");
					String indexId = "";
					String indexValue ="";
					String indexValueOld = "";
					String indexType ="";
					StringTokenizer stids = new StringTokenizer(idList,"\u0016");
					StringTokenizer stvalues = new StringTokenizer(valueList,"\u0016");
					StringTokenizer stvaluesold = new StringTokenizer(valueListOld,"\u0016");
					StringTokenizer sttype = new StringTokenizer(typeList,"\u0016");
					String fieldxml="";
					/////////////////////code for modify existing globalindex
					while(stids.hasMoreTokens())
					{
						indexId = stids.nextToken();
						indexType = sttype.nextToken();
						indexValue = stvalues.nextToken();
						indexValueOld = stvaluesold.nextToken();
						if(!indexValue.equals(indexValueOld))
							fieldxml=fieldxml+"<Field>"+inputXml.getModifyGlobalIndexFieldXml( indexId,  indexType,indexValue,indexValueOld)+"</Field>";
					}
					// In Modify, when no value changed, no request is sent. xmlExec is cleared so
					// the reply parsing and audit entry are skipped.
					if(fieldxml!="")
					{
						strInputXml = inputXml.getModifyGlobalIndexToDocumentXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),strDocumentIndex,fieldxml);
						strReturnXml = sessionBean.execute(strInputXml);
					}
					else
					{
						xmlExec = false;
					}
				}
			}///////////End code for GlobalIndex TAB

			String ErrorString = "";
			try
			{
				// The GlobalIndex branches have already executed their own requests, so only the
				// other tabs run the single built request here.
				if(! strOption.equalsIgnoreCase("GlobalIndex"))
				strReturnXml = sessionBean.execute(strInputXml);
				
			}
			catch(Exception e)
			{
				request.getParameter("SelectedDocId");
				request.getParameter("DocId");
				throw e;
			}
			if(xmlExec)
			{
				// The Status of the last executed reply decides the audit entry. A non-zero Status
				// writes nothing, and the method still returns normally.
				DMSXmlResponse xmlReponse = new DMSXmlResponse(strReturnXml);
				if(xmlReponse.getVal("Status").equalsIgnoreCase("0"))
				{
					// The old name is null for DataClass and GlobalIndex, and for General when
					// OldDocumentName is absent. In those cases the current name is read back with
					// a document-property request and used as the audit remark.
					if(strOldDocumentName == null)
					{
						strInputXml = inputXml.getGetDocumentPropertyXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),null,strDocumentIndex,"N",null);
						strReturnXml = sessionBean.execute(strInputXml);
						DMSXmlResponse xmlResponse = new DMSXmlResponse(strReturnXml);
						strOldDocumentName=xmlResponse.getVal("DocumentName");
					}

					if(strOption.equalsIgnoreCase("DataClass"))
					{
						// A blank DataDefName is recorded as "none" with the remark "Dataclass
						// removed"; "Invoice" gives "DataClass Invoice added".
						String dataClassName = request.getParameter("DataDefName").trim().equalsIgnoreCase("") ? "none" : request.getParameter("DataDefName");
						String strRemarks = dataClassName.equalsIgnoreCase("none") ? "Dataclass removed" : "DataClass " + dataClassName + " " + "added";
						sessionBean.generateAuditTrail("304","D",strDocumentIndex,"D","-1","",strRemarks);
					}
					else
					{
					// General and GlobalIndex use the old document name as the audit remark.
					sessionBean.generateAuditTrail("304","D",strDocumentIndex,"D","-1","",strOldDocumentName);
					}



				}
			}

			request.getParameter("SelectedDocId");
			request.getParameter("DocId");

		}
		else
		{
			throw new Exception();
		}
			// Nothing is ever added to jsonArray1, so a call that does not throw returns "[]".
			return jsonArray1.toString();
    }

    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception
    {
        this.request = request;
        this.sessionBean = sessionBean;
		this.session =session;
		// Any of these is null when its parameter is absent. cbVersion and strOption are
		// normalized later; the others are passed on unchanged.
		strDocRefList = request.getParameter("DocReferenceList");
		strDocumentIndex = request.getParameter("DocumentId") ;
		strOption = request.getParameter("Option");
		strLoadFrame = request.getParameter("LoadFrame");
		strLocation=request.getParameter("Location");
		cbVersion = request.getParameter("cbVersion");
		strBlank="\u0015";
		refreshOpener=request.getParameter("refreshOpener");
    }

}
