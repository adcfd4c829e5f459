/*
 * Line-based TCP client: connect opens a socket and sets the two streams that every later call
 * uses, so connect must come first. Each exchange reads a server prompt of up to 512 bytes, writes
 * the caller's text, then reads one reply line. Failures come back as strings beginning "Error:"
 * rather than as exceptions.
 */
package com.garlevel.eworkstyle.utilbeans;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class SDClient
{
  Socket server;
  DataInputStream inStream;
  DataOutputStream outStream;  
  String inData = new String("");
  
  /*
      Connects to the server
  */
  public String connect(String IPAddr, int PortNo)
  {
    try
    {
      Socket server = new Socket(IPAddr, PortNo);
      outStream = new DataOutputStream(server.getOutputStream());
	  inStream = new DataInputStream(server.getInputStream());
    }
    catch(IOException e)
    {
      e.printStackTrace();
      return "Error: IOException - connect. ";            
    }
    return "Sucess:  connect. ";
  }

  /*
      Connects to the server on the default port 9001
  */
  public String connect(String IPAddr)
  {
    try
    {
      Socket server = new Socket(IPAddr, 9001);
      outStream = new DataOutputStream(server.getOutputStream());
      inStream = new DataInputStream(server.getInputStream());
    }
    catch(IOException e)
    {
      e.printStackTrace();
      return "Error: IOException - connect. ";            
    }
    return "Sucess:  connect. ";
  }

  /*
      Closes the connection
  */
  public void disConnect()
  {
    try
    {
      // Closing these socket streams also closes the socket they came from.
      outStream.close();
      inStream.close();
    }
    catch(IOException e)
    {
      e.printStackTrace();
    }  
  }

  /*
      To login into the server
  */
  public String login(String UserName, String Passwd)
  {
    try
    {
      byte [] Data = new byte[512];
      // A single read may return fewer bytes than the prompt holds. The unfilled rest of the
      // 512-byte buffer stays zero and ends up inside inData.
      inStream.read(Data);
      inData = new String(Data);      
      outStream.writeBytes(UserName);
      inStream.read(Data);
      inData = new String(Data);      
      outStream.writeBytes(Passwd);
      // Returns null if the server closes the stream before a line ends.
      inData = inStream.readLine();
    }
    catch(IOException e)
    {
      e.printStackTrace();
        return "Error: IOException - login. ";      
    }
    return inData;
  }
  
  /*
      To logout from the server
  */
  public String logout()
  {
    // The CRLF is needed because writeBytes adds no terminator of its own.
    return writeCmd("logout\r\n");
  }

  /*
      Writes the command/data to the connected server
  */
  public String writeCmd(String Command)
  {
    try
    {
      byte [] Data = new byte[512];
      inStream.read(Data);
      inData = new String(Data);
      // writeBytes sends only the low eight bits of each char, so characters above 255 do not
      // arrive intact.
      outStream.writeBytes(Command); 
      inData = inStream.readLine();
    }
    catch(IOException e)
    {
      e.printStackTrace();
      return "Error: IOException - writeCmd. ";            
    }
    return inData;
  }
}
