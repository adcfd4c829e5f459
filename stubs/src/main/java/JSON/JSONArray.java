/*
 * Stand-in for the json.org JSONArray that the code imports under package JSON:
 * a thin subclass handing all the work on to org.json.
 */
package JSON;

public class JSONArray extends org.json.JSONArray
{
	public JSONArray()
	{
		super();
	}
}
