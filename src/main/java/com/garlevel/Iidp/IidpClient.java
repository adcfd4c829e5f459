package com.garlevel.Iidp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.StringTokenizer;

public class IidpClient
{
  String clientName=null;
  String clientPassword=null;
  
  Socket			socket=null;
  IidpInputStream	socketInputStream=null;
  IidpOutputStream	socketOutputStream=null;

  String			serverHeader=null;
  StringBuffer		header=null;

  int errorCode=0;
  String errorMessage=null;
  int contentLength=0;

  IidpProtocol iidpParser=null;
  
  public IidpClient(String host,int port) throws IOException
  {
	socket= new Socket(host,port);

	socketInputStream=new IidpInputStream(socket.getInputStream());
	socketOutputStream=new IidpOutputStream(socket.getOutputStream());

    iidpParser=new IidpProtocol();
  }

  
  public String parseSharedFolderListToXML(String lines)
  {
	StringBuffer  xmlData=new StringBuffer();
	StringTokenizer lineToken=new StringTokenizer(lines,"\n");

	xmlData.append("<XML Version 1.0>\n");
	xmlData.append("<Option>FolderList</Option>\n");
	xmlData.append("<FolderList>\n");

	while(lineToken.hasMoreTokens())
	{
	  xmlData.append("\t<Folder>\n");
					
	  xmlData.append("\t\t<Name>");
	  xmlData.append(lineToken.nextToken());
	  xmlData.append("</Name>\n");

	  xmlData.append("\t\t<Type>");
	  xmlData.append("D");
	  xmlData.append("</Type>\n");

	  xmlData.append("\t\t<SubExist>");
	  xmlData.append("Y");
	  xmlData.append("</SubExist>\n");

	  xmlData.append("\t</Folder>\n");
	}

	xmlData.append("</FolderList>\n");

	return xmlData.toString();
  }

  public String parseToXML(String lines)
  {
	StringBuffer  xmlData=new StringBuffer();
	StringTokenizer lineToken=new StringTokenizer(lines,"\n");
	StringTokenizer xmlElements=null;
	
	String type=null;
	String subExist=null;
	String name=null;

	xmlData.append("<XML Version 1.0>\n");
	xmlData.append("<Option>FolderList</Option>\n");
	xmlData.append("<FolderList>\n");

	while(lineToken.hasMoreTokens())
	{
	  type=null;
	  subExist=null;
	  name=null;

	  xmlElements=new StringTokenizer(lineToken.nextToken(),"#");

	  if(xmlElements.hasMoreTokens())
	    type=xmlElements.nextToken().trim().toUpperCase();

	  if(xmlElements.hasMoreTokens())
	    subExist=xmlElements.nextToken().trim().toUpperCase();

	  if(xmlElements.hasMoreTokens())
		name = xmlElements.nextToken().trim();

	  if(type==null || subExist==null || name==null)
	    continue;

	  xmlData.append("\t<Folder>\n");
					
	  xmlData.append("\t\t<Name>");
	  xmlData.append(name);
	  xmlData.append("</Name>\n");

	  xmlData.append("\t\t<Type>");
	  xmlData.append(type);
	  xmlData.append("</Type>\n");

	  xmlData.append("\t\t<SubExist>");
	  xmlData.append(subExist);
	  xmlData.append("</SubExist>\n");

	  xmlData.append("\t</Folder>\n");
	}

	xmlData.append("</FolderList>\n");

	return xmlData.toString();
  }
  
  public boolean login(String username,String password) throws IOException
  {
	errorCode=0;
	errorMessage=null;
	serverHeader=null;
	header=new StringBuffer();

	//check parameters
	if(username==null)
	  return false;

	clientName=username.toUpperCase();

	header.append("POST AUTHENTICATION IIDP/1.0\n");
	header.append("USERNAME: ").append(clientName).append("\n");
	header.append("PASSWORD: ").append(password).append("\n");
	header.append("\n");

	socketOutputStream.writeHeader(header.toString());

	//Wait for server acknowledgement
	serverHeader=socketInputStream.readHeader();

	//Parse Error code
	//if error then return interpret the error code and return
	errorCode=iidpParser.getErrorCode(serverHeader);
	
	if(errorCode!=200)
	{
	  errorMessage=iidpParser.getErrorMessage(serverHeader);
	  return false;
	}

	return true;
  }

  public boolean logout() throws IOException
  {
	errorCode=0;
	errorMessage=null;
	serverHeader=null;
	header=new StringBuffer();

	//check parameters
	if(clientName==null)
	  return false;

	header.append("POST LOGOUT IIDP/1.0\n");
	header.append("\n");

	socketOutputStream.writeHeader(header.toString());

	//Wait for server acknowledgement
	serverHeader=socketInputStream.readHeader();

	//Parse Error code
	//if error then return interpret the error code and return
	errorCode=iidpParser.getErrorCode(serverHeader);

	if(errorCode!=200)
	{
	  errorMessage=iidpParser.getErrorMessage(serverHeader);
	  return false;
	}

	return true;
  }

