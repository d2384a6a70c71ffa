/*
 * Checks spherical distances, bearings and triangle areas against multiples of DEG, the metres in
 * one degree of a great circle. Then projects, cuts and measures a line along the equator,
 * intersects lines with circles, and measures JTS geometries on the sphere, whose coordinates are
 * longitude x and latitude y.
 */
package fu.geo;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.Test;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import fu.util.GeomUtil;

public class SphericalTest {
  private static final double DEG = Math.PI / 180 * Spherical.MEAN_EARTH_RADIUS; // metres per degree of a great circle

  @Test
  public void distancesAnglesAndAreas() {
    // One degree along a meridian is exactly DEG.
    assertEquals(DEG, Spherical.greatCircleMeters(49, 8, 50, 8), 1e-6);
    // One degree of longitude at 49 N shrinks by cos 49 ≈ 0.656. The great circle runs slightly
    // off the parallel, hence the 10 m tolerance.
    assertEquals(DEG * Math.cos(Math.toRadians(49)), Spherical.greatCircleMeters(49, 8, 49, 9), 10);
    assertEquals(1000, Spherical.greatCircleMeters(49, 8, Spherical.latitudeNorthOf(49, 1000), 8), 1e-3);
    assertEquals(1000, Spherical.greatCircleMeters(49, 8, 49, Spherical.longitudeEastOf(49, 8, 1000)), 0.01);
    assertEquals(0, Spherical.northAngle(49, 8, 50, 8), 1e-9);
    assertEquals(90, Math.abs(Spherical.northAngle(0, 8, 0, 9)), 1e-6);
    // a quarter of the northern hemisphere
    double quarter = Spherical.sphericTriangleArea(0, 0, 0, 90, 90, 0);
    assertEquals(Math.PI * Spherical.MEAN_EARTH_RADIUS * Spherical.MEAN_EARTH_RADIUS / 2, quarter, 1e6);
    LatLongPosition a = new LatLongPosition(49, 8);
    // The accepted epsilon lies somewhere between 1e-12 and 1e-3 degrees.
    assertTrue(a.equalsWithEpsilon(new LatLongPosition(49 + 1e-12, 8)));
    assertFalse(a.equalsWithEpsilon(new LatLongPosition(49.001, 8)));
  }

  @Test
  public void lineStringsAreMeasuredProjectedAndCut() {
    // Along the equator each degree is DEG metres, so the three segments total 3·DEG.
    double[] lats = {0, 0, 0, 0};
    double[] lons = {0, 1, 2, 3};
    double length = Spherical.lineStringLength(lats, lons);
    assertEquals(3 * DEG, length, 1e-6);
    // The result holds latitude, longitude and a zero-based segment index. Going 1.5·DEG lands at
    // longitude 1.5 on segment 1.
    double[] at = Spherical.projectMetersToLineString(lats, lons, 1.5 * DEG, false);
    assertArrayEquals(new double[] {0, 1.5, 1}, at, 1e-9);
    // Beyond the end the result is null, unless the last argument is true.
    assertNull(Spherical.projectMetersToLineString(lats, lons, length + 10, false));
    // past the end: the last point on the last segment
    assertArrayEquals(new double[] {0, 3, 2}, Spherical.projectMetersToLineString(lats, lons, length + 10, true), 1e-9);
    assertArrayEquals(new double[] {0, 1.5, 1}, Spherical.projectPortionToLineString(lats, lons, 0.5, true), 1e-9);

    double[][] cut = Spherical.cutOutLineStringByMeters(lats, lons, 0.5 * DEG, 2.5 * DEG);
    // cut[1] holds the longitudes: it starts at 0.5, keeps the inner vertices 1 and 2, and ends at
    // 2.5.
    assertArrayEquals(new double[] {0.5, 1, 2, 2.5}, cut[1], 1e-9);
    // cut beyond the end keeps every vertex behind the start
    cut = Spherical.cutOutLineStringByMeters(lats, lons, length / 6, length + 10);
    // length / 6 is 0.5·DEG, so the cut starts at longitude 0.5.
    assertArrayEquals(new double[] {0.5, 1, 2, 3}, cut[1], 1e-9);

    // nearest point on the line: lat, lon, metres, ...
    double[] near = Spherical.metersToLineString(0.01, 1.5, lats, lons);
    assertEquals(0, near[0], 1e-9);
    assertEquals(1.5, near[1], 1e-9);
    assertEquals(0.01 * DEG, near[2], 1e-3);
  }

