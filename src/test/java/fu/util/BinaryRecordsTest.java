/*
 * Round-trip tests for the binary utilities. ByteRecordWriter and ByteRecord, ByteUtil conversions
 * and CompressedString must give back what they were given. QuickByteArrayDataInputStream and
 * ByteBufferDataInputStream must both decode what DataOutputStream writes and throw EOFException
 * past the end. LargeArray and LargeArrayVL must read records written by their writers across
 * several files, fail on each access to a deleted file and leave no config file open.
 */
package fu.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BinaryRecordsTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void recordsAreWrittenAndReadBack() {
    // The reads below mirror the writes one for one and in the same order, because the reader
    // takes the values back in sequence.
    ByteRecordWriter w = new ByteRecordWriter();
    w.writeByte((byte)-5);
    w.writeShort((short)-1234);
    // 8000000 is below 2^23 = 8388608, so it fits in three bytes.
    w.writeInt24bit(8000000);
    w.writeInt(Integer.MIN_VALUE);
    w.writeLong(Long.MAX_VALUE - 7);
    w.writeFloat(1.5f);
    w.writeDouble(-2.25);
    w.writeByteArrayByteLength(new byte[] {1, 2, 3});
    // 300 does not fit a byte-sized length, so this array needs the short length prefix.
    w.writeByteArrayShortLength(new byte[300]);
    w.writeByteArrayIntLength(new byte[] {9});
    // Contains a non-ASCII character, to check the string encoding round trip.
    w.writeStringByteLength("Straße");
    w.writeStringShortLength("");
    w.writeCompressedStringByteLength("Hauptstraße");
    w.writeCompressedStringShortLength("Am Bahnhof");
    w.writeCompressedStringToEnd("Schlossallee 12");
    ByteRecord r = new ByteRecord(w.getBytes());
    assertEquals(-5, r.readByte());
    assertEquals(-1234, r.readShort());
    assertEquals(8000000, r.readInt24bit());
    assertEquals(Integer.MIN_VALUE, r.readInt());
    assertEquals(Long.MAX_VALUE - 7, r.readLong());
    assertEquals(1.5f, r.readFloat(), 0);
    assertEquals(-2.25, r.readDouble(), 0);
    assertArrayEquals(new byte[] {1, 2, 3}, r.readByteArrayByteLength());
    assertEquals(300, r.readByteArrayShortLength().length);
    assertArrayEquals(new byte[] {9}, r.readByteArrayIntLength());
    assertEquals("Straße", r.readStringByteLength());
    assertEquals("", r.readStringShortLength());
    assertEquals("Hauptstraße", r.readCompressedStringByteLength());
    assertEquals("Am Bahnhof", r.readCompressedStringShortLength());
    // Bytes remain until the to-end string, which consumes everything left.
    assertFalse(r.fullyRead());
    assertEquals("Schlossallee 12", r.readCompressedStringToEnd());
    assertTrue(r.fullyRead());
  }

  @Test
  public void byteUtilAndCompressedStrings() {
    byte[] d = new byte[16];
    // Writes eight bytes at offset 4 of a 16-byte array and reads them back from the same offset.
    ByteUtil.longToByteArray(-3L, d, 4);
    assertEquals(-3L, ByteUtil.longFromByteArray(d, 4));
    assertEquals(123456, ByteUtil.int24bitFromByteArray(ByteUtil.int24bitToByteArray(123456)));
    assertEquals(-7, ByteUtil.intFromByteArray(ByteUtil.intToByteArray(-7)));
    assertEquals(-300, ByteUtil.shortFromByteArray(ByteUtil.shortToByteArray((short)-300), 0));
    assertEquals(Math.PI, ByteUtil.doubleFromByteArray(ByteUtil.doubleToByteArray(Math.PI)), 0);
    assertEquals(0.1f, ByteUtil.floatFromByteArray(ByteUtil.floatToByteArray(0.1f)), 0);
    assertEquals("Grüße", ByteUtil.stringFromByteArray(ByteUtil.stringToByteArray("Grüße")));
    assertTrue(ByteUtil.equals(new byte[] {1, 2}, new byte[] {1, 2}));
    assertFalse(ByteUtil.equals(new byte[] {1, 2}, new byte[] {1, 3}));
    assertEquals(ByteUtil.hashCode(new byte[] {1, 2}), ByteUtil.hashCode(new byte[] {1, 2}));

    // Covers the empty string, non-ASCII text and a string of mostly common letters. Each must
    // survive toString and a rebuild from getBytes, and equal strings must give equal objects and
    // hashes.
    for (String s : new String[] {"Stresemannstraße", "Am Weg 3", "Schlossberg", "", "ÄÖÜ äöü ß €", "eratns ilhguocdS"}) {
      CompressedString c = new CompressedString(s);
      assertEquals(s, c.toString());
      assertEquals(s, new CompressedString(c.getBytes()).toString());
      assertEquals(c, new CompressedString(s));
      assertEquals(c.hashCode(), new CompressedString(s).hashCode());
    }
    // frequent letters take half a byte
    assertTrue(new CompressedString("strasse").getBytes().length < "strasse".length());
  }

  @Test
  public void dataInputStreamsReadWhatDataOutputStreamWrites() throws Exception {
    // DataOutputStream writes big-endian values and is the reference both readers must match.
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeBoolean(true);
    out.writeByte(-2);
    // 200 is stored as its low eight bits and must come back as 200 through readUnsignedByte.
    out.writeByte(200);
    out.writeShort(-30000);
    // 60000 does not fit a signed short, so it is read back with readUnsignedShort.
    out.writeShort(60000);
    out.writeChar('ß');
    out.writeInt(-123456789);
    out.writeLong(1234567890123L);
    out.writeFloat(2.5f);
    out.writeDouble(-0.125);
    // writeUTF writes a two-byte length and then the modified UTF-8 bytes.
    out.writeUTF("Kölner Straße");
    out.close();
    File file = tmp.newFile();
    Files.write(file.toPath(), bytes.toByteArray());

    QuickByteArrayDataInputStream q = new QuickByteArrayDataInputStream(bytes.toByteArray());
    ByteBufferDataInputStream b = new ByteBufferDataInputStream(file);
    assertTrue(q.readBoolean() && b.readBoolean());
    assertEquals(-2, q.readByte());
    assertEquals(-2, b.readByte());
    assertEquals(200, q.readUnsignedByte());
    assertEquals(200, b.readUnsignedByte());
    assertEquals(-30000, q.readShort());
    assertEquals(-30000, b.readShort());
    assertEquals(60000, q.readUnsignedShort());
    assertEquals(60000, b.readUnsignedShort());
    assertEquals('ß', q.readChar());
    assertEquals('ß', b.readChar());
    assertEquals(-123456789, q.readInt());
    assertEquals(-123456789, b.readInt());
    assertEquals(1234567890123L, q.readLong());
    assertEquals(1234567890123L, b.readLong());
    assertEquals(2.5f, q.readFloat(), 0);
    assertEquals(2.5f, b.readFloat(), 0);
    assertEquals(-0.125, q.readDouble(), 0);
    assertEquals(-0.125, b.readDouble(), 0);
    assertEquals("Kölner Straße", q.readUTF());
    assertEquals("Kölner Straße", b.readUTF());
    // All data has been read, so both readers must throw EOFException.
    try {
      q.readByte();
      fail();
    } catch (EOFException expected) {
    }
    try {
      b.readInt();
      fail();
    } catch (EOFException expected) {
    }
    b.close();
    // a string of 5 bytes cut short after 2
    try {
      // The first two bytes give a length of 5, but only two bytes follow.
      new QuickByteArrayDataInputStream(new byte[] {0, 5, 'a', 'b'}).readUTF();
      fail();
    } catch (EOFException expected) {
    }
  }

  @Test
  public void largeArraysAreWrittenAndReadBack() throws Exception {
    String dir = tmp.newFolder().getPath();
    // Four-byte fixed records. The later deletions rely on record 10 sitting in file 1 of both
    // arrays and record 4 in file 0 of the variable one, which holds for 10 and 7 records per
    // file.
    LargeArrayWriter w = new LargeArrayWriter(dir, "fixed", 4, 10);
    LargeArrayVLWriter wv = new LargeArrayVLWriter(dir, "var", 7);
    for (int i = 0; i < 95; i++) {
      // write returns the index of the record just written, counting from 0.
      assertEquals(i, w.write(ByteUtil.intToByteArray(i * i)));
      assertEquals(i, wv.write(ByteUtil.stringToByteArray("record " + i)));
    }
    try {
      // A record of the wrong length is refused with IllegalArgumentException.
      w.write(new byte[3]);
      fail("wrong record length");
    } catch (IllegalArgumentException expected) {
    }
    w.close();
    wv.close();
    LargeArray a = new LargeArray(dir, "fixed", 2);
    // The last argument is the cache size. The variable length array gets one slot, which the
    // check in the loop below depends on.
    LargeArrayVL v = new LargeArrayVL(dir, "var", 1);
    assertEquals(95, a.length());
    assertEquals(95, v.length());
    assertEquals(4, a.bytesPerRec());
    // Indices are revisited (0 twice, 56 and 57 together), so some accesses reuse a loaded file
    // and fewer loads than accesses are expected.
    for (int i : new int[] {0, 9, 10, 94, 3, 57, 56, 0}) {
      assertEquals(i * i, ByteUtil.intFromByteArray(a.get(i)));
      assertEquals("record " + i, ByteUtil.stringFromByteArray(v.get(i)));
    }
    assertEquals(8, a.accessCnt());
    assertTrue(a.pageLoads() < 8);
    // a data file that cannot be read fails on every access, not only the first
    assertTrue(new File(dir, "fixed00001.lar").delete());
    assertTrue(new File(dir, "var00001.lar").delete());
    for (int i = 0; i < 2; i++) {
      try {
        a.get(10);
        fail("file 1 of the fixed array is gone");
      } catch (java.io.IOException expected) {
      }
      try {
        v.get(10);
        fail("file 1 of the variable length array is gone");
      } catch (java.io.IOException expected) {
      }
      // the failed load leaves the only cache slot with file 0
      assertEquals("record 4", ByteUtil.stringFromByteArray(v.get(4)));
    }
    a.close();
    v.close();
    // opening leaves no config file open
    int open = new File("/proc/self/fd").list().length;
    for (int i = 0; i < 50; i++) {
      new LargeArray(dir, "fixed", 1);
      new LargeArrayVL(dir, "var", 1);
    }
    assertTrue(new File("/proc/self/fd").list().length < open + 10);
    try {
      // Opening the variable length files as a fixed array fails with IOException.
      new LargeArray(dir, "var", 2);
      fail("a variable length array is no fixed one");
    } catch (java.io.IOException expected) {
    }
  }
}
