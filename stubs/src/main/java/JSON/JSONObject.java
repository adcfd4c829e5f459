/*
 * Stand-in for the json.org JSONObject that the code imports under package JSON:
 * a thin subclass handing all the work on to org.json.
 */
package JSON;

public class JSONObject extends org.json.JSONObject
{
	public JSONObject()
	{
		super();
	}

	public JSONObject(String source)
	{
		super(source);
	}
}
