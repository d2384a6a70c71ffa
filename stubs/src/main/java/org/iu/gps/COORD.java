// Stand-in for org.iu.gps.COORD of an outside coordinate library that no registry serves:
// only the members that fu.geo.GKPosition uses; the projection work is done by proj4j.
package org.iu.gps;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

/** Transverse Mercator projections of WGS84 positions on a datum's ellipsoid. */
public class COORD {
  /** Bessel 1841 with the shift of the German Gauss-Krueger grid (DHDN) from WGS84. */
  private static final int BESSEL_GK = 103;

  private static final CRSFactory CRS = new CRSFactory();
  private static final CoordinateTransformFactory TRANSFORMS = new CoordinateTransformFactory();
  private static final CoordinateReferenceSystem WGS84 =
      CRS.createFromParameters("WGS84", "+proj=longlat +datum=WGS84 +no_defs");

  private final int datum;

  public COORD(int datum) {
    ellipsoid(datum);
    this.datum = datum;
  }

  private static String ellipsoid(int datum) {
    if (datum != BESSEL_GK)
      throw new IllegalArgumentException("Unknown datum " + datum);
    return "+ellps=bessel +towgs84=598.1,73.7,418.2,0.202,0.045,-2.455,6.7";
  }

  private static CoordinateReferenceSystem tm(int datum, double centralMeridianDeg, double scale, double falseEasting) {
    return CRS.createFromParameters("TM", "+proj=tmerc +lat_0=0 +lon_0=" + centralMeridianDeg + " +k=" + scale
        + " +x_0=" + falseEasting + " +y_0=0 " + ellipsoid(datum) + " +units=m +no_defs");
  }

  /** @return x = easting relative to the central meridian (no false easting), y = northing, in metres */
  public XY convertToTM(double lat, double lon, double height, double centralMeridianDeg, double scale) {
    ProjCoordinate out = new ProjCoordinate();
    TRANSFORMS.createTransform(WGS84, tm(datum, centralMeridianDeg, scale, 0.0))
        .transform(new ProjCoordinate(lon, lat, height), out);
    return new XY(out.x, out.y);
  }

  /** @param easting full Gauss-Krueger easting: zone in the millions digit, 500 km false easting
      @return x = latitude, y = longitude (WGS84) */
  public static XY convertToLatLong(double easting, double northing, int datum) {
    int zone = (int)Math.floor(easting / 1.0E6);
    CoordinateTransform t = TRANSFORMS.createTransform(tm(datum, zone * 3.0, 1.0, zone * 1.0E6 + 500000.0), WGS84);
    ProjCoordinate out = new ProjCoordinate();
    t.transform(new ProjCoordinate(easting, northing), out);
    return new XY(out.y, out.x);
  }
}
