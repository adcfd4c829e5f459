/*
 * Parses text headers whose first line holds a method and a command and whose later lines hold
 * Key: value fields. getValue does the field lookup that the named getters use, while getMethod
 * and getIidpCommand read the first and second space-separated words of the first line, which
 * isMethod and isCommand check against fixed lists. Missing or unparsable values come back as null
 * or 0.
 */
package com.garlevel.Iidp;

import java.util.StringTokenizer;

public class IidpProtocol
{
  String[] iidpMethods={"GET","POST"};
  String[] iidpCommands={"AUTHENTICATION","DOCUMENT","LOGOUT","SEARCH","FOLDERLIST","SHAREDFOLDERLIST","USERLIST"};

  public String getValue(String header,String key,String delim)
  {
	String value=null; String searchKey=(key+delim).toUpperCase();
	int keyLength=searchKey.length(),keyStartIndex=0,newLineIndex=0;

	try
	{
	  // Both sides are uppercased, so matching ignores case, and the first occurrence anywhere in
	  // the header is taken, even inside a longer key.
	  keyStartIndex=header.toUpperCase().indexOf(searchKey);
	  if(keyStartIndex==-1) return null;

	  // A field must end with a newline, so a last line without one yields null.
	  newLineIndex=header.indexOf('\n',keyStartIndex);
	  if(newLineIndex==-1) return null;

	  // For "Username: bob\n" and key Username, searchKey is "USERNAME:" (9 chars) found at 0, so
	  // the trimmed text from 9 to the newline at 13 is "bob".
	  value=header.substring(keyLength+keyStartIndex,newLineIndex).trim();
	  return value;
	}
	catch(NullPointerException ex)
	{
	  ex.printStackTrace();
	  return null;
	}
	catch(IndexOutOfBoundsException ex)
	{
	  ex.printStackTrace();
	  return null;
	}
  }

  public String getValue(String header,String key)
  {
	return getValue(header,key,":");	
  }

  public String getMethod(String header)
  {
	String method=null;
	StringTokenizer firstLineToken=null;
	StringTokenizer lineToken=new StringTokenizer(header,"\n");
	
	if(lineToken.hasMoreTokens())
	{
	  firstLineToken=new StringTokenizer(lineToken.nextToken()," ");

	  if(firstLineToken.hasMoreTokens())
        method=firstLineToken.nextToken().trim().toUpperCase();
	}

	return method;
  }

  public String getIidpCommand(String header)
  {
	String command=null;
	StringTokenizer firstLineToken=null;
	StringTokenizer lineToken=new StringTokenizer(header,"\n");
	
	if(lineToken.hasMoreTokens())
	{
	  firstLineToken=new StringTokenizer(lineToken.nextToken()," ");

	  // The first word is the method, so skipping it leaves the command as the next word.
	  if(firstLineToken.hasMoreTokens())
		firstLineToken.nextToken();

	  if(firstLineToken.hasMoreTokens())
        command=firstLineToken.nextToken().trim().toUpperCase();
	}

	return command;
  }

  public String getUsername(String header)
  {
	return getValue(header,"Username");
  }

  public String getPassword(String header)
  {
	return getValue(header,"Password");
  }

  public int getContentLength(String header)
  {
	String sContentLength=getValue(header,"Content-Length");

	if(sContentLength==null)
      return 0;

	try
	{
  	  // A value that is not a decimal integer yields 0, the same as a missing field.
  	  return Integer.parseInt(sContentLength);
	}
	catch(NumberFormatException ex)
	{
	  ex.printStackTrace();
	  return 0;
	}
  }

  public String getMyID(String header)
  {
	return getValue(header,"MyID");
  }

  public String getPeerID(String header)
  {
	return getValue(header,"PeerID");
  }

  public boolean isMethod(String method)
  {
	int count=iidpMethods.length;

	for(int i=0;i<count;i++)
	{
	  if(iidpMethods[i].equalsIgnoreCase(method))
	    return true;
	}

	return false;
  }

  public boolean isCommand(String command)
  {
	int count=iidpCommands.length;

	for(int i=0;i<count;i++)
	{
	  if(iidpCommands[i].equalsIgnoreCase(command))
		return true;
	}

	return false;
  }

  public int getErrorCode(String header)
  {
	String errorMessage=null;
	StringTokenizer st=null;

	// The version plus a space acts as the key, so "IIDP/1.0 404 Not found\n" gives "404 Not
	// found", whose first word 404 is parsed.
	errorMessage=getValue(header,"IIDP/1.0"," ");

	if(errorMessage==null)
	  return 0;

	st=new StringTokenizer(errorMessage," ");

	try
	{
	  if(st.hasMoreTokens())
        return Integer.parseInt(st.nextToken());
	  else
		return 0;
	}
	catch(NumberFormatException ex)
	{
	  ex.printStackTrace();
	  return 0;
	}
  }

  public String getErrorMessage(String header)
  {
	return getValue(header,"ERROR");
  }
}
