package Component;

import org.json.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWLogger;
import com.garlevel.eworkstyle.supportbeans.EWParamLog;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Controller servlet that checks the request parameters against the restricted
 * strings read from "ini/RestrictedInputParameters.txt" and, if they are valid,
 * dispatches the request to the component class named by the "requestCall" parameter.
 *
 */
public class ControllerServlet extends HttpServlet implements Servlet {
  static final long serialVersionUID = 1L;
	/**
	 * Set on every request and read by the EWException branch and standardizedMessage to fetch the
	 * "genRSB" resource bundle.
	 */
	HttpSession globalSession = null;
	private String encoding;

	
	/**
	 * Upper-cased lines of the restricted parameters file, filled once in init; isCheckValid
	 * matches each entry as a substring of the upper-cased input.
	 */
	private HashSet wrongStringHashSet;
		/** Processes requests for both HTTP <code>GET</code> and <code>POST</code>
     * methods.
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
	 * @see javax.servlet.http.HttpServlet#doPost(HttpServletRequest servletrequest, HttpServletResponse filterchain)
     */
	protected void doPost(HttpServletRequest request , HttpServletResponse response) throws ServletException , IOException
	{
		processRequest (request , response);
	}
	
	/**
	 * Processes requests for both HTTP <code>GET</code> and <code>POST</code>
     * methods.
     * @param request servlet request
     * @param response servlet response
	 * @see javax.servlet.http.HttpServlet#doGet(HttpServletRequest servletrequest, HttpServletResponse filterchain)
	 */
	protected void doGet(HttpServletRequest request , HttpServletResponse response) throws ServletException , IOException
	{
		processRequest (request , response);
	}
	
