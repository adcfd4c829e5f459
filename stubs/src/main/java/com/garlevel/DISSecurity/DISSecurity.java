// Stand-in for com.garlevel.DISSecurity.DISSecurity of the product maker's security library: the reversible
// scrambling of a password kept in a setting. encode turns each character with an exclusive or of 0x5A (so a text of
// ISO-8859-1 characters stays one); decode is its inverse (the same turn). A stored password is
// EncodeImage.encodeImageData(DISSecurity.encode(password).getBytes("ISO-8859-1")), which the callers undo.
package com.garlevel.DISSecurity;

public class DISSecurity
{
	public static String encode(String text)
	{
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++)
			chars[i] ^= 0x5A;
		return new String(chars);
	}

	public static String decode(String text)
	{
		return encode(text);
	}
}
