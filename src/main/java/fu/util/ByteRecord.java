/*
 * Reads a byte array front to back through one cursor, ptr. Each read checks that enough bytes
 * remain, decodes them with ByteUtil's big-endian converters, ISO-8859-1 strings or
 * CompressedString, and then moves ptr past the bytes it used. Fields must be read in the order
 * they were written, because nothing in the data marks where one ends. Length-prefixed reads get
 * their prefix through readByte, readShort or readInt, which already moves ptr before the payload
 * is checked. The "to end" reads take whatever remains and leave ptr at the length of the array.
 */
package fu.util;

/**
 * reads binary records.
 */
public class ByteRecord {
	/**
	 * contents
	 */
	private byte[] bytes = null;

	/**
	 * read pointer
	 */
	private int ptr = 0;

	/**
	 * create reader
	 * @param bytes contents
	 */
	public ByteRecord(byte[] bytes) {
		// The array itself is kept, so later changes the caller makes to it show up in later
		// reads.
		this.bytes = bytes;
	}

	/**
	 * @return true if everything has been read
	 */
	public boolean fullyRead() {
		// Reads either check bounds before moving ptr or set it straight to the length, so
		// equality marks the end; an empty array reports true before any read.
		return ptr == bytes.length;
	}
	
	/**
	 * @return byte
	 */
	public byte readByte() {
		// The check comes before the read, so a failed read leaves ptr where it was.
		if (ptr + 1 > bytes.length)
			throw new IndexOutOfBoundsException("no more 1 byte for byte (ptr=" + ptr + " length=" + bytes.length + ")");
		byte value = bytes[ptr];
		ptr++;

		return value;
	}

	/**
	 * @return 2 byte short
	 */
	public short readShort() {
		if (ptr + 2 > bytes.length)
			throw new IndexOutOfBoundsException("no more 2 bytes for short (ptr=" + ptr + " length=" + bytes.length + ")");
		short value = ByteUtil.shortFromByteArray(bytes, ptr);
		ptr += 2;
		
		return value;
	}

	/**
	 * @return 3 byte integer (unsigned)
	 */
	public int readInt24bit() {
		// ByteUtil masks all three bytes, so the result is never negative: 0 to 16777215.
		if (ptr + 3 > bytes.length)
			throw new IndexOutOfBoundsException("no more 3 bytes for int24bit (ptr=" + ptr + " length=" + bytes.length + ")");
		int value = ByteUtil.int24bitFromByteArray(bytes, ptr);
		ptr += 3;
		
		return value;
	}

	/**
	 * @return 4 byte integer
	 */
	public int readInt() {
		if (ptr + 4 > bytes.length)
			throw new IndexOutOfBoundsException("no more 4 bytes for int (ptr=" + ptr + " length=" + bytes.length + ")");
		int value = ByteUtil.intFromByteArray(bytes, ptr);
		ptr += 4;
		
		return value;
	}

	/**
	 * @return 8 byte long
	 */
	public long readLong() {
		if (ptr + 8 > bytes.length)
			throw new IndexOutOfBoundsException("no more 8 bytes for long (ptr=" + ptr + " length=" + bytes.length + ")");
		long value = ByteUtil.longFromByteArray(bytes, ptr);
		ptr += 8;
		
		return value;
	}

	/**
	 * @return 4 byte float
	 */
	public float readFloat() {
		if (ptr + 4 > bytes.length)
			throw new IndexOutOfBoundsException("no more 4 bytes for float (ptr=" + ptr + " length=" + bytes.length + ")");
		float value = ByteUtil.floatFromByteArray(bytes, ptr);
		ptr += 4;
		
		return value;
	}

	/**
	 * @return 8 byte double
	 */
	public double readDouble() {
		if (ptr + 8 > bytes.length)
			throw new IndexOutOfBoundsException("no more 8 bytes for double (ptr=" + ptr + " length=" + bytes.length + ")");
		double value = ByteUtil.doubleFromByteArray(bytes, ptr);
		ptr += 8;

		return value;
	}

	/**
	 * @return byte[] read to end
	 */
	public byte[] readByteArrayToEnd() {
		// At the end this gives an empty array and leaves ptr where it is.
		byte value[] = new byte[bytes.length - ptr];
		System.arraycopy(bytes, ptr, value, 0, value.length);
		ptr = bytes.length;
		
		return value;
	}

