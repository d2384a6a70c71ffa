/*
 * Checks the Gauss-Krüger projection: the zone is chosen from the longitude or forced to a
 * neighbour, 1 km steps stay about 1000 m apart in the grid, and the inverse returns to within
 * 1e-7 degrees. Then checks the Gaussian position model's density and its seeded random draws, and
 * the area and extent of a spherical buffer around a point.
 */
package fu.geo;

import static org.junit.Assert.*;

import org.junit.Test;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import fu.util.GaussianPositionModel;

public class GKPositionTest {
  @Test
  public void projectsToTheGaussKruegerGridAndBack() {
    GKPosition berlin = GKPosition.from(new LatLongPosition(52.52, 13.4));
    // 13.4 E lies in zone 4 (central meridian 12 E), east of its meridian
    assertEquals(4, berlin.getMerid());
    // Easting 4,595,000 is built as zone digit 4 million, plus 500 km, plus about 1.4 degrees ×
    // 111.3 km × cos 52.52 ≈ 95 km. The tolerance is 3 km.
    assertEquals(4595000, berlin.getEasting(), 3000);
    assertEquals(5821000, berlin.getNorthing(), 3000);
    // the same position on the neighbouring meridian of zone 5
    GKPosition zone5 = GKPosition.from(new LatLongPosition(52.52, 13.4), 5);
    assertEquals(5, zone5.getMerid());
    // Forced onto zone 5, the point lies west of that zone's meridian, so the easting falls below
    // 5,500,000.
    assertTrue(zone5.getEasting() < 5500000);

    // 1 km north and 1 km east come out 1 km apart in the grid
    double dLat = Spherical.latitudeDegrees(1000);
    double dLon = Spherical.longitudeDegrees(52.52, 1000);
    GKPosition north = GKPosition.from(new LatLongPosition(52.52 + dLat, 13.4));
    GKPosition east = GKPosition.from(new LatLongPosition(52.52, 13.4 + dLon));
    assertEquals(1000, north.getNorthing() - berlin.getNorthing(), 30);
    assertEquals(0, north.getEasting() - berlin.getEasting(), 30);
    assertEquals(1000, east.getEasting() - berlin.getEasting(), 30);

    LatLongPosition back = GKPosition.toLatLong(berlin);
    assertEquals(52.52, back.getLatitude(), 1e-7);
    assertEquals(13.4, back.getLongitude(), 1e-7);
    LatLongPosition back5 = GKPosition.toLatLong(zone5);
    assertEquals(13.4, back5.getLongitude(), 1e-7);
  }

  @Test(timeout = 60000)
  public void gaussianPositionsAndBuffers() {
    double sigma = 50;
    double peak = GaussianPositionModel.density(49.0, 8.4, 49.0, 8.4, sigma);
    // The peak of a two-dimensional normal density is 1/(2πσ²), which is about 6.37e-5 for σ = 50
    // m.
    assertEquals(1 / (2 * Math.PI * sigma * sigma), peak, 1e-9);
    // one sigma away the density falls by exp(-1/2)
    double oneSigma = GaussianPositionModel.density(49.0 + Spherical.latitudeDegrees(sigma), 8.4, 49.0, 8.4, sigma);
    assertEquals(Math.exp(-0.5), oneSigma / peak, 0.01);

    // Seed 7 makes the 20 draws repeatable. Each draw p holds latitude, longitude and distance
    // from the mean, capped at 2σ and agreeing with the great-circle distance to 2 m.
    GaussianPositionModel.setSeed(7);
    for (int i = 0; i < 20; i++) {
      double[] p = GaussianPositionModel.randomPosition(49.0, 8.4, sigma, 2 * sigma);
      assertTrue(p[2] <= 2 * sigma);
      assertEquals(p[2], Spherical.greatCircleMeters(49.0, 8.4, p[0], p[1]), 2);
    }
    // no distance allowed: the mean itself
    assertArrayEquals(new double[] {49.0, 8.4, 0}, GaussianPositionModel.randomPosition(49.0, 8.4, sigma, 0), 0);

    Geometry point = new GeometryFactory().createPoint(new Coordinate(8.4, 49.0));
    Geometry buffer = SphericalJTS.createBuffer(point, 100, 16);
    // The buffer's area must be near π·100² ≈ 31,416 m² to within 400. A point 90 m north lies
    // inside and one 110 m north lies outside.
    assertEquals(Math.PI * 100 * 100, SphericalJTS.areaSize(buffer, true), 400);
    assertTrue(buffer.contains(new GeometryFactory().createPoint(new Coordinate(8.4, 49.0 + Spherical.latitudeDegrees(90)))));
    assertFalse(buffer.contains(new GeometryFactory().createPoint(new Coordinate(8.4, 49.0 + Spherical.latitudeDegrees(110)))));
  }
}
