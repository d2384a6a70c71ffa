/*
 * Maps a whole file read-only into memory and reads primitive values and modified-UTF-8 strings
 * from it sequentially, in the manner of DataInputStream. Both constructors open the file and call
 * init, which maps and preloads it; every read then advances the one buffer position shared by all
 * methods. BufferUnderflowException from a short read is turned into EOFException, so callers see
 * the usual end-of-data signal. Multi-byte values use the buffer's byte order, big-endian by
 * default, matching DataOutput.
 */
package fu.util;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UTFDataFormatException;
import java.nio.BufferUnderflowException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Reads primitive values from a read-only memory-mapped file.
 *
 *
 */
public class ByteBufferDataInputStream {

    private RandomAccessFile file = null;
    private MappedByteBuffer buffer = null;

    //constructor
    public ByteBufferDataInputStream(String fileName) throws FileNotFoundException,IOException {
        this.file = new RandomAccessFile(fileName,"r");
        init();
    }	// ---------------------------

    //constructor
    public ByteBufferDataInputStream(File file) throws FileNotFoundException,IOException {
        this.file = new RandomAccessFile(file,"r");
        init();
    }	// ---------------------------

    private void init() throws FileNotFoundException,IOException {
        try {
            long fileSize = file.length();
            // A MappedByteBuffer is indexed by int, so a file larger than Integer.MAX_VALUE bytes
            // cannot be mapped as one buffer and is rejected.
            if( fileSize>Integer.MAX_VALUE )
                throw new RuntimeException("FileSize is beyond 32 bit ("+fileSize+")");
            FileChannel channel = file.getChannel();
            // Position 0 to the channel's size covers the whole file; load asks the system to
            // bring the mapped pages into physical memory before reads start.
            buffer = channel.map(FileChannel.MapMode.READ_ONLY,0,channel.size());
            buffer.load();
        } catch( IOException | RuntimeException x ) {
            // A file that cannot be mapped is closed again.
            file.close();
            throw x;
        }
    }	// ---------------------------

    /**
     * A second close throws, and an IOException from closing is ignored.
     */
    public void close() {
        if( file == null )
            throw new RuntimeException("File aready closed");
        try {
            file.close();
        } catch( IOException x ) {
        }
        file = null;
    }	// ---------------------------

    
    public final void readFully(byte b[]) throws EOFException {
        try {
            // Fills the entire array or throws; the bulk get transfers nothing when fewer bytes
            // remain than the array's length.
            buffer.get(b);
        } catch( BufferUnderflowException x ){
            throw new EOFException(x.toString());
        }
    }	// ---------------------------

    public final void readFully(byte b[], int offset, int len) throws EOFException {
        try {
            buffer.get(b,offset,len);
        } catch( BufferUnderflowException x ){
            throw new EOFException(x.toString());
        }
    }	// ---------------------------

    public final boolean readBoolean() throws EOFException {
        try {
            // Any nonzero byte reads as true.
            return (buffer.get() != 0);
        } catch( BufferUnderflowException x ){
            throw new EOFException(x.toString());
        }
    }	// ---------------------------

    public final byte readByte() throws EOFException {
        try {
            return buffer.get();
        } catch( BufferUnderflowException x ){
            throw new EOFException(x.toString());
        }
    }	// ---------------------------

    public final int readUnsignedByte() throws EOFException {
        try {
            byte b = buffer.get();
            // Adding 256 maps negative bytes back into 0..255, e.g. byte -1 becomes 255.
            return b >= 0 ? b : 256+b;
        } catch( BufferUnderflowException x ){
            throw new EOFException(x.toString());
        }
    }	// ---------------------------

    public final short readShort() throws EOFException{
        try {
            return buffer.getShort();
        } catch( BufferUnderflowException x ){
            throw new EOFException(x.toString());
        }
    }	// ---------------------------

    public final int readUnsignedShort() throws EOFException {
       try {
           // Java evaluates the left operand first, so the high byte is read first: 0x01 then 0x02
           // gives 258; running out of data surfaces as EOFException from readUnsignedByte.
           return (readUnsignedByte() << 8) + (readUnsignedByte() << 0);
        } catch( BufferUnderflowException x ){
            throw new EOFException(x.toString());
        }
    }	// ---------------------------

