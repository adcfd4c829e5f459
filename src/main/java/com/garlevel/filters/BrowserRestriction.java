/*
 * Servlet filter that sets UTF-8 on every request and response and lets a request continue down
 * the chain only when its User-Agent contains MSIE. All other requests are redirected to an
 * unsupported-browser page. Its init passes the web application's real path to EWContext.
 */
package com.garlevel.filters;

import com.garlevel.eworkstyle.supportbeans.EWContext;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BrowserRestriction implements Filter{
	
	protected FilterConfig filterConfig;
    
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) 
	throws IOException, ServletException {
		
	    HttpServletRequest httpRequest=(HttpServletRequest) request;
	    HttpServletResponse httpResponse=(HttpServletResponse) response;
	    
	    String userAgent=httpRequest.getHeader("User-Agent");
	    
	    // Must run before any request parameter is read, or the container decodes parameters with
	    // its default charset.
	    request.setCharacterEncoding("UTF-8");
		
		response.setContentType("text/html;charset=UTF-8");
		
		int msieIndex = userAgent.indexOf("MSIE");
		
		if ( msieIndex < 0 ) {
			
			// Because of the leading slash, sendRedirect resolves this path against the server
			// root, not this application's context path.
			String redirectUrl = "/omnidocs/unsupportedbrowser.jsp";
			httpResponse.sendRedirect(redirectUrl);
		}
		else
		{
			if (chain != null) 
				chain.doFilter(request, response);
		}
	}

	public void init(FilterConfig filterConfig) throws ServletException {
		
		this.filterConfig = filterConfig;
		
		String contextPath = filterConfig.getServletContext().getRealPath("/");
		
		EWContext.setContextPath(contextPath);
	}
	
	public void destroy(){
		
		
	}

}
