package pp.dorenda.client2.access;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

import pp.dorenda.client2.core.Tile;

/**
 * HTTPAccess reads a map from an Internet server,
 * using the HTTP transfer protocol
 */
public class HTTPAccess extends MapAccess {
	
	/*--------------------------------------------------------------
	 * Members
	--------------------------------------------------------------*/

	/**
	 * Base URL
	 */
	private String urlRoot = null;

	/**
	 * Name of the configuration file
	 */
	private static final String CONFIGFILENAME = "config.txt";
	
	/*--------------------------------------------------------------
	 * Methods
	--------------------------------------------------------------*/

	/**
	 * Sets the URL, and reads the configuration file.
	 */
	public HTTPAccess(String urlRoot) throws Exception {
		// Ensures the root ends with "/" so that relative names can be appended directly.
		if(!urlRoot.endsWith("/"))
			urlRoot = urlRoot + "/";
		this.urlRoot = urlRoot;
		// The configuration is fetched over HTTP during construction, so a failed request makes
		// the constructor throw.
		readConfig();		
	}
	
	/**
	 * Describes the access
	 */
	@Override
	public String getName() {
		return("HTTP Access (" + urlRoot + ")");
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
	 * Opens an HTTP connection to a url
	 */
	private InputStream httpInputStream(String url) throws IOException {
		// Make URL
		URL u = new URL(url);
		
		// Open
		HttpURLConnection con = (HttpURLConnection) u.openConnection();
		
		// Configure connection
		con.setRequestMethod("GET");

		// Response ok?
		int responseCode = con.getResponseCode();
		String responseMessage = con.getResponseMessage();
		// Only status 200 counts as success; redirects and other 2xx codes are treated as errors.
		if(responseCode!=200)
			throw(new IOException("Web Service answers to '" + url + "': " + responseCode + " " + responseMessage));
		// A length of -1 (unknown) is allowed; only an explicit zero length is rejected.
		if(con.getContentLength() == 0)
			throw(new IOException("Web Service content to '" + url + "' was empty"));
		return(con.getInputStream());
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
			// Get file name, and open
			String filename = urlRoot + computeFilename("/", t, z, angles[a], x, y);
            // A null stream after both attempts means the tile could not be fetched.
            InputStream inputStream = null;
            try {
				// Any IOException, not just a 404, triggers the type 0 fallback.
				inputStream = httpInputStream(filename);
            } catch (IOException e) {
				// Fall back to type 0
				if(t>0) {
					String filename0 = urlRoot + computeFilename("/", 0, z, angles[a], x, y);
					// A failure of the fallback is swallowed, so the null check below produces the
					// error tile.
					try {
						inputStream = httpInputStream(filename0);
	            	}
	            	catch(IOException f) {
	            	}
	            }				
			}
	
			// Not found?
			if(inputStream==null) {
				// Create tile with an error message
				return(new Tile(x, y, z, a, t, "Not in Zip file", true));
			}
			
			// Read, and create tile
			try {
				BufferedImage img = ImageIO.read(inputStream);
				return(new Tile(x, y, z, a, t, img));
			}
			finally {
				inputStream.close();
			}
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
		BufferedReader f = new BufferedReader(
			new InputStreamReader(
				httpInputStream(urlRoot + CONFIGFILENAME )
			)
		);
		try {
		
			// Read the fixed-format values
			centerLongitudeE6 = (int)Math.round(readConfigDouble(f) * 1000000.0);
			// Degrees are scaled to microdegrees and rounded, the same as in the file-based reader.
			centerLatitudeE6 = (int)Math.round(readConfigDouble(f) * 1000000.0);
		
			// Read zoom level list
			int maxzoom = readConfigInt(f);
			// The remote config.txt uses the same positional line layout as the local one, so both
			// must be read in this order.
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
			// Must run after angleSteps is set, because getTile looks up angles[a].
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
		// A missing line gives a NullPointerException and a bad number a NumberFormatException,
		// either of which aborts construction.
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
