// Stand-in for Jdts.DataObject.JPDBString of the image-server client (ISPack): a string the image-server calls
// give back through an argument.
package Jdts.DataObject;

public class JPDBString
{
	public String value;
}
