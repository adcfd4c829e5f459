/*
 * Reads framed messages from a stream: readHeader collects text lines, each ending in a newline,
 * through the first empty line, and readContent then reads the body bytes that follow.
 */
package com.garlevel.Iidp;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class IidpInputStream extends DataInputStream
{
  public IidpInputStream(InputStream in)
  {
	super(in);
  }

  public String readHeader() throws IOException
  {
	String line=null;
	StringBuffer header=new StringBuffer();

	do
	{
	  line=readLine();
	  // Closing before the blank line raises EOFException instead of returning a partial header.
	  if(line==null) throw new EOFException();
	  header.append(line).append("\n");
	}
	while(line.length()!=0);

	return header.toString();
  }

  public int readContent(byte[] buffer) throws IOException
  {
	return read(buffer);
  }

  public int readContent(byte[] buffer,int len) throws IOException
  {
	// readFully blocks until exactly len bytes arrive, so len is the true count; the other
	// overloads may return fewer or -1.
	readFully(buffer,0,len);
	return len;
  }

  public int readContent(byte[] buffer,int off,int len) throws IOException
  {
	return read(buffer,off,len);
  }
}
