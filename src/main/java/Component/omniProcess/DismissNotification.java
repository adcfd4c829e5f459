/*
 * Deletes one or more reminders and reports the outcome as JSON. initializeObject stores the
 * request, session bean and HTTP session and collects the comma-separated OptionalParameters.
 * generateInputXml must run next: it appends one fragment per '#'-separated index in
 * ReminderIndexes to the field str. generateOutputParameterlist then wraps str in a delete
 * request, executes it through the session bean and returns either an Error object or a Success
 * array.
 */
package Component.omniProcess;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.ListResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class DismissNotification extends ComponentBase
{
	/**
	 * Collects reminder-index fragments across generateInputXml; because it is an instance field,
	 * a second call on the same object appends the indexes again.
	 */
	String str = "";
    @Override
	public void generateInputXml() throws Exception
	{
		DMSInputXml inputXml = new DMSInputXml();

		String remindersIdList = request.getParameter("ReminderIndexes");

		// The ReminderIndexes parameter must be present; an empty value leaves str empty.
		if (!remindersIdList.equalsIgnoreCase(""))
		{
			// For "12#15" the tokens are 12 and 15; StringTokenizer drops empty tokens, so
			// "12##15" gives the same two.
			StringTokenizer st2 = new StringTokenizer(remindersIdList, "#");

			while (st2.hasMoreTokens())
			{
				str = str + inputXml.getReminderIndex(st2.nextToken());
			}
		}

	}

    @Override
	public String generateOutputParameterlist() throws Exception
	{
		DMSInputXml inputXml = new DMSInputXml();
		String delReminderXml = inputXml.getDeleteReminderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), str);

		//genRSB INIT FOR KEYS
		ListResourceBundle genRSB= (ListResourceBundle) session.getAttribute("genRSB");
		// The success text comes from the localized bundle the session holds under genRSB.
		String message = genRSB.getString("Notification_Dismiss");
		String retReminderXml = sessionBean.execute(delReminderXml);
		DMSXmlResponse reminderListXmlResponse = new DMSXmlResponse(retReminderXml);

		// Any Status other than "0" returns {"Error": ...} with the reply's Error value placed
		// inside the quotes.
		if (!reminderListXmlResponse.getVal("Status").equals("0"))
		{
			return "{\"Error\":\"" + reminderListXmlResponse.getVal("Error") + "\"}";
		}
		JSONArray jsonArray = new JSONArray();
		// The array holds one string, the serialized object, rather than a nested JSON object.
		jsonArray.put(new JSONObject().put("Success", message).toString());
		return jsonArray.toString();
	}

    @Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception
	{
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		String optionalParam = this.request.getParameter("OptionalParameters");
		// The literal text "null" counts the same as a missing parameter.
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
