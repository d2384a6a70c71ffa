/*
 * Checks three in-memory box indexes (generic, int and byte array) against a brute-force filter,
 * and reruns the int and byte versions after rebuilding them from a written stream. Likewise
 * checks three nearest-point indexes against a great-circle linear scan. Every index is used in
 * the order register, close, then query or writeToStream, and the stream constructors rebuild a
 * queryable index from the written bytes.
 */
package fu.esi;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Random;
import java.util.TreeSet;

import org.junit.Test;

import fu.geo.Spherical;
import fu.obj.DDDI;
import fu.obj.DDDO;

public class IMIIndexesTest {
  private static final int N = 400;

  private static double[][] boxes() {
    // Seed 11 keeps the boxes repeatable. All south-west corners lie in 48..49 N and 8..9 E. Every
    // 20th box spans up to 0.3 degrees per side, and the rest span up to 0.01.
    Random r = new Random(11);
    double[][] b = new double[N][];
    for (int i = 0; i < N; i++) {
      double lat = 48 + r.nextDouble(), lon = 8 + r.nextDouble();
      double d = i % 20 == 0 ? 0.3 : 0.01;
      b[i] = new double[] {lat, lat + d * r.nextDouble(), lon, lon + d * r.nextDouble()};
    }
    return b;
  }

  /**
   * Boxes and queries are laid out as south, north, west, east. With contained, a box must lie
   * inside the query; otherwise any overlap, including touching edges, counts.
   */
  private static TreeSet<Integer> bruteForce(double[][] b, double[] q, boolean contained) {
    TreeSet<Integer> s = new TreeSet<Integer>();
    for (int i = 0; i < b.length; i++)
      if (contained ? b[i][0] >= q[0] && b[i][1] <= q[1] && b[i][2] >= q[2] && b[i][3] <= q[3]
          : b[i][0] <= q[1] && b[i][1] >= q[0] && b[i][2] <= q[3] && b[i][3] >= q[2])
        s.add(i);
    return s;
  }

  /**
   * Reads back exactly the bytes written so far.
   */
  private static DataInputStream roundTrip(ByteArrayOutputStream bytes) {
    return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
  }

  @Test
  public void boxIndexesFindTheRegisteredBoxes() throws Exception {
    double[][] b = boxes();
    IMI_ESI<Integer> imi = new IMI_ESI<Integer>();
    IMI_ESI_Int imiInt = new IMI_ESI_Int();
    IMI_ESI_ByteArray imiBytes = new IMI_ESI_ByteArray();
    for (int i = 0; i < N; i++) {
      imi.register(i, b[i][0], b[i][1], b[i][2], b[i][3]);
      imiInt.register(i, b[i][0], b[i][1], b[i][2], b[i][3]);
      // The id is stored as two big-endian bytes and decoded with & 0xff to undo sign extension.
      // For example, i = 300 gives bytes 1 and 44, and (1 << 8) | 44 = 300.
      imiBytes.register(new byte[] {(byte)(i >> 8), (byte)i}, b[i][0], b[i][1], b[i][2], b[i][3]);
    }
    try {
      // Querying before close must throw a RuntimeException.
      imi.get(48, 49, 8, 9, false);
      fail("not closed");
    } catch (RuntimeException expected) {
    }
    imi.close();
    imiInt.close();
    imiBytes.close();
    ByteArrayOutputStream intBytes = new ByteArrayOutputStream(), arrayBytes = new ByteArrayOutputStream();
    imiInt.writeToStream(new DataOutputStream(intBytes));
    imiBytes.writeToStream(new DataOutputStream(arrayBytes));
    IMI_ESI_Int imiInt2 = new IMI_ESI_Int(roundTrip(intBytes));
    IMI_ESI_ByteArray imiBytes2 = new IMI_ESI_ByteArray(roundTrip(arrayBytes));

    // The queries cover the middle of the data, a zero-size box at 48.5/8.5, a box around all the
    // data, and a box reaching past the data's upper corner.
    double[][] queries = {{48.2, 48.6, 8.1, 8.7}, {48.5, 48.5, 8.5, 8.5}, {47, 50, 7, 10}, {48.9, 49.5, 8.9, 9.5}};
    for (double[] q : queries)
      for (boolean contained : new boolean[] {true, false}) {
        TreeSet<Integer> expected = bruteForce(b, q, contained);
        assertEquals(expected, new TreeSet<Integer>(imi.get(q[0], q[1], q[2], q[3], contained)));
        assertEquals(expected, new TreeSet<Integer>(imiInt.get(q[0], q[1], q[2], q[3], contained)));
        assertEquals(expected, new TreeSet<Integer>(imiInt2.get(q[0], q[1], q[2], q[3], contained)));
        TreeSet<Integer> fromBytes = new TreeSet<Integer>();
        for (byte[] d : imiBytes2.get(q[0], q[1], q[2], q[3], contained))
          fromBytes.add(((d[0] & 0xff) << 8) | (d[1] & 0xff));
        assertEquals(expected, fromBytes);
      }
  }

