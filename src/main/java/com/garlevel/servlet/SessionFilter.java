/*
 * Decides per request whether a session is required and valid. init splits the "avoid-urls" init
 * parameter into a list, and doFilter lets any servlet path containing one of those entries
 * through, invalidating an existing session when the path names timeoutWeb.jsp. Other requests
 * need an existing session holding a "sessionBean" attribute; otherwise page requests are
 * forwarded to a timeout page while "/ControllerServlet" receives a JSON error body. When the
 * ThirdPartyAuthentication init parameter is non-empty, a request header naming the user must also
 * agree with the session's logged-in user. init must run first, since doFilter reads the
 * filterConfig, list and count it stores.
 */
package com.garlevel.servlet;

import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Servlet Filter implementation class SessionFilter
 */
public class SessionFilter implements Filter {
	
	String encoding = "";
    protected FilterConfig filterConfig;
	/**
	 * Cached size of urlList, used as the loop bound in doFilter.
	 */
	private int totalURLS;
	private ArrayList urlList;

    /**
     * @see Filter#destroy()
     */
    public void destroy() {
    }
    
    /**
     *  Check whether Session is Valid or not
     */
	public void doFilter(ServletRequest request,ServletResponse response, FilterChain filterChain) throws IOException,ServletException {

		HttpServletRequest req = (HttpServletRequest) request;
		String url = req.getServletPath();
		JSONObject statusMessage = new JSONObject();

		boolean allowedRequest = false;
		boolean isWriterEnable=false;

		// Matching is by substring, so an entry "/login" admits both "/loginPage.jsp" and
		// "/x/login"; the first hit ends the loop.
		for (int i = 0; i < totalURLS; i++)
		{
			if (url.indexOf((String) urlList.get(i)) != -1) 
			{
				allowedRequest = true;
				break;
			}
		}		

		if(allowedRequest)
		{
			// A request for the timeout page that still carries a session has that session
			// invalidated before it continues down the chain.
			if ((url.indexOf("timeoutWeb.jsp") != -1)
					&& (req.getSession(false) != null))
			{
				req.getSession(false).invalidate();
			}
		}

		if (!allowedRequest)
		{
			// getSession(false) never creates a session, so null here means the client has none.
			HttpSession session = req.getSession(false);
			
			if (null == session)
			{
				// The comparison is exact but ignores case; controller calls get a JSON reply
				// instead of a forwarded page.
				if(!url.equalsIgnoreCase("/ControllerServlet"))
				{
					RequestDispatcher dispatcher;
					// Paths containing "admin", "displayconfiguration", "/integration" or
					// "/report" get the admin timeout page, e.g. "/adminUsers.jsp", while
					// "/home.jsp" gets timeoutWeb.jsp.
					if ( ( url.indexOf("admin")!=-1 )	|| ( url.indexOf("displayconfiguration")!=-1 ) || ( url.indexOf("/integration")!=-1 )	|| ( url.indexOf("/report")!=-1 ) )
						dispatcher = request.getRequestDispatcher("/admin/timeout.jsp");
					else
						dispatcher = request.getRequestDispatcher("/timeoutWeb.jsp");
						
					if(dispatcher != null)
					{
						dispatcher.forward(request,response);
						return;
					}
				}
				else
				{
					try
					{
						// The reply body is {"SessionError":...,"ErrorCode":"-50146"}, with the
						// code sent as a string.
						statusMessage.put("SessionError", "Inavalid Session.");
						statusMessage.put("ErrorCode", "-50146");
						PrintWriter printWriter;
						// getWriter throws if the response's output stream is already in use; the
						// flag then makes the same JSON go out through getOutputStream instead.
						try 
						{
							printWriter = response.getWriter();
							printWriter.print(statusMessage.toString());
							printWriter.close();
						} 
						catch (Exception ex) 
						{
							isWriterEnable = true;
							ex.printStackTrace();
						}
						if(isWriterEnable)
						{
							ServletOutputStream oStream = response.getOutputStream();
							oStream.println(statusMessage.toString());
							oStream.flush();
							oStream.close();
						}
					}
					catch (JSONException jex)
					{
						//JSONException in Loading Session Variable for Session Filter in Controller Servlet.
					}
					// Returning here keeps the rest of the chain from running after the error
					// reply.
					return;
				}
			}
			else 
			{
				// A session without a sessionBean attribute is treated exactly like a missing
				// session.
				if(session.getAttribute("sessionBean")==null)
				{
					if(!url.equalsIgnoreCase("/ControllerServlet"))
					{
						RequestDispatcher dispatcher;
						if(   url.indexOf("admin")!=-1
								|| url.indexOf("displayconfiguration")!=-1
								|| url.indexOf("/integration")!=-1
								|| url.indexOf("/report")!=-1
								)
						{
							dispatcher = request.getRequestDispatcher("/admin/timeout.jsp");
						}
						else
						{
							dispatcher = request.getRequestDispatcher("/timeoutWeb.jsp");
						}
						
						if(dispatcher != null)
						{
							dispatcher.forward(request,response);
							return;
						}
					}
					else
					{
						try
						{
							statusMessage.put("SessionError", "Inavalid Session.");
							statusMessage.put("ErrorCode", "-50146");
							PrintWriter printWriter;
							try 
							{
								printWriter = response.getWriter();
								printWriter.print(statusMessage.toString());
								printWriter.close();
							} 
							catch (Exception ex) 
							{
								isWriterEnable = true;
								ex.printStackTrace();
							}
							if(isWriterEnable)
							{
								ServletOutputStream oStream = response.getOutputStream();
								oStream.println(statusMessage.toString());
								oStream.flush();
								oStream.close();
							}
						}
						catch (JSONException jex)
						{
							//JSONException in Loading Session Variable for Session Filter in Controller Servlet.
						}
						return;
					}
					
				}
				else
				{
					String ThirdPartyAuthentication = "N";
					String requestHeaderName="user_id";
					
					// Any non-empty value switches the header check on, whatever its content.
					if ((filterConfig.getInitParameter("ThirdPartyAuthentication")!= null) && (!filterConfig.getInitParameter("ThirdPartyAuthentication").isEmpty()) )
					{
					   ThirdPartyAuthentication = "Y";
					}
					
					// The header name defaults to "user_id" unless SSoRequestHeader supplies
					// another.
					if ((filterConfig.getInitParameter("SSoRequestHeader")!= null) && (!filterConfig.getInitParameter("SSoRequestHeader").isEmpty()) )
					{
						requestHeaderName = filterConfig.getInitParameter("SSoRequestHeader");
					}
					if(ThirdPartyAuthentication.equalsIgnoreCase("Y"))
					{
						EWSessionBean sessionBean;
						try 
						{
							sessionBean = (EWSessionBean)session.getAttribute("sessionBean");
							String oidmuser =req.getHeader(requestHeaderName);
							// A missing header or user name skips the check, and case is ignored,
							// so "JSmith" matches "jsmith"; an EWException here is printed and the
							// request still goes down the chain.
							String oduser = sessionBean.getLoggedInUser().getUserName();
							// The SSO header user must match the user logged into this session
							if (oidmuser != null && oduser != null && !oduser.equalsIgnoreCase(oidmuser))
							{
								RequestDispatcher dispatcher;
									if(   url.indexOf("admin")!=-1
											|| url.indexOf("displayconfiguration")!=-1
											|| url.indexOf("/integration")!=-1
											|| url.indexOf("/report")!=-1
											)
									{
										dispatcher = request.getRequestDispatcher("/admin/timeout.htm");
									}
									else
									{
										dispatcher = request.getRequestDispatcher("/timeoutWeb.jsp");
									}
								if(dispatcher != null)
								{
									dispatcher.forward(request,response);
									return;
								}
							}
						} catch (EWException e) 
						{
							e.printStackTrace();
						}
					}
					// Reached when no third-party check applies or the users agree.
					if(filterChain != null)
						filterChain.doFilter(request, response);
				}
			}
		}
		else{
			// Requests matching avoid-urls skip all session checks.
			if(filterChain != null)
				filterChain.doFilter(request, response);
		}
	}

    /**
     * @see Filter#init(FilterConfig)
     */
    public void init(FilterConfig filterConfig)throws ServletException {
    	
    	this.filterConfig = filterConfig;
        // The value is comma-separated; StringTokenizer drops empty tokens, so "a,,b" yields two
        // entries, but keeps spaces, so in "a, b" the second entry is " b".
        String urls = filterConfig.getInitParameter("avoid-urls");
		
		StringTokenizer token = new StringTokenizer(urls, ",");
		urlList = new ArrayList();
		while (token.hasMoreTokens()) 
		{
			urlList.add(token.nextToken());
		}
		totalURLS = urlList.size();
    }
}