  public String getSearch(String peerId,String docTypes) throws IOException
  {
	int totalBytesRead=0,bytesToRead=0,bytesRead=0;
	byte[] buffer=null;

	contentLength=0;
	errorCode=0;
	errorMessage=null;
	serverHeader=null;
	header=new StringBuffer();

	//check parameters
	if(clientName==null || peerId==null)
	  return null;

	header.append("GET SEARCH IIDP/1.0\n");
	header.append("SEARCH: ").append(docTypes).append("\n");
	header.append("MYID: ").append(clientName).append("\n");
	header.append("PEERID: ").append(peerId).append("\n");
	header.append("\n");

	socketOutputStream.writeHeader(header.toString());

	//Wait for server acknowledgement
	serverHeader=socketInputStream.readHeader();

	//Parse Error Code
	//if error code then interpret the error code and return it
	errorCode=iidpParser.getErrorCode(serverHeader);

	if(errorCode!=200)
	{
	  errorMessage=iidpParser.getErrorMessage(serverHeader);
	  return null;
	}

	//get the content length
	//if content length is zero
	//then no matches found for search so return null
	contentLength=iidpParser.getContentLength(serverHeader);

	if(contentLength==0)
	  return null;

	//allocate a buffer to read the search results from the socket
	//read the search results from the socket
	buffer = new byte[512];
	StringBuffer searchResult=new StringBuffer();

	while(totalBytesRead < contentLength)
	{
	  //set bytetoread to maximum buf size
	  //if bytetoread greater than remaining bytes
	  //to be read than read remaining bytes
	  //else read maximum buf size
	  bytesToRead = contentLength - totalBytesRead;
	  bytesToRead = bytesToRead >= 512 ? 512 : bytesToRead ;

	  //read the bytes from the socket
	  bytesRead = socketInputStream.readContent(buffer,bytesToRead);
	  searchResult.append(new String(buffer,0,bytesRead));

	  totalBytesRead += bytesRead;
	}

	//Return the search result converted to xml format
	return parseToXML(searchResult.toString());
  }

  public String getFolderList(String peerId,String folderPath) throws IOException
  {
	contentLength=0;
	errorCode=0;
	errorMessage=null;
	serverHeader=null;
	header=new StringBuffer();

	//check paramaters
	if(clientName==null || peerId==null)
	  return null;

	header.append("GET FOLDERLIST IIDP/1.0\n");
	header.append("FOLDER-PATH: ").append(folderPath).append("\n");
	header.append("MYID: ").append(clientName).append("\n");
	header.append("PEERID: ").append(peerId).append("\n");
	header.append("\n");

	socketOutputStream.writeHeader(header.toString());

	//Wait for server acknowledgement
	serverHeader=socketInputStream.readHeader();

	//Parse Error code
	//if error then return interpret the error code and return
	errorCode=iidpParser.getErrorCode(serverHeader);

	if(errorCode!=200)
	{
	  errorMessage=iidpParser.getErrorMessage(serverHeader);
	  return null;
	}

	//Get Content Length
	//if zero length then no folderlist is available so return
	contentLength=iidpParser.getContentLength(serverHeader);

	if(contentLength==0)
	  return null;

	//read the folderlist
	byte[] folderList=new byte[contentLength];
	socketInputStream.readContent(folderList,contentLength);

	return parseToXML(new String(folderList));
  }

  public String getSharedFolderList(String peerId) throws IOException
  {
	contentLength=0;
	errorCode=0;
	errorMessage=null;
	serverHeader=null;
	header=new StringBuffer();

	//check paramaters
	if(clientName==null || peerId==null)
	  return null;

	header.append("GET SHAREDFOLDERLIST IIDP/1.0\n");
	header.append("MYID: ").append(clientName).append("\n");
	header.append("PEERID: ").append(peerId).append("\n");
	header.append("\n");

	socketOutputStream.writeHeader(header.toString());

	//Wait for server acknowledgement
	serverHeader=socketInputStream.readHeader();

	//Parse Error code
	//if error then return interpret the error code and return
	errorCode=iidpParser.getErrorCode(serverHeader);

	if(errorCode!=200)
	{
	  errorMessage=iidpParser.getErrorMessage(serverHeader);
	  return null;
	}

	//Get Content Length
	//if zero length then no folderlist is available so return
	contentLength=iidpParser.getContentLength(serverHeader);

	if(contentLength==0)
	  return null;

	//read the folderlist
	byte[] sharedFolderList=new byte[contentLength];
	socketInputStream.readContent(sharedFolderList,contentLength);

	return parseSharedFolderListToXML(new String(sharedFolderList));
  }

