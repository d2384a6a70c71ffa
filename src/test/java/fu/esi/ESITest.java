/*
 * Checks the tile index for bounding boxes. Tile numbers are prefix-coded: a parent is index >> 1
 * and its children are 2*index and 2*index + 1. getRelated lists the related tiles once per layer.
 * The in-memory IMI_ESI finds boxes anywhere up to the world corner. SQL WHERE clauses built from
 * the index columns select exactly the rows that a brute-force box comparison selects. A geometry
 * also makes a round trip through WKB.
 */
package fu.esi;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Random;
import java.util.TreeSet;

import org.junit.Test;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import fu.util.DBUtil;

public class ESITest {
  @Test
  public void indexesAndRelatedLayers() {
    // A box of about 0.001 degrees lies deep in the tree, but the assertion requires its layer to
    // stay strictly between 20 and maxLayer.
    long index = ESI.computeIndex1(49.0, 49.001, 8.0, 8.001);
    int layer = ESI.layerOf(index);
    assertTrue(layer > 20 && layer < ESI.maxLayer);
    // a box inside lies in the same tile or below it
    long inner = ESI.computeIndex1(49.0004, 49.0005, 8.0004, 8.0005);
    // A tile index gains one low bit per layer. If inner is three layers deeper, inner >> 3 must
    // equal index.
    assertEquals(index, inner >> (ESI.layerOf(inner) - layer));
    long[][] related = ESI.getRelated(index);
    // There is one row per layer from 0 to maxLayer. Row 0 holds the root tile 1. The box's own
    // layer holds index, the layer above holds its parent, and the layer below holds both
    // children.
    assertEquals(ESI.maxLayer + 1, related.length);
    assertArrayEquals(new long[] {1}, related[0]);
    assertArrayEquals(new long[] {index}, related[layer]);
    assertArrayEquals(new long[] {index >> 1}, related[layer - 1]);
    assertArrayEquals(new long[] {2 * index, 2 * index + 1}, related[layer + 1]);
    // A point has no extent, so both index1 and index2 reach the deepest layer. JTS x is the
    // longitude and y is the latitude, so min_lat is 49.0.
    ESIentry e = ESI.getIndexEntry(new GeometryFactory().createPoint(new Coordinate(8.0, 49.0)));
    assertEquals(ESI.maxLayer, ESI.layerOf(e.index1));
    assertEquals(ESI.maxLayer, ESI.layerOf(e.index2));
    assertEquals(49.0, e.min_lat, 0);
  }

  @Test
  public void deepIndexesKeepTheirLayerAndAncestors() {
    // a leaf tile near the upper corner: all 62 bits below the layer bit are set but the lowest
    long leaf = ESI.computeIndex1(89.9999999, 89.9999999, 179.9999999, 179.9999999);
    // The value stays positive, so the right shifts below bring in no sign bits.
    assertEquals(Long.MAX_VALUE - 2, leaf);
    assertEquals(ESI.maxLayer, ESI.layerOf(leaf));
    long[][] related = ESI.getRelated(leaf);
    for (int i = 0; i <= ESI.maxLayer; i++) {
      // Each ancestor is the leaf shifted right by the layer difference, and layerOf must still
      // report layer i.
      assertEquals(leaf >> (ESI.maxLayer - i), related[i][0]);
      assertEquals(i, ESI.layerOf(related[i][0]));
    }
    // the whole world lies in the root tile of border1
    assertEquals(1, ESI.computeIndex1(-90, 90, -180, 180));
    // Registers one box at the extreme corner and one small box. The index must be closed before
    // get, and a world query with containment returns both boxes.
    IMI_ESI<String> imi = new IMI_ESI<String>();
    imi.register("corner", 89.9999999, 89.9999999, 179.9999999, 179.9999999);
    imi.register("karlsruhe", 49.0, 49.01, 8.4, 8.41);
    imi.close();
    assertEquals(new TreeSet<String>(java.util.Arrays.asList("corner", "karlsruhe")), new TreeSet<String>(imi.get(-90, 90, -180, 180, true)));
  }

