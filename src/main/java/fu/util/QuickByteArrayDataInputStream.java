/*
 * Reads big-endian primitives and length-prefixed modified UTF-8 strings from one byte array, with
 * a single cursor that each read advances, so values must be read in the order they were written.
 * Each read method checks for enough remaining bytes before consuming any and throws EOFException
 * if there are too few, leaving the cursor unchanged.
 */
package fu.util;

import java.io.EOFException;
import java.io.UTFDataFormatException;

/**
 This implements faster read() of xx Wrapper-Methods
 instead of the standard DataInputStream.
 The implemented method is not stream based
 but byte block as input.
*/
public class QuickByteArrayDataInputStream {
  private byte[] buf          = null;
  private int    bytePtr      = 0;
  /**
   * A scratch buffer that readUTF reuses across calls; it grows when a string needs more room and
   * never shrinks.
   */
  private char[] chararr      = new char[80];

  /**
   * Advances the cursor without a bounds check and returns the byte as 0..255, so byte -1 gives
   * 255; callers check bounds first.
   */
  private int rb() {
    byte bb = buf[bytePtr++];
    if (bb < 0) return bb+256;
    else return bb;
  }
  
  public QuickByteArrayDataInputStream(byte[] buf) {
    this.buf = buf;
    bytePtr = 0;
  }

  public final boolean readBoolean() throws EOFException {
    if (bytePtr == buf.length) throw new EOFException();
    return rb() != 0;
  }
  public final byte readByte() throws EOFException {
    if (bytePtr == buf.length) throw new EOFException();
    return buf[bytePtr++];
  }
  public final int readUnsignedByte() throws EOFException {
    if (bytePtr == buf.length) throw new EOFException();
    return rb();
  }
  public final short readShort() throws EOFException {
    // Two bytes are needed: with length 10, a cursor at 9 throws, while a cursor at 8 reads bytes
    // 8 and 9.
    if (bytePtr >= buf.length-1) throw new EOFException();
    return (short) ((rb()<<8)+(rb()<<0));
  }
  public final int readUnsignedShort() throws EOFException {
    if (bytePtr >= buf.length-1) throw new EOFException();
    return ((rb()<<8)+(rb()<<0));
  }
  public final char readChar() throws EOFException {
    if (bytePtr >= buf.length-1) throw new EOFException();
    return (char) ((rb()<<8)+(rb()<<0));
  }
  public final int readInt() throws EOFException {
    if (bytePtr >= buf.length-3) throw new EOFException();
    // Shifting a first byte of 128 or more by 24 makes the int negative, so the sign comes out
    // right: bytes FF FF FF FE give -2.
    return (rb()<<24) + (rb()<<16) + (rb()<<8) + (rb()<<0);
  }
  public final long readLong() throws EOFException {
    if (bytePtr >= buf.length-7) throw new EOFException();
    // The first byte is not masked, because rb already returns 0..255 and the shift by 56 supplies
    // the sign.
    return   ( (long) rb()<<56)
           + ( (long)(rb()&255)<<48)
           + ( (long)(rb()&255)<<40)
           + ( (long)(rb()&255)<<32)
           + ( (long)(rb()&255)<<24)
           + ( (rb()&255)<<16)
           + ( (rb()&255)<<8)
           + ( (rb()&255)<<0);
  }
  public final float readFloat() throws EOFException {
    return Float.intBitsToFloat(readInt());
  }
  public final double readDouble() throws EOFException {
    return Double.longBitsToDouble(readLong());
  }
  public final String readUTF() throws UTFDataFormatException, EOFException {
    // The prefix counts encoded bytes, not characters.
    int utflen = readUnsignedShort();
    // The whole string must fit in the buffer before decoding starts; by this point the two-byte
    // prefix has already been consumed.
    if (bytePtr+utflen > buf.length) throw new EOFException();
    if (utflen > chararr.length) chararr = new char[utflen];
    int count=0, chararr_count=0, c, char2, char3;

    while (count < utflen) {
      c = buf[bytePtr+count] & 255;
      if (c > 127) break; // for performance if there are many of the next branch
      count++;
      chararr[chararr_count++] = (char)c;
    }
    
    while (count < utflen) {
      c = buf[bytePtr+count] & 255;
      // The top four bits select the form: 0 to 7 is one byte, 12 and 13 are two bytes, and 14 is
      // three bytes.
      switch (c >> 4) { // prio of performance
        case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7:
          count++;
          chararr[chararr_count++] = (char)c;
          break;
        case 12: case 13:
          count += 2;
          if (count > utflen)
            throw new UTFDataFormatException("malformed input: partial character at end");
          char2 = buf[bytePtr+count-1];
          if ((char2 & 192) != 128)
            throw new UTFDataFormatException("malformed input around byte " + count);
          // For example, bytes C3 A9 give (3<<6)|41 = 233.
          chararr[chararr_count++] = (char)(((c & 31) << 6) | (char2 & 63));
          break;
        case 14:
          count += 3;
          if (count > utflen)
            throw new UTFDataFormatException("malformed input: partial character at end");
          char2 = buf[bytePtr+count-2];
          char3 = buf[bytePtr+count-1];
          if (((char2 & 192) != 128) || ((char3 & 192) != 128)){
            throw new UTFDataFormatException("malformed input around byte " + (count-1));
          }
          chararr[chararr_count++] = (char)(((c     & 15) << 12) |
                                            ((char2 & 63) << 6)  |
                                            ((char3 & 63) << 0));
          break;
        default:
          /* 10xx xxxx, 1111 xxxx */
          throw new UTFDataFormatException("malformed input around byte " + count);
      }
    }
    // The number of chars produced may be less than utflen

    bytePtr += utflen;
    return new String(chararr, 0, chararr_count);
  }
}