    public final char readChar() throws EOFException {
        try {
            return buffer.getChar();
        } catch( BufferUnderflowException x ){
            throw new EOFException(x.toString());
        }
    }	// ---------------------------

    public final int readInt() throws EOFException {
        try {
            return buffer.getInt();
        } catch( BufferUnderflowException x ){
            throw new EOFException(x.toString());
        }
    }	// ---------------------------

    public final long readLong() throws EOFException {
        try {
            return buffer.getLong();
        } catch( BufferUnderflowException x ){
            throw new EOFException(x.toString());
        }
    }	// ---------------------------

    public final float readFloat() throws EOFException {
        try {
            return buffer.getFloat();
        } catch( BufferUnderflowException x ){
            throw new EOFException(x.toString());
        }
    }	// ---------------------------

    public final double readDouble() throws EOFException {
        try {
            return buffer.getDouble();
        } catch( BufferUnderflowException x ){
            throw new EOFException(x.toString());
        }
    }	// ---------------------------

    public final String readUTF() throws UTFDataFormatException, EOFException {
        // The prefix is an unsigned 16-bit count of bytes, not characters; since each byte yields
        // at most one char, a char buffer of that size is large enough.
        int utflen = readUnsignedShort();
        byte[] bytearr = new byte[utflen];
        char[] chararr = new char[utflen];

        int c, char2, char3;
        int count = 0;
        int chararr_count = 0;

        readFully(bytearr, 0, utflen);

        // Fast path: copies leading ASCII bytes one to one and stops at the first byte above 127,
        // leaving the general loop to resume at that byte.
        while (count < utflen) {
            c = (int) bytearr[count] & 0xff;
            if (c > 127) {
                break;
            }
            count++;
            chararr[chararr_count++] = (char) c;
        }

        while (count < utflen) {
            c = (int) bytearr[count] & 0xff;
            // The high nibble of the lead byte selects the sequence length: 0 to 7 means one byte,
            // 12 and 13 two bytes, 14 three bytes; 8 to 11 (continuation bytes) and 15 are
            // rejected.
            switch (c >> 4) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    /* 0xxxxxxx*/
                    count++;
                    chararr[chararr_count++] = (char) c;
                    break;
                case 12:
                case 13:
                    /* 110x xxxx   10xx xxxx*/
                    count += 2;
                    // count is advanced before the check, so a sequence cut off by the end of the
                    // data is caught before its trailing bytes are read.
                    if (count > utflen) {
                        throw new UTFDataFormatException(
                            "malformed input: partial character at end");
                    }
                    char2 = (int) bytearr[count - 1];
                    if ((char2 & 0xC0) != 0x80) {
                        throw new UTFDataFormatException(
                            "malformed input around byte " + count);
                    }
                    // Takes five bits from the lead byte and six from the continuation: bytes 0xC3
                    // 0xA9 give (0x03 << 6) | 0x29 = 0xE9.
                    chararr[chararr_count++] = (char) (((c & 0x1F) << 6) |
                        (char2 & 0x3F));
                    break;
                case 14:
                    /* 1110 xxxx  10xx xxxx  10xx xxxx */
                    count += 3;
                    if (count > utflen) {
                        throw new UTFDataFormatException(
                            "malformed input: partial character at end");
                    }
                    char2 = (int) bytearr[count - 2];
                    char3 = (int) bytearr[count - 1];
                    if (((char2 & 0xC0) != 0x80) || ((char3 & 0xC0) != 0x80)) {
                        throw new UTFDataFormatException(
                            "malformed input around byte " + (count - 1));
                    }
                    // Three bytes carry 4 + 6 + 6 = 16 bits, one full char.
                    chararr[chararr_count++] = (char) (((c & 0x0F) << 12) |
                        ((char2 & 0x3F) << 6) |
                        ((char3 & 0x3F) << 0));
                    break;
                default:
                    /* 10xx xxxx,  1111 xxxx */
                    throw new UTFDataFormatException(
                        "malformed input around byte " + count);
            }
        }
        // The number of chars produced may be less than utflen
        return new String(chararr, 0, chararr_count);
    }	// ---------------------------

}
