/*
 * Stand-in for the DMS server's (JTS) EJB client, com.garlevel.omni.jts.client.NGOEjbApi.
 * Instead of calling a remote JTS bean it hands the input XML to the in-process stand-in cabinet
 * (com.garlevel.omni.jts.srvr.Cabinet), the same one the stand-in's socket listener serves.
 */
package com.garlevel.omni.jts.client;

import com.garlevel.omni.jts.srvr.Cabinet;

public class NGOEjbApi implements NGOEjbInterface
{
	public NGOEjbApi()
	{
	}

	public String ngoExecuteCall(String inputXml)
	{
		return Cabinet.getInstance().execute(inputXml);
	}
}
