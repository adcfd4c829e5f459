/*
 * Checks each request against per-URL access rules before passing it on, and sets the configured
 * character encoding on both the request and the response. URLs that contain any exempt substring
 * skip the checks. Other URLs are sent to an unauthorized page if they contain "/ini/", or if they
 * are admin or report URLs and the session's privilege string lacks "1". init must run first,
 * because it builds the exempt list and reads the encoding that doFilter uses.
 */
package com.garlevel.filters;

import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class  RestrictAdminUrlAccess implements Filter{

    private ArrayList urlList;
    
    private int totalURLS;
    
    private String encoding;

	protected FilterConfig filterConfig;

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) 
	throws IOException, ServletException {
		
		HttpServletRequest httpRequest=(HttpServletRequest) request;
		
		HttpSession httpSession=httpRequest.getSession();
		
		HttpServletResponse httpResponse=(HttpServletResponse) response;
		
		StringBuffer url=httpRequest.getRequestURL();
		
		String newUrl=url.toString();

		request.setCharacterEncoding(this.encoding);

		response.setContentType("text/html;charset="+this.encoding);
		
		HttpSession session=httpRequest.getSession(true);
		
		EWSessionBean sessionBean=(EWSessionBean) session.getAttribute("sessionBean");
		
		String option=httpRequest.getParameter("Option");
		
		// The server info string is passed along so that isEvaluatedUrl can force evaluation of
		// mixed-case admin paths on WildFly.
		if (isEvaluatedUrl(newUrl,httpSession.getServletContext().getServerInfo()) ){
		
			try {
				
				// An "/ini/" path is rejected by throwing, so it ends in the same redirect as any
				// other EWException raised inside this try block.
				if( newUrl.indexOf("/ini/") != -1 )
				{
					throw new EWException("INI FILE ACCESSED DIRECTLY");
				}
				
				if( (null == option || "".equals(option)) && null != sessionBean)
				{
					sessionBean.getUserDbId();
				}
			} catch (EWException ewExp) {
				ewExp.printStackTrace();
				String reqString = "/omnidocs/unAuthorizedAccess.htm";
				httpResponse.sendRedirect(reqString);
				return;
			}
		
			
			// The match is a case-sensitive substring check anywhere in the full URL, so
			// "/app/adminTools.jsp" is covered as well as "/admin/".
			if( newUrl.indexOf("admin")!= -1 || newUrl.indexOf("/report/") != -1  )
			{
				String strPrivilege = sessionBean == null ? null : sessionBean.getLoginUserPrivileges();
				
				// A missing session bean gives a null privilege string, which is denied; "010"
				// passes because it contains "1".
				if(null == strPrivilege || strPrivilege.indexOf("1") == -1  )
				{
					String reqString = "/omnidocs/unAuthorizedAccess.htm";
						httpResponse.sendRedirect(reqString);
				
						return;
				}
			}
		
		}
		
		// A null chain ends processing here without forwarding.
		if (chain != null)
			chain.doFilter(request, response);

	}
	
	/**
	 * Returns false as soon as the URL contains any exempt token. For example, with tokens
	 * "/login" and "/css/", "…/css/a.css" is not evaluated. The WildFly check runs before the
	 * list, so "/Admin/" stays evaluated even when a token matches.
	 */
	public boolean isEvaluatedUrl(String url,String serverInfo){
        String sIterator="";
        
        // On WildFly, an admin path in a different letter case is always evaluated
        if ( (null != serverInfo && serverInfo.contains("WildFly")) && url.toUpperCase().indexOf("/ADMIN/") != -1
        		&& url.indexOf("/admin/") == -1 ) {
			return true;
		}
        
        for(Iterator urlListIterator=urlList.iterator();urlListIterator.hasNext();){
        	
        	sIterator=(String) urlListIterator.next();
        	
          	if (url.indexOf(sIterator) != -1 )
          		return false;
          	 
        }
        return true;
	}

	public void init(FilterConfig filterConfig) throws ServletException {
		
		this.filterConfig = filterConfig;
		
		String context = filterConfig.getServletContext().getRealPath("/");
		
		EWContext.setContextPath(context);
		
		this.encoding = filterConfig.getInitParameter("encoding-value");
		
		String urls = filterConfig.getInitParameter("unevaluated-urls");
		
		// The init parameter must be set. Consecutive commas yield no empty tokens, and the spaces
		// around tokens are kept.
		StringTokenizer token = new StringTokenizer(urls, ",");
		
		this.urlList = new ArrayList();
		
		while (token.hasMoreTokens()) {
		   this.urlList.add(token.nextToken());
		}
		
		this.totalURLS = this.urlList.size();
	}
	
	public void destroy(){
		
		
	}
	
}
