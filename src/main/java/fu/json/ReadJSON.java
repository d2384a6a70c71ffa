package fu.json;

import java.util.Vector;

    /** Reads JSON text. */
public class ReadJSON
{
	public final static String TRUE = "true";
	public final static String FALSE = "false";

	/** JSON text to parse and convert. */
	StringBuffer textBuf = null;
	/** Current position in the text. */
	int charPos = 0;

	/** Run with a JSON string.
	    @param doc JSON text
	*/
	public ReadJSON (String doc)
	{
		textBuf = new StringBuffer(doc);
		charPos = 0;
	}

	/** Return object or null if end of text has been reached.
	    @throws JSONException
	*/
	public JSONObject nextObject() throws JSONException
	{
		skipWhite();
		if (isEmpty())
			return null;
		// A '}' ends the current object level. Returning null is how a caller's member loop learns
		// that the object has closed.
		if (checkNextChar('}')) {
			skip(1);
			return null;
		}
		// A leading ',' between members and a leading '{' are both optional. The first member of
		// the text and each later member go through this same path. A '{' followed by '}' is an
		// empty object, which ends at once.
		if (checkNextChar(',')) {
			skip(1);
		}
		if (checkNextChar('{')) {
			skip(1);
			skipWhite();
			if (checkNextChar('}')) {
				skip(1);
				return null;
			}
		}
		String key = nextString();
		expectAndDelete(':');
		skipWhite();
		if (checkNextChar('"')) {
			String strValue = nextString();
			return new JSONObject(key, strValue);
		}
		if (checkNextChar('[')) {
			return getArrayObject(key);
		}
		if (checkNextChar('{')) {
			Vector v = new Vector();
			JSONObject o;
			while ((o = nextObject()) != null)
				v.add(o);
			// Nested members are collected by recursing until the nested call returns null on its
			// closing '}'. They are then copied into an array in text order.
			JSONObject[] members = new JSONObject[v.size()];
			for (int i = 0; i < members.length; i++)
				members[i] = (JSONObject)v.get(i);
			return new JSONObject(key, members);
		}
		// Only the literal words true and false are taken as booleans. Anything else falls through
		// to number parsing.
		if (checkNextStr(TRUE) || checkNextStr(FALSE)) {
			return new JSONObject(key, nextBoolean());
		}
		// Any value not starting with '"', '[' or '{' and not a boolean is read as a number. Text
		// such as null therefore ends up as an "Illegal nr" error.
		Number nr = nextNumber();
		if (nr instanceof Long)
			return new JSONObject(key, nr.longValue());
		else if (nr instanceof Double)
			return new JSONObject(key, nr.doubleValue());
		else
			throw new JSONException("Illegal number class " +
				nr.getClass().getName());
	}

	/** Get array from text. */
	private JSONObject getArrayObject (String key) throws JSONException
	{
		expectAndDelete('[');
		skipWhite();
		// An empty array has no element to decide its type and is read as long[0].
		if (checkNextChar(']')) {
			skip(1);
			return new JSONObject(key, new long[0]);
		}
		// The first element decides the array type. All later elements must be of the same kind,
		// or the matching next* call throws.
		if (checkNextChar('"')) {
			Vector v = new Vector();
			v.add(nextString());
			skipWhite();
			while (checkNextChar(',')) {
				skip(1);
				skipWhite();
				v.add(nextString());
				skipWhite();
			}
			expectAndDelete(']');
			String[] value = new String[v.size()];
			for (int i = 0; i < value.length; i++)
				value[i] = (String)v.get(i);
			return new JSONObject(key, value);
		}
		else if (checkNextStr(TRUE) || checkNextStr(FALSE)) {
			Vector v = new Vector();
			v.add(nextBoolean());
			skipWhite();
			while (checkNextChar(',')) {
				skip(1);
				skipWhite();
				v.add(nextBoolean());
				skipWhite();
			}
			expectAndDelete(']');
			boolean[] value = new boolean[v.size()];
			for (int i = 0; i < value.length; i++)
				value[i] = ((Boolean)v.get(i)).booleanValue();
			return new JSONObject(key, value);
		}
		else {
			Vector v = new Vector();
			v.add(nextNumber());
			skipWhite();
			while (checkNextChar(',')) {
				skip(1);
				skipWhite();
				v.add(nextNumber());
				skipWhite();
			}
			expectAndDelete(']');

			// One Double anywhere turns the whole array into double[]. For example, [1, 2.5]
			// becomes {1.0, 2.5}, while [1, 2] stays long[].
			boolean hasDouble = false;
			for (int i = 0; i < v.size(); i++) {
				if (v.get(i) instanceof Double)
					hasDouble = true;
			}

			if (hasDouble) {
				double[] value = new double[v.size()];
				for (int i = 0; i < value.length; i++)
					value[i] = ((Number)v.get(i)).doubleValue();
				return new JSONObject(key, value);
			}
			else {
				long[] value = new long[v.size()];
				for (int i = 0; i < value.length; i++)
					value[i] = ((Number)v.get(i)).longValue();
				return new JSONObject(key, value);
			}
		}
	}

