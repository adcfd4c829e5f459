/*
 * Lists a user's pending reminders as a JSON array. initializeObject stores the request objects
 * and the optional parameters. generateInputXml builds the pending-reminders request from
 * ClientDate, ListType and UserIndex into the field str. generateOutputParameterlist executes that
 * request and turns each Reminder element into an object with document and folder details, an
 * IsOwner flag and an ExpiryDate taken from the reminder's global indexes.
 */
package Component.omniProcess;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class GetGeneratedNotification extends ComponentBase
{
	/**
	 * Carries the request XML from generateInputXml to generateOutputParameterlist, so
	 * generateInputXml must run first.
	 */
	String str="";

    @Override
	public void generateInputXml() throws Exception
	{
		String clientDate = request.getParameter("ClientDate");
		String reminderType = request.getParameter("ListType");

		// Without a ClientDate, the session bean's current date-time is used instead.
		if(clientDate == null)
		{
			clientDate = sessionBean.getCurrentDateTime();
		}
		DMSInputXml inputXml = new DMSInputXml();

		String userIndex = request.getParameter("UserIndex");

		// The other arguments are fixed literals passed unchanged.
		str = inputXml.getGetPendingRemindersXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
				clientDate, reminderType, "B", null, "", "D", userIndex, "250", "P", null, null, "E", "Y");

	}

    @Override
	public String generateOutputParameterlist() throws Exception
	{
		int i =0;
		String retReminderXml = sessionBean.execute(str);

		DMSXmlResponse reminderListXmlResponse = new DMSXmlResponse(retReminderXml);

		DMSXmlList reminderList = reminderListXmlResponse.createList("Reminders", "Reminder");
		DMSXmlList docList;
		DMSXmlList setReminderList = null;
		String strIsOwner = "N";

		JSONArray jsonArray = new JSONArray();

		// Both variables refer to the same list object, so reInitialize below acts on the list the
		// loop walks.
		setReminderList = reminderList;

		reminderList.reInitialize();

		while (setReminderList.hasMoreElements())
		{
			// Counts the global indexes of the current reminder and is reset for each one.
			i = 0;
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("DocumentName", setReminderList.getVal("DocumentName"));
			jsonObject.put("DocumentIndex", setReminderList.getVal("DocumentIndex"));
			jsonObject.put("ReminderIndex", setReminderList.getVal("ReminderIndex"));
			jsonObject.put("Comment", setReminderList.getVal("Comment"));
			jsonObject.put("ParentFolderIndex", setReminderList.getVal("ParentFolderIndex"));
			jsonObject.put("ParentFolderName", setReminderList.getVal("ParentFolderName"));
			jsonObject.put("FolderDataDefIndex", setReminderList.getVal("FolderDataDefIndex"));
			jsonObject.put("FolderDataDefName", setReminderList.getVal("FolderDataDefName"));
			jsonObject.put("CreatedByAppName", setReminderList.getVal("CreatedByAppName").toUpperCase());
			strIsOwner="N";
			// IsOwner is "Y" when the reminder's Owner equals the logged-in user's name, ignoring
			// case, and "N" otherwise.
			if (setReminderList.getVal("Owner").equalsIgnoreCase(sessionBean.getLoggedInUser().getUserName()))
			{
				strIsOwner = "Y";
			}
			jsonObject.put("IsOwner", strIsOwner);
			jsonObject.put("DocumentType", setReminderList.getVal("DocumentType"));


			docList = setReminderList.createList("GlobalIndexes", "Field");

			while(docList.hasMoreElements())
			{
				i++;
				// An index named "Expiry Date", in any case, sets ExpiryDate. Other indexes set
				// "None" only while no ExpiryDate exists, so a later match overwrites that "None".
				if(docList.getVal("IndexName").equalsIgnoreCase("Expiry Date"))
				{
					jsonObject.put("ExpiryDate", docList.getVal("IndexValue"));
				}
				else if(!jsonObject.has("ExpiryDate"))
				{
					jsonObject.put("ExpiryDate", "None");
				}
				docList.skip();
			}

			// A reminder with no global indexes never enters the inner loop, so "None" is set
			// here.
			if(i==0)
			{
				jsonObject.put("ExpiryDate", "None");
			}
			jsonArray.put(jsonObject);
			setReminderList.skip();
		}
		return jsonArray.toString();
	}

    @Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception
	{
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		String optionalParam = this.request.getParameter("OptionalParameters");
		if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals(""))
		{
			StringTokenizer str = new StringTokenizer(optionalParam, ",");
			while (str.hasMoreElements())
			{
				this.requiredParameters.add((String) str.nextElement());
			}
		}
	}
}