  @Test
  public void linesAreIntersectedWithCircles() {
    // a 500 m circle around (0.001, 1.5) crosses the segment (0,1)-(0,2) twice
    double[] r = Spherical.intersectLineWithCircle(0, 1, 0, 2, 0.001, 1.5, 500, true);
    // On a hit the result has 7 values. r[2] is used as the centre's distance from the line, about
    // 111 m here, so the half chord is about 488 m around the midpoint at 0.5·DEG.
    assertEquals(7, r.length);
    double half = Math.sqrt(500 * 500 - r[2] * r[2]);
    assertEquals(0.5 * DEG - half, r[5], 1e-3);
    assertEquals(0.5 * DEG + half, r[6], 1e-3);
    // a circle around (0.001, 0) does not reach the segment
    r = Spherical.intersectLineWithCircle(0, 1, 0, 2, 0.001, 0, 500, true);
    assertEquals(5, r.length);
    assertEquals(0, r[1], 0);
    for (double v : r)
      assertFalse(Double.isNaN(v));
    // The circle around longitude 2 splits the line in two. The second part starts at DEG minus
    // the half chord, where the circle is entered.
    ArrayList<double[]> parts = Spherical.intersectLineStringWithCircle(new double[] {0, 0, 0}, new double[] {1, 2, 3}, 0.001, 2, 500);
    assertEquals(2, parts.size());
    assertEquals(DEG, parts.get(1)[0] + Math.sqrt(500 * 500 - Math.pow(0.001 * DEG, 2)), 1e-3);
  }

  @Test
  public void jtsGeometriesOnTheSphere() {
    GeometryFactory gf = new GeometryFactory();
    Geometry line = gf.createLineString(new Coordinate[] {new Coordinate(8, 49), new Coordinate(9, 49)});
    // With the flag true, the JTS length equals the great-circle distance.
    assertEquals(Spherical.greatCircleMeters(49, 8, 49, 9), SphericalJTS.lineLength(line, true), 1e-6);
    // The point lies 0.01 degrees north of the line's middle, so the nearest point is (49, 8.5).
    assertEquals(0.01 * DEG, SphericalJTS.metersBetween(49.01, 8.5, line), 1);
    assertArrayEquals(new double[] {49, 8.5}, SphericalJTS.nearestPoint(49.01, 8.5, line), 1e-9);
    Geometry circle = SphericalJTS.createCircle(49, 8, 1000);
    assertEquals(Math.PI * 1000 * 1000, SphericalJTS.areaSize(circle, true), 10000);
    Geometry rect = SphericalJTS.createRect(49, 8, 49.01, 8.01);
    // The rectangle's area is close to the product of its sides, taken at the middle latitude
    // 49.005.
    assertEquals(0.01 * DEG * 0.01 * DEG * Math.cos(Math.toRadians(49.005)), SphericalJTS.areaSize(rect, true), 100);
    // With false, a line has area 0; with true, areaSize must throw.
    assertEquals(0, SphericalJTS.areaSize(line, false), 0);
    try {
      SphericalJTS.areaSize(line, true);
      fail();
    } catch (RuntimeException expected) {
    }
    // The circle through (1,0), (-1,0) and (0,1) is the unit circle, so its centre is the origin.
    double[] c = GeomUtil.circleCenterFromThreePoints(1, 0, -1, 0, 0, 1);
    assertEquals(0, c[0], 1e-12);
    assertEquals(0, c[1], 1e-12);
  }
}