	/** 
	 * Processes requests for both HTTP <code>GET</code> and <code>POST</code>
     * methods.
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
	 */
	protected void processRequest (HttpServletRequest request , HttpServletResponse response) throws ServletException , IOException
	  {	
		
		Logger exLog= EWLogger.getLogger("exceptionlog");
		
		try
		{
			
		
		Logger pgLog = EWLogger.getLogger("pglog");
		long startTime = System.currentTimeMillis();
		EWParamLog.log(request, "debug");
		HttpSession session = request.getSession(true);
		globalSession = session;
		EWSessionBean sessionBean = (EWSessionBean)session.getAttribute("sessionBean");
		
		request.setCharacterEncoding("UTF-8");
		//Set the content type of http servlet response
		response.setContentType("text/html;charset=UTF-8");
		
		//Get the print writer from the http servlet response
		PrintWriter printWriter = response.getWriter();
		
		JSONObject statusMessage = new JSONObject();
		try
		{
		
		// Validation runs before requestCall is read, so the class name is checked like any other
		// parameter and cannot contain a quote, a parenthesis or a restricted string.
		boolean isValidRequest = validateRequestParam(request);
		if (!isValidRequest)
		{
			// A rejected request gets ErrorCode "10000" as a string, and no class is loaded.
			statusMessage.put("InvalidParameterError","Invalid Values Entered");
			statusMessage.put("ErrorCode","10000");
			printWriter.print(statusMessage.toString());
			printWriter.close(); 
		}
		else
		{	
		//Get the request call value.
		String requestCall = request.getParameter("requestCall");
		
		/**
		 * The requestCall parameter is the fully qualified name of a class whose object is created here.
		 * The created object is cast to the abstract base class ComponentBase so that
		 * the methods implemented by each component can be called through the base type:
		 * initializeObject(), then generateInputXml(), then generateOutputParameterlist().
		 * */

		Class requestCallClass = Class.forName(requestCall, false, ControllerServlet.class.getClassLoader());
		// Only subclasses of ComponentBase are ever instantiated; any other class is reported to
		// the client exactly like an unknown one. Loading with initialize set to false means a
		// rejected class's static initializers never run.
		if (!ComponentBase.class.isAssignableFrom(requestCallClass))
			throw new ClassNotFoundException(requestCall);
		// newInstance needs an accessible no-argument constructor. Without one, the
		// InstantiationException or IllegalAccessException branch below answers with the exception
		// message.
		ComponentBase requestCallObject = (ComponentBase) requestCallClass.newInstance();
		//initialize object means that we are setting the values of every class object that will be used globally in entire class(sessionBean, servlet request, session and OutputParamLst
		requestCallObject.initializeObject(request, sessionBean, session);
		//generating the input xml using required parameters.
		requestCallObject.generateInputXml();
		//create the output which is to be sent to the client.				
		String responseText = requestCallObject.generateOutputParameterlist();
		printWriter.print(responseText);
		printWriter.close();

		// The time covers validation and all three component calls, measured from the start of
		// processRequest.
		String logMsg="Generation of " + requestCall + " took " + (System.currentTimeMillis() - startTime)+" ms";
		pgLog.debug(logMsg);
	   }
		}// Catching the class not found exception.
		catch(ClassNotFoundException classNotFoundException){
			exLog.debug("", classNotFoundException);
			statusMessage.put("Status","Requested class not found");
			printWriter.print(statusMessage.toString());
			printWriter.close();
		}
		//Catching the instantiation exception.
		catch(InstantiationException instantiationException)
		{
			exLog.debug("", instantiationException);
			statusMessage.put("Status",instantiationException.getMessage());
			printWriter.print(statusMessage.toString());
			printWriter.close();
		}
		//Catching the illegal access exception.
		catch(IllegalAccessException illegalAccessException)
		{	
			exLog.debug("", illegalAccessException);
			statusMessage.put("Status",illegalAccessException.getMessage());
			printWriter.print(statusMessage.toString());
			printWriter.close();
		}
		catch(EWException ewException)
		{
			
			
			
			int ErrorCode = ewException.getErrorCode();
			String message = "";
			
			// A session error is sent as SessionError without logging, and its ErrorCode is a
			// string. Every other code is logged and sent as a number, so clients see two JSON
			// types.
			if (ErrorCode == -50146){
				message=ewException.getMessage();
				statusMessage.put("SessionError",message);
				statusMessage.put("ErrorCode",ErrorCode + "");
			}else{
				
					
					// The whole cause chain is logged, one entry per nested cause.
					exLog.debug(ewException.getMessage(),ewException);
					Throwable th = ewException.getCause();
					if (th != null)
					do
					{
						exLog.debug(th.getMessage(),th);
						th = th.getCause();
					}
					while (th != null);
					// For -1003 the text comes from the session's "genRSB" bundle. An exception
					// without a cause sends its own message. Otherwise the text is looked up by
					// code, falling back to the exception message when the lookup yields "Message
					// not found".
					if (ErrorCode == -1003){
						message= ((ResourceBundle)globalSession.getAttribute("genRSB")).getString("Database_Error");
					}else if (ewException.getCause() == null){
						message=ewException.getMessage();
					}else {
						message=EWSessionBean.getMessage(ErrorCode);
						if("Message not found".equals(message))
							message = ewException.getMessage();
					}
					
					statusMessage.put("OperationError",message);
				
					statusMessage.put("ErrorCode",ErrorCode);
					
			}
			printWriter.print(statusMessage.toString());
			printWriter.close();
		}  
		//Catch ing the appropriate exception if any problem comes during input/output file handling
		catch(IOException ioe)
		{
			// An IOException raised by the component is answered with the generic text for -1005
			// and is not logged.
			int errorCode = -1005;
			String message = EWSessionBean.getMessage(errorCode);
			statusMessage.put("Status",message);
			printWriter.print(statusMessage.toString());
			printWriter.close();
		}
		catch(Exception exception)	 
		{
			exLog.debug("", exception);
			exception.printStackTrace();
			statusMessage.put("Status",exception.getMessage());
			printWriter.print(statusMessage.toString());
			printWriter.close();
		}
		}
		catch(Exception e)
		{
			// Failures before the inner try, such as logging, session access or getWriter, are
			// only logged here, and the client receives an empty body.
			exLog.debug("", e);
		}

	  }
	
		
	

	
		/**
		 * This method is used to validate the request/input parameters.
		 * The parameters are parsed against the invalid strings and characters defined at method "isCheckValid"
		 * @param servletrequest
		 * @return True, if the request parameters are valid i.e. do not have characters which may cause potential problem.
		 */
		private boolean validateRequestParam(HttpServletRequest servletrequest){
		
		boolean isValidParamName = true;
		Enumeration parameterNames = servletrequest.getParameterNames();
		while (parameterNames.hasMoreElements())
		{		
		String parameterName = (String) parameterNames.nextElement();
		String[] parameterValue = servletrequest.getParameterValues(parameterName);

		
		
		// These six names are compared ignoring case, and neither their values nor the names
		// themselves are checked.
		if(!"previous".equalsIgnoreCase(parameterName) && !"othersettings".equalsIgnoreCase(parameterName)&& !"dateoperations".equalsIgnoreCase(parameterName)&& !"searchFTS".equalsIgnoreCase(parameterName) && !"lookInFolderName".equalsIgnoreCase(parameterName) && !"Name".equalsIgnoreCase(parameterName))
		{		
			String sparameterValue="";
				
				// All values of a multi-valued parameter are checked before its name. The first
				// invalid value ends the loop.
				for(int pcount=0;pcount<parameterValue.length;pcount++){		
				if (!isCheckValid(parameterValue[pcount])) {
					isValidParamName = false;
					sparameterValue = parameterValue[pcount];
					break;
				}
			}
			
			isValidParamName=isValidParamName && isCheckValid(parameterName);
			if (!isValidParamName){
				// Validation stops at the first invalid parameter. A request with no parameters is
				// valid.
				return isValidParamName;
				}
			}
			
		}
	return isValidParamName;
	}  
		
