package fu.util;

import java.util.ArrayList;

/**
 * writes binary records.
 */
public class ByteRecordWriter {
	/**
	 * String to end Exception
	 */
	private static final String STRING_TO_END_EXC = "Already written a String 'to end'";
	
	/**
	 * contents
	 */
	private ArrayList<byte[]> bytes;
	
	/**
	 * counter for bytes
	 */
	private int cntBytes = 0;
	
	/**
	 * String 'to end' done?
	 */
	private boolean endString = false;
	
	/**
	 * create writer
	 */
	public ByteRecordWriter() {
		// Chunks are kept in write order and joined only in getBytes.
		bytes = new ArrayList<byte[]>();
	}
	
	/**
	 * write a byte
	 * @param b byte
	 */
	public void writeByte(byte b) {
		// After a 'to end' value, the reader takes all remaining bytes for it, so a later field
		// would be swallowed. Every write method refuses once endString is set.
		if (endString)
			throw new RuntimeException(STRING_TO_END_EXC);
		byte[] data = {b};
		bytes.add(data);
		// cntBytes must grow with every added chunk, because getBytes sizes its result from it
		// alone.
		cntBytes += data.length;
	}

	/**
	 * write a short
	 * @param s short
	 */
	public void writeShort(short s) {
		if (endString)
			throw new RuntimeException(STRING_TO_END_EXC);
		byte[] data = ByteUtil.shortToByteArray(s);
		bytes.add(data);
		cntBytes += data.length;
	}

	/**
	 * write a 3 byte integer
	 * @param i int24bit
	 */
	public void writeInt24bit(int i) {
		if (endString)
			throw new RuntimeException(STRING_TO_END_EXC);
		byte[] data = ByteUtil.int24bitToByteArray(i);
		bytes.add(data);
		cntBytes += data.length;
	}

	/**
	 * write a integer
	 * @param i int
	 */
	public void writeInt(int i) {
		if (endString)
			throw new RuntimeException(STRING_TO_END_EXC);
		byte[] data = ByteUtil.intToByteArray(i);
		bytes.add(data);
		cntBytes += data.length;
	}

	/**
	 * write a long
	 * @param l long
	 */
	public void writeLong(long l) {
		if (endString)
			throw new RuntimeException(STRING_TO_END_EXC);
		byte[] data = ByteUtil.longToByteArray(l);
		bytes.add(data);
		cntBytes += data.length;
	}

	/**
	 * write a float
	 * @param f float
	 */
	public void writeFloat(float f) {
		if (endString)
			throw new RuntimeException(STRING_TO_END_EXC);
		byte[] data = ByteUtil.floatToByteArray(f);
		bytes.add(data);
		cntBytes += data.length;
	}

	/**
	 * write a double
	 * @param d double
	 */
	public void writeDouble(double d) {
		if (endString)
			throw new RuntimeException(STRING_TO_END_EXC);
		byte[] data = ByteUtil.doubleToByteArray(d);
		bytes.add(data);
		cntBytes += data.length;
	}

	/**
	 * write a byte[] (to end, no length written)
	 * @param opbytes byte[]
	 */
	public void writeByteArrayToEnd(byte[] opbytes) {
		if (endString)
			throw new RuntimeException(STRING_TO_END_EXC);
		// The array is stored, not copied, so changes made to it before getBytes end up in the
		// output.
		bytes.add(opbytes);
		cntBytes += opbytes.length;
		// This also blocks later writes, even though the data is not a String.
		endString = true;
	}

	/**
	 * write a byte[] (length written as byte)
	 * @param opbytes byte[]
	 */
	public void writeByteArrayByteLength(byte[] opbytes) {
		if (endString)
			throw new RuntimeException(STRING_TO_END_EXC);
		// 255 is the largest length ByteRecord can read back. (byte) 200 is written as -56, and
		// the reader adds 256 to get 200.
		if (opbytes.length > 255)
			throw new IllegalArgumentException("Length of byte[] exceeds 255 bytes (" + opbytes.length + ")");
		// writeByte adds the prefix to the list before the data, which is the order the reader
		// expects.
		writeByte((byte) opbytes.length);
		bytes.add(opbytes);
		cntBytes += opbytes.length;
	}

