/*
 * Stores a string as its UTF-8 bytes packed into a variable-length bit code, and restores the text
 * in toString. compress walks the bytes and emits, at each position, a 8-bit triple code found
 * through char3hash, a 5-bit code for a byte found in CAT0, or a 10-bit raw code. It then pads the
 * result to whole bytes with ones. uncompress expands the bytes back into bits and reads the codes
 * by their prefix, using char3list for triples. Equality and hashing work on the packed bytes.
 */
package fu.util;

import java.nio.charset.Charset;
import java.util.ArrayList;

/** Automatically compressed String
 * 
 * Frequent 3-byte sequences are coded in 8 bits, frequent single chars in 5 bits, all other bytes in 10 bits. */

public class CompressedString {

	private static String UTF8_STR = "UTF-8";
	private static Charset UTF8;
	static {
		UTF8 = Charset.forName(UTF8_STR);
	}
	/**
	 * Holds the packed bit stream, not the plain UTF-8 bytes.
	 */
	private byte[] value = null;
	/**
	 * Sixteen single bytes, each addressed by a 4-bit index equal to its position in this string.
	 */
	private static String CAT0 = "eratns ilhguocdS";
	/**
	 * Packed 24-bit values, first byte in the high bits, compared against each three-byte window;
	 * the matching index becomes the 6-bit code.
	 */
	private static int[] char3hash = { 6407071, 7566450, 6648352, 5469298, 7824743, 6514789, 6448498, 7562088, 5464936, 7238516, 6648423, 6382440, 7628146,
			6579570, 6647411, 6648435, 6909543, 6776178, 6646126, 7628142, 7566437, 4287776, 6387059, 7500660, 7234930, 6906728, 7105637, 7239525, 7562606,
			6647394, 6844262, 6447459, 6647415, 7566181, 7235429, 7234661, 6840693, 6579566, 6515557, 6841710, 7303782, 6841714, 6385252, 7103858, 6776174,
			2119525, 5727591, 6386810, 7631973, 7102836, 7498085, 2122853, 7497065, 6647328, 6907236, 6383726, 6386547, 7628137, 6386283, 6385262, 6386292,
			6841705, 7497573, 6648692 };
	/**
	 * Decoder table: code j expands to char3list[j], so a round trip needs entry j to hold the
	 * same three bytes that pack to char3hash[j].
	 */
	private static final byte[][] char3list = { { (byte) 97, (byte) 195, (byte) 159 }, { (byte) 115, (byte) 116, (byte) 114 },
			{ (byte) 101, (byte) 114, (byte) 32 },
			{ (byte) 83, (byte) 116, (byte) 114 }, { (byte) 119, (byte) 101, (byte) 103 }, { (byte) 99, (byte) 104, (byte) 101 },
			{ (byte) 98, (byte) 101, (byte) 114 }, { (byte) 115, (byte) 99, (byte) 104 }, { (byte) 83, (byte) 99, (byte) 104 },
			{ (byte) 110, (byte) 115, (byte) 116 }, { (byte) 101, (byte) 114, (byte) 103 }, { (byte) 97, (byte) 99, (byte) 104 },
			{ (byte) 116, (byte) 101, (byte) 114 }, { (byte) 100, (byte) 101, (byte) 114 }, { (byte) 101, (byte) 110, (byte) 115 },
			{ (byte) 101, (byte) 114, (byte) 115 }, { (byte) 105, (byte) 110, (byte) 103 }, { (byte) 103, (byte) 101, (byte) 114 },
			{ (byte) 101, (byte) 105, (byte) 110 }, { (byte) 116, (byte) 101, (byte) 110 }, { (byte) 115, (byte) 116, (byte) 101 },
			{ (byte) 65, (byte) 109, (byte) 32 }, { (byte) 97, (byte) 117, (byte) 115 }, { (byte) 114, (byte) 115, (byte) 116 },
			{ (byte) 110, (byte) 101, (byte) 114 }, { (byte) 105, (byte) 99, (byte) 104 }, { (byte) 108, (byte) 108, (byte) 101 },
			{ (byte) 110, (byte) 119, (byte) 101 }, { (byte) 115, (byte) 101, (byte) 110 }, { (byte) 101, (byte) 110, (byte) 98 },
			{ (byte) 104, (byte) 111, (byte) 102 }, { (byte) 98, (byte) 97, (byte) 99 },

			{ (byte) 101, (byte) 110, (byte) 119 }, { (byte) 115, (byte) 115, (byte) 101 }, { (byte) 110, (byte) 103, (byte) 101 },
			{ (byte) 110, (byte) 100, (byte) 101 }, { (byte) 104, (byte) 97, (byte) 117 }, { (byte) 100, (byte) 101, (byte) 110 },
			{ (byte) 99, (byte) 107, (byte) 101 }, { (byte) 104, (byte) 101, (byte) 110 }, { (byte) 111, (byte) 114, (byte) 102 },
			{ (byte) 104, (byte) 101, (byte) 114 }, { (byte) 97, (byte) 110, (byte) 100 }, { (byte) 108, (byte) 101, (byte) 114 },
			{ (byte) 103, (byte) 101, (byte) 110 },
			{ (byte) 32, (byte) 87, (byte) 101 }, { (byte) 87, (byte) 101, (byte) 103 }, { (byte) 97, (byte) 116, (byte) 122 },
			{ (byte) 116, (byte) 116, (byte) 101 }, { (byte) 108, (byte) 97, (byte) 116 }, { (byte) 114, (byte) 105, (byte) 101 },
			{ (byte) 32, (byte) 100, (byte) 101 }, { (byte) 114, (byte) 101, (byte) 105 }, { (byte) 101, (byte) 110, (byte) 32 },
			{ (byte) 105, (byte) 101, (byte) 100 }, { (byte) 97, (byte) 104, (byte) 110 }, { (byte) 97, (byte) 115, (byte) 115 },
			{ (byte) 116, (byte) 101, (byte) 105 }, { (byte) 97, (byte) 114, (byte) 107 }, { (byte) 97, (byte) 110, (byte) 110 },
			{ (byte) 97, (byte) 114, (byte) 116 }, { (byte) 104, (byte) 101, (byte) 105 }, { (byte) 114, (byte) 103, (byte) 101 },
			{ (byte) 101, (byte) 115, (byte) 116 }
	};