  @Test
  public void nearIndexesFindTheNearestPoint() throws Exception {
    Random r = new Random(5);
    double[][] p = new double[200][];
    // All three indexes get the same 2000 constructor limit. The points fill a 0.1-degree square
    // at 49 N, 8 E.
    IMI_NearIndex<Integer> near = new IMI_NearIndex<Integer>(2000);
    IMI_NearIndex_ByteArray nearBytes = new IMI_NearIndex_ByteArray(2000);
    IMI_NearIndex_Int nearInt = new IMI_NearIndex_Int(2000);
    for (int i = 0; i < p.length; i++) {
      p[i] = new double[] {49 + 0.1 * r.nextDouble(), 8 + 0.1 * r.nextDouble()};
      near.register(i, p[i][0], p[i][1]);
      nearBytes.register(new byte[] {(byte)i}, p[i][0], p[i][1]);
      // This int index takes the longitude before the latitude, both in register and in
      // getNearestTo.
      nearInt.register(i, p[i][1], p[i][0]);
    }
    near.close();
    nearBytes.close();
    nearInt.close();
    ByteArrayOutputStream b1 = new ByteArrayOutputStream(), b2 = new ByteArrayOutputStream();
    nearBytes.writeToStream(new DataOutputStream(b1));
    nearInt.writeToStream(new DataOutputStream(b2));
    IMI_NearIndex_ByteArray nearBytes2 = new IMI_NearIndex_ByteArray(roundTrip(b1));
    IMI_NearIndex_Int nearInt2 = new IMI_NearIndex_Int(roundTrip(b2));

    for (int k = 0; k < 100; k++) {
      // Queries stay inside the point area, so a point within the 2000 limit is expected. The
      // linear scan gives the true nearest point and its distance.
      double lat = 49.01 + 0.08 * r.nextDouble(), lon = 8.01 + 0.08 * r.nextDouble();
      int best = -1;
      double bestM = Double.MAX_VALUE;
      for (int i = 0; i < p.length; i++) {
        double m = Spherical.greatCircleMeters(lat, lon, p[i][0], p[i][1]);
        if (m < bestM) {
          bestM = m;
          best = i;
        }
      }
      DDDO<Integer> n = near.getNearestTo(lat, lon);
      assertEquals(best, n.obj.intValue());
      // d1 is the distance in metres and must match the scan to 1 mm.
      assertEquals(bestM, n.d1, 1e-3);
      // One byte holds ids up to 199, so & 0xff is needed once the byte goes negative above 127.
      assertEquals(best, nearBytes2.getNearestTo(lat, lon).obj[0] & 0xff);
      DDDI ni = nearInt2.getNearestTo(lon, lat);
      assertEquals(best, ni.i);
      assertEquals(bestM, ni.d1, 0.05); // the stream keeps 1E-7 degrees
      // d2 and d3 return the found point's longitude and latitude.
      assertEquals(p[ni.i][1], ni.d2, 1e-6);
      assertEquals(p[ni.i][0], ni.d3, 1e-6);
    }
    // nothing within maxMeters
    assertNull(near.getNearestTo(50, 9));
    // An index closed with no entries, written and read back, answers null.
    assertNull(new IMI_NearIndex_ByteArray(roundTrip(emptyStream())).getNearestTo(49, 8));
  }

  private static ByteArrayOutputStream emptyStream() throws Exception {
    IMI_NearIndex_ByteArray empty = new IMI_NearIndex_ByteArray(100);
    empty.close();
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    empty.writeToStream(new DataOutputStream(b));
    return b;
  }
}
