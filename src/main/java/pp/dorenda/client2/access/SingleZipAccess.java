package pp.dorenda.client2.access;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import pp.dorenda.client2.core.Tile;

/**
 * access map tiles from a magic Zip file
 */
public class SingleZipAccess extends MapAccess
{
	/** internal reference to the ZIP file */
	private ZipFile zip = null;

	/** name of config file inside Zip */
	private static final String CONFIGFILENAME = "config.txt";

	/** initialise map access for tiles stored in the Zip file 'zipFileName' */
	public SingleZipAccess(String zipFileName) throws Exception
	{
		// The Zip stays open for the lifetime of this object and is read by every getTile call.
		zip = new ZipFile(zipFileName);
		readConfig();
	}

	/** return the name of this MapAccess method */
	public String getName()
	{
		return "SingleZip Access (" + zip.getName() + ")";
	}

	/** return the position where to center */
	public int getCenterLongitudeE6()
	{
		return centerLongitudeE6;
	}

	/** return the position where to center */
	public int getCenterLatitudeE6()
	{
		return centerLatitudeE6;
	}
	
	/** where to get tile size in pixel X */
	public int getTileSizePixelX()
	{
		return tileSizePixelX;
	}
	

	/** where to get tile size in pixel Y */
	public int getTileSizePixelY()
	{
		return tileSizePixelY;
	}
	

	/** where to get all zooms */
	public float[][] getZooms()
	{
		return zooms;
	}
	

	/** where to get the number of angle steps */
	public int getAngleSteps()
	{
		return angleSteps;
	}
	

	/** where to get the type descriptions */
	public int[] getTypes()
	{
		return types;
	}

	/** Read a map tile. 
	 * xIndex = 0..., yIndex = 0..., zoomIndex = 0..., angleIndex = 0..., typeIndex = 0... */
	public Tile getTile(int xIndex, int yIndex, int zoomIndex, int angleIndex, int typeIndex)
	{
		try {
			// Entry names use the platform separator, so the Zip layout has to match the system it
			// runs on.
			String fname = computeFilename(File.separator, typeIndex, zoomIndex, angles[angleIndex], xIndex, yIndex);
			ZipEntry ze = zip.getEntry(fname);
			// A typed tile that is missing falls back to the type 0 tile.
			if(ze == null && typeIndex > 0) {
				// try to find the tile without type:
				fname = computeFilename(File.separator, 0, zoomIndex, angles[angleIndex], xIndex, yIndex);
				ze = zip.getEntry(fname);
			}
			if(ze == null) {
				// A missing tile yields an error tile instead of null.
				return new Tile(xIndex, yIndex, zoomIndex, angleIndex, typeIndex, "Not in Zip file", true);
			}
			InputStream in = zip.getInputStream(ze);
			BufferedImage image = ImageIO.read(in);
			in.close();
			return new Tile(xIndex, yIndex, zoomIndex, angleIndex, typeIndex, image);
		}
		catch(Exception e) {
			String msg = "SingleZipAccess cannot get tile " + xIndex + "/" + yIndex + "/" + zoomIndex + "/" + angleIndex + ": " + e.toString();
			return new Tile(xIndex, yIndex, zoomIndex, angleIndex, typeIndex, msg, true);
		}
	}


	/** read the configuration from the Zip file and initialise the internal data structures accordingly */
	private void readConfig() throws Exception
	{
		ZipEntry ze = zip.getEntry(CONFIGFILENAME);
		BufferedReader br = new BufferedReader(new InputStreamReader(zip.getInputStream(ze)));
		try {
			// Config lines must come in this fixed order; degrees are stored as millionths, so 8.5
			// becomes 8500000.
			centerLongitudeE6 = (int)Math.round(readConfigDouble(br) * 1e6);
			centerLatitudeE6 = (int)Math.round(readConfigDouble(br) * 1e6);
			int numZooms = readConfigInt(br);
			zooms = new float[numZooms][];
			for(int i = 0; i < numZooms; i++) {
				zooms[i] = new float[2];
				zooms[i][0] = (float)readConfigDouble(br);
				zooms[i][1] = (float)readConfigDouble(br);
			}
			tileSizePixelX = readConfigInt(br);
			tileSizePixelY = readConfigInt(br);
			angleSteps = readConfigInt(br);
			computeAngleArray();
			// These two values are skipped but must still be consumed to keep the line order.
			readConfigInt(br); // ignored
			readConfigInt(br); // ignored
			imageType = readConfigInt(br); // the image type read from config
			int numTypes = readConfigInt(br);
			types = new int[numTypes];
			for(int i = 0; i < numTypes; i++) {
				types[i] = readConfigInt(br);
			}
		}
		finally {
			br.close();
		}
	}

	/** read an integer from the configuration */
	private int readConfigInt(BufferedReader br) throws Exception
	{
		// A missing line makes readLine return null and fails here; a line without "=" raises the
		// explicit error.
		String line = br.readLine();
		int p = line.indexOf("=");
		if(p < 0) {
			throw new Exception("Error reading configuration: No '=' found in '" + line + "'");
		}
		return new Integer(line.substring(p+1).trim()).intValue();
	}

	/** read a double from the configuration */
	private double readConfigDouble(BufferedReader br) throws Exception
	{
		String line = br.readLine();
		int p = line.indexOf("=");
		if(p < 0) {
			throw new Exception("Error reading configuration: No '=' found in '" + line + "'");
		}
		return new Double(line.substring(p+1).trim()).doubleValue();
	}

}
