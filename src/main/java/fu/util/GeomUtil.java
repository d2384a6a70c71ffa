package fu.util;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Polygon;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Area;

/**
 * Static helpers only; geomfact is shared by all callers.
 */
public class GeomUtil
{

  /** Simple factory to create standard geometries */
  private static GeometryFactory geomfact = new GeometryFactory();

  /** Threshold below which a determinant is treated as zero */
  private static final double EPSILON = 1.0e-20;


  /**
   * Computes a heat map color for the value x in range [0..1].
   */
  public static Color heatColor( float x)
  {
    // Values outside [0..1] are clamped, so they map to the end colors.
    if ( x < 0 )
      x = 0;
    if ( x > 1 )
      x = 1;
    // hue runs from blue to red, brightness rises with x:
    float h = 0.64f - 0.64f * x, s = 1, br = 0.2f + 0.8f * x;
    int rgb = Color.HSBtoRGB( h, s, br);
    return new Color( rgb);
  }
  
  /**
   * Computes a circle center from 3 given points. The function throws a
   * RuntimeException, if all three points are on a line.
   */
  public static double[] circleCenterFromThreePoints(double x1, double y1, double x2, double y2, double x3, double y3) {
    double x1s = x1*x1, y1s = y1*y1;
    double x2s = x2*x2, y2s = y2*y2;
    double x3s = x3*x3, y3s = y3*y3;
    double dx2 = x2 - x1, dy2 = y2 - y1;
    double dx3 = x3 - x1, dy3 = y3 - y1;
    // det2 is always -det1, so the second check repeats the first.
    double det1 = dx2 * dy3 - dx3 * dy2;
    double det2 = dy2 * dx3 - dy3 * dx2;
    // Collinear or repeated points give a near-zero determinant and would divide by it.
    if (Math.abs(det1) < EPSILON || Math.abs(det2) < EPSILON) {
      throw new RuntimeException("Cannot compute a circle of three points in a line");
    }
    // Solves the two perpendicular-bisector equations by Cramer's rule.
    double xc = ((- y1s + y2s - x1s + x2s) * dy3 - (- y1s + y3s - x1s + x3s) * dy2) / det1 / 2;
    double yc = ((- x1s + x2s - y1s + y2s) * dx3 - (- x1s + x3s - y1s + y3s) * dx2) / det2 / 2;
    return new double[] {xc, yc};
  }
  
/**
   * Intersects two circles given by center and radius.
   *
   * This algorithm does NOT handle the case that the two circles
   * are exactly the same (coincide).
   *
   * @return the two intersection points, or null if the circles do not intersect
   */
  public static double[][] intersectTwoCircles(double x0, double y0, double r0, double x1, double y1, double r1) {
    double dx = x1 - x0;
    double dy = y1 - y0;
    // Concentric circles give d = 0, so px, py and a become NaN or infinite instead of null.
    double d = Math.hypot(dx, dy);
    // get a vector from circle 0 to circle 1 in normalized coordinates:
    double px = dx/d;
    double py = dy/d;
    // get a = (r0^2 - r1^2 + d^2) / 2d:
    double r0_2 = r0 * r0;
    // a is the distance from center 0 to the chord midpoint along the center line.
    double a = (d * d + r0_2 - r1 * r1) / 2 / d;
    // get h^2 = r0^2 - a^2
    double hh = r0_2 - a*a;
    // if h^2 is below zero no solution exists
    if (hh < 0)
      return null;
    double h = Math.sqrt(hh);
    // x2 is relative to x0 in the middle between the two intersection points
    // x2 = x0 + a * (x1 - x0) / d
    double pax = px * a, pay = py * a;
    double phx = px * h, phy = py * h;
    double[][] result = new double[2][2];
    // (py, -px) is perpendicular to the center line; the two points lie h from the midpoint on
    // either side.
    result[0][0] = x0 + pax + phy;
    result[0][1] = y0 + pay - phx;
    result[1][0] = x0 + pax - phy;
    result[1][1] = y0 + pay + phx;
    return result;
  }