  @Test
  public void sqlIndexQueriesSelectTheRightRows() throws Exception {
    // Uses an in-memory H2 database. The table mirrors the index columns plus north, south, west
    // and east bounds.
    DBUtil.parseDBparams("h2:mem:esi");
    Connection conn = DBUtil.getConnection();
    conn.createStatement().execute("CREATE TABLE objs (id INT, GAO_INDEX1 BIGINT, GAO_INDEX2 BIGINT,"
        + " GAO_MBR_N DOUBLE PRECISION, GAO_MBR_S DOUBLE PRECISION, GAO_MBR_W DOUBLE PRECISION, GAO_MBR_E DOUBLE PRECISION)");
    PreparedStatement insert = conn.prepareStatement("INSERT INTO objs VALUES (?, ?, ?, ?, ?, ?, ?)");
    // Seed 3 makes the 300 boxes repeatable. Every tenth box gets up to 0.5 degrees of latitude,
    // so some indexes sit on higher layers.
    Random r = new Random(3);
    double[][] boxes = new double[300][];
    for (int i = 0; i < boxes.length; i++) {
      double lat = 48 + 2 * r.nextDouble(), lon = 7 + 2 * r.nextDouble();
      double dlat = r.nextDouble() * (i % 10 == 0 ? 0.5 : 0.02), dlon = r.nextDouble() * 0.02;
      boxes[i] = new double[] {lat, lat + dlat, lon, lon + dlon};
      ESIentry e = ESI.getIndexEntry(lat, lat + dlat, lon, lon + dlon);
      insert.setInt(1, i);
      insert.setLong(2, e.index1);
      insert.setLong(3, e.index2);
      // Columns are filled in the order N = lat + dlat, S = lat, W = lon, E = lon + dlon.
      insert.setDouble(4, lat + dlat);
      insert.setDouble(5, lat);
      insert.setDouble(6, lon);
      insert.setDouble(7, lon + dlon);
      insert.execute();
    }
    double[] q = {48.7, 49.3, 7.6, 8.1};
    // JTS Envelope takes minX, maxX, minY, maxY, so the longitudes q[2] and q[3] come before the
    // latitudes.
    Geometry query = new GeometryFactory().toGeometry(new com.vividsolutions.jts.geom.Envelope(q[2], q[3], q[0], q[1]));
    for (boolean inside : new boolean[] {SQL.COMPLETELY_INSIDE, SQL.OVERLAPS}) {
      TreeSet<Integer> expected = new TreeSet<Integer>();
      for (int i = 0; i < boxes.length; i++) {
        double[] b = boxes[i];
        // Containment needs all four box edges inside the query. Overlap needs the intervals to
        // meet on both axes, and touching counts.
        boolean hit = inside ? b[0] >= q[0] && b[1] <= q[1] && b[2] >= q[2] && b[3] <= q[3]
            : b[0] <= q[1] && b[1] >= q[0] && b[2] <= q[3] && b[3] >= q[2];
        if (hit)
          expected.add(i);
      }
      // Both overloads must yield the same rows. The numeric one is given west, north, east,
      // south.
      for (String where : new String[] {SQL.createIndexQuery(query, inside), SQL.createIndexQuery(q[2], q[1], q[3], q[0], inside)}) {
        TreeSet<Integer> found = new TreeSet<Integer>();
        ResultSet rs = conn.createStatement().executeQuery("SELECT id FROM objs WHERE " + where);
        while (rs.next())
          found.add(rs.getInt(1));
        // Guards against a pass where both sets are simply empty.
        assertFalse(expected.isEmpty());
        assertEquals(expected, found);
      }
    }
    Geometry g = new GeometryFactory().createLineString(new Coordinate[] {new Coordinate(8, 49), new Coordinate(8.5, 49.5)});
    // equalsExact compares coordinates without tolerance, so the WKB round trip must not change
    // any coordinate.
    assertTrue(g.equalsExact(SQL.wkb2Geometry(SQL.geometry2wkb(g))));
  }
}
