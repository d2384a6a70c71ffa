package fu.json;

/** Writes JSON data.
*/
public class WriteJSON
{
	/** Result of conversion. */
	private StringBuffer result = new StringBuffer();
	/** Write new lines? */
	private boolean newline = false;
	/** Indent? */
	private boolean indent = false;
	/** Write outer brackets? */
	private boolean outerBrackets = false;
	/** Current level for {}-Objects. */
	private int objlevel = 0;

	/** Run the writing without newlines or indentations and without
	    outer brackets.
	*/
	public WriteJSON()
	{
	}

	/** Run. */
	public WriteJSON (boolean newline,
		boolean indent, boolean outerBrackets)
	{
		this.newline = newline;
		this.indent = indent;
		this.outerBrackets = outerBrackets;
		if (outerBrackets) {
			result.append('{');
			writeNewline();
		}
	}

	/** Return conversion result. */
	public String getResult()
	{
		// Every value is written with a trailing comma. The last one is removed here before the
		// outer bracket is closed.
		removeLastKomma();
		if (outerBrackets)
			result.append('}');
		return result.toString();
	}

	/** Start sub object. */
	public void startObject (String key)
	{
		writeIndent();
		writeKey(key);
		result.append("{");
		writeNewline();
		objlevel++;
	}

	/** Write closing bracket. */
	public void closeObject()
	{
		// The level is lowered before indenting so that the '}' lines up with the key that opened
		// the object.
		objlevel--;
		removeLastKomma();
		writeIndent();
		// The closing brace carries its own comma like any other value. A following closeObject or
		// getResult removes it when it ends up last.
		result.append("},");
		writeNewline();
	}

	/** Remove last komma printed after an object. */
	private void removeLastKomma()
	{
		int len = result.length();
		// A length of at least 2 is required so that charAt(len-2) stays inside the buffer.
		if (len > 1) {
			if (result.charAt(len-1) == ',') {
				result.delete(len-1, len);
			}
			else if (result.charAt(len-2) == ',' && result.charAt(len-1) == '\n') {
				result.delete(len-2, len-1);
			}
		}
	}

	/** Write string value. */
	public void writeString (String key, String value)
	{
		writeIndent();
		writeKey(key);
		writeStringValue(value);
		result.append(",");
		writeNewline();
	}

	/** Write long value. */
	public void writeLong (String key, long value)
	{
		writeIndent();
		writeKey(key);
		writeLongValue(value);
		result.append(",");
		writeNewline();
	}

	/** Write double. */
	public void writeDouble (String key, double value)
	{
		// JSON numbers have no form for NaN or infinity, so these are rejected before anything is
		// appended. This leaves the result unchanged.
		if (Double.isInfinite(value) || Double.isNaN(value))
			throw new IllegalArgumentException ("JSON cannot write NaN or Infinite");
		writeIndent();
		writeKey(key);
		writeDoubleValue(value);
		result.append(",");
		writeNewline();
	}

	/** Write boolean value. */
	public void writeBoolean (String key, boolean value)
	{
		writeIndent();
		writeKey(key);
		writeBooleanValue(value);
		result.append(",");
		writeNewline();
	}

	/** Write string array value. */
	public void writeStringArray (String key, String[] value)
	{
		writeIndent();
		writeKey(key);
		result.append("[");
		for (int i = 0; i < value.length; i++) {
			writeStringValue(value[i]);
			// Array elements are joined with commas and have no trailing one. Only the "]," after
			// the array follows the value-comma rule.
			if (i < value.length-1)
				result.append(",");
		}
		result.append("],");
		writeNewline();
	}

	/** Write long array value. */
	public void writeLongArray (String key, long[] value)
	{
		writeIndent();
		writeKey(key);
		result.append("[");
		for (int i = 0; i < value.length; i++) {
			writeLongValue(value[i]);
			if (i < value.length-1)
				result.append(",");
		}
		result.append("],");
		writeNewline();
	}

	/** Write double array value. */
	public void writeDoubleArray (String key, double[] value)
	{
		// As in writeDouble, NaN and infinity are rejected before anything is appended.
		for (int i = 0; i < value.length; i++)
			if (Double.isInfinite(value[i]) || Double.isNaN(value[i]))
				throw new IllegalArgumentException ("JSON cannot write NaN or Infinite");
		writeIndent();
		writeKey(key);
		result.append("[");
		for (int i = 0; i < value.length; i++) {
			writeDoubleValue(value[i]);
			if (i < value.length-1)
				result.append(",");
		}
		result.append("],");
		writeNewline();
	}

	/** Write boolean array value. */
	public void writeBooleanArray (String key, boolean[] value)
	{
		writeIndent();
		writeKey(key);
		result.append("[");
		for (int i = 0; i < value.length; i++) {
			writeBooleanValue(value[i]);
			if (i < value.length-1)
				result.append(",");
		}
		result.append("],");
		writeNewline();
	}

	/** Write newline.
	*/
	private void writeNewline()
	{
		if (newline)
			result.append("\n");
	}

	/** Write indent if indent.
	*/
	private void writeIndent()
	{
		if (indent) {
			// Each object level adds three spaces. For example, a value at objlevel 2 is preceded
			// by six spaces.
			for (int i = 0; i < objlevel; i++)
				result.append("   ");
		}
	}		

	/** Write "key": */
	private void writeKey (String key)
	{
		result.append("\"");
		// The key is written as given, without escaping. Only values pass through str2JSON.
		result.append(key);
		result.append("\":");
	}

	/** Write "value". */
	private void writeStringValue (String value)
	{
		result.append("\"");
		result.append(str2JSON(value));
		result.append("\"");
	}

	/** Write long value. */
	private void writeLongValue (long value)
	{
		result.append(new Long(value).toString());
	}

	/** Write double value. */
	private void writeDoubleValue (double value)
	{
		// Double.toString always includes a '.' or an exponent, so ReadJSON reads the value back
		// as Double rather than Long.
		result.append(new Double(value).toString());
	}

	/** Write boolean value. */
	private void writeBooleanValue (boolean value)
	{
		if (value) 
			result.append("true");
		else
			result.append("false");
	}

	/** Escapes '"', '\' and control characters in string for JSON.
	*/
	private String str2JSON (String str)
	{
		// '"' and '\' get a backslash and control characters such as a newline become \\u000a,
		// the escapes that ReadJSON.nextString accepts.
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c == '\"')
				buf.append("\\\"");
			else if (c == '\\')
				buf.append("\\\\");
			else if (c < ' ')
				buf.append(String.format("\\u%04x", (int)c));
			else
				buf.append(c);
		}
		return buf.toString();
	}		
}
