package fu.json;

/** Error in JSON text. */
public class JSONException extends Exception
{
	/**
	 * The message goes unchanged to Exception and comes back from getMessage().
	 */
	public JSONException (String message)
	{
		super(message);
	}
}
