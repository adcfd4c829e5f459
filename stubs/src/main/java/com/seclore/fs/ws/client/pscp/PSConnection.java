// Stand-in for com.seclore.fs.ws.client.pscp.PSConnection, the connection to the Seclore Policy Server.
// A plain handle: the stand-in FSHelperLibrary does its work locally, so nothing is held open.
package com.seclore.fs.ws.client.pscp;

public class PSConnection
{
}