	/**
	 * @return byte[] with length of Byte
	 */
	public byte[] readByteArrayByteLength() {
		// readByte returns a signed value, so a stored 0xFF comes back as -1 and is corrected
		// below to 255; prefixes range from 0 to 255.
		int length = readByte();
		if (length < 0)
			length = 256 + length;
		// ptr already points past the one-byte prefix, so only the payload is checked.
		if (ptr + length > bytes.length)
			throw new IndexOutOfBoundsException("no more " + length + " bytes for byte[] (ptr=" + ptr + " length=" + bytes.length + ")");
		byte value[] = new byte[length];
		System.arraycopy(bytes, ptr, value, 0, value.length);
		ptr += length;
		
		return value;
	}
	
	/**
	 * @return byte[] with length of Short
	 */
	public byte[] readByteArrayShortLength() {
		// A stored 0xFFFE reads as -2 and becomes 65536 - 2 = 65534; prefixes range from 0 to
		// 65535.
		int length = readShort();
		if (length < 0)
			length = 65536 + length;
		if (ptr + length > bytes.length)
			throw new IndexOutOfBoundsException("no more " + length + " bytes for byte[] (ptr=" + ptr + " length=" + bytes.length + ")");
		byte value[] = new byte[length];
		System.arraycopy(bytes, ptr, value, 0, value.length);
		ptr += length;
		
		return value;
	}
	
	/**
	 * @return byte[] with length of int
	 */
	public byte[] readByteArrayIntLength() {
		// No sign correction is made here; a negative prefix gets past the bound check, but new
		// byte[length] then throws NegativeArraySizeException.
		int length = readInt();
		if (ptr + length > bytes.length)
			throw new IndexOutOfBoundsException("no more " + length + " bytes for byte[] (ptr=" + ptr + " length=" + bytes.length + ")");
		byte value[] = new byte[length];
		System.arraycopy(bytes, ptr, value, 0, value.length);
		ptr += length;
		
		return value;
	}
	
	/**
	 * @return String read to end
	 */
	public String readStringToEnd() {
		// ISO-8859-1 maps each byte to exactly one char, so the string's length equals the number
		// of bytes consumed.
		String s = ByteUtil.stringFromByteArray(bytes, ptr, bytes.length - ptr);
		ptr = bytes.length;
		
		return s;
	}

	/**
	 * @return String with length of Byte
	 */
	public String readStringByteLength() {
		int length = readByte();
		if (length < 0)
			length = 256 + length;
		if (ptr + length > bytes.length)
			throw new IndexOutOfBoundsException("no more " + length + " bytes for String (ptr=" + ptr + " length=" + bytes.length + ")");
		String s = ByteUtil.stringFromByteArray(bytes, ptr, length);
		ptr += length;
		
		return s;
	}
	
	/**
	 * @return String with length of Short
	 */
	public String readStringShortLength() {
		int length = readShort();
		if (length < 0)
			length = 65536 + length;
		if (ptr + length > bytes.length)
			throw new IndexOutOfBoundsException("no more " + length + " bytes for String (ptr=" + ptr + " length=" + bytes.length + ")");
		String s = ByteUtil.stringFromByteArray(bytes, ptr, length);
		ptr += length;
		
		return s;
	}
	
	/**
	 * @return compressed String read to end
	 */
	public String readCompressedStringToEnd() {
		// The remaining bytes are copied into an array of their own because CompressedString takes
		// a whole array rather than an offset and length.
		byte value[] = new byte[bytes.length - ptr];
		System.arraycopy(bytes, ptr, value, 0, value.length);
		String s = new CompressedString(value).toString();
		// ptr moves only after decoding, so if decoding throws, the cursor stays before the data.
		ptr = bytes.length;
		
		return s;
	}

	/**
	 * @return compressed String with length of Byte
	 */
	public String readCompressedStringByteLength() {
		int length = readByte();
		if (length < 0)
			length = 256 + length;
		if (ptr + length > bytes.length)
			throw new IndexOutOfBoundsException("no more " + length + " bytes for String (ptr=" + ptr + " length=" + bytes.length + ")");
		byte value[] = new byte[length];
		System.arraycopy(bytes, ptr, value, 0, value.length);
		// The decode happens before ptr moves, so a failure leaves ptr just past the length
		// prefix, not past the payload.
		String s = new CompressedString(value).toString();
		ptr += length;
		
		return s;
	}
	
	/**
	 * @return compressed String with length of Short
	 */
	public String readCompressedStringShortLength() {
		// Same signed-short correction as readStringShortLength: a stored 0x8000 reads as -32768
		// and becomes 32768.
		int length = readShort();
		if (length < 0)
			length = 65536 + length;
		if (ptr + length > bytes.length)
			throw new IndexOutOfBoundsException("no more " + length + " bytes for String (ptr=" + ptr + " length=" + bytes.length + ")");
		byte value[] = new byte[length];
		System.arraycopy(bytes, ptr, value, 0, value.length);
		String s = new CompressedString(value).toString();
		ptr += length;
		
		return s;
	}
}
