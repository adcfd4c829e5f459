/*
 * Hands out connections from a fixed set of slots, where subclasses supply `createConn`.
 * `getNConnection` first returns an idle existing connection, then fills an empty slot, and
 * otherwise waits up to `queryTimeout` ms before scanning again. `freeNConnection` marks the slot
 * idle and notifies one waiter. When the timeout is nonzero, a background thread runs
 * `monitorEntries` every half timeout. It drops connections held longer than the timeout and
 * appends statistics to `Poollog.txt` and `Poolstate.log`. The public pool methods synchronize on
 * the manager.
 */
package com.garlevel.omniprocess;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

public class lockObject
{
	public void lockObjectMethod(EWSessionBean sOessionbean, String strLocked, String strObjectId, String strObjectType) 
            throws EWException, Exception
	{
		String strLockType = "Y";
		boolean allowUnlock = false;
		
		// The comparison ignores case. Any value other than "true" takes the lock path.
		if (strLocked.equalsIgnoreCase("true"))
		{
			strLockType = "N";
			// The unlock request is sent only when `getFolProp` reports that the logged-in user
			// holds the lock. Otherwise the method sends nothing.
			allowUnlock = getFolProp(sOessionbean, strObjectId);
			if (allowUnlock)
			{				
				unlockObject(sOessionbean, strLockType,strObjectType,strObjectId);
			}				
		}
		else
		{
			strLockType = "Y";				
			// When the id is "0" and the type is "F" (ignoring case), no request is sent.
			if(strObjectId.equals("0") &&  strObjectType.equalsIgnoreCase("F") )
			{
				
			}
			else
			{
				DMSInputXml inputXml = new DMSInputXml();
				String strLockObjectInputXml = inputXml.getProcessLocksXml(sOessionbean.getCabinetName(),sOessionbean.getUserDbId(), "", "", strLockType,  strObjectType,strObjectId);
				DMSXmlResponse xmlResponse = null;
				// On this lock path, exceptions from `execute` reach the caller. The unlock path
				// swallows them instead.
				sOessionbean.execute(strLockObjectInputXml);
			}	
		}
	}
	
	/**
	 * Builds the same `getProcessLocksXml` request as the lock path, using whatever lock type the
	 * caller passes. Failures from `execute` are caught here, so the caller gets no sign of
	 * whether the unlock took effect.
	 */
	public void unlockObject(EWSessionBean sOessionbean, String strLockType,String strObjectType, String strObjectId) throws EWException
	{
		if(strObjectId.equals("0") &&  strObjectType.equalsIgnoreCase("F"))
    	{	
    	}
    	else
    	{	
     		DMSInputXml inputXml = new DMSInputXml();
			String strLockObjectInputXml = inputXml.getProcessLocksXml(sOessionbean.getCabinetName(),sOessionbean.getUserDbId(), "", "", strLockType,  strObjectType,strObjectId);
			try
			{	
				sOessionbean.execute(strLockObjectInputXml);
			}
			catch(Exception e)
		    {
			}
	    }
	}
	
	/**
	 * Requests the properties of the folder with this id. Returns true only when `LockByUser` in
	 * the response equals the logged-in user's name, compared case-sensitively.
	 */
	public boolean getFolProp(EWSessionBean sOessionbean, String folId) throws EWException
	{
		boolean allowUnlock = false;
		DMSXmlResponse dataDefResponse = null;
		DMSInputXml inputXml = new DMSInputXml();
		String infolPropXml = inputXml.getGetFolderPropertyXml(sOessionbean.getCabinetName(),sOessionbean.getUserDbId(), "", folId,"N");
		String retFolPropXml = "";
		try
        {	
        	 retFolPropXml = sOessionbean.execute(infolPropXml);
        }
        catch(Exception e)
        {
        }
        dataDefResponse = new DMSXmlResponse(retFolPropXml);
		if(dataDefResponse.getVal("LockByUser").equals(sOessionbean.getLoggedInUser().getUserName()))		
			allowUnlock = true;							
		else
			allowUnlock = false;
		
	     return allowUnlock;
	}
				
}
