/*
 * Wraps a byte stream so each header string or content byte range is written and flushed at once,
 * one call per send.
 */
package com.garlevel.Iidp;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class IidpOutputStream extends DataOutputStream
{
  public IidpOutputStream(OutputStream out)
  {
	super(out);
  }

  public void writeHeader(String header) throws IOException
  {
	// writeBytes sends one byte per char, keeping only the low eight bits of each.
	writeBytes(header); flush();
  }

  public void writeContent(byte[] buffer) throws IOException
  {
	write(buffer,0,buffer.length); flush();
  }

  public void writeContent(byte[] buffer,int len) throws IOException
  {
	write(buffer,0,len); flush();
  }

  public void writeContent(byte[] buffer,int off,int len) throws IOException
  {
	write(buffer,off,len); flush();
  }
}
