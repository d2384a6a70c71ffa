package pp.dorenda.client2.core;

import pp.dorenda.client2.access.MapAccess;

/** Holds some common data every application programmer would likely want to know
 * like tile sizes, center location, zoom levels and such.
 * Holds also an instance of MapAccess, from which this data is taken.
 */
public class Configuration
{
    /**
     * State is static and shared by the whole process; the getters return zero or null until
     * setConfiguration has run.
     */
    private static int centerLatitudeE6 = 0, centerLongitudeE6 = 0;
    private static int tileSizePixelX = 0, tileSizePixelY = 0;
    private static float[][] zooms = null;
    private static float[] angles = null;
    private static int angleSteps = 0;
    private static int[] types = null;
    private static Projection[][] projections = null;
    private static MapAccess mapAccess = null;

    /**
     * Initializes the static configuration from the given MapAccess
     * and builds a projection for every zoom and angle
     */
    public static void setConfiguration(MapAccess maccess)
    {
        mapAccess = maccess;
        centerLatitudeE6 = maccess.getCenterLatitudeE6();
        centerLongitudeE6 = maccess.getCenterLongitudeE6();
        tileSizePixelX = maccess.getTileSizePixelX();
        tileSizePixelY = maccess.getTileSizePixelY();
        zooms = maccess.getZooms();
        angleSteps = maccess.getAngleSteps();
        types = maccess.getTypes();
        angles = new float[angleSteps];
        // The angles are evenly spaced compass degrees, e.g. 4 steps give 0, 90, 180 and 270.
        for (int i = 0; i < angleSteps; i++) angles[i] = 360f * i / angleSteps;
        projections = new Projection[zooms.length][];
        for (int i = 0; i < zooms.length; i++)
        {
            projections[i] = new Projection[angleSteps];
            for (int j = 0; j < angleSteps; j++)
                projections[i][j] = new Projection(centerLatitudeE6, centerLongitudeE6, tileSizePixelX / 2, tileSizePixelY / 2, zooms[i][0], zooms[i][1], angles[j]);
        }
    }


    public static int getCenterLongitudeE6()
    {
        return centerLongitudeE6;
    }

    public static int getCenterLatitudeE6()
    {
        return centerLatitudeE6;
    }

    public static int getTileSizePixelX()
    {
        return tileSizePixelX;
    }

    public static int getTileSizePixelY()
    {
        return tileSizePixelY;
    }

    public static float[][] getZooms()
    {
        return zooms;
    }

    public static float[] getAngles()
    {
        return angles;
    }

    public static int[] getTypes()
    {
        return types;
    }

    public static Projection getProjection(int zoomindex, int angleindex)
    {
        return projections[zoomindex][angleindex];
    }

    public static MapAccess getMapAccess()
    {
        return mapAccess;
    }

    /**
     * A compass degree angle gets transformed into an index into
     * the global angles float array.
     */
    public static int angle2angleIndex(float alpha)
    {
        // The angle rounds to the nearest step and wraps around, e.g. with 4 steps 350 degrees
        // gives round(3.89)=4, and 4%4=0. A negative alpha can give a negative index.
        return Math.round((alpha / 360f) * angleSteps) % angleSteps;
    }

    /**
     * Returns an array of values giving the location of the index tile
     * that is correct for a given latitude, longitude for a given zoom setting
     * and angle setting and having the center in the middle of a given widthxheight
     * sized rectangle.<br>
     * int[0] xindex<br>
     * int[1] yindex<br>
     * int[2] minimal xindex<br>
     * int[3] maximal xindex<br>
     * int[4] minimal yindex<br>
     * int[5] maximal yindex<br>
     * int[6] tile offset in pixels for x meaning that this pixelcount, drawn first
     * in the window gives the top left corner position of the center tile<br>
     * int[7] tile offset in pixels for y meaning that this pixelcount, drawn first
     * in the window gives the top left corner position of the center tile<br>
     */
    public static int[] indexRange(int latitudeE6, int longitudeE6, float width, float height, int zoomindex, int angleindex)
    {
        Projection p = getProjection(zoomindex, angleindex);
        double[] pixel = p.geo2pixel(latitudeE6, longitudeE6);
        // The int cast truncates toward zero, so a pixel in (-1, 0) tile widths lands in tile 0,
        // not -1.
        int indexX = (int) (pixel[0] / tileSizePixelX);
        int indexY = (int) (pixel[1] / tileSizePixelY);
        // This is the screen position of the left edge of the centre tile, placing the geo point
        // at the middle of the window.
        int offsetX = (int) (width / 2 - (pixel[0] - indexX * tileSizePixelX));
        int offsetY = (int) (height / 2 - (pixel[1] - indexY * tileSizePixelY));
        // This counts the tiles needed to fill the space to the left of the centre tile, e.g. an
        // offset of 300 with 256-pixel tiles gives -2.
        int minX = -(int) Math.ceil(1d * offsetX / tileSizePixelX);
        int minY = -(int) Math.ceil(1d * offsetY / tileSizePixelY);
        int maxX = (int) ((width - offsetX) / tileSizePixelX);
        int maxY = (int) ((height - offsetY) / tileSizePixelY);
        return new int[] {indexX, indexY, minX, maxX, minY, maxY, offsetX, offsetY};
    }
}
