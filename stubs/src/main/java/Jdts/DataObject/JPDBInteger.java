// Stand-in for Jdts.DataObject.JPDBInteger of the image-server client (ISPack): an integer the image-server calls
// give back through an argument, and parseInt to make one from its decimal text.
package Jdts.DataObject;

public class JPDBInteger
{
	public int value;

	public static JPDBInteger parseInt(String text)
	{
		JPDBInteger number = new JPDBInteger();
		number.value = Integer.parseInt(text);
		return number;
	}
}