	@Override
		public void init(ServletConfig servConfig) throws ServletException
		{
			String context = servConfig.getServletContext().getRealPath("/");
			EWContext.setContextPath(context);
			File restrictedParametersFile = null;
			DataInputStream in = null;
			BufferedReader br = null;
			FileInputStream restrictedParametersInSrteam  = null;
			String strLine = null;
			try
			{
				// The list is read once at startup. Edits to the file take effect only when the
				// servlet is initialised again.
				restrictedParametersFile = new File(EWContext.getContextPath() + "ini" + File.separator + "RestrictedInputParameters.txt");
				restrictedParametersInSrteam = new FileInputStream(restrictedParametersFile);
				
				in = new DataInputStream(restrictedParametersInSrteam);
				br = new BufferedReader(new InputStreamReader(in));
				
				wrongStringHashSet = new HashSet();
				while ((strLine = br.readLine()) != null) 
				{
					// Entries are upper-cased at load so matching ignores case. A blank line would
					// add an empty string, which every value contains, so every checked request
					// would be rejected.
					strLine = strLine.toUpperCase();
					wrongStringHashSet.add(strLine);
				}
				in.close();
				
			}
			catch (FileNotFoundException ex) {
					ex.printStackTrace();
							
			}catch (IOException ex) {
				ex.printStackTrace();
				
										
			}
			finally 
			{
				try {
					if (in!=null)
					{
						in.close();					
					}
					if (br!=null)
					{
						br.close();
					}	
				
				}
				catch (IOException ex) 
				{
					ex.printStackTrace();
					
				}
			}
				
		}
			
		/**
		 * This method matches the input parameter against the invalid strings
		 * read from the "RestrictedInputParameters.txt" file and stored in the hash set,
		 * and against the characters ', ( and ).
		 * @param parameter
		 * @return True, if no match is found.
		 */
		private boolean isCheckValid(String parameter)
		{
			// The match is by substring, ignoring case: an entry "DROP" rejects "backdrop" too.
			// Any quote or parenthesis also fails the check.
			String stemp = parameter.toUpperCase();
				
			String sIterator="";
				Iterator parameterIterator = wrongStringHashSet.iterator();
			    while (parameterIterator.hasNext())
			    {	
			    	sIterator = (String) parameterIterator.next();
			    	sIterator = sIterator.toUpperCase();
			    	if((stemp.indexOf(sIterator)!= -1) || (stemp.indexOf("'")!=-1 ) || (stemp.indexOf("(")!=-1 ) || (stemp.indexOf(")")!=-1 )){ 
			    		return false;
			    	}
			    }
		  return true;
		}
		
		
		/**
		 * Any message containing ']' is replaced by the generic "Database_Error" text from
		 * "genRSB". Other messages are returned unchanged.
		 */
		private String standardizedMessage(String message){			
			int dbErrorIndex = -1;
			dbErrorIndex = message.lastIndexOf("]");
			if( dbErrorIndex == -1 )
				return message;
							
			return ((ResourceBundle)globalSession.getAttribute("genRSB")).getString("Database_Error");
		}
}
