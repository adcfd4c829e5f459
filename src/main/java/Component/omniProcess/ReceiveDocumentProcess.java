/*
 * Marks records-management items as received by reading a "#"- and ";"-delimited list of items
 * from the request and turning it into transfer-request entries. It then submits them in one
 * NGRM_SetItemProperties call on the RMSSession kept in the HTTP session. Request parameters are
 * copied into the instance fields before the list is parsed, so those fields hold this request's
 * values during the loop. initializeObject must run first to set request, sessionBean and session.
 */
package Component.omniProcess;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.rms.rmsapi.fileplan.RMFilePart;
import com.garlevel.rms.rmsapi.record.RMRecord;
import com.garlevel.rms.rmsapi.transferrequest.RMTransferRequest;
import com.garlevel.rms.session.RMSSession;
import com.garlevel.rms.utilclasses.RMFilePlan_Base;
import com.garlevel.rms.utilclasses.RMObjectInfo_Base;
import com.garlevel.rms.utilclasses.RMRecord_Base;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ReceiveDocumentProcess extends ComponentBase
{
	String strListOfItems = "";

	String WithRMU = "";

	/**
	 * Stays 1 unless the request sends CallMode; only values 2 and 3 produce a transfer status.
	 */
	int iCallMode = 1;

	String modeType = "";

	/**
	 * This field and iBoxID stay -1 when the parameter is absent or not an integer.
	 */
	int iPhysicalLocation = -1;

	int iBoxID = -1;

	@Override
	public void generateInputXml() throws java.lang.Exception
	{

	}
	/**
	 * 
	 * @param ddCriteria
	 * @return true- if all data fields are blank
	 */
	public boolean checkDataFieldsValue(String ddCriteria)
	{
		String indexVal="";
		String finalIndexVal="";
		StringTokenizer stFirst=new StringTokenizer(ddCriteria, "\u0018");
		while(stFirst.hasMoreTokens())
		{
			String countFirst=stFirst.nextToken();
			StringTokenizer stSecond=new StringTokenizer(countFirst,"\u0017");
			while(stSecond.hasMoreTokens())
			{
				stSecond.nextToken();
				stSecond.nextToken();
				stSecond.nextToken();
				stSecond.nextToken();
				indexVal=stSecond.nextToken();
				if("\u0015".equals(indexVal)||"\u0015\u0016".equals(indexVal)){indexVal="";finalIndexVal+=indexVal;}else finalIndexVal+=indexVal;
				stSecond.nextToken();
			}
		}
		if ("".equalsIgnoreCase(finalIndexVal)) return true;else return false;
	}

	/**
	 * Returns a JSON array holding one success string when the call returns status 0, and an empty
	 * array "[]" for any other status.
	 */
	@Override
	public String generateOutputParameterlist() throws java.lang.Exception
	{
		HttpSession httpsession = request.getSession();
		RMSSession rmsession;
		rmsession = (RMSSession) httpsession.getAttribute("RMSSession");

		RMTransferRequest objRMTransferRequest = new RMTransferRequest(rmsession);
		RMFilePart objRMFilePart = new RMFilePart(rmsession);
		RMRecord objRMRecord = new RMRecord(rmsession);

		int iPreviousIndex = 0;
		int status = 0;
		int iCurrentBorrower=sessionBean.getLoggedInUser().getUserIndex();

		if(request.getParameter("List") != null) strListOfItems = request.getParameter("List");
		if(request.getParameter("CallMode") != null) iCallMode = Integer.parseInt(request.getParameter("CallMode"));

		if(request.getParameter("LocationID") != null)
		{
			try
			{
				iPhysicalLocation = Integer.parseInt(request.getParameter("LocationID"));
			}
			catch(NumberFormatException e)
			{
			}
		}
		if(request.getParameter("BoxID") != null)
		{
			try
			{
				iBoxID = Integer.parseInt(request.getParameter("BoxID"));
			}
			catch(NumberFormatException e)
			{
			}
		}
		if(request.getParameter("WithRMU") != null)
		{
			WithRMU = request.getParameter("WithRMU");
		}

		// Each "#"-separated item is split on ";" into up to 12 slots: 0 entry id, 1 object id, 2
		// object type, 4 request reference id, 5 transfer note id. For example, "7;42;P;x;9;3"
		// gives ID 7, object 42, type P, reference 9 and note 3.
		StringTokenizer strToken = new StringTokenizer(strListOfItems, "#");

		String[] forHash = new String[strToken.countTokens()];
		String[][] forValue = new String[strToken.countTokens()][12];
		int i = 0;

		while(strToken.hasMoreElements())
		{
			forHash[i] = strToken.nextToken();
			StringTokenizer strTokenObject = new StringTokenizer(forHash[i], ";");
			int k = 0;
			while(strTokenObject.hasMoreElements())
			{
				forValue[i][k] = strTokenObject.nextToken();
				k++;
			}
			i++;
		}

		String strTransferStatus = "";
		// CallMode 2 gives status "V" and CallMode 3 gives "R"; any other mode leaves the status
		// empty.
		if(iCallMode == 2 || iCallMode == 3)
		{
			if(iCallMode == 2)
			{
				strTransferStatus = "V";
			}
			else
			{
				strTransferStatus = "R";
			}
		}

		for(i = 0; i < forHash.length; i++)
		{
			// A fresh info object is made for each item and added to m_vectObjects, so m_objInfo
			// ends the loop pointing at the last item. Unparseable numbers leave that setter
			// uncalled.
			objRMTransferRequest.m_objInfo = new RMObjectInfo_Base();
			RMFilePlan_Base objTempFilePart = new RMFilePlan_Base();
			RMRecord_Base objTempRecord = new RMRecord_Base();

			try
			{
				objRMTransferRequest.m_objInfo.setm_ID(Integer.parseInt(forValue[i][0]));
			}
			catch(NumberFormatException e)
			{
			}
			try
			{
				objRMTransferRequest.m_objInfo.setm_iobjectID(Integer.parseInt(forValue[i][1]));
			}
			catch(NumberFormatException e)
			{
			}
			objRMTransferRequest.m_objInfo.setm_strobjectType(forValue[i][2]);
			try
			{
				objRMTransferRequest.m_objInfo.setm_iRequestReferenceID(Integer.parseInt(forValue[i][4]));
			}
			catch(NumberFormatException e)
			{
			}
			try
			{
				objRMTransferRequest.m_objInfo.setm_iTransferNoteID(Integer.parseInt(forValue[i][5]));
			}
			catch(NumberFormatException e)
			{
			}
			try
			{
				objRMTransferRequest.setm_iTransferNoteID(Integer.parseInt(forValue[i][5]));
			}
			catch(NumberFormatException e)
			{
			}
			objRMTransferRequest.m_objInfo.setm_strTransferStatus(strTransferStatus);
			objRMTransferRequest.m_objInfo.setm_iUserIndex(iCurrentBorrower);
			objRMTransferRequest.m_vectObjects.add(objRMTransferRequest.m_objInfo);
			// Type P (folder part) or R (record) builds a location entry with the parsed location
			// and box. It is added to its list only when iPhysicalLocation is greater than 0.
			if(forValue[i][2].equalsIgnoreCase("P"))
			{
				objTempFilePart.setM_iFolderIndex(objRMTransferRequest.m_objInfo.getm_iobjectID());
				objTempFilePart.setM_iPhysicalLocation(iPhysicalLocation);
				objTempFilePart.setM_iBoxID(iBoxID);
				if(iPhysicalLocation > 0)
					objRMFilePart.m_vectList.add(objTempFilePart);
			}
			if(forValue[i][2].equalsIgnoreCase("R"))
			{
				objTempRecord.setm_iRecordID(objRMTransferRequest.m_objInfo.getm_iobjectID());
				objTempRecord.setM_iPhysicalLocation(iPhysicalLocation);
				objTempRecord.setM_iBoxID(iBoxID);
				if(iPhysicalLocation > 0)
					objRMRecord.m_vectRecord.add(objTempRecord);
			}

		}

		// Sets the call source to "ID", applies the transfer status again to the last item's info,
		// then submits every collected entry in one call.
		objRMTransferRequest.setM_strCallFrom("ID");
		objRMTransferRequest.m_objInfo.setm_strTransferStatus(strTransferStatus);
		status = objRMTransferRequest.NGRM_SetItemProperties();
		System.out.println("status>>>>>::::::::::"+status);
		JSONArray jsonArray = new JSONArray();
		if(status == 0) jsonArray.put(new JSONObject().put("Success","Items Received Successfully").toString());

		return jsonArray.toString();

	}
	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception
	{
		super.request = request;
		super.sessionBean = sessionBean;
		super.session = session;

		String optionalParam = super.request.getParameter("OptionalParameters");
		if(optionalParam != null && !"null".equalsIgnoreCase(optionalParam) && !"".equals(optionalParam))
		{
			StringTokenizer str = new StringTokenizer(optionalParam, ",");
			while(str.hasMoreElements())
			{
				String optionalParameter = (String) str.nextElement();
				requiredParameters.add(optionalParameter);
			}
		}
	}
	/**
	 * Reverses the "/"-separated parts and joins them with "-", e.g. "a/b/c" becomes "c-b-a". Null
	 * or empty input returns "".
	 */
	String converToProperFormat(String strDate)
	{
		String returnDate = "";
		
		if(strDate != null && !"".equals(strDate))
		{
			String[] str = strDate.split("/");
			int length = str.length;
			for(int i = length-1; i >=0; i--)
			{
				returnDate += str[i]+"-";
			}
			returnDate = returnDate.substring(0, returnDate.length()-1);
		}
		return returnDate;
	}
}
