// Stand-in for com.garlevel.niplj.io.RandomInputStream of the NIPLJ image library: the bytes of an image that the
// library calls read (getByteSource gives them all).
package com.garlevel.niplj.io;

public class RandomInputStream
{
	private byte[] bytes;

	public RandomInputStream(byte[] bytes)
	{
		this.bytes = bytes;
	}

	public byte[] getByteSource()
	{
		return bytes;
	}

	public void close()
	{
	}
}
