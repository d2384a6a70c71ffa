package fu.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * some conversions from/into data
 */
public class ByteUtil {
	/**
	 * encoding used to read/write strings for this application
	 */
	private static String ISO8859_STR = "ISO-8859-1";

	/**
	 * encoding used to read/write strings for this application
	 */
	private static Charset ISO8859  = Charset.forName(ISO8859_STR);
	
	/**
	 * compares 2 byte arrays
	 * @param first byte array 1
	 * @param second byte array 2
	 * @return true if contents are exactly equal, false if not
	 */
	public static boolean equals(byte[] first, byte[] second) {
		// Null arrays throw NullPointerException, and two empty arrays are equal.
		if (first.length != second.length)
			return false;
		for (int i = 0; i < first.length; i++)
			if (first[i] != second[i])
				return false;
		return true;
	}	
	
	/**
	 * calculates a hash value like in Java String
	 * @param bytes byte array
	 * @return hash value
	 */
	public static int hashCode(byte[] bytes) {
		// Bytes are added signed, so 0x80..0xFF give a different hash than the same text as a
		// String. {1, 2} gives 31*1+2 = 33, an empty array gives 0, and overflow wraps silently.
		int hash = 0;
		for (int i = 0; i < bytes.length; i++)
			hash = 31 * hash + bytes[i];
		return hash;
	}

	/**
	 * converts short to byte array
	 * (network byte order)
	 * @param i short
	 * @param d byte array
	 * @param pos offset in array
	 */
	public static void shortToByteArray(short i, byte[] d, int pos) {
		// The highest byte goes first, so 258 becomes {1, 2}.
		d[pos++] = (byte) ((i >>>  8) & 255);
		d[pos]   = (byte) (i & 255);
	}

	/**
	 * converts short to byte array
	 * @param i short
	 * @return byte array with size 2
	 */
	public static byte[] shortToByteArray(short i) {
		byte[] result = new byte[2];
		shortToByteArray(i, result, 0);
		return result;
	}
	
	/**
	 * converts byte array to short
	 * (network byte order)
	 * @param d byte array
	 * @param pos offset in array
	 * @return short
	 */
	public static short shortFromByteArray(byte[] d, int pos) {
		// Only the second byte is masked. The first keeps its sign and so sets the sign of the
		// result, while an unmasked second byte would be sign extended. {0xFF, 0xFE} gives -256 +
		// 254 = -2.
		short i = (short)
			  (  (d[pos++] << 8) +
			     (d[pos]   & 255));
		return i;
	}

	/**
	 * converts byte array to short
	 * @param d byte array
	 * @return short
	 */
	public static int shortFromByteArray(byte[] d) {
		// The signed short is widened to int, so results range from -32768 to 32767.
		return shortFromByteArray(d, 0);
	}

	/* ***************************************************************** */

	/**
	 * converts 3 byte integer to byte array
	 * (network byte order - highest byte first)
	 * @param i int
	 * @param d byte array
	 * @param pos offset in array
	 */
	public static void int24bitToByteArray(int i, byte[] d, int pos) {
		// Only the low 24 bits are kept, so -1 is written as FF FF FF and reads back as 16777215.
		d[pos++] = (byte) ((i >>> 16) & 255);
		d[pos++] = (byte) ((i >>>  8) & 255);
		d[pos]   = (byte) (i & 255);
	}

	/**
	 * converts 3 byte integer to byte array
	 * @param i int
	 * @return byte array with size 3
	 */
	public static byte[] int24bitToByteArray(int i) {
		byte[] result = new byte[3];
		int24bitToByteArray(i, result, 0);
		return result;
	}
	
	/**
	 * converts byte array to 3 byte integer
	 * (network byte order - highest byte first)
	 * @param d byte array
	 * @param pos offset in array
	 * @return int
	 */
	public static int int24bitFromByteArray(byte[] d, int pos) {
		// All three bytes are masked, so the result is never negative.
		int i = ((d[pos++] & 255) << 16) +
			    ((d[pos++] & 255) << 8) +
			     (d[pos]   & 255);
		return i;
	}

