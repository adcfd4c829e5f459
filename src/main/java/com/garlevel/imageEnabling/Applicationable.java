/*
 * Contract for adding, removing, listing and modifying stored application definitions for a
 * cabinet; WebApplication implements it.
 */
package com.garlevel.imageEnabling;

import java.util.ArrayList;

public interface Applicationable {

	public boolean addApplication(String cabinetName, String applicationXML);
	
	public boolean removeApplication(String cabinetName, String application);
	
	public ArrayList getApplicationList(String cabinetName,String application);
	
	public boolean modfiyApplication(String cabinetName, String applicationXML);
	
	
}
