package com.garlevel.eworkstyle.supportbeans;

import org.apache.log4j.Logger;

/**
 * Hands out the named log4j loggers of the application (exceptionlog, pglog, socketlog, ...).
 * Their appenders are set in logconf/weblog4j.properties, which Log4JServlet loads at start-up.
 */
public class EWLogger
{
	public static Logger getLogger(String loggerName)
	{
		return Logger.getLogger(loggerName);
	}
}