	/**
	 * converts byte array to 3 byte integer
	 * @param d byte array
	 * @return int
	 */
	public static int int24bitFromByteArray(byte[] d) {
		return int24bitFromByteArray(d, 0);
	}

	/* ***************************************************************** */

	/**
	 * converts int to byte array
	 * (network byte order - highest byte first)
	 * @param i int
	 * @param d byte array
	 * @param pos offset in array
	 */
	public static void intToByteArray(int i, byte[] d, int pos) {
		d[pos++] = (byte) ((i >>> 24) & 255);
		d[pos++] = (byte) ((i >>> 16) & 255);
		d[pos++] = (byte) ((i >>>  8) & 255);
		d[pos]   = (byte) (i & 255);
	}

	/**
	 * converts int to byte array
	 * @param i int
	 * @return byte array with size 4
	 */
	public static byte[] intToByteArray(int i) {
		byte[] result = new byte[4];
		intToByteArray(i, result, 0);
		return result;
	}
	
	/**
	 * converts byte array to int
	 * (network byte order - highest byte first)
	 * @param d byte array
	 * @param pos offset in array
	 * @return int
	 */
	public static int intFromByteArray(byte[] d, int pos) {
		// The top byte needs no mask, because shifting by 24 drops its sign-extension bits. The
		// lower bytes do need it, or a byte like 0x80 would fill the higher bits with ones.
		int i = (d[pos++] << 24) +
				((d[pos++] & 255) << 16) +
				((d[pos++] & 255) << 8) +
				 (d[pos]   & 255);
		return i;
	}

	/**
	 * converts byte array to int
	 * @param d byte array
	 * @return int
	 */
	public static int intFromByteArray(byte[] d) {
		return intFromByteArray(d, 0);
	}

	/* ***************************************************************** */

	/**
	 * converts long to byte array
	 * (network byte order)
	 * @param l long
	 * @param d byte array
	 * @param pos offset in array
	 */
	public static void longToByteArray(long l, byte[] d, int pos) {
		d[pos++] = (byte) ((l >>> 56) & 255);
		d[pos++] = (byte) ((l >>> 48) & 255);
		d[pos++] = (byte) ((l >>> 40) & 255);
		d[pos++] = (byte) ((l >>> 32) & 255);
		d[pos++] = (byte) ((l >>> 24) & 255);
		d[pos++] = (byte) ((l >>> 16) & 255);
		d[pos++] = (byte) ((l >>>  8) & 255);
		d[pos]   = (byte) (l & 255);
	}

	/**
	 * converts long to byte array
	 * @param l long
	 * @return byte array with size 8
	 */
	public static byte[] longToByteArray(long l) {
		byte[] result = new byte[8];
		longToByteArray(l, result, 0);
		return result;
	}

	/**
	 * converts byte array to long
	 * (network byte order)
	 * @param d byte array
	 * @param pos offset in array
	 * @return long
	 */
	public static long longFromByteArray(byte[] d, int pos) {
		// Each byte is widened to long before shifting. An int shifted by 56 would move by only
		// 24, since int shift distances are taken modulo 32.
		long l = (((long) d[pos++]) << 56) +
				(((long) (d[pos++] & 255)) << 48) +
				(((long) (d[pos++] & 255)) << 40) +
				(((long) (d[pos++] & 255)) << 32) +
				(((long) (d[pos++] & 255)) << 24) +
				(((long) (d[pos++] & 255)) << 16) +
				(((long) (d[pos++] & 255)) <<  8) +
				(((long)( d[pos]   & 255)));
		return l;
	}

	/**
	 * converts byte array to long
	 * @param d byte array
	 * @return long
	 */
	public static long longFromByteArray(byte[] d) {
		return longFromByteArray(d, 0);
	}
	
	/* ***************************************************************** */