	/**
	 * write a byte[] (length written as short)
	 * @param opbytes byte[]
	 */
	public void writeByteArrayShortLength(byte[] opbytes) {
		if (endString)
			throw new RuntimeException(STRING_TO_END_EXC);
		// (short) 40000 is stored as -25536, which the reader maps back to 40000 by adding 65536.
		if (opbytes.length > 65535)
			throw new IllegalArgumentException("Length of byte[] exceeds 65535 bytes (" + opbytes.length + ")");
		writeShort((short) opbytes.length);
		bytes.add(opbytes);
		cntBytes += opbytes.length;
	}
	
	/**
	 * write a byte[] (length written as int)
	 * @param opbytes byte[]
	 */
	public void writeByteArrayIntLength(byte[] opbytes) {
		if (endString)
			throw new RuntimeException(STRING_TO_END_EXC);
		// No limit check is needed, since any array length fits a signed int.
		writeInt(opbytes.length);
		bytes.add(opbytes);
		cntBytes += opbytes.length;
	}
	
	/**
	 * write a String (to end, no length written)
	 * @param opstring String
	 */
	public void writeStringToEnd(String opstring) {
		if (endString)
			throw new RuntimeException(STRING_TO_END_EXC);
		byte[] data = ByteUtil.stringToByteArray(opstring);
		bytes.add(data);
		cntBytes += data.length;
		endString = true;
	}

	/**
	 * write a String (length written as byte)
	 * @param opstring String
	 */
	public void writeStringByteLength(String opstring) {
		if (endString)
			throw new RuntimeException(STRING_TO_END_EXC);
		// The limit applies to the encoded bytes. With ISO-8859-1 each character yields one byte,
		// so it is also the character count.
		byte[] data = ByteUtil.stringToByteArray(opstring);
		if (data.length > 255)
			throw new IllegalArgumentException("Length of string exceeds 255 bytes (" + data.length + ")");
		writeByte((byte) data.length);
		bytes.add(data);
		cntBytes += data.length;
	}

	/**
	 * write a String (length written as short)
	 * @param opstring String
	 */
	public void writeStringShortLength(String opstring) {
		if (endString)
			throw new RuntimeException(STRING_TO_END_EXC);
		byte[] data = ByteUtil.stringToByteArray(opstring);
		if (data.length > 65535)
			throw new IllegalArgumentException("Length of string exceeds 65535 bytes (" + data.length + ")");
		writeShort((short) data.length);
		bytes.add(data);
		cntBytes += data.length;
	}
	
	/**
	 * write a compressed String (to end, no length written)
	 * @param opstring String
	 */
	public void writeCompressedStringToEnd(String opstring) {
		if (endString)
			throw new RuntimeException(STRING_TO_END_EXC);
		byte[] data = (new CompressedString(opstring)).getBytes();
		bytes.add(data);
		cntBytes += data.length;
		endString = true;
	}

	/**
	 * write a compressed String (length written as byte)
	 * @param opstring String
	 */
	public void writeCompressedStringByteLength(String opstring) {
		if (endString)
			throw new RuntimeException(STRING_TO_END_EXC);
		// The limit is on the compressed bytes, not on the length of opstring.
		byte[] data = (new CompressedString(opstring)).getBytes();
		if (data.length > 255)
			throw new IllegalArgumentException("Length of string exceeds 255 bytes (" + data.length + ")");
		writeByte((byte) data.length);
		bytes.add(data);
		cntBytes += data.length;
	}

	/**
	 * write a compressed String (length written as short)
	 * @param opstring String
	 */
	public void writeCompressedStringShortLength(String opstring) {
		if (endString)
			throw new RuntimeException(STRING_TO_END_EXC);
		byte[] data = (new CompressedString(opstring)).getBytes();
		if (data.length > 65535)
			throw new IllegalArgumentException("Length of string exceeds 65535 bytes (" + data.length + ")");
		writeShort((short) data.length);
		bytes.add(data);
		cntBytes += data.length;
	}
	
	/**
	 * @return byte[] with all written bytes
	 */
	public byte[] getBytes() {
		// The writer is not cleared, so getBytes may be called again and writing may go on
		// afterwards.
		byte data[] = new byte[cntBytes];
		int pos = 0;
		for (byte[] b: bytes) {
			int len = b.length;
			System.arraycopy(b, 0, data, pos, len);
			pos += len;
		}
		return data;
	}
}
