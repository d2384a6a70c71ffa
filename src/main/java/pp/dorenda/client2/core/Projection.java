/*
 * Converts between geographic positions, given as integer millionths of a degree (E6), and pixel
 * positions around a fixed center pixel, using separate per-degree scales for longitude and
 * latitude and a rotation by a fixed angle. The constructor precomputes the sine and cosine of
 * that angle, so both conversions only scale, rotate and translate. pixel2geo undoes geo2pixel up
 * to rounding to whole E6 units.
 */
package pp.dorenda.client2.core;

public class Projection
{
    private int centerLatitudeE6, centerLongitudeE6;
    private int centerPixelX, centerPixelY;
    private double pixelPerDegLat, pixelPerDegLong;
    private double sinA,cosA;

    /**
     * Creates a new instance of Projection
     */
    public Projection(int centerlat, int centerlon, int centerx, int centery, double pixelPerDegLong, double pixelPerDegLat, double alpha)
    {
       centerLatitudeE6 = centerlat;
       centerLongitudeE6 = centerlon;
       centerPixelX = centerx;
       centerPixelY = centery;
       this.pixelPerDegLong = pixelPerDegLong;
       this.pixelPerDegLat = pixelPerDegLat;
       // Degrees become radians here; an angle of 90 gives sinA 1 and cosA 0.
       alpha = alpha * Math.PI/180; // comes in deg, change to radian
       sinA = Math.sin(alpha);
       cosA = Math.cos(alpha);
    }

   public double[] geo2pixel(int latitudeE6, int longitudeE6)
   {
      // first determine position relative to center
      double rx = -pixelPerDegLong * ((double) (centerLongitudeE6 - longitudeE6)) / 1E6;
      // The latitude difference is taken as center minus point, so points north of the center get
      // a negative offset and sit higher on the screen; with 1000 pixels per degree, a point 1000
      // E6 units north gives ry = -1.
      double ry = pixelPerDegLat * ((double) (centerLatitudeE6 - latitudeE6)) / 1E6;
      // now rotate
      double rxR = rx * cosA + ry * sinA;
      double ryR = -rx * sinA + ry * cosA;
      // now translate
      double xpixel = rxR + centerPixelX;
      double ypixel = ryR + centerPixelY;
      return new double[] {xpixel,ypixel};
   }
   
   public int[] pixel2geo(double xpixel, double ypixel)
   {
      double rxR = xpixel - centerPixelX;
      double ryR = ypixel - centerPixelY;
      // This is the reverse rotation: the transpose of the rotation in geo2pixel.
      double rx = rxR * cosA - ryR * sinA;
      double ry = rxR * sinA + ryR * cosA;
      int latitudeE6 = centerLatitudeE6 - ((int) Math.round(1E6 * ry / pixelPerDegLat));
      int longitudeE6 = centerLongitudeE6 + ((int) Math.round(1E6 * rx / pixelPerDegLong));
      return new int[] {latitudeE6,longitudeE6};
   }
   
   public double getDegPerPixel()
   {
      // Returns the length in degrees of a one-pixel step in both x and y; with both scales at
      // 1000 this is sqrt(2E-6), about 0.001414.
      return Math.sqrt((1/(pixelPerDegLong*pixelPerDegLong))+(1/(pixelPerDegLat*pixelPerDegLat)));
   }

}
