package com.garlevel.omni.jts.srvr;

/** Reads the audit trail the DMS stand-in keeps, for tests of the jobs that write it. */
public class AuditTrail {
	/** Whether an entry of the action was written for the object. */
	public static boolean has(String actionId, String objectId) {
		synchronized (Cabinet.getInstance()) {
			for (Cabinet.AuditEntry entry : Cabinet.getInstance().audit)
				if (actionId.equals(entry.actionId) && objectId.equals(entry.activeId))
					return true;
		}
		return false;
	}
}
