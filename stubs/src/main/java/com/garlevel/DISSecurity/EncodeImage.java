// Stand-in for com.garlevel.DISSecurity.EncodeImage of the product maker's security library: binary data (an image,
// an encoded password) as text and back. encodeImageData gives the Base64 text of the bytes; decodeImageData is its
// inverse.
package com.garlevel.DISSecurity;

import java.util.Base64;

public class EncodeImage
{
	public static StringBuffer encodeImageData(byte[] data)
	{
		return new StringBuffer(Base64.getEncoder().encodeToString(data));
	}

	public static byte[] decodeImageData(String text)
	{
		return Base64.getMimeDecoder().decode(text);
	}
}
