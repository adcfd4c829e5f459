/*
 * Abstract base for web API components that keep request, session and configuration state in
 * public fields; subclasses implement three abstract methods to capture that context, build
 * inputXml and produce the output parameter list.
 */
package cyneRel;

import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public abstract class WebApiComponentBase {

	public HttpServletRequest request;
	public String inputXml;
	public String outputParamaterList;
	/**
	 * A raw, untyped list that every instance creates empty.
	 */
	public ArrayList requiredParameters = new ArrayList();
	public EWSessionBean sessionBean;
	public HttpSession session;
	public String appConfigurationXml;
	
	public abstract void initializeObject(HttpServletRequest proRequest, EWSessionBean proSessionBean, HttpSession proSession, String proAppConfigurationXml) throws Exception;
	public abstract void generateInputXml() throws Exception;
  	public abstract String generateOutputParameterlist() throws Exception;
}
