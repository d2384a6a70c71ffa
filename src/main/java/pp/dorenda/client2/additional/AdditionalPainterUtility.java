/*
 * Declares drawing helpers that accept geographic JTS Coordinates or Geometry objects, plus
 * conversions between geographic coordinates and screen pixels.
 */
package pp.dorenda.client2.additional;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.util.ArrayList;

public interface AdditionalPainterUtility
{
    public void paintPoint( Graphics g, Color outline, Coordinate c1 );
    public void paintLine( Graphics g, Color c1, Coordinate[] ca, int width, int dashed );
    public void paintPolygon( Graphics g, Color c1, Coordinate[] ca );
    public void paintPolygon( Graphics g, Color c1, Coordinate[] ca, int mode );
    /**
     * outer and inner are lists of Coordinate arrays, each array one ring.
     */
    public void paintMultipolygon( Graphics g, Color c1, ArrayList<Coordinate[]> outer, ArrayList<Coordinate[]> inner, int mode );
    public void paintJTSGeometry( Graphics g, Color c, Geometry geom, int width, int dashed );
    public void paintFlag( Graphics g, Color col, Coordinate c, String s );

    public void paintPositionMarker( Graphics g, Color col, Coordinate c, int art, String label, double[] values, int[] valueTypes );

    public void paintText( Graphics g, Point p, Color col, String s );
    /**
     * This overload takes separate fill, background and outline colours rather than a single
     * colour.
     */
    public void paintText( Graphics g, Point p, Color fill, Color bg, Color outline, String s );

    /**
     * geo2Pixel and pixel2Geo convert between geographic Coordinates and pixel Points, so a
     * painter can place its own drawing at a geographic position.
     */
    public Point geo2Pixel( Coordinate c );
    public Coordinate pixel2Geo( Point p );
}
