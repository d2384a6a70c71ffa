package pp.dorenda.client2.access;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import pp.dorenda.client2.core.Configuration;
import pp.dorenda.client2.core.Tile;

/**
 * access map tiles from one or more Zip files with the following naming scheme:
 * Do_<minLatE6>_<maxLatE6>_<maxLongE6>_<minLongE6>_<minZoom>_<maxZoom>.zip
 */
public class MultiZipAccess extends MapAccess
{
	/** name of config file inside Zip */
	private static final String CONFIGFILENAME = "config.txt";

	/** in case of obfuscation, use these digits to obfuscate **/
	private static final String OBFUSCATE_DIGITS = "qaufThiFKLRNnZoPpdJIOVrcstevgYMExyzbBCAlXmDSGHkQjUWw";
	private static final int OBFUSCATE_LEN = OBFUSCATE_DIGITS.length(); // number of available digits
	
	/** status: directory of Zips */
	private String dirname = null;

	/** status: files are obfuscated? */
	private boolean obfuscated = false;
	
	/** status: Zip files in this directory */
	private ArrayList<File> files = null;

	/** status: Zip contents */
	private long[] fromLatE6 = null;
	/**
	 * Each array is indexed like files; entry i holds the bounds parsed from the name of file i.
	 */
	private long[] toLatE6 = null;
	private long[] fromLongE6 = null;
	private long[] toLongE6 = null;
	private int[] fromZoom = null;
	private int[] toZoom = null;
	
	/** status: last hit */
	private int lastHitFileIndex = -1;
	/**
	 * The only Zip kept open; it belongs to lastHitFileIndex and checkZipFile reuses it instead of
	 * reopening.
	 */
	private ZipFile lastHitFile = null;

	/** initialise map access for 'directory' the name of a directory */
	public MultiZipAccess(String directory, boolean obfuscated) throws Exception
	{
		this.dirname = directory;
		this.obfuscated = obfuscated;
		// get files from this directory:
		if(!directory.startsWith(File.separator)) {
			// A relative name is resolved against the working directory, so "maps" becomes
			// "<working directory>/maps".
			directory = new File(directory).getAbsolutePath();
		}
		File dir = new File(directory);
		if(!dir.exists() || !dir.isDirectory()) {
			throw new IOException("Cannot find a map directory '" + directory + "'"); 
		}
		File[] files = dir.listFiles();
		this.files = new ArrayList<File>();
		boolean configReaded = false;
		for(int i = 0; i < files.length; i++) {
			if(!files[i].isDirectory()) {
				// this might be a Zip:
				try {
					File f = files[i];
					// Configuration is read from the first non-directory entry that opens as a
					// Zip; every later file is taken to share it.
					if(!configReaded) {
						// now we read the configuration
						ZipFile zip1 = new ZipFile(f);
						try {
							readConfig(zip1);
						}
						catch(Exception e1) {
							zip1.close();
							throw e1;
						}
						configReaded = true;
						// store this file as the last hit
						lastHitFile = zip1;
						// Index the file will get once added below, so lastHitFile and
						// lastHitFileIndex point at the same entry.
						lastHitFileIndex = this.files.size();
					}
					// and remember the file name
					this.files.add(f);
				}
				catch(Exception e0) {
					// A file that fails here is skipped, yet it still has to be a readable Zip
					// only for the first one.
					System.out.println("e1: " + e0.toString());
				}
			}
		}
		// Needs at least one file and a configuration, otherwise no tile can be found.
		if(this.files.size() <= 0 || !configReaded) {
			throw new IOException("Cannot find a map directory '" + directory + "'"); 
		}
		fromLatE6 = new long[this.files.size()];
		toLatE6 = new long[this.files.size()];
		fromLongE6 = new long[this.files.size()];
		toLongE6 = new long[this.files.size()];
		fromZoom = new int[this.files.size()];
		toZoom = new int[this.files.size()];
		// for all files analyze the geographic data
		for(int i = 0; i < this.files.size(); i++) {
			String fn = this.files.get(i).getName();
			String[] fnarray;
			if(fn.endsWith(".zip")) {
				// Strips ".zip" and "Do_" so "Do_1_2_3_4_5_6.zip" splits into exactly six fields.
				fn = fn.substring(0, fn.length() - 4);
			}
			if(fn.startsWith("Do_")) {
				fn = fn.substring(3);
			}
			fnarray = fn.split("_");
			if(fnarray.length != 6) {
				throw new Exception("Map file name '" + fn + "' should be like 1_2_3_4_5_6");
			}
			long[] value = new long[6];
			for(int j = 0; j < 6; j++) {
				if(obfuscated) {
					value[j] = deobfuscate(fnarray[j]);
				}
				else {
					value[j] = new Long(fnarray[j]).longValue();
				}
			}
			fromLatE6[i] = value[0];
			toLatE6[i] = value[1];
			// Field order in the name is maxLong before minLong, so fields 2 and 3 go to toLongE6
			// and fromLongE6.
			toLongE6[i] = value[2];
			fromLongE6[i] = value[3];
			fromZoom[i] = (int)value[4];
			toZoom[i] = (int)value[5];
		}
	}

