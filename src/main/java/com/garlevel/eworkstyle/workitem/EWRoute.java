/*
 * Holds one route's header values as public strings, plus a Vector of EWRouteStep objects, and
 * renders them as an XML fragment by string concatenation. The static toString(Vector) and the
 * instance toString() build the same <Route> element. The static form repeats it for every route
 * in a list. Each step's own toString() supplies the nested member elements in Vector order, after
 * the header tags.
 */
package com.garlevel.eworkstyle.workitem;

import com.garlevel.eworkstyle.supportbeans.EWException;

import java.util.Vector;

public class EWRoute {
	public String sRouteName = "";
	public String sRouteType = "";
	public String sStartDate = "";
	public String sEndDate = "";
	public String sModifyRight = "";
	public String sIsLocal = "";
	public String sSubRouteType = "";
	public String sCompleteAnyTime = "";
	public String sRouteOwner = "";
	/**
	 * Must contain only EWRouteStep objects, because both toString methods cast each element and
	 * would throw ClassCastException otherwise. Its order sets the order of the step elements
	 * inside the route.
	 */
	public Vector vRouteStep = new Vector();
	/**
	 * Neither toString method writes this field, so it never appears in the XML.
	 */
	public String sCurrent = "N";	
	public void parseRoute(String sRouteXml) throws EWException {
		//to be implemented
	}	
	/**
	 * Concatenates one <Route> element per entry with no enclosing root element. An empty Vector
	 * yields an empty string, and two routes yield <Route>...</Route><Route>...</Route>. Every
	 * entry must be an EWRoute.
	 */
	public static String toString(Vector vRoute) {
		String sRouteXml = "";
		int iRoutes = vRoute.size();
		EWRoute ewRoute = null;
		for(int i=0 ; i<iRoutes ; i++) {
			ewRoute = (EWRoute)vRoute.elementAt(i);
			sRouteXml = sRouteXml + "<Route>";
			sRouteXml = sRouteXml + "<RouteName>";
			sRouteXml = sRouteXml + ewRoute.sRouteName;
			sRouteXml = sRouteXml + "</RouteName><RouteType>";
			sRouteXml = sRouteXml + ewRoute.sRouteType;
			sRouteXml = sRouteXml + "</RouteType><StartDate>";
			sRouteXml = sRouteXml + ewRoute.sStartDate;
			sRouteXml = sRouteXml + "</StartDate><EndDate>";
			sRouteXml = sRouteXml + ewRoute.sEndDate;
			sRouteXml = sRouteXml + "</EndDate><ModifyRight>";
			sRouteXml = sRouteXml + ewRoute.sModifyRight;
			sRouteXml = sRouteXml + "</ModifyRight><IsLocal>";
			sRouteXml = sRouteXml + ewRoute.sIsLocal;
			sRouteXml = sRouteXml + "</IsLocal><SubRouteType>";
			sRouteXml = sRouteXml + ewRoute.sSubRouteType;
			sRouteXml = sRouteXml + "</SubRouteType><CompleteAnyTime>";
			sRouteXml = sRouteXml + ewRoute.sCompleteAnyTime;
			sRouteXml = sRouteXml + "</CompleteAnyTime><RouteOwner>";
			sRouteXml = sRouteXml + ewRoute.sRouteOwner;
			sRouteXml = sRouteXml + "</RouteOwner>";
			int iMembers = ewRoute.vRouteStep.size();
			// Step XML is gathered in a buffer and appended once after the header tags, so the
			// steps always follow RouteOwner inside the route.
			StringBuffer buf = new StringBuffer();
			for(int j=0 ; j<iMembers ; j++) {
				EWRouteStep routeStep = (EWRouteStep)ewRoute.vRouteStep.elementAt(j);
				buf.append(routeStep.toString());
			}
			sRouteXml = sRouteXml + buf.toString();
			sRouteXml = sRouteXml + "</Route>";
		}
		return sRouteXml;
	}	
	/**
	 * Produces the same element as one pass of the static toString(Vector) loop. A route with
	 * default fields and no steps gives
	 * <Route><RouteName></RouteName>...<RouteOwner></RouteOwner></Route>.
	 */
	public String toString() {
		String sRouteXml = "";
		sRouteXml = sRouteXml + "<Route>";
		sRouteXml = sRouteXml + "<RouteName>";	
		sRouteXml = sRouteXml + sRouteName;
		sRouteXml = sRouteXml + "</RouteName><RouteType>";
		sRouteXml = sRouteXml + sRouteType;
		sRouteXml = sRouteXml + "</RouteType><StartDate>";
		sRouteXml = sRouteXml + sStartDate;
		sRouteXml = sRouteXml + "</StartDate><EndDate>";
		sRouteXml = sRouteXml + sEndDate;
		sRouteXml = sRouteXml + "</EndDate><ModifyRight>";
		sRouteXml = sRouteXml + sModifyRight;
		sRouteXml = sRouteXml + "</ModifyRight><IsLocal>";
		sRouteXml = sRouteXml + sIsLocal;
		sRouteXml = sRouteXml + "</IsLocal><SubRouteType>";
		sRouteXml = sRouteXml + sSubRouteType;
		sRouteXml = sRouteXml + "</SubRouteType><CompleteAnyTime>";
		sRouteXml = sRouteXml + sCompleteAnyTime;
		sRouteXml = sRouteXml + "</CompleteAnyTime><RouteOwner>";
		sRouteXml = sRouteXml + sRouteOwner;		
		sRouteXml = sRouteXml + "</RouteOwner>";
		int iMembers = vRouteStep.size();
		StringBuffer buf = new StringBuffer();
		for(int i=0 ; i<iMembers ; i++) {
			EWRouteStep routeStep =	(EWRouteStep)vRouteStep.elementAt(i);
			buf.append(routeStep.toString());
		}
		sRouteXml = sRouteXml + buf.toString();
		sRouteXml = sRouteXml + "</Route>";
		return sRouteXml;
	}
}
