package com.garlevel.omniprocess.implementation;

import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import org.apache.log4j.Logger;

/**
 * Base of the OmniProcess hook classes that OPLoadImplClass loads by the name its hook configuration
 * gives (Pre-Hook or Post-Hook ClassName): a hook class has a public no-argument constructor, is handed
 * the caller's logger and session bean, and answers executeMethod.
 */
public abstract class OPAbstractImplementation
{
	protected Logger logger;

	protected EWSessionBean sessionBean;

	public void setLogger(Logger logger)
	{
		this.logger = logger;
	}

	public void setSessionBean(EWSessionBean sessionBean)
	{
		this.sessionBean = sessionBean;
	}

	/**
	 * Runs the hook for the given stage on the call's information: infoXml is
	 * <Hook><InfoXml>(the call's XML)</InfoXml><Status></Status><Message></Message></Hook>.
	 * Returns the hook's output XML.
	 */
	public abstract String executeMethod(String infoXml, String stage) throws Exception;
}
