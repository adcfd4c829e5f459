/*
 * Records each session's last server ping as a millisecond string in the "LastServerPing"
 * attribute. initializeObject must run first to set the session fields;
 * generateOutputParameterlist then stores the first ping or refreshes a stamp older than five
 * minutes, and always returns "Success".
 */
package Component;

import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class PingServer extends ComponentBase 
{
	public void generateInputXml() throws Exception
	{
		
	}

	public String generateOutputParameterlist() throws Exception 
	{
			
		String strTime = null;
		long lngTime = 0;
		long currentTime = 0;
		// On a session's first call, only the current time is stored and strTime stays null, so
		// the age check is skipped.
		if (session.getAttribute("LastServerPing") != null) 
		{
			strTime = (String)session.getAttribute("LastServerPing");
							
		}
		else 
		{
			session.setAttribute("LastServerPing",String.valueOf(new Date().getTime()));
		}
				
				
		if (strTime != null) {
					
			lngTime = Long.valueOf(strTime).longValue();
			currentTime = new Date().getTime();
			// With a stored 1,000,000 and a current 1,300,001, the 300,001 ms gap refreshes the
			// stamp, while exactly 300,000 does not.
			if ((currentTime - lngTime) > 300000) {
				Boolean isAdmin = Boolean.valueOf(sessionBean.getIsAdmin());
				session.setAttribute("LastServerPing",String.valueOf(new Date().getTime()));
			
			}
		}
				
		
        
		
	 return "Success";
	}
	

		
	public void initializeObject(HttpServletRequest request,EWSessionBean sessionBean, HttpSession session) throws Exception 
	{
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		
	}

}