  /**
   * Paints a JTS polygon or multi-polygon geometry on the given Graphics object g.
   * Filling and drawing is performed in the given colors. If a color is given as
   * null, the corresponding repainting step is skipped. The painting is
   * projected to the g-object with coordinate projection T.
   */
  public static void paintJTSPolygonGeometry( Graphics2D g,
		  Geometry geom, Color fillColor, Color strokeColor,
		  GeomJTS2PixelProjection T )
  {
    // Any other geometry type throws after nothing is painted.
    if (geom instanceof Polygon) {
      // cast to Polygon type:
      Polygon poly = (Polygon) geom;
      // get pixel outline array:
      LineString lring = poly.getExteriorRing();
      int n = lring.getNumPoints();
      int[] x = new int[n];
      int[] y = new int[n];
      for ( int i = 0; i < n ; i++ ) {
        Coordinate c = lring.getCoordinateN(i);
        int[] p = T.jts2Pixels(c);
        x[i] = p[0];
        y[i] = p[1];
      }
      // construct area:
      Area polyarea = new Area( new java.awt.Polygon( x, y, x.length ) );
      // get pixel outline array of all holes:
      for (int ih = 0; ih < poly.getNumInteriorRing(); ih++) {
        lring = poly.getInteriorRingN(ih);
        n = lring.getNumPoints();
        x = new int[n];
        y = new int[n];
        for ( int i = 0; i < n ; i++ ) {
          Coordinate c = lring.getCoordinateN(i);
          int[] p = T.jts2Pixels(c);
          x[i] = p[0];
          y[i] = p[1];
        }
        // subtract hole from area:
        Area holearea = new Area( new java.awt.Polygon( x, y, x.length ) );
        // Holes are subtracted one by one, each in pixel space.
        polyarea.subtract( holearea );
      }
      // A null fillColor skips the fill, a null strokeColor the outline; both null only builds the
      // area.
      if (fillColor != null) {
        g.setColor( fillColor);
        g.fill( polyarea );
      }
      if (strokeColor != null) {
        g.setColor( strokeColor);
        g.draw( polyarea );
      }
    }
    else if (geom instanceof MultiPolygon) {
      // paint polygons separately:
      for ( int i = 0; i < geom.getNumGeometries(); i++ ) {
        Geometry g1 = geom.getGeometryN(i);
        // Recursion paints each member with the same colors and projection T.
        paintJTSPolygonGeometry( g, g1, fillColor, strokeColor, T );
      }
    }
    else {
      throw new IllegalArgumentException( "don't know how to paint buffer join geometry "
        + geom.getClass().getName());
    }
  }
  
  /**
   * Transforms a JTS polygon or multi-polygon geometry to an AWT Area.
   * The coordinates are projected to pixels with coordinate projection T.
   */
  public static Area JTSPolygon2AWTArea( Geometry geom, GeomJTS2PixelProjection T )
  {
    if (geom instanceof Polygon) {
      // cast to Polygon type:
      Polygon poly = (Polygon) geom;
      // get pixel outline array:
      LineString lring = poly.getExteriorRing();
      int n = lring.getNumPoints();
      int[] x = new int[n];
      int[] y = new int[n];
      for ( int i = 0; i < n ; i++ ) {
        Coordinate c = lring.getCoordinateN(i);
        int[] p = T.jts2Pixels(c);
        x[i] = p[0];
        y[i] = p[1];
      }
      // construct area:
      Area polyarea = new Area( new java.awt.Polygon( x, y, x.length ) );
      // get pixel outline array of all holes:
      for (int ih = 0; ih < poly.getNumInteriorRing(); ih++) {
        lring = poly.getInteriorRingN(ih);
        n = lring.getNumPoints();
        x = new int[n];
        y = new int[n];
        for ( int i = 0; i < n ; i++ ) {
          Coordinate c = lring.getCoordinateN(i);
          int[] p = T.jts2Pixels(c);
          x[i] = p[0];
          y[i] = p[1];
        }
        // subtract hole from area:
        Area holearea = new Area( new java.awt.Polygon( x, y, x.length ) );
        polyarea.subtract( holearea );
      }
      return polyarea;
    }
    else if (geom instanceof MultiPolygon) {
      // convert first polygon
      Area area = JTSPolygon2AWTArea(geom.getGeometryN(0), T);
      // add other polygons to first:
      for ( int i = 1; i < geom.getNumGeometries(); i++ ) {
        // Area.add takes the union, so overlapping members merge.
        area.add(JTSPolygon2AWTArea(geom.getGeometryN(i), T));
      }
      return area;
    }
    else {
      throw new IllegalArgumentException( "don't know how to paint buffer join geometry "
        + geom.getClass().getName());
    }
  }
  
  /**
   * Create a simple rectangular polygon geometry
   * from two opposite corner points.
   */
  public static Polygon createRect(double x0, double y0, double x1, double y1)
  {
    // create simple abstract coordinate array to be transfered
    // to geometry factories when instantiating the geometries:
    Coordinate[] coordinate = new Coordinate[5];
    coordinate[0] = new Coordinate(x0, y0);
    // Corners go counterclockwise or clockwise depending on the signs of x1-x0 and y1-y0.
    coordinate[1] = new Coordinate(x0, y1);
    coordinate[2] = new Coordinate(x1, y1);
    coordinate[3] = new Coordinate(x1, y0);
    // GeometryFactory requires closed rings:
    coordinate[4] = coordinate[0];
    // Build and return polygon geometry:
    LinearRing lr = geomfact.createLinearRing( coordinate );
    // Empty array means no holes.
    Polygon rect = geomfact.createPolygon( lr, new LinearRing[] {} );
    return rect;
  }

} // end class GeomUtil