	/** return the name of this MapAccess method */
	public String getName()
	{
		return "MultiZipAccess (" + dirname + ")";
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
	 * xIndex = 0..., yIndex = 0..., zoomIndex = 0..., angleIndex = 0..., typeIndex = 0...
	 * Synchronized, since the loader threads share the last hit file, which is closed when another
	 * file becomes the last hit. */
	public synchronized Tile getTile(int xIndex, int yIndex, int zoomIndex, int angleIndex, int typeIndex)
	{
		try {
			// The tile centre, half a tile into the cell, decides which file's bounds the tile
			// falls in.
			int[] geo = Configuration.getProjection(zoomIndex, angleIndex).pixel2geo((xIndex + 0.5) * Configuration.getTileSizePixelX(), (yIndex + 0.5) * Configuration.getTileSizePixelY());
			int latE6 = geo[0];
			int longE6 = geo[1];
			// Test the last hit file in the list:
			Tile t = checkZipFile(lastHitFileIndex, xIndex, yIndex, latE6, longE6, zoomIndex, angleIndex, typeIndex);
			if(t != null) {
				return t;
			}
			// check all other files but not the last hit again
			for(int i = 0; i < files.size(); i++) {
				// The last hit was already tried above, so it is skipped here.
				if(i != lastHitFileIndex) {
					t = checkZipFile(i, xIndex, yIndex, latE6, longE6, zoomIndex, angleIndex, typeIndex);
					if(t != null) {
						// remember this file and return the tile
						lastHitFileIndex = i;
						return t;
					}
				}
			}
			// tile not found
			return new Tile(xIndex, yIndex, zoomIndex, angleIndex, typeIndex, "No map file", true);
		}
		catch(Exception e) {
			String msg = "MultiZipAccess cannot get tile " + xIndex + "/" + yIndex + "/" + zoomIndex + "/" + angleIndex + ": " + e.toString();
			return new Tile(xIndex, yIndex, zoomIndex, angleIndex, typeIndex, msg, true);
		}
	}

	
	/** Check whether this magic tile is in this zip
	 * returns null if not in this zip */
	private Tile checkZipFile(int fileNumber, int xIndex, int yIndex, int latE6, int longE6, int zoomIndex, int angleIndex, int typeIndex)
	{
		// Bounds are inclusive at both ends for latitude, longitude and zoom.
		if(latE6 > toLatE6[fileNumber] || latE6 < fromLatE6[fileNumber] || longE6 > toLongE6[fileNumber] || longE6 < fromLongE6[fileNumber] || fromZoom[fileNumber] > zoomIndex || toZoom[fileNumber] < zoomIndex) {
			// this is definitively not inside this Zip
			return null;
		}
		ZipFile zip;
		if(lastHitFileIndex == fileNumber) {
			zip = lastHitFile;
		}
		else {
			// open local var zip for this Zip file:
			try {
				// A Zip opened here is held only as lastHitFile after a hit, and the one before is
				// closed; on a miss it is closed again.
				zip = new ZipFile(files.get(fileNumber));
			}
			catch(IOException ex) {
				// no such file or something?
				return null;
			}
		}
		String fname;
		if(obfuscated) {
			fname = computeFilenameObfuscated(typeIndex, zoomIndex, angles[angleIndex], xIndex, yIndex);
		}
		else {
			// The entry names in these Zips use a backslash separator whatever the platform.
			fname = computeFilename("\\", typeIndex, zoomIndex, angles[angleIndex], xIndex, yIndex);
		}
		ZipEntry ze = zip.getEntry(fname);
		// A typed tile that is missing falls back to the type 0 tile.
		if(ze == null && typeIndex > 0) {
			// try to find the tile without type:
			if(obfuscated) {
				fname = computeFilenameObfuscated(0, zoomIndex, angles[angleIndex], xIndex, yIndex);
			}
			else {
				fname = computeFilename("\\", 0, zoomIndex, angles[angleIndex], xIndex, yIndex);				
			}
			ze = zip.getEntry(fname);
		}
		if(ze != null) {
			// Found it:
			try {
				InputStream in = zip.getInputStream(ze);
				BufferedImage image = ImageIO.read(in);
				in.close();
				if(zip != lastHitFile) {
					lastHitFile.close();
				}
				lastHitFileIndex = fileNumber;
				lastHitFile = zip;
				return new Tile(xIndex, yIndex, zoomIndex, angleIndex, typeIndex, image);
			}
			catch(IOException ex) {
				// image read error?
				System.out.println("e3: " + ex.toString());
			}
		}
		// not found
		if(zip != lastHitFile) {
			try {
				zip.close();
			}
			catch(IOException ex) {
			}
		}
		return null;
	}


	/** read the configuration from the Zip file and initialise the internal data structures accordingly */
	private void readConfig(ZipFile zip) throws Exception
	{
		ZipEntry ze = zip.getEntry(CONFIGFILENAME);
		BufferedReader br = new BufferedReader(new InputStreamReader(zip.getInputStream(ze)));
		// Config lines must come in this fixed order; each is read as "key=value" and only the
		// value is used. Degrees are stored as millionths, so 8.5 becomes 8500000.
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
		// Needs angleSteps set first.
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

	/** read an integer from the configuration */
	private int readConfigInt(BufferedReader br) throws Exception
	{
		String line = br.readLine();
		// A line without "=" aborts the configuration; a missing line makes readLine return null
		// and fails here too.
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


	/** returns an obfuscated number as a string */
	private static String obfuscateNumber(String num) {
		try {
			return obfuscateNumber(new Integer(num).intValue());
		}
		catch(Exception e) {
			System.out.println("Cannot obfuscate " + num);
			e.printStackTrace();
			System.exit(1);
			return null;
		}
	}
	
	/** returns an obfuscated number as a string */
	private static String obfuscateNumber(int num) {
		int n = num;
		StringBuffer buf = new StringBuffer();
		// Digits are emitted least significant first, and zero or negative input yields an empty
		// string.
		while(n > 0) {
			int m = n % OBFUSCATE_LEN;
			n = n / OBFUSCATE_LEN;
			buf.append(OBFUSCATE_DIGITS.charAt(m));
		}
		return buf.toString();
	}

	/** reverses the obfuscating process above 
	 * @throws IllegalArgumentException if a character is not an obfuscation digit
	 */
	private static int deobfuscate(String num) throws IllegalArgumentException {
		int erg = 0;
		int index;
		for(int i = num.length()-1; i >= 0; i--) {
			erg = erg * OBFUSCATE_LEN;
			index = OBFUSCATE_DIGITS.indexOf(num.charAt(i));
			if(index < 0) {
				throw new IllegalArgumentException("deobfuscate error '" + num.charAt(i) + "' not a allowed digit");
			}
			erg += index;
		}
		return erg;
	}

	/** Compute a proper short uri. */
	private String computeFilenameObfuscated(int iType, int iZoom, double dAngle, int nXIndex, int nYIndex)
	{
		StringBuffer r = new StringBuffer();
		r.append(obfuscateNumber((int)Math.round(dAngle)));
		r.append("_");
		r.append(obfuscateNumber(iType));
		r.append("_");
		r.append(obfuscateNumber(iZoom));
		r.append("_");
		// Negative indices are shifted by 100000 and marked "A", so -1 becomes "A" plus the code
		// of 99999; non-negative ones are marked "B".
		if(nYIndex < 0) {
			r.append("A");
			r.append(obfuscateNumber(100000 + nYIndex));
		}
		else {
			r.append("B");
			r.append(obfuscateNumber(nYIndex));
		}
		r.append("_");
		if(nXIndex < 0) {
			r.append("A");
			r.append(obfuscateNumber(100000 + nXIndex));
		}
		else {
			r.append("B");
			r.append(obfuscateNumber(nXIndex));
		}
		return r.toString();
	}
}
