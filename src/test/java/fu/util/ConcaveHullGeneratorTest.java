/*
 * Tests the concave hull generator by building point grids, running the hull calls and checking
 * the results with JTS geometry: area, containment, validity and the type of geometry returned.
 * The calls that return point lists are turned into JTS polygons by the local helpers, while the
 * JTS variants are checked directly. Three cases are covered: an L shape whose notch the hull must
 * skip, small inputs that collapse to a point or a line, and two far-apart clusters that must give
 * two hulls.
 */
package fu.util;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.Test;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

public class ConcaveHullGeneratorTest {
  private static final GeometryFactory GF = new GeometryFactory();

  /** Grid points of an L: a bar 10 x 2 along x and a bar 2 x 10 along y. */
  private static ArrayList<double[]> lShape() {
    // 57 points in all: 33 with x from 0 to 2 over every y, and 24 more with x from 3 to 10 and y
    // up to 2.
    ArrayList<double[]> pts = new ArrayList<double[]>();
    for (int x = 0; x <= 10; x++)
      for (int y = 0; y <= 10; y++)
        if (x <= 2 || y <= 2)
          pts.add(new double[] {x, y});
    return pts;
  }

  /**
   * Copies each x,y pair into a JTS coordinate in the same order, so the ring order of a hull is
   * kept.
   */
  private static Coordinate[] coordinates(ArrayList<double[]> pts) {
    Coordinate[] c = new Coordinate[pts.size()];
    for (int i = 0; i < c.length; i++)
      c[i] = new Coordinate(pts.get(i)[0], pts.get(i)[1]);
    return c;
  }

  private static Polygon polygon(ArrayList<double[]> ring) {
    // JTS refuses a linear ring whose first and last coordinates differ, so this also checks that
    // a returned hull is closed.
    return GF.createPolygon(GF.createLinearRing(coordinates(ring)), null);
  }

  @Test
  public void concaveHullLeavesOutTheNotch() {
    Polygon hull = polygon(ConcaveHullGenerator.concaveHull(lShape(), 1.5));
    assertTrue(hull.isValid());
    // the L and the one triangle at its inner corner, whose edges are all shorter than 1.5
    assertEquals(36.5, hull.getArea(), 1e-9);
    // (6,6) lies in the notch between the bars, while (1,9) and (9,1) lie near the far ends of the
    // two bars.
    assertFalse(hull.contains(GF.createPoint(new Coordinate(6, 6))));
    assertTrue(hull.contains(GF.createPoint(new Coordinate(1, 9))));
    assertTrue(hull.contains(GF.createPoint(new Coordinate(9, 1))));

    // with a threshold above every edge nothing is taken away: the convex hull
    Polygon convex = polygon(ConcaveHullGenerator.concaveHull(lShape(), 100));
    // Hull corners (0,0), (10,0), (10,2), (2,10), (0,10); the shoelace terms 0 + 20 + 96 + 20 + 0
    // = 136 halve to 68.
    assertEquals(68, convex.getArea(), 1e-9);
    // equalsTopo compares point sets, so the start and direction of the ring do not matter.
    assertTrue(convex.equalsTopo(GF.createMultiPoint(coordinates(lShape())).convexHull()));
  }

  @Test
  public void fewPointsGiveAPointOrALine() {
    ArrayList<double[]> one = new ArrayList<double[]>();
    one.add(new double[] {1, 1});
    one.add(new double[] {1, 1});
    // The two points coincide, so the JTS variant gives a Point.
    assertTrue(ConcaveHullGenerator.concaveHullJTS(one, 1) instanceof Point);
    one.add(new double[] {2, 1});
    assertTrue(ConcaveHullGenerator.concaveHullJTS(one, 1) instanceof LineString);
    one.add(new double[] {3, 1});
    // Three collinear points from x = 1 to x = 3 give a line of length 2, not a polygon.
    Geometry line = ConcaveHullGenerator.concaveHullJTS(one, 1);
    assertTrue(line instanceof LineString);
    assertEquals(2, line.getLength(), 1e-9);
    try {
      // For this collinear input the list variant is expected to throw instead.
      ConcaveHullGenerator.concaveHull(one, 1);
      fail("a line is no polygon");
    } catch (RuntimeException expected) {
    }
  }

  @Test
  public void separateClustersGiveSeparateHulls() {
    // Two 4 x 4 grids of 16 points each; their nearest corners, (3,3) and (100,50), are more than
    // 100 apart, far beyond the threshold 2.
    ArrayList<double[]> pts = new ArrayList<double[]>();
    for (int x = 0; x <= 3; x++)
      for (int y = 0; y <= 3; y++) {
        pts.add(new double[] {x, y});
        pts.add(new double[] {100 + x, 50 + y});
      }
    // A copy is passed, so pts still holds all 32 points for the JTS call below, whatever this
    // call does with its list.
    ArrayList<ArrayList<double[]>> hulls = ConcaveHullGenerator.concaveMultiHull(new ArrayList<double[]>(pts), 2);
    assertEquals(2, hulls.size());
    double area = 0;
    for (ArrayList<double[]> h : hulls)
      area += polygon(h).getArea();
    // Each hull is its cluster's 3 x 3 square, since grid edges of 1 and diagonals of about 1.41
    // stay below 2: 9 + 9 = 18.
    assertEquals(18, area, 1e-9);
    Geometry both = ConcaveHullGenerator.concaveMultiHullJTS(pts, 2);
    assertEquals(2, both.getNumGeometries());
    assertEquals(18, both.getArea(), 1e-9);
  }
}
