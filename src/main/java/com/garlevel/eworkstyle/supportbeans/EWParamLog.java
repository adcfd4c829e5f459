/*
 * Logs a line made of the request URI and a space-separated name=value pair per parameter, leaving
 * out any parameter whose name contains "password" in any case.
 */
package com.garlevel.eworkstyle.supportbeans;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Writes the parameters of a request to the parameter log ("paramlog") at the given level.
 */
public class EWParamLog
{
	public static void log(HttpServletRequest request, String level)
	{
		Logger paramLog = EWLogger.getLogger("paramlog");
		StringBuffer params = new StringBuffer(request.getRequestURI());
		Enumeration names = request.getParameterNames();
		while (names.hasMoreElements())
		{
			String name = (String) names.nextElement();
			if (name.toLowerCase().indexOf("password") != -1)
				continue;
			// getParameter gives only the first value of a repeated parameter.
			params.append(" ").append(name).append("=").append(request.getParameter(name));
		}
		// Any other level, null included, logs at debug.
		if ("info".equalsIgnoreCase(level))
			paramLog.info(params.toString());
		else
			paramLog.debug(params.toString());
	}
}
