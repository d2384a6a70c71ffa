package pp.dorenda.client2.access;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.util.Locale;

import pp.dorenda.client2.core.Tile;

/**
 * MapAccess is a base class for the image archive access.
 * You can implement fancy versions of image archive access,
 * through implementing a derived class.
 */
public abstract class MapAccess {

	/*--------------------------------------------------------------
	 * Members
	--------------------------------------------------------------*/

	/**
	 * Number formats
	 */
	private final static DecimalFormat typeindexForm = new DecimalFormat("00", new DecimalFormatSymbols(Locale.US));
	/**
	 * All formats use Locale.US symbols so that the digits in file names do not depend on the
	 * default locale.
	 */
	private final static DecimalFormat zoomindexForm = new DecimalFormat("00", new DecimalFormatSymbols(Locale.US));
	private final static DecimalFormat rowForm = new DecimalFormat("00000", new DecimalFormatSymbols(Locale.US));
	private final static DecimalFormat angleForm = new DecimalFormat("000", new DecimalFormatSymbols(Locale.US));

	/**
	 * Map settings
	 */
	protected int centerLatitudeE6 = 0;
	protected int centerLongitudeE6 = 0;
	protected int tileSizePixelX = 0;
	protected int tileSizePixelY = 0;
	/**
	 * imageType 1 selects ".png" file names; every other value, including the default -1, selects
	 * ".jpg".
	 */
	protected int imageType = -1;

	/**
	 * Map configuration
	 */
	protected float[][] zooms = null;  // 1.dim=zoom index, 2.dim: 0=x span, 1=y span
	protected int angleSteps = 0;
	/**
	 * Entry i holds 360*i/angleSteps degrees and is passed to computeFilename as the angle in a
	 * tile path.
	 */
	protected float[] angles = null;
	protected int[] types = null;
	
	/*--------------------------------------------------------------
	 * Methods
	--------------------------------------------------------------*/

	/**
	 * Describes the access
	 */
	public abstract String getName();

	/**
	 * Returns the longitude for the map center (microdegrees)
	 */
	public abstract int getCenterLongitudeE6();

	/**
	 * Returns the latitude for the map center (microdegrees)
	 */
	public abstract int getCenterLatitudeE6();
	
	/**
	 * Returns the tile size x (pixel)
	 */
	public abstract int getTileSizePixelX();

	/**
	 * Returns the tile size y (pixel)
	 */
	public abstract int getTileSizePixelY();

	/**
	 * Returns a list of zoom level definitions<br>
	 * 1st dimension: zoom level<br>
	 * 2nd dimension: 0=size x, 1=size y (degrees)
	 */
	public abstract float[][] getZooms();

	/**
	 * Returns the angle steps
	 */
	public abstract int getAngleSteps();

	/**
	 * Returns a list of image types
	 */
	public abstract int[] getTypes();

	/**
	 * Returns the specified image tile.
	 */
	public abstract Tile getTile(int x, int y, int z, int a, int t);

	/**
	 * Internal: Computes the file name, when the number is given
	 */
	protected String computeFilename(
		String separator, // File.separator or "/"
		int t, 
		int z, 
		double a, 
		int x, 
		int y
	) {
		// Build the file name string
		StringBuffer sb = new StringBuffer();
		// Builds "typeTT/zoomZZ/angleAAA/rowXNNNNN/colXNNNNN" plus the extension, with the
		// separator between parts.
		sb.append("type");
		typeindexForm.format(t, sb, new FieldPosition(0));
		sb.append(separator);
		sb.append("zoom");
		zoomindexForm.format(z, sb, new FieldPosition(0));
		sb.append(separator);
		sb.append("angle");
		// The "000" pattern rounds a fractional angle to a whole number, e.g. 22.5 becomes "022"
		// (HALF_EVEN rounding).
		angleForm.format(a, sb, new FieldPosition(0));
		sb.append(separator);
		sb.append("row");
		// A negative index gets prefix "A" and is offset by 100000, e.g. y=-3 gives "rowA99997",
		// while y=3 gives "rowB00003". This only fits five digits for values between -99999 and
		// 99999.
		if(y < 0) {
			sb.append("A");
			rowForm.format(100000+y, sb, new FieldPosition(0));
		}
		else {
			sb.append("B");
			rowForm.format(y, sb, new FieldPosition(0));
		}
		sb.append(separator);
		sb.append("col");
		if(x < 0) {
			sb.append("A");
			rowForm.format(100000+x, sb, new FieldPosition(0));
		}
		else {
			sb.append("B");
			rowForm.format(x, sb, new FieldPosition(0));
		}
		
		// Type?
		if(imageType==1) sb.append(".png");
		else sb.append(".jpg");
			
		// Return result
		return(sb.toString());
	}
	
	/**
	 * Internal: Sets or updates the array of angles, using the angleSteps
	 */
	protected void computeAngleArray() {
		// With angleSteps=4 the angles are 0, 90, 180 and 270; angleSteps 0 gives an empty array.
		angles = new float[angleSteps];
		for(int a=0; a<angleSteps; a++)
			angles[a] = 360.0f*(float)a / (float)angleSteps;
	}
	
}
