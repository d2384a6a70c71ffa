package fu.json;

/** One key/value pair read by ReadJSON. The value is a String, Long, Double, Boolean,
    JSONObject[] (a nested object), String[], long[], double[] or boolean[].
*/
public class JSONObject
{
	String key;
	/**
	 * Holds exactly what the chosen constructor got: a long argument is boxed to Long and a double
	 * to Double, which the getters below rely on.
	 */
	Object value;

	public JSONObject (String key, String value) { this.key = key; this.value = value; }
	public JSONObject (String key, long value) { this.key = key; this.value = value; }
	public JSONObject (String key, double value) { this.key = key; this.value = value; }
	public JSONObject (String key, boolean value) { this.key = key; this.value = value; }
	public JSONObject (String key, JSONObject[] value) { this.key = key; this.value = value; }
	public JSONObject (String key, String[] value) { this.key = key; this.value = value; }
	public JSONObject (String key, long[] value) { this.key = key; this.value = value; }
	public JSONObject (String key, double[] value) { this.key = key; this.value = value; }
	public JSONObject (String key, boolean[] value) { this.key = key; this.value = value; }

	public String getKey()
	{
		return key;
	}

	/** @throws ClassCastException if the value is no whole number */
	public long getLongValue()
	{
		// Only a Long unboxes here; a Double value throws instead of being cut to a whole number.
		return (Long)value;
	}

	/** A whole number is answered as a double too.
	    @throws ClassCastException if the value is no number */
	public double getDoubleValue()
	{
		// The cast to Number accepts both Long and Double; a String, Boolean or array throws.
		return ((Number)value).doubleValue();
	}
}
