// Stand-in for com.garlevel.niplj.io.RandomOutputStreamSource of the NIPLJ image library: a file to write an image
// to; getStream opens it emptied.
package com.garlevel.niplj.io;

import java.io.IOException;
import java.io.RandomAccessFile;

public class RandomOutputStreamSource
{
	private String path;

	public RandomOutputStreamSource(String path)
	{
		this.path = path;
	}

	public RandomOutputStream getStream() throws IOException
	{
		RandomAccessFile file = new RandomAccessFile(path, "rw");
		file.setLength(0);
		return new RandomOutputStream(file);
	}
}
