/*
 * Stand-in for the DMS server's (JTS) EJB client interface, com.garlevel.omni.jts.client.NGOEjbInterface.
 * DMSCallBroker.execute(..., isJ2EE true) sends an input XML through it and gets the output XML back.
 */
package com.garlevel.omni.jts.client;

public interface NGOEjbInterface
{
	String ngoExecuteCall(String inputXml);
}