  public boolean getDocument(String peerId,String docPath,String docName) throws IOException
  {
	int totalBytesRead=0,bytesToRead=0,bytesRead=0;

	contentLength=0;
	errorCode=0;
	errorMessage=null;
	serverHeader=null;
	header=new StringBuffer();

	DataOutputStream docOutputStream=null;

	//check paramaters
	if(clientName==null || peerId==null)
	  return false;

	header.append("GET DOCUMENT IIDP/1.0\n");
	header.append("DOCUMENT-PATH: ").append(docPath).append("\n");
	header.append("MYID: ").append(clientName).append("\n");
	header.append("PEERID: ").append(peerId).append("\n");
	header.append("\n");

	socketOutputStream.writeHeader(header.toString());

	//Wait for server acknowledgement
	serverHeader=socketInputStream.readHeader();

	//Parse Error code
	//if error then interpret the error code and return
	errorCode=iidpParser.getErrorCode(serverHeader);

	if(errorCode!=200)
	{
	  errorMessage=iidpParser.getErrorMessage(serverHeader);
	  return false;
	}

	contentLength=iidpParser.getContentLength(serverHeader);

	if(contentLength==0)
	  return false;

	//allocate a buffer to read the document from the socket
	byte[] buffer=new byte[512];

	//create the local document file
	docOutputStream=new DataOutputStream(new FileOutputStream(docName));
	//read the document from the remote peer in chunks until the entire content has been written
	while(totalBytesRead<contentLength)
	{
	  //set bytetoread to maximum buf size
	  //if bytetoread greater than remaining bytes
	  //to be read than read remaining bytes
	  //else read maximum buf size
	  bytesToRead = contentLength - totalBytesRead;
	  bytesToRead = bytesToRead >= 512 ? 512 : bytesToRead ;

	  //read the bytes from the socket
	  bytesRead = socketInputStream.readContent(buffer,bytesToRead);
	  docOutputStream.write(buffer,0,bytesRead);

	  totalBytesRead += bytesRead;
	}

	docOutputStream.close();

	return true;
  }

  public String getUserList() throws IOException
  {
	contentLength=0;
	errorCode=0;
	errorMessage=null;
	serverHeader=null;
	header=new StringBuffer();

	//check paramaters
	if(clientName==null)
	  return null;

	header.append("GET USERLIST IIDP/1.0\n");
	header.append("MYID: ").append(clientName).append("\n");
	header.append("\n");

	socketOutputStream.writeHeader(header.toString());

	//Wait for server acknowledgement
	serverHeader=socketInputStream.readHeader();

	//Parse Error code
	//if error then return interpret the error code and return
	errorCode=iidpParser.getErrorCode(serverHeader);

	if(errorCode!=200)
	{
	  errorMessage=iidpParser.getErrorMessage(serverHeader);
	  return null;
	}

	//Get Content Length
	//if zero length then no userlist is available so return
	contentLength=iidpParser.getContentLength(serverHeader);

	if(contentLength==0)
	  return null;

	//read the userlist
	byte[] userList=new byte[contentLength];
	socketInputStream.readContent(userList,contentLength);

	return new String(userList);
  }
  public void putSearch() throws IOException
  {
	int totalBytesRead=0,bytesToRead=0,bytesRead=0;

	contentLength=0;
	errorCode=0;
	errorMessage=null;
	serverHeader=null;
	header=new StringBuffer();

	serverHeader=socketInputStream.readHeader();

	DataInputStream in=new DataInputStream(new FileInputStream("search.res"));

	contentLength=in.available();

	byte[] searchResult=new byte[512];

    header.append("POST SEARCH IIDP/1.0\n");
	header.append("SEARCH: ").append("*.DOC").append("\n");
	header.append("CONTENT-LENGTH: ").append(contentLength).append("\n");
	header.append("MYID: ").append(clientName).append("\n");
	header.append("PEERID: ").append("XYZ.ABC@EWORKSTYLE").append("\n");
	header.append("\n");

	socketOutputStream.writeHeader(header.toString());

	while(totalBytesRead < contentLength)
	{
	  //set bytetoread to maximum buf size
	  //if bytetoread greater than remaining bytes
	  //to be read than read remaining bytes
	  //else read maximum buf size
	  bytesToRead = contentLength - totalBytesRead;
	  bytesToRead = bytesToRead >= 512 ? 512 : bytesToRead ;

	  //read the bytes from the file and send them over the socket
	  bytesRead=in.read(searchResult,0,bytesToRead);
	  socketOutputStream.writeContent(searchResult,bytesRead);

	  totalBytesRead += bytesRead;
	}

	in.close();
  }

  public void close() throws IOException
  {
	socketInputStream.close();
	socketOutputStream.close();
	socket.close();
  }
}
