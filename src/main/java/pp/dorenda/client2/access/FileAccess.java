package pp.dorenda.client2.access;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import javax.imageio.ImageIO;

import pp.dorenda.client2.core.Tile;

/**
 * FileAccess reads a map, from
 * a dorenda dataset folder
 */
public class FileAccess extends MapAccess {
	
	/*--------------------------------------------------------------
	 * Members
	--------------------------------------------------------------*/

	/**
	 * Base directory
	 */
	private String directory = null;

	/**
	 * Name of the configuration file
	 */
	private static final String CONFIGFILENAME = "config.txt";
	
	/*--------------------------------------------------------------
	 * Methods
	--------------------------------------------------------------*/

	/**
	 * Sets the directory, and reads the configuration file.
	 */
	public FileAccess(String directory) throws Exception {
		// The separator is appended once here so that every later path can be built by plain
		// concatenation.
		if(!directory.endsWith(File.separator))
			directory = directory + File.separator;
		this.directory = directory;
		// Reading the configuration inside the constructor means a missing or malformed config.txt
		// makes construction fail instead of leaving unset fields.
		readConfig();		
	}
	
	/**
	 * Describes the access
	 */
	@Override
	public String getName() {
		return("File Access (" + directory + ")");
	}

	/**
	 * Returns the longitude for the map center (microdegrees)
	 */
	@Override
	public int getCenterLongitudeE6() {
		return(centerLongitudeE6);
	}

	/**
	 * Returns the latitude for the map center (microdegrees)
	 */
	@Override
	public int getCenterLatitudeE6() {
		return(centerLatitudeE6);
	}
	
	/**
	 * Returns the tile size x (pixel)
	 */
	@Override
	public int getTileSizePixelX() {
		return(tileSizePixelX);
	}

	/**
	 * Returns the tile size y (pixel)
	 */
	@Override
	public int getTileSizePixelY() {
		return(tileSizePixelY);
	}

	/**
	 * Returns a list of zoom level definitions <br>
	 * 1st dimension: zoom level <br>
	 * 2nd dimension: 0=size x, 1=size y (degrees)
	 */
	@Override
	public float[][] getZooms() {
		return(zooms);
	}

	/**
	 * Returns the angle steps
	 */
	@Override
	public int getAngleSteps() {
		return(angleSteps);
	}

	/**
	 * Returns a list of image types
	 */
	@Override
	public int[] getTypes() {
		return(types);
	}

	/**
	 * Returns the specified image tile.
	 * If the image of the requested type is not available,
	 * the type 0 image is used; if that is missing too,
	 * a tile with an error message is returned.
	 */
	@Override
	public Tile getTile(int x, int y, int z, int a, int t) {
		try {
			// Get file name
			String filename = computeFilename(File.separator, t, z, angles[a], x, y);
			// Tile paths are relative to the directory, e.g.
			// "type02/zoom03/angle000/rowB00012/colA99995.jpg".
			File file = new File(directory + filename);
			
			// Not found?
			if(!file.exists() && t>0) {
				// Fall back to type 0
				String filename0 = computeFilename(File.separator, 0, z, angles[a], x, y);
				file = new File(directory + filename0);
			}
			
			// Not found?
			if(!file.exists()) {
				// Create tile with an error message
				return(new Tile(x, y, z, a, t, "Not in Zip file", true));
			}
			
			// Read, and create tile; ImageIO closes the file again
			BufferedImage img = ImageIO.read(file);
			return(new Tile(x, y, z, a, t, img));
		}
		catch(Exception e) {
			// Make an error image
			String error = "File Access cannot get tile "+x+"/"+y+"/"+z+"/"+a+": " + e.toString();
			return(new Tile(x, y, z, a, t, error, true));
		}
	}

	/**
	 * Internal: Reads the configuration (config.txt)
	 */
	private void readConfig() throws Exception {
		// Open file
		BufferedReader f = new BufferedReader(new InputStreamReader(new FileInputStream(directory + CONFIGFILENAME)));
		try {
		
			// Read the fixed-format values
			centerLongitudeE6 = (int)Math.round(readConfigDouble(f) * 1000000.0);
			// Degrees are scaled to microdegrees and rounded, e.g. 8.123456789 becomes 8123457.
			centerLatitudeE6 = (int)Math.round(readConfigDouble(f) * 1000000.0);
		
			// Read zoom level list
			int maxzoom = readConfigInt(f);
			// The config file is strictly positional: each readConfig call consumes exactly one line,
			// so the line order must match this sequence.
			zooms = new float[maxzoom][];
			for(int a=0; a<maxzoom; a++) {
				zooms[a] = new float[2];
				zooms[a][0] = (float)readConfigDouble(f);
				zooms[a][1] = (float)readConfigDouble(f);			
			}
		
			// Continue to read the fixed-format values
			tileSizePixelX = readConfigInt(f);
			tileSizePixelY = readConfigInt(f);
			angleSteps = readConfigInt(f);
			// Must run after angleSteps is read, since getTile indexes the angles array it builds.
			computeAngleArray();
			// Two values that are not used
			readConfigInt(f);
			readConfigInt(f);
			imageType = readConfigInt(f);

			// Read image type list
			int maxtypes = readConfigInt(f);
			types = new int[maxtypes];
			for(int a=0; a<maxtypes; a++)
				types[a] = readConfigInt(f);
		}
		finally {
			f.close();
		}
	}
	
	/**
	 * Internal: Reads an int value from a file, in the format "xyz = value"
	 */
	private int readConfigInt(BufferedReader f) throws Exception {
		String line = f.readLine();
		int i = line.indexOf("=");
		if(i<0)
			throw(new Exception("Error reading configuration: No '=' found in '" + line + "'"));
		// Everything after the first "=" is parsed, so a value with surrounding spaces is
		// accepted; a non-numeric value throws NumberFormatException, and end of file gives a
		// NullPointerException.
		return((new Integer(line.substring(i+1).trim())).intValue());
	}

	/**
	 * Internal: Reads an double value from a file, in the format "xyz = value"
	 */
	private double readConfigDouble(BufferedReader f) throws Exception {
		String line = f.readLine();
		int i = line.indexOf("=");
		if(i<0)
			throw(new Exception("Error reading configuration: No '=' found in '" + line + "'"));
		return((new Double(line.substring(i+1).trim())).doubleValue());
	}

}
