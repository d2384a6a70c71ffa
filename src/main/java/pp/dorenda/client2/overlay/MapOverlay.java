package pp.dorenda.client2.overlay;

import java.awt.Graphics2D;

import pp.dorenda.client2.core.Projection;

/**
 * Developing your own overlay means deriving from this class which has some
 * helper methods and implementing the paint() method. The implementation of the
 * paint() method should take care of the size of the overlay (as set by the
 * configure) method, should use the MapOverlay's helper methods to convert
 * from geo to pixel and back and use the parameter 'g' for painting. 
 * 
 * 
 */
public abstract class MapOverlay {

    /**
     * Null until configure is called. Every conversion helper dereferences it, so calling one
     * earlier throws NullPointerException.
     */
    private Projection projection = null;
    private int width = 0;
    private int height = 0;

    /**
     * Final, so subclasses cannot change how the projection and the overlay size are stored.
     */
    public final void configure(Projection projection, int width, int height) {
        this.projection = projection;
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public final double[] geo2pixelE6(int latitudeE6, int longitudeE6) {
        return projection.geo2pixel(latitudeE6, longitudeE6);
    }
    
    /**
     * Degrees are rounded to the E6 integer form before projecting, which limits precision to 1e-6
     * degree. For example, 48.1234567 becomes 48123457.
     */
    public final double[] geo2pixel(double latitude, double longitude) {
        return projection.geo2pixel(
                (int) Math.round( 1E6*latitude), (int) Math.round( 1E6*longitude));
    }

    public final int[] geo2pixelI(double latitude, double longitude) {
        double[] pixel = projection.geo2pixel(
                (int) Math.round( 1E6*latitude), (int) Math.round( 1E6*longitude));
        // Rounds to whole pixels for the int-based Graphics2D drawing calls.
        return new int[] { (int) Math.round(pixel[0]), (int) Math.round(pixel[1]) };
    }

    public int[] pixel2geoE6(double pixelX, double pixelY) {
        return projection.pixel2geo(pixelX, pixelY);
    }
    
    public double[] pixel2geo(double pixelX, double pixelY) {
        int[] geo = projection.pixel2geo(pixelX, pixelY);
        // Divides by 1E6 to get degrees back. For example, 48123457 gives 48.123457.
        return new double[] { geo[0]/1E6, geo[1]/1E6 };
    }
    

    /**
     * Called automatically by the map widget when the map must be painted.
     * 
     * @param g can be used to draw on the overlay. The coordinate 0,0 is
     * at the upper left corner of the overlay.
     */

    public abstract void paint(Graphics2D g);

}
