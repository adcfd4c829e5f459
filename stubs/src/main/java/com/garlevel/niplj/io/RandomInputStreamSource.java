// Stand-in for com.garlevel.niplj.io.RandomInputStreamSource of the NIPLJ image library: an image given as bytes or
// as a file path; each getStream reads it afresh from the start.
package com.garlevel.niplj.io;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class RandomInputStreamSource
{
	private byte[] bytes;
	private String path;

	public RandomInputStreamSource(byte[] bytes)
	{
		this.bytes = bytes;
	}

	public RandomInputStreamSource(String path)
	{
		this.path = path;
	}

	public RandomInputStream getStream() throws IOException
	{
		return new RandomInputStream(bytes != null ? bytes : Files.readAllBytes(Paths.get(path)));
	}
}
