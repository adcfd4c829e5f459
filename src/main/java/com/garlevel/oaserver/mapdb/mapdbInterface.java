/*
 * Contract for classes that return a result XML string for a group.
 */
package com.garlevel.oaserver.mapdb;

public interface mapdbInterface
{
	public String getRequestResults(String group);
}
