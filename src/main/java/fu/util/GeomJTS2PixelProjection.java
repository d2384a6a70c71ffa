package fu.util;

import com.vividsolutions.jts.geom.Coordinate;

/**
 * Specifies the mapping between coordinates in JTS notation and pixel
 * coordinates for a projection, i.e. zooming and viewport.
 */
public interface GeomJTS2PixelProjection
{
  /**
   * Returns the x,y-pixel coordinates for the given coordinate c.
   */
  public int[] jts2Pixels(Coordinate c);
}
