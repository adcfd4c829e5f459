/*
 * Lists the cabinet's services as JSON, adding a computed end hour for each. generateInputXml is
 * empty. generateOutputParameterlist builds and executes its own request using the request,
 * session bean and session stored by initializeObject, which must therefore run first. A non-zero
 * reply Status, or any failure while executing or parsing, is thrown as an Exception carrying only
 * a message. Each service entry yields one JSON object. A last object holding TotalNoOfRecords is
 * appended after all services, so consumers must not treat the final element as a service.
 */
package Component.ServiceFramework;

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

public class ServiceList extends ComponentBase
{
    @Override
    public void generateInputXml() throws Exception
    {
        
    }

    @Override
    public String generateOutputParameterlist() throws Exception
    {
    // This local variable shadows the inherited inputXml field, which this class leaves unset.
    DMSInputXml inputXml = new DMSInputXml();
      String input = inputXml.getServiceList(sessionBean.getCabinetName(),sessionBean.getUserDbId(),"","10000");
      
      String outputXml = "";
        DMSXmlResponse xmlResp ;
        try {
            outputXml =  sessionBean.execute(input);
            xmlResp = new DMSXmlResponse(outputXml);
        } catch (Exception e) {
            // Only the message survives the rethrow; the original exception type and cause are not
            // kept.
            throw new Exception(e.getMessage());
        }

        String status = xmlResp.getVal("Status");
        
	// Any Status other than "0", compared ignoring case, is thrown with the reply's Error text as
	// the message.
	if(!status.equalsIgnoreCase("0"))
	{
            throw new Exception(xmlResp.getVal("Error"));
	}
        
	DMSXmlList dmsxmlList = xmlResp.createList("Services","ServiceInfo");
	String serviceName = "";
        String serviceId = "";
        String serviceDescription = "";
        String serviceTypeName = "";
        String serviceStatus = "";
        String serviceTypeId = "";
        String startTime = "";
        String duration = "";
        
        String hrs = null;
        String mts = null;
        int time = 0;
        int hoursToMidnight = 0;
        String endTime = null;
        JSONArray jsonArray = new JSONArray();
    dmsxmlList.reInitialize(true);
	    while(dmsxmlList.hasMoreElements(true))
        {
            serviceName = dmsxmlList.getVal("ServiceName");
            serviceId = dmsxmlList.getVal("ServiceId");
            serviceDescription = dmsxmlList.getVal("ServiceTypeDescription");
            serviceTypeName = dmsxmlList.getVal("ServiceTypeName");
            serviceStatus = dmsxmlList.getVal("ServiceStatus");
            serviceTypeId = dmsxmlList.getVal("ServiceTypeId");
            startTime = dmsxmlList.getVal("StartTime");
            // StartTime must begin with "HH:MM"; shorter values make substring throw. For example,
            // "09:30:00" gives startTime "09:30", hrs "09" and mts "30".
            startTime = startTime.substring(0, 5);
            hrs = startTime.substring(0, 2);
         
            mts = startTime.substring(3, 5);
            duration = dmsxmlList.getVal("Duration");
            // Duration is cut at its first ".", so "5.0" becomes "5". A value without "." makes
            // indexOf return -1, and substring then throws.
            duration = duration.substring(0, duration.indexOf("."));
        // End hour wraps past midnight when the duration reaches the next day
        hoursToMidnight = 24 - Integer.parseInt(hrs);
        // Worked cases: hrs 22 with duration 5 gives hoursToMidnight 2 ≤ 5, so time 3 and "3:30".
        // With duration 2 instead, the equal case yields time 0 and "0:30". hrs 09 with duration 5
        // takes the else branch and gives "14:30". The hour is never zero-padded.
        if (hoursToMidnight <= Integer.parseInt(duration))
        {
            time = Integer.parseInt(duration) - hoursToMidnight;
            endTime = time + ":" + mts;
        }
        else
        {
            time = Integer.parseInt(hrs) + Integer.parseInt(duration);
            endTime = time + ":" + mts;
        }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ServiceName", serviceName);
            jsonObject.put("ServiceId", serviceId);
            jsonObject.put("ServiceTypeDescription", serviceDescription );
            jsonObject.put("ServiceTypeName", serviceTypeName );
            jsonObject.put("ServiceStatus", serviceStatus);
            jsonObject.put("ServiceTypeId", serviceTypeId );
            jsonObject.put("StartTime", startTime);
            jsonObject.put("Duration", duration );
            jsonObject.put("EndTime", endTime);
            jsonArray.put(jsonObject);
        dmsxmlList.skip(true);
        }
        // NoOfRecordsFetched from the reply is appended after the loop as the array's last
        // element, even when there are no services.
        jsonArray.put(new JSONObject().put("TotalNoOfRecords", xmlResp.getVal("NoOfRecordsFetched")));
    return jsonArray.toString();
    }

    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception
    {
      this.request=request;
	this.sessionBean=sessionBean;
	this.session=session;
		String optionalParam=this.request.getParameter("OptionalParameters");
		// OptionalParameters is split on commas into requiredParameters. A null, empty or literal
		// "null" value, in any case, is ignored.
		if(optionalParam!=null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals(""))
		{
			StringTokenizer tokenizer=new StringTokenizer(optionalParam,",");
			while(tokenizer.hasMoreElements())
			{
				requiredParameters.add((String)tokenizer.nextElement());
			}
		} 
    }
    
}
