/*
 * Stand-in for the json.org JSONException that the code imports under package JSON:
 * a thin subclass of org.json's.
 */
package JSON;

public class JSONException extends org.json.JSONException
{
	public JSONException(String message)
	{
		super(message);
	}
}