	/** Get boolean from next position.
	    Preconditions:
	    - next 'true' or 'false'
	    @return 'true' or 'false'
	    @throws JSONException if next not 'true' or 'false'
	*/
	private boolean nextBoolean() throws JSONException
	{
		if (checkNextStr(TRUE)) {
			skip(TRUE.length());
			return true;
		}
		else if (checkNextStr(FALSE)) {
			skip(FALSE.length());
			return false;
		}
		throw new JSONException("'true' or 'false' expected");
	}

	/** Get string.
	    Check for escape sequence with double quotes (\" or \\) and for \\uXXXX.
	    @throws JSONException
	*/
	private String nextString() throws JSONException
	{
		expectAndDelete('\"');
		StringBuffer str = new StringBuffer();
		char c;
		while (true) {
			c = nextChar();
			if (c == '\\') {
				c = nextChar();
				// Only \\, \" and \\uXXXX are accepted escapes, those WriteJSON produces. The
				// escaped character is appended without its backslash.
				if (c == '\\' || c == '\"')
					;
				else if (c == 'u') {
					String hex = "" + nextChar() + nextChar() + nextChar() + nextChar();
					try {
						c = (char)Integer.parseInt(hex, 16);
					}
					catch (NumberFormatException ex) {
						throw new JSONException("Illegal escape sequence '\\u" + hex + "'");
					}
				}
				else
					throw new JSONException("Illegal escape sequence '\\"+c+"'");
			}
			else if (c == '\"')
				break;
			str.append(c);
		}
		return str.toString();
	}

	/** Return next number, as Long if possible, otherwise as Double.
	    @throws JSONException if not valid number format
	*/
	private Number nextNumber() throws JSONException
	{
		StringBuffer tmp = new StringBuffer();
		char c;
		// This gathers every character that may appear in a number without checking their order.
		// For example, "1-2" is collected whole and then rejected by both Long and Double parsing.
		while (true) {
			c = nextChar();
			if (Character.isDigit(c) || c == '-' || c == '+'
				|| c == '.' || c=='e' || c=='E')
				tmp.append(c);
			else {
				// The first non-number character has already been consumed, so the position steps
				// back to leave it for the caller.
				unNextChar();
				break;
			}
		}
		String nrstr = tmp.toString();
		try {
			// Long is tried first so that integers keep full 64-bit precision. Text like "3.0" or
			// "1e5" fails as Long and is parsed as Double.
			return new Long (nrstr);
		}
		catch (Exception ex) {
			try {
				return new Double (nrstr);
			}
			catch (Exception ex2) {
			}
		}
		throw new JSONException("Illegal nr '" + nrstr + "'");
	}

	/** Skip all white spaces. */
	private void skipWhite()
	{
		while (textBuf.length() > charPos && Character.isWhitespace(textBuf.charAt(charPos)))
			charPos++;
	}

	/** Skip n characters.
	    @param n number of characters to skip
	    @throws JSONException if end of input is reached
	*/
	private void skip (int n) throws JSONException
	{
		if (textBuf.length() < n) {
			throw new JSONException ("Unexpected end of input");
		}
		charPos += n;
	}

	/** Returns true if no text is left.
	*/
	private boolean isEmpty()
	{
		return (textBuf.length() == charPos);
	}

			
	/** Check if next is the char.
	    @param c character to check for
	    @return true if match
	    @throws JSONException if end of input is reached
	*/
	private boolean checkNextChar (char c) throws JSONException
	{
		// Reaching the end here is an error rather than false. Callers that check for a character
		// at the very end of the text get an exception.
		if (textBuf.length() == charPos) {
			throw new JSONException ("Unexpected end of input");
		}
		return (textBuf.charAt(charPos) == c);
	}

	/** Check if next is the string. */
	private boolean checkNextStr (String str)
	{
		// A match needs enough remaining characters, so a partial word at the end of the text
		// returns false instead of throwing.
		if (textBuf.length() - charPos < str.length())
			return false;
		return textBuf.substring(charPos, charPos + str.length()).equals(str);
	}			

	/** Expect the specific character and if found remove it.
	    @throws JSONException if not found
	*/
	private void expectAndDelete (char c) throws JSONException
	{
		skipWhite();
		if (!(textBuf.length() > charPos && textBuf.charAt(charPos) == c)) {
			throw new JSONException ("Expect '" + c + "' but got " +
				(isEmpty() ? "end of input" : "'" + textBuf.charAt(charPos) + "'"));
		}
		charPos++;
	}

	/** Get next character.
	    @throws JSONException if end input was reached
	*/
	private char nextChar() throws JSONException
	{
		if (textBuf.length() <= charPos) {
			throw new JSONException ("Unexpected end of input");
		}
		char c = textBuf.charAt(charPos);
		charPos++;
		return c;
	}

	/** Move one character back. */
	private void unNextChar()
	{
		charPos--;
	}

}
