/*
 * Serves GET and POST requests by turning the requestCall parameter into a class name,
 * instantiating that class as a WebApiComponentBase, and writing whatever the component generates
 * to the response. On a session's first request it stores the session bean, resource bundles, an
 * RMSSession and a request token, and sends that token back in a header. Each failure is turned
 * into a small JSON object written to the same writer. Two helpers test request parameters against
 * a set of blocked substrings, and a third maps bracketed messages to a localized database-error
 * text.
 */
package cyneRel;

import org.json.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWLogger;
import com.garlevel.eworkstyle.supportbeans.EWParamLog;
import com.garlevel.eworkstyle.supportbeans.EWResourceBundle;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.rms.session.RMSSession;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.UUID;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class WebApiControllerServlet extends HttpServlet implements Servlet {
	/**
	 * Shared by all instances; the catch-all branch logs to it as well as to the per-request
	 * logger.
	 */
	private static Logger webExceptionLog = EWLogger.getLogger("exceptionlog");

	static final long serialVersionUID = 1L;
	/**
	 * One field on the servlet instance, overwritten by every processRequest call and read later
	 * by the -1003 branch and standardizedMessage.
	 */
	HttpSession globalSession = null;
	private String encoding;
	/**
	 * Substrings that isCheckValid looks for; each is uppercased before comparison.
	 */
	private HashSet wrongStringHashSet ;
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		   
		processRequest(request, response);
	}
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		processRequest(request, response);
	}
	
	protected void processRequest(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {

		Logger exLog = EWLogger.getLogger("exceptionlog");
		try{
			Logger pgLog = EWLogger.getLogger("pglog");
			long startTime = System.currentTimeMillis();
			EWParamLog.log(request,"debug");
			// The configuration XML comes from the cache filled in init and is handed unchanged to
			// the component.
			String appConfigurationXml = ApplicationConfigurationCache.getApplicationConfiguration();					
			HttpSession session = request.getSession(true);
			globalSession = session;
			EWSessionBean sessionBean = (EWSessionBean) session.getAttribute("sessionBean");
			// Runs only when the session has no bean yet, so the token header is sent on the
			// session's first response only.
			if (sessionBean == null) {
				sessionBean = new EWSessionBean();
				session.setAttribute("sessionBean", sessionBean);
				session.setAttribute("genRSB", new EWResourceBundle("odwebgen"));
				session.setAttribute("adminGenRSB", new EWResourceBundle("odadmingen"));
				session.setAttribute("RMSSession", new RMSSession());
				// the request token FileDoc_ChangeProcess checks: the client reads it from this answer's header
				session.setAttribute("TokenName", "ODRequestToken");
				session.setAttribute("ODRequestToken", UUID.randomUUID().toString());
				response.setHeader("tokenName", (String) session.getAttribute("ODRequestToken"));
			}
			request.setCharacterEncoding("UTF-8");
			response.setContentType("text/html;charset=UTF-8");

			// The writer is taken before the inner try so that every catch below can write its
			// JSON to the same response.
			PrintWriter printWriter = response.getWriter();
			JSONObject statusMessage = new JSONObject();
			
			 try {
									
				// A missing parameter gives null here, which Class.forName rejects with a
				// NullPointerException; the generic catch turns that into a Status message.
				String requestCall = request.getParameter("requestCall");
				
				// Passing false defers static initialization, so the type check below runs before
				// any code of the named class executes.
				Class requestCallClass = Class.forName(requestCall, false, WebApiControllerServlet.class.getClassLoader());
				// only component classes may be instantiated from the request
				if(!WebApiComponentBase.class.isAssignableFrom(requestCallClass)){
					throw new ClassCastException(requestCallClass.getName() + " cannot be cast to " + WebApiComponentBase.class.getName());
				}
				// Needs an accessible no-argument constructor; otherwise the Instantiation or
				// IllegalAccess catch reports it.
				WebApiComponentBase requestCallObject = (WebApiComponentBase) requestCallClass.newInstance();
				// The component is initialized, then builds its input, then produces the text that
				// is sent back.
				requestCallObject.initializeObject(request,sessionBean,session,appConfigurationXml);
				requestCallObject.generateInputXml();
				String responseText = requestCallObject.generateOutputParameterlist();
				printWriter.print(responseText);
				printWriter.close();
				// Timing starts before session setup and parameter logging, so that work is
				// included.
				String logMsg = "Generation of " + requestCall +  " took " +(System.currentTimeMillis() - startTime) + " ms";
				pgLog.debug(logMsg);

			}catch(ClassNotFoundException classNotFoundException){
				exLog.debug("",classNotFoundException);

				statusMessage.put("Status", "Requested class not found");
				printWriter.print(statusMessage.toString());
				printWriter.close();
			}catch(InstantiationException instantiationException){
				exLog.debug("",instantiationException);

				statusMessage.put("Status", instantiationException.getMessage());			
				printWriter.print(statusMessage.toString());
				printWriter.close();
			}catch(IllegalAccessException illegalAccessException){
				exLog.debug("",illegalAccessException);

				statusMessage.put("Status", illegalAccessException.getMessage());
				printWriter.print(statusMessage.toString());
				printWriter.close();
			}catch(EWException ewException){
				
				int ErrorCode = ewException.getErrorCode();
				String message = "";
				// Session errors skip logging; for example code -50146 gives {"SessionError":
				// message, "ErrorCode": "-50146"}, with the code as a string, while the other
				// branch puts it as a number.
				if(ErrorCode == -50146){
					message = ewException.getMessage();
					statusMessage.put("SessionError", message);
					statusMessage.put("ErrorCode", ErrorCode + "");
				}else{
				exLog.debug(ewException.getMessage(),ewException);
				Throwable th = ewException.getCause(); 
				if(th != null){
					// Walks the cause chain to its end, logging each nested exception.
					do{						
						exLog.debug(th.getMessage(),th);
						th = th.getCause();
					}while(th != null);
				}

				
				if(ErrorCode == -1003){
					// Database errors show the localized Database_Error text from the genRSB
					// bundle rather than the raw message.
					message = ((ResourceBundle)globalSession.getAttribute("genRSB")).getString("Database_Error");
				}else{
					if(ewException.getCause() == null)					// no cause: use the message set by the operation
						message = ewException.getMessage();
					else
					{
						
						// Wrapped exceptions are described by the message registered for their
						// error code.
						message = EWSessionBean.getMessage(ErrorCode);
						if("Message not found".equals(message)){					// no message for this code: fall back to the exception's message
							message = ewException.getMessage();
						}
					}
				}

				statusMessage.put("OperationError", message);
				statusMessage.put("ErrorCode", ErrorCode);	
			}
				// Both EWException branches end here and write the JSON they built.
				printWriter.print(statusMessage.toString());
				printWriter.close(); 
			}catch (IOException ioe) {
				// Read or write failures report the message registered for code -1005; nothing is
				// logged.
				int errorCode = -1005;
				String message = EWSessionBean.getMessage(errorCode);
				statusMessage.put("Status", message)	;			
				printWriter.print(statusMessage.toString());
				printWriter.close();
			}catch (Exception exception) {
				exLog.debug("",exception);
				webExceptionLog.debug("",exception);
				statusMessage.put("Status", exception.getMessage());
				printWriter.print(statusMessage.toString());
				printWriter.close();
			}
		}catch(Exception e){
			exLog.debug("",e);
		}
	}
	
	/**
	 * Returns false at the first parameter whose name or any of whose values contains a blocked
	 * substring; true when every parameter passes or there are none.
	 */
	private boolean validateRequestParam(HttpServletRequest servletrequest){
		boolean isValidParamName = true;
		Enumeration parameterNames = servletrequest.getParameterNames();		
		while(parameterNames.hasMoreElements()){
			String parameterName = (String) parameterNames.nextElement();
			String[] parameterValue = servletrequest.getParameterValues(parameterName);
			String sparameterValue = "";
			for(int pcount=0;pcount<parameterValue.length;pcount++){				
				if(!isCheckValid(parameterValue[pcount])){
					isValidParamName = false;
					sparameterValue = parameterValue[pcount];
					break;
				}
			}
			// The name is checked after its values, and only while the result is still true.
			isValidParamName = isValidParamName && isCheckValid(parameterName);	
			if(!isValidParamName)
			{
				return isValidParamName;		
			}
		}
		return isValidParamName;
	}
	
	@Override
	public void init(ServletConfig servConfig) throws ServletException {
		// Loads the configuration once, before any request reaches processRequest.
		ApplicationConfigurationCache.loadFile();
	}
	/**
	 * Case-insensitive substring test: with "SCRIPT" in the set, "<script>" gives false and
	 * "report" gives true.
	 */
	private boolean isCheckValid(String parameter){
			 String stemp = parameter.toUpperCase();
			 String sIterator = "";
			 
			 Iterator parameterIterator = wrongStringHashSet.iterator();
			 while(parameterIterator.hasNext()){
				 sIterator = (String)parameterIterator.next();
				 sIterator = sIterator.toUpperCase();
				 if(stemp.indexOf(sIterator) != -1){					 
					 return false;
				 }
			 }
			return true;
	}
	/**
	 * Any message containing "]" becomes the localized Database_Error text, so "[DB2] deadlock" is
	 * replaced while "timeout" comes back unchanged.
	 */
	private String standardizedMessage(String message){
		int  dbErrorIndex = -1;			
		dbErrorIndex = message.lastIndexOf("]");
		if(dbErrorIndex == -1)
			return message;
		return ((ResourceBundle)globalSession.getAttribute("genRSB")).getString("Database_Error");
	}
	
}
