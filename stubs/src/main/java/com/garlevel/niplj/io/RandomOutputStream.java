// Stand-in for com.garlevel.niplj.io.RandomOutputStream of the NIPLJ image library: an output stream onto a stream
// or a RandomAccessFile; getByteSource gives back what is in it (for a ByteArrayOutputStream or a file).
package com.garlevel.niplj.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class RandomOutputStream extends OutputStream
{
	private OutputStream out;
	private RandomAccessFile file;

	public RandomOutputStream(OutputStream out)
	{
		this.out = out;
	}

	public RandomOutputStream(RandomAccessFile file)
	{
		this.file = file;
	}

	public void write(int b) throws IOException
	{
		if (file != null)
			file.write(b);
		else
			out.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException
	{
		if (file != null)
			file.write(b, off, len);
		else
			out.write(b, off, len);
	}

	public byte[] getByteSource() throws IOException
	{
		if (file != null)
		{
			byte[] bytes = new byte[(int) file.length()];
			long position = file.getFilePointer();
			file.seek(0);
			file.readFully(bytes);
			file.seek(position);
			return bytes;
		}
		if (out instanceof ByteArrayOutputStream)
			return ((ByteArrayOutputStream) out).toByteArray();
		throw new IOException("what was written to this stream cannot be read back");
	}

	public void close() throws IOException
	{
		if (file != null)
			file.close();
		else
			out.close();
	}
}
