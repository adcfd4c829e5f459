package Component;

import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Abstract base class for the request components created by the controller servlet.
 *
 */
public abstract class ComponentBase {
    public HttpServletRequest request;
    public String inputXml;
    public String outputParamaterList;
    public ArrayList requiredParameters = new ArrayList();
    public EWSessionBean sessionBean;
    public HttpSession session;
    
    	/* 
    	 * Abstract methods; their implementations are in the subclasses.
		 */
	public abstract void initializeObject (HttpServletRequest  request , EWSessionBean sessionBean , HttpSession session) throws Exception;
	public abstract void generateInputXml() throws Exception;
	public abstract String generateOutputParameterlist() throws Exception;
	
}