	/**
	 * Expects already compressed bytes, such as those from getBytes, and keeps the array as given.
	 */
	public CompressedString(byte[] value) {
		this.value = value;
	}

	public CompressedString(String s) {
		value = compress(s.getBytes(UTF8));
	}

	@Override
	public String toString() {
		return new String(uncompress(value), UTF8);
	}

	@Override
	public int hashCode() {
		return ByteUtil.hashCode(value);
	}

	/**
	 * Compares packed bytes; encoding is deterministic, so equal strings give equal bytes.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof CompressedString) {
			return ByteUtil.equals(value, ((CompressedString) obj).value);
		} else
			return false;
	}

	/**
	 * Returns the internal array itself, so changes to it alter this object.
	 */
	public byte[] getBytes() {
		return value;
	}

	// prefix "0": 4-bit index into CAT0, "10": 6-bit index into char3list, "11": 8-bit raw byte
	private byte[] compress(byte[] value) {
		StringBuffer sb = new StringBuffer();
		int code;

		byte2char: for (int i = 0; i < value.length; i++) {
			// A triple is tried only while at least three bytes remain; without a match the byte
			// falls through to single-byte coding.
			if (i < value.length - 2) {
				code = ((value[i] & 255) << 16) + ((value[i + 1] & 255) << 8) + (value[i + 2] & 255);
				for (int j = 0; j < 64; j++)
					if (char3hash[j] == code) {
						sb.append("10");
						String en = Integer.toBinaryString(j);
						while (en.length() < 6)
							en = "0" + en;
						sb.append(en);
						// Together with the loop's i++, this advances past all three consumed
						// bytes.
						i += 2;
						continue byte2char;
					}
			}
			// Java bytes are signed; adding 256 maps them to 0..255 so the raw code fits in 8
			// bits.
			code = value[i];
			if (code < 0)
				code += 256;
			int idx = CAT0.indexOf((char) (code));
			if (idx >= 0) {
				sb.append("0");
				String en = Integer.toBinaryString(idx);
				while (en.length() < 4)
					en = "0" + en;
				sb.append(en);
			} else {
				sb.append("11");
				String en = Integer.toBinaryString(code);
				while (en.length() < 8)
					en = "0" + en;
				sb.append(en);
			}
		}
		// fill up to byte multiple with "1"-s
		while (sb.length() % 8 != 0)
			sb.append("1");
		// Example: the single byte 'e' is index 0 in CAT0, giving 00000; padding makes 00000111,
		// stored as the byte 7.
		byte[] newval = new byte[sb.length() / 8];
		for (int i = 0; i < newval.length; i++) {
			newval[i] = (byte) Integer.parseInt(sb.substring(i * 8, (i + 1) * 8), 2);
		}
		return newval;
	}

	private byte[] uncompress(byte[] value) {
		ArrayList<Byte> retval = new ArrayList<Byte>();

		StringBuffer sb = new StringBuffer();

		int code;
		for (int i = 0; i < value.length; i++) {
			code = value[i];
			if (code < 0)
				code += 256;

			String en = Integer.toBinaryString(code);
			while (en.length() < 8) {
				en = "0" + en;
			}
			sb.append(en);
		}
		String s;
		// Fewer than 5 bits left can only be padding.
		while (sb.length() >= 5) {
			s = sb.substring(0, 2);

			// A leading 0 means the next 4 bits index CAT0.
			if (s.charAt(0) == '0') {
				s = sb.substring(1, 5);
				sb.delete(0, 5);
				retval.add((byte) CAT0.charAt(Integer.parseInt(s, 2)));
			} else {

				if (s.equals("10")) {
					s = sb.substring(2, 8);
					sb.delete(0, 8);
					code = Integer.parseInt(s, 2);
					retval.add(char3list[code][0]);
					retval.add(char3list[code][1]);
					retval.add(char3list[code][2]);
				} else {
					// Padding consists of at most 7 ones, which reads as a 11 prefix with fewer
					// than 10 bits, so decoding stops here without adding a byte.
					if (sb.length() < 10) {
						break;
					}
					s = sb.substring(2, 10);
					sb.delete(0, 10);
					retval.add((byte) Integer.parseInt(s, 2));
				}
			}
		}
		byte[] ret = new byte[retval.size()];
		for (int i = 0; i < ret.length; i++)
			ret[i] = retval.get(i);
		return ret;
	}
}
