/*
 * Converts reminders posted by the browser into server-time reminder requests, submits them to the
 * document service, registers an alarm for each reminder in the reply and answers with a small
 * JSON status. initializeObject stores the request and session first. generateInputXml then parses
 * the ReminderList and TimeZone parameters and appends one XML fragment per reminder to
 * reminderListXml. generateOutputParameterlist sends all those fragments in a single set-reminder
 * call, and CheckDate does the zone shift for each reminder's date field.
 */
package Component.omniProcess;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.eworkstyle.utilbeans.AlarmHandler;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SetNotification extends ComponentBase {

	/**
	 * Collects the fragments built by generateInputXml; it is only ever appended to, so a second
	 * generateInputXml call on the same object sends every reminder twice.
	 */
	String reminderListXml = "";

	/**
	 * Expects date as year-month-day, one space, then hour:minute, and timeZone as an offset in
	 * minutes east of UTC; exactly one space is required, because dateParts holds two tokens and
	 * the time is read from dateParts[1].
	 */
	public String CheckDate(String date, int timeZone) {

	String[] dateParts = new String[2];

	StringTokenizer dateSt = new StringTokenizer(date, " ");

	int loop = 0;

	while (dateSt.hasMoreTokens()) {
			dateParts[loop++] = dateSt.nextToken();

	}

	StringTokenizer dateSt1 = new StringTokenizer(dateParts[0],"-");

	int[] dateParts1 = new int[3];

	loop = 0;

	while (dateSt1.hasMoreTokens()) {

		dateParts1[loop++] = Integer.parseInt(dateSt1.nextToken());

	}
	StringTokenizer dateSt2 = new StringTokenizer(dateParts[1], ":");

	int[] dateParts2 = new int[2];

	loop = 0;

	while (dateSt2.hasMoreTokens()) {
		dateParts2[loop++] = Integer.parseInt(dateSt2.nextToken());

	}

	TimeZone tz = TimeZone.getDefault();

	// The offset is converted from minutes to milliseconds; the first zone ID with that raw offset
	// only names the zone, and at least one must exist or ids1[0] fails.
	String[] ids1 = TimeZone.getAvailableIDs(timeZone * 60 * 1000);

	SimpleTimeZone pdt1 = new SimpleTimeZone(timeZone * 60 * 1000, ids1[0]);

	// Both zones get the same fixed daylight rule, from the first Sunday of April to the last
	// Sunday of October at 02:00, in place of the real zones' rules.
	pdt1.setStartRule(Calendar.APRIL, 1, Calendar.SUNDAY, 2 * 60 * 60 * 1000);

	pdt1.setEndRule(Calendar.OCTOBER, -1, Calendar.SUNDAY, 2 * 60 * 60 * 1000);

	Calendar cl = new GregorianCalendar(pdt1);

	// Calendar months are zero-based, hence the minus one; seconds and milliseconds keep their
	// construction-time values, which leave the printed minutes unchanged.
	cl.set(dateParts1[0],(dateParts1[1]-1), dateParts1[2], dateParts2[0], dateParts2[1]) ;

	// The server side uses only the default zone's raw offset, combined with the fixed daylight
	// rule above.
	int rawOffset = tz.getRawOffset();

	String[] ids = TimeZone.getAvailableIDs(rawOffset);

	SimpleTimeZone pdt = new SimpleTimeZone(rawOffset, ids[0]);
	pdt.setStartRule(Calendar.APRIL, 1, Calendar.SUNDAY, 2 * 60 * 60 * 1000);

	pdt.setEndRule(Calendar.OCTOBER, -1, Calendar.SUNDAY, 2 * 60 * 60 * 1000);

	GregorianCalendar calendar = new GregorianCalendar(pdt);

	// Moving the same instant into the server-zone calendar performs the shift: with offset 330, a
	// server at offset 0 and a time outside the daylight window, 10:00 becomes 4:30.
	calendar.setTime(cl.getTime());

	int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

	int hour = calendar.get(Calendar.HOUR_OF_DAY);

	int minute = calendar.get(Calendar.MINUTE);

	int month = calendar.get(Calendar.MONTH);

	int year = calendar.get(Calendar.YEAR) ;

	// The fields are not zero-padded, so 9:05 comes out as 9:5.
	String changedDate = year +"-" +(month + 1) + "-" + dayOfMonth + " " + hour + ":" + minute;

	return changedDate;
	}

	@Override
	public void generateInputXml() throws Exception {

		String reminderData = request.getParameter("ReminderList");

		// Reminders are separated by character code 22 and their fields by code 21;
		// StringTokenizer drops empty tokens, so an empty field shifts every later field down one
		// slot.
		StringTokenizer st1 = new StringTokenizer(reminderData, (char) 22+"");

		String timeZone = request.getParameter("TimeZone");
		
		// Negating the parameter gives CheckDate its minutes-east offset; a value of 720 becomes
		// -720 and is flipped back, so both 720 and -720 map to +720 minutes.
		int browserTimeZone = -Integer.parseInt(timeZone);

		if (browserTimeZone == -720) {
			browserTimeZone = -browserTimeZone;
		}
		
		int i=0;
		DMSInputXml inputXml = new DMSInputXml();
		String reminderAttr[] = new String[4];
		while(st1.hasMoreTokens())
		{
			StringTokenizer st2 = new StringTokenizer(st1.nextToken(), (char) 21+"");
			i=0;
			reminderAttr = new String[4];
			// Only four fields fit in reminderAttr, so a fifth field in one reminder overflows the
			// array.
			while(st2.hasMoreTokens())
			{
				reminderAttr[i]= st2.nextToken();
				
				if(i == 1) {
					reminderAttr[i] = CheckDate(reminderAttr[i], browserTimeZone);// set date as per server time
					
				}
				
				i++;
			}
			if(reminderAttr[2] == null){
				reminderAttr[2] = "";
			}
			// Seconds are appended as :00; field 3 is passed as is and may be null when a reminder
			// has fewer fields.
			reminderListXml += inputXml.getRemindersList(reminderAttr[0], reminderAttr[1] + ":00", reminderAttr[2], "B", reminderAttr[3], "E");
		}
	}
	

	@Override
	public String generateOutputParameterlist() throws Exception {

		DMSInputXml inputXml = new DMSInputXml();
		String setReminderXml = inputXml.getSetReminderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),reminderListXml);

		// The set-reminder call is made here, and its response is walked reminder by reminder to
		// schedule alarms before Status is checked.
		String retReminderXml = sessionBean.execute(setReminderXml);
		DMSXmlResponse reminderListXmlResponse = new DMSXmlResponse(retReminderXml);
		DMSXmlList setReminderList = reminderListXmlResponse.createList("Reminders", "Reminder");
		setReminderList.reInitialize();
		while(setReminderList.hasMoreElements()){
			
			String reminderIndex = setReminderList.getVal("ReminderIndex");
			
			String reminderDateTime = setReminderList.getVal("ReminderDateTime");
			
			try{
				AlarmHandler mailAlarm = new AlarmHandler(EWSessionBean.getIniValue(sessionBean.getCabinetName(), "AlarmHandlerIp", "127.0.0.1"));
				mailAlarm.setReminder(reminderDateTime, reminderIndex, sessionBean.getGroupName(), EWUtility.getProvisioningFlag(4, sessionBean.getProvisioningString()));
			}catch(Exception e){
				
			}
			setReminderList.skip();
		}
		// Status 0 and 50006 both return a one-element array holding the serialized object, as a
		// string, under the key Success; any other status returns a bare JSON object carrying the
		// service's Error text.
		if(reminderListXmlResponse.getVal("Status").equals("0")) {
			JSONArray jsonArray = new JSONArray();	
			jsonArray.put(new JSONObject().put("Success", "Notification Set Successfully").toString());
			return jsonArray.toString();
		}else{
			if(reminderListXmlResponse.getVal("Status").equals("50006")) {
				JSONArray jsonArray = new JSONArray();	
				jsonArray.put(new JSONObject().put("Success", "The selected user does not have rights on document or dataclass.").toString());
				return jsonArray.toString();
			}else
				return "{\"Error\":\""+reminderListXmlResponse.getVal("Error")+"\"}";
		}
	}
	

	@Override
	public void initializeObject(HttpServletRequest request,EWSessionBean sessionBean, HttpSession session) throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		// Comma-separated names are added to requiredParameters; an absent, empty or literal
		// "null" value adds nothing.
		String optionalParam = this.request.getParameter("OptionalParameters");
		if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {
			StringTokenizer optionalTokens = new StringTokenizer(optionalParam, ",");
			while (optionalTokens.hasMoreElements()) {
				this.requiredParameters.add((String)optionalTokens.nextElement());
			}
		}
  }

	
}