	/**
	 * converts float to byte array
	 * (network byte order)
	 * @param f float
	 * @param d byte array
	 * @param pos offset in array
	 */
	public static void floatToByteArray(float f, byte[] d, int pos) {
		// Float.floatToIntBits turns every NaN into one canonical value, so NaN payloads are not
		// kept.
		intToByteArray(Float.floatToIntBits(f), d, pos);
	}

	/**
	 * converts float to byte array
	 * (network byte order)
	 * @param f float
	 * @return byte array with size 4
	 */
	public static byte[] floatToByteArray(float f) {
		byte[] result = new byte[4];
		floatToByteArray(f, result, 0);
		return result;
	}

	/**
	 * converts byte array to float
	 * (network byte order)
	 * @param d byte array
	 * @param pos offset in array
	 * @return float
	 */
	public static float floatFromByteArray(byte[] d, int pos) {
		return Float.intBitsToFloat(intFromByteArray(d, pos));
	}

	/**
	 * converts byte array to float
	 * (network byte order)
	 * @param d byte array
	 * @return float
	 */
	public static float floatFromByteArray(byte[] d) {
		return floatFromByteArray(d, 0);
	}
	
	/* ***************************************************************** */

	/**
	 * converts double to byte array
	 * (network byte order)
	 * @param e double
	 * @param d byte array
	 * @param pos offset in array
	 */
	public static void doubleToByteArray(double e, byte[] d, int pos) {
		// Double.doubleToLongBits likewise maps every NaN to one canonical value.
		longToByteArray(Double.doubleToLongBits(e), d, pos);
	}

	/**
	 * converts double to byte array
	 * (network byte order)
	 * @param d double
	 * @return byte array with size 8
	 */
	public static byte[] doubleToByteArray(double d) {
		byte[] result = new byte[8];
		doubleToByteArray(d, result, 0);
		return result;
	}

	/**
	 * converts byte array to double
	 * (network byte order)
	 * @param d byte array
	 * @param pos offset in array
	 * @return double
	 */
	public static double doubleFromByteArray(byte[] d, int pos) {
		return Double.longBitsToDouble(longFromByteArray(d, pos));
	}

	/**
	 * converts byte array to double
	 * (network byte order)
	 * @param d byte array
	 * @return double
	 */
	public static double doubleFromByteArray(byte[] d) {
		return doubleFromByteArray(d, 0);
	}

	/* ***************************************************************** */

	/**
	 * converts String to byte array
	 * @param s String
	 * @param d byte array
	 * @param pos offset in array
	 * @return number of bytes written
	 */
	public static int stringToByteArray(String s, byte[] d, int pos) {
		byte[] toWrite = stringToByteArray(s);
		// d must have room from pos onward. Otherwise System.arraycopy throws
		// IndexOutOfBoundsException and d is left unchanged.
		System.arraycopy(toWrite, 0, d, pos, toWrite.length);
		return toWrite.length;
	}

	/**
	 * converts String to byte array
	 * @param s String
	 * @return byte[] from string
	 */
	public static byte[] stringToByteArray(String s) {
		// Characters outside ISO-8859-1 are replaced by '?', so such strings do not read back
		// unchanged. A null s throws NullPointerException.
		return s.getBytes(ISO8859);
	}

	/**
	 * converts byte array to String
	 * @param d byte array
	 * @param pos offset in array
	 * @param length length of String
	 * @return String from bytes
	 */
	public static String stringFromByteArray(byte[] d, int pos, int length) {
		try {
			// Every Java platform must support ISO-8859-1. The checked exception is only declared
			// because this constructor takes a charset name.
			return new String(d, pos, length, ISO8859_STR);
		} catch (UnsupportedEncodingException e) {
			return "?";
		}
	}

	/**
	 * converts byte array to String
	 * @param d byte array
	 * @return String from bytes
	 */
	public static String stringFromByteArray(byte[] d) {
		try {
			return new String(d, ISO8859_STR);
		} catch (UnsupportedEncodingException e) {
			return "?";
		}
	}
}
