/*
 * Reads one-degree elevation tiles from zipped HGT files in a single directory and answers height
 * queries from them: raw grid samples, bilinearly interpolated heights, min/max over a box, the
 * steepest of eight neighbour slopes, and contour lines. Every query maps a coordinate to a tile
 * and a row/column index, then calls getFile. getFile keeps a fixed number of decoded tiles in a
 * least-recently-used cache keyed by tile, and it remembers tiles that failed to load. The format
 * chosen in init fixes the row size, the expected file size and the void marker for the whole
 * instance. The cache and the hit counters are plain fields updated on every lookup.
 */
package fu.geo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class HGTAccess {
  /**
   * Format codes accepted by the three-argument constructor; fromAccessString picks one from the
   * 'srtm:' or 'aster:' prefix.
   */
  public static final int FORMAT_SRTM = 1;
  public static final int FORMAT_ASTER = 2;

  /**
   * Samples per row and column of a tile; a tile holds rowsize x rowsize 16-bit samples, so the
   * grid step is 1/(rowsize-1) of a tile, e.g. 1/1200 for SRTM.
   */
  private static final int SRTM_ROWSIZE = 1201;
  private static final int ASTER_ROWSIZE = 3601;
  private static final int SRTM_FILESIZE = SRTM_ROWSIZE * SRTM_ROWSIZE * 2;
  private static final int ASTER_FILESIZE = ASTER_ROWSIZE * ASTER_ROWSIZE * 2;
  /**
   * Sample values that mark a missing measurement; getRaw reports them as NaN and height refuses
   * to interpolate across them.
   */
  private static final int SRTM_VOID_VALUE = -32768;
  private static final int ASTER_VOID_VALUE = -9999;
  /**
   * Defaults match SRTM; init overwrites all three for the chosen format.
   */
  private int rowsize = SRTM_ROWSIZE;
  private int filesize = SRTM_FILESIZE;
  private int void_value = SRTM_VOID_VALUE;
  /**
   * Parallel cache slots: cache holds decoded tile bytes, accessClock the clock value of each
   * slot's last use, and hashes the tile key in each slot so eviction can drop its index entry.
   */
  private byte[][] cache = null;
  private long[] accessClock = null;
  /**
   * Maps a tile key (tileLat*1000 + tileLon) to its slot in cache.
   */
  private HashMap<Integer, Integer> index = null;
  /**
   * Tile keys whose load failed once; later lookups throw at once instead of reopening the zip,
   * for the life of the instance.
   */
  private HashSet<Integer> failedIndex = null;
  private int[] hashes = null;
  /**
   * Incremented on every getFile call; the slot with the smallest stamp is the least recently
   * used.
   */
  private long clock = 0;
  /**
   * Slots below freeIndex are filled; once it reaches cache.length, every new tile evicts one.
   */
  private int freeIndex = 0;
  private String directory;

  /**
   * Every getFile call counts in getCnt; hits include both cached tiles and remembered failures.
   */
  private long getCnt = 0;
  private long cacheHitCnt = 0;

  public static HGTAccess fromAccessString(String access) throws IOException {
    return fromAccessString(access, -1);
  }

  /**
   * A positive callerCacheMb fixes the cache size and forbids a '#' suffix; otherwise '#' splits
   * the directory from the size, which defaults to 50 MB. Example: 'aster:/data/dem#200' gives
   * ASTER format, directory '/data/dem' and 200 MB.
   */
  public static HGTAccess fromAccessString(String access, int callerCacheMb) throws IOException {
    String dir;
    int cacheMb = 50;
    int format = FORMAT_SRTM;
    int p;
    if (access.startsWith("srtm:")) {
      format = FORMAT_SRTM;
      dir = access.substring(5);
    } else if (access.startsWith("aster:")) {
      format = FORMAT_ASTER;
      dir = access.substring(6);
    } else {
      throw new IllegalArgumentException("HGTAccess access string '" + access + "' must start with 'srtm:' or 'aster:'");
    }
    // Only a '#' after the first character counts, since p must be greater than zero.
    p = dir.indexOf('#');
    if (callerCacheMb > 0) {
      cacheMb = callerCacheMb;
      if (p > 0) {
        throw new IllegalArgumentException("HGTAccess access string '<format>:" + dir
            + "' contains #<cacheMB> expression, but it was not allowed by the caller");
      }
    } else if (p > 0) {
      String cacheString = dir.substring(p + 1);
      dir = dir.substring(0, p);
      try {
        // A suffix that is not an integer surfaces as IllegalArgumentException rather than
        // NumberFormatException.
        cacheMb = new Integer(cacheString);
      } catch (java.lang.NumberFormatException nfe) {
        throw new IllegalArgumentException(
            "HGTAccess access string '<format>:" + dir + "' has illegal cacheMB number '" + cacheString + "'");
      }
    }
    return new HGTAccess(dir, cacheMb, format);
  }

  /**
   * Always uses the SRTM format.
   */
  public HGTAccess(String directory, int cacheMb) throws IOException {
    init(directory, cacheMb, FORMAT_SRTM);
  }

  public HGTAccess(String directory, int cacheMb, int format) throws IOException {
    if (format != FORMAT_SRTM && format != FORMAT_ASTER)
      throw new IllegalArgumentException("Illegal HGTAccess format " + format);

    init(directory, cacheMb, format);
  }

  /**
   * Must run before any lookup, because it sizes the arrays that getFile indexes.
   */
  private void init(String directory, int cacheMb, int format) throws IOException {
    switch (format) {
    case FORMAT_ASTER:
      rowsize = ASTER_ROWSIZE;
      filesize = ASTER_FILESIZE;
      void_value = ASTER_VOID_VALUE;
      break;
    case FORMAT_SRTM:
      rowsize = SRTM_ROWSIZE;
      filesize = SRTM_FILESIZE;
      void_value = SRTM_VOID_VALUE;
      break;
    default:
      throw new IllegalArgumentException("Illegal HGTAccess format " + format);
    }

    // The trailing separator lets readFile build paths by plain concatenation.
    if (!directory.endsWith(File.separator))
      directory = directory + File.separator;
    this.directory = directory;

    File dir = new File(directory);
    // A missing directory fails at construction rather than at the first lookup.
    if (!dir.exists() || !dir.isDirectory()) {
      throw new IOException("HGTAccess: illegal directory " + directory);
    }

    // Number of whole tiles that fit in cacheMb mebibytes, computed in long to avoid int overflow.
    // Example: 50 MB for SRTM is 52428800 / 2884802, giving 18 tiles; for ASTER it gives 2.
    int cacheSize = (int) (1024L * 1024L * cacheMb / (filesize));

    // Small budgets still get two slots.
    if (cacheSize < 2)
      cacheSize = 2;

    cache = new byte[cacheSize][];
    accessClock = new long[cacheSize];
    hashes = new int[cacheSize];
    index = new HashMap<Integer, Integer>();
    failedIndex = new HashSet<Integer>();
  }

  /**
   * Snaps (lat, lon) to the nearest grid sample, then reads the raw sample at each offset given as
   * {latSteps, lonSteps} in grid steps, returning getRaw's triple for each. Example for SRTM:
   * offset {1, -2} reads the sample 1/1200 higher in latitude and 2/1200 lower in longitude than
   * the snapped point.
   */
  public double[][] getRaw(double lat, double lon, int[][] offsets) {
    double lat01 = (Math.round(lat * (rowsize - 1))) * 1.0 / (rowsize - 1);
    double lon01 = (Math.round(lon * (rowsize - 1))) * 1.0 / (rowsize - 1);

    double[][] r = new double[offsets.length][];
    for (int i = 0; i < offsets.length; i++) {
      int[] o = offsets[i];
      double[] v = getRaw(lat01 + o[0] * 1.0 / (rowsize - 1), lon01 + o[1] * 1.0 / (rowsize - 1));
      r[i] = v;
    }

    return r;

  }
  
  /**
   * Returns {min, max} of interpolated heights over every grid line crossing inside the box plus
   * the box edges themselves; points where height throws are skipped, and if all are skipped both
   * values are NaN.
   */
  public double[] getMinMax(double minLat, double minLon, double maxLat, double maxLon) {
    double lat01 = Math.ceil(minLat * (rowsize - 1)) * 1.0 / (rowsize - 1);
    double lon01 = Math.ceil(minLon * (rowsize - 1)) * 1.0 / (rowsize - 1);
    double latE = Math.floor(maxLat * (rowsize - 1)) * 1.0 / (rowsize - 1);
    double lonE = Math.floor(maxLon * (rowsize - 1)) * 1.0 / (rowsize - 1);
    int maxLatIdx = (int)Math.round((latE - lat01) * (rowsize - 1)) + 1;
    int maxLonIdx = (int)Math.round((lonE - lon01) * (rowsize - 1)) + 1;
    double min = Double.NaN;
    double max = Double.NaN;
    
    // Index -1 stands for the exact minimum border, 0..maxLatIdx-1 for the grid lines from lat01 to
    // latE, and maxLatIdx for the exact maximum border.
    for (int lai = -1; lai <= maxLatIdx; lai++) {
      double la;
      if (lai == -1)
        la = minLat;
      else if (lai == maxLatIdx)
        la = maxLat;
      else
        la = lat01 + lai * 1.0 / (rowsize - 1);
      
      for (int loi = -1; loi <= maxLonIdx; loi++) {
        double lo;
        if (loi == -1)
          lo = minLon;
        else if (loi == maxLonIdx)
          lo = maxLon;
        else
          lo = lon01 + loi * 1.0 / (rowsize - 1);
        // A void corner or an unloadable tile makes height throw; that point is left out of the
        // result.
        try {
          double h = height(la, lo);
          if (Double.isNaN(min) || h < min)
            min = h;
          if (Double.isNaN(max) || h > max)
            max = h;
        } catch (IllegalArgumentException ex) {
          
        }
      }
    }
    double[] minmax = new double[2];
    minmax[0] = min;
    minmax[1] = max;
    return minmax;
  }

  /**
   * Returns {lat, lon, value} for the grid sample nearest to (lat, lon). The first two entries are
   * the snapped coordinates; the third is the raw height, or NaN for a void sample. A tile that
   * cannot be loaded also yields NaN rather than an exception.
   */
  public double[] getRaw(double lat, double lon) {

    // The tile latitude truncates toward zero while the tile longitude uses floor, so negative
    // longitudes fall in the tile to their west. Example: lon -7.3 gives tile -8 and a column
    // index of 0.7*(rowsize-1).
    int tileLat = (int) (lat);
    int tileLon = (int) Math.floor(lon);

    double latindex = (lat - tileLat) * (rowsize - 1);
    double lonindex = (lon - tileLon) * (rowsize - 1);
    // Rounding picks the nearest sample and can reach rowsize-1, the tile's last sample on that
    // side.
    int latLower = (int) Math.round(latindex);
    int lonLower = (int) Math.round(lonindex);

    double[] ret = new double[3];
    ret[0] = tileLat + 1.0 * latLower / (rowsize - 1);
    ret[1] = tileLon + 1.0 * lonLower / (rowsize - 1);

    byte[] file = null;
    try {
      file = getFile(tileLat, tileLon);

    } catch (Exception e) {
      ret[2] = Double.NaN;
      return ret;
    }
    int v = getVal(file, latLower, lonLower);
    if (v == void_value)
      ret[2] = Double.NaN;
    else
      ret[2] = v;

    return ret;

  }

  /**
   * Interpolates between the four samples around (lat, lon) using the fractional parts of the grid
   * index. Unloadable tiles and void corners both surface as IllegalArgumentException, which
   * getMinMax and contourLines catch per point and gradient lets through.
   */
  public double height(double lat, double lon) throws IllegalArgumentException {

    int tileLat = (int) (lat);
    int tileLon = (int) Math.floor(lon);

    byte[] file = null;

    try {
      file = getFile(tileLat, tileLon);

    } catch (IOException e) {
      throw new IllegalArgumentException("Height of " + lat + "/" + lon + " not defined in height map (" + e.toString() + ")");
    }

    double latindex = (lat - tileLat) * (rowsize - 1);
    double lonindex = (lon - tileLon) * (rowsize - 1);

    // The integer parts pick the grid cell; latrel and lonrel are the position inside it.
    int latLower = (int) latindex;
    int lonLower = (int) lonindex;

    double latrel = latindex - latLower;
    double lonrel = lonindex - lonLower;

    try {
      return borderInterpolation(file, latLower, lonLower, latrel, lonrel);
    } catch (IllegalArgumentException iae) {
      throw new IllegalArgumentException(
          "Height of " + lat + "/" + lon + " cannot be interpolated (at least one void point of four)");
    }

  }

  // Averages the bilinear results of interpolating along latitude first and along longitude first.
  private double borderInterpolation(byte[] file, int latLower, int lonLower, double latrel, double lonrel)
      throws IllegalArgumentException {

    // Each corner is checked before use; one void sample aborts the whole interpolation.
    int h00 = getVal(file, latLower, lonLower);
    if (h00 == void_value)
      throw new IllegalArgumentException("void point");
    int h10 = getVal(file, latLower + 1, lonLower);
    if (h10 == void_value)
      throw new IllegalArgumentException("void point");
    int h01 = getVal(file, latLower, lonLower + 1);
    if (h01 == void_value)
      throw new IllegalArgumentException("void point");
    int h11 = getVal(file, latLower + 1, lonLower + 1);
    if (h11 == void_value)
      throw new IllegalArgumentException("void point");

    // Example: h00=100, h10=200, h01=100, h11=200 with latrel 0.25 and lonrel 0.5 give
    // hlat0=hlat1=125, hlon0=100 and hlon1=200, so hlon and hlat are both 125 and the result is
    // 125.
    double hlat0 = h00 * (1. - latrel) + h10 * latrel;
    double hlat1 = h01 * (1. - latrel) + h11 * latrel;

    double hlon0 = h00 * (1. - lonrel) + h01 * lonrel;
    double hlon1 = h10 * (1. - lonrel) + h11 * lonrel;

    double hlon = hlat0 * (1. - lonrel) + hlat1 * lonrel;
    double hlat = hlon0 * (1. - latrel) + hlon1 * latrel;

    return (hlon + hlat) / 2.;
  }

  // Rows run from north to south; each sample is a big-endian 16 bit value.
  private int getVal(byte[] file, int latLower, int lonLower) {
    // Row rowsize-1-latLower counts from the start of the file, so latLower 0 is the last row.
    // Example for SRTM: latLower 0, lonLower 0 is sample 1200*1201 = 1441200, at byte offset
    // 2882400.
    int rpos = lonLower + (rowsize - 1 - latLower) * rowsize;
    rpos = rpos * 2;
    // The high byte keeps its sign through the shift while the low byte is masked to 0..255.
    // Example: bytes 0xFF, 0x38 give -256 + 56 = -200.
    return (file[rpos] << 8) + (file[rpos + 1] & 0xff);
  }

  /**
   * Returns the decoded bytes of a tile, from the cache when present, otherwise by reading the zip
   * and storing the result; a failed read is remembered and the tile is not read again.
   */
  private byte[] getFile(int tileLat, int tileLon) throws IOException {

    getCnt++;
    clock++;

    // Example: tile 47/8 gives key 47008 and tile 47/-8 gives 46992.
    Integer idx = tileLat * 1000 + tileLon;
    Integer hit = index.get(idx);
    if (hit != null) {
      cacheHitCnt++;
      accessClock[hit] = clock;
      return cache[hit];
    }

    // A remembered failure counts as a hit because no file is opened.
    if (failedIndex.contains(idx)) {
      cacheHitCnt++;
      throw new IOException("I remembered: " + tileLat + "/" + tileLon + " failed");
    }

    byte[] file = null;
    try {
      file = readFile(tileLat, tileLon);
    } catch (IOException ioe) {
      failedIndex.add(idx);
      throw ioe;
    }

    // Empty slots are filled first; after that the slot with the oldest access stamp is evicted.
    if (freeIndex < cache.length) {
      accessClock[freeIndex] = clock;
      cache[freeIndex] = file;
      index.put(idx, freeIndex);
      hashes[freeIndex] = idx;
      freeIndex++;
    } else {
      long min = Long.MAX_VALUE;
      int newpos = -1;
      for (int i = 0; i < accessClock.length; i++) {
        if (accessClock[i] < min) {
          min = accessClock[i];
          newpos = i;
        }
      }

      accessClock[newpos] = clock;
      cache[newpos] = file;
      // hashes[newpos] still holds the evicted tile's key, so its index entry is removed before
      // the slot is reused.
      index.remove(hashes[newpos]);
      index.put(idx, newpos);
      hashes[newpos] = idx;
    }

    return file;

  }

  /**
   * Reads the tile from '<name>.zip' in the directory. The name is 'N', the latitude padded to two
   * digits, 'E' or 'W', the absolute longitude padded to three digits, then '.hgt'. Example: tile
   * 47/-8 reads entry 'N47W008.hgt' from 'N47W008.hgt.zip'.
   */
  private byte[] readFile(int tileLat, int tileLon) throws IOException {
    String lat = "" + tileLat;
    String lon = "" + Math.abs(tileLon);

    while (lat.length() < 2)
      lat = "0" + lat;

    while (lon.length() < 3)
      lon = "0" + lon;

    String ns, we;
    if (tileLon < 0)
      we = "W";
    else
      we = "E";
    ns = "N";

    String name = ns + lat + we + lon + ".hgt";
    ZipFile zipFile = new ZipFile(new File(directory + name + ".zip"));
    try {
      ZipEntry entry = zipFile.getEntry(name);
      if (entry == null) {
        throw new IOException(name + ".zip holds no " + name);
      }
      // An entry whose recorded size differs from the format's tile size is rejected before
      // reading.
      if (entry.getSize() != filesize) {
        throw new IOException(name + " has illegal size " + entry.getSize() + ", expected " + filesize);
      }

      InputStream is = zipFile.getInputStream(entry);
      byte[] file = new byte[filesize];

      int pos = 0;
      int read = 0;
      // read may return fewer bytes than asked, so the loop continues until the buffer is full; -1
      // before that means the entry is short.
      while (pos < filesize && read >= 0) {
        read = is.read(file, pos, filesize - pos);
        if (read < 0)
          throw new IOException("EOF in " + name + " after " + pos + "/" + filesize + " bytes");
        pos += read;
      }

      is.close();

      return file;
    } finally {
      // Closing the zip also closes an entry stream left open by an error.
      zipFile.close();
    }

  }

  /**
   * Compares the height at (lat, lon) with points distance degrees away in eight directions 45
   * degrees apart, where 0 points toward growing longitude and 90 toward growing latitude. Slope
   * is the height difference over the metres from Spherical.greatCircleMeters. Returns {center
   * height, steepest slope magnitude, direction}; a positive direction means the ground falls that
   * way and a negative one that it rises. Any height failure propagates.
   */
  public double[] gradient(double lat, double lon, double distance) throws IllegalArgumentException {

    double center = height(lat, lon);
    double biggestGradient = Double.NaN;
    double direction = Double.NaN;
    double degr = 0;
    for (; degr < 360; degr += 45) {
      double gradlat = lat + distance * Math.sin(degr * Math.PI / 180);
      double gradlon = lon + distance * Math.cos(degr * Math.PI / 180);
      double altitude = height(gradlat, gradlon);
      if (!Double.isNaN(altitude)) {
        double grad = (center - altitude) / Spherical.greatCircleMeters(lat, lon, gradlat, gradlon);
        // The first measurement is taken whatever its sign; later ones replace it only when their
        // magnitude is larger.
        if (Double.isNaN(biggestGradient))
          if (grad > 0) {
            biggestGradient = grad;
            direction = degr;
          } else {
            biggestGradient = -grad;
            direction = -degr;
          }
        else if (grad > biggestGradient) {
          biggestGradient = grad;
          direction = degr;
        } else if (-grad > biggestGradient) {
          biggestGradient = -grad;
          direction = -degr;
        }
      }
    }

    if (Double.isNaN(biggestGradient))
      throw new IllegalArgumentException("Too few measurements to compute gradient");
    double[] res = new double[3];
    res[0] = center;
    res[1] = biggestGradient;
    res[2] = direction;

    return res;
  }

  /**
   * Returns, for each entry of level, a list of polylines of {lat, lon} points. Heights are
   * sampled on a regular grid over the box, each grid cell records where the level crosses its
   * four edges, and collectContourChain links those crossings into lines cell by cell.
   */
  public ArrayList<ArrayList<ArrayList<double[]>>> contourLines(double[] level, double from_lat, double from_lon, double to_lat,
      double to_lon, double resolution) {

    // Grid spacing is 4 divided by resolution. Example: resolution 100000 gives 4e-5, so a box
    // 0.0011 tall gets ceil(27.5) = 28 latitude steps.
    double gridSpacingMeters = 4;
    double gridSpacing = gridSpacingMeters / resolution;
    if (from_lat >= to_lat)
      throw new IllegalArgumentException("Illegal Lat range: " + from_lat + " should less that " + to_lat);
    if (from_lon >= to_lon)
      throw new IllegalArgumentException("Illegal Lon range: " + from_lon + " should less that " + to_lon);
    if (gridSpacing < 1e-8)
      throw new IllegalArgumentException("Illegal resultion: " + gridSpacing);

    int latsteps = (int) (Math.ceil((to_lat - from_lat) / gridSpacing));
    int lonsteps = (int) (Math.ceil((to_lon - from_lon) / gridSpacing));
    // Dividing the box evenly puts the last grid line on to_lat and to_lon, with a spacing no
    // larger than gridSpacing.
    double latspacing = (to_lat - from_lat) / latsteps;
    double lonspacing = (to_lon - from_lon) / lonsteps;

    double[][] grid = new double[latsteps + 1][lonsteps + 1];
    for (int lai = 0; lai <= latsteps; lai++) {
      for (int loi = 0; loi <= lonsteps; loi++) {
        double lat = from_lat + lai * latspacing;
        double lon = from_lon + loi * lonspacing;
        try {
          // Points without a height become NaN; cells touching them produce no crossings.
          grid[lai][loi] = height(lat, lon);
        } catch (IllegalArgumentException ex) {
          grid[lai][loi] = Double.NaN;
        }
      }
    }

    ArrayList<ArrayList<ArrayList<double[]>>> all = new ArrayList<ArrayList<ArrayList<double[]>>>();

    for (double lv : level) {
      // Per cell, four crossing points or null: 0 on the lower-latitude edge, 1 on the
      // lower-longitude edge, 2 on the higher-longitude edge, 3 on the higher-latitude edge. A
      // cell with no crossing stays null.
      double[][][][] gridIntersectLeftBottomHeight = new double[latsteps][lonsteps][][];
      for (int lai = 0; lai < latsteps; lai++) {
        for (int loi = 0; loi < lonsteps; loi++) {
          if ((!Double.isNaN(grid[lai][loi])) && (!Double.isNaN(grid[lai + 1][loi])) && (!Double.isNaN(grid[lai][loi + 1]))
              && (!Double.isNaN(grid[lai + 1][loi + 1]))) {
            double la = from_lat + lai * latspacing;
            double lo = from_lon + loi * lonspacing;
            double la1 = from_lat + (lai + 1) * latspacing;
            double lo1 = from_lon + (loi + 1) * lonspacing;
            double z00 = grid[lai][loi];
            double z01 = grid[lai][loi + 1];
            double z10 = grid[lai + 1][loi];
            double z11 = grid[lai + 1][loi + 1];
            double[] point0Above = null, point1Above = null, point2Above = null, point3Above = null;
            // Edge 0 is the lower neighbour's edge 3, and edge 1 is the left neighbour's edge 2,
            // so the same point array is reused and both cells hold the identical crossing.
            if ((lai > 0) && (gridIntersectLeftBottomHeight[lai - 1][loi] != null)
                && (gridIntersectLeftBottomHeight[lai - 1][loi][3] != null))
              point0Above = gridIntersectLeftBottomHeight[lai - 1][loi][3];
            else
              point0Above = heightPointBetween(lv, z00, z01, la, lo, la, lo1);
            if ((loi > 0) && (gridIntersectLeftBottomHeight[lai][loi - 1] != null)
                && (gridIntersectLeftBottomHeight[lai][loi - 1][2] != null))
              point1Above = gridIntersectLeftBottomHeight[lai][loi - 1][2];
            else
              point1Above = heightPointBetween(lv, z00, z10, la, lo, la1, lo);
            point2Above = heightPointBetween(lv, z11, z01, la1, lo1, la, lo1);
            point3Above = heightPointBetween(lv, z11, z10, la1, lo1, la1, lo);

            if (point0Above != null || point1Above != null || point2Above != null || point3Above != null) {
              gridIntersectLeftBottomHeight[lai][loi] = new double[4][];
              gridIntersectLeftBottomHeight[lai][loi][0] = point0Above;
              gridIntersectLeftBottomHeight[lai][loi][1] = point1Above;
              gridIntersectLeftBottomHeight[lai][loi][2] = point2Above;
              gridIntersectLeftBottomHeight[lai][loi][3] = point3Above;
            }
          }
        }
      }

      ArrayList<ArrayList<double[]>> lines = new ArrayList<ArrayList<double[]>>();
      all.add(lines);

      for (int lai = 0; lai < latsteps; lai++) {

        for (int loi = 0; loi < lonsteps; loi++) {
          // One cell with four crossings can feed two lines, so the cell is revisited while
          // collectContourChain leaves an array in it.
          while (gridIntersectLeftBottomHeight[lai][loi] != null) {
            ArrayList<double[]> line = collectContourChain(gridIntersectLeftBottomHeight, lai, loi);
            lines.add(line);
          }
        }
      }
    }

    return all;

  }

  /**
   * Starts a line at cell (lai, loi) and walks through neighbouring cells, consuming each crossing
   * it passes, until it leaves the grid or reaches a cleared cell. goon holds the edge just left:
   * '0' moves to lai-1, '1' to loi-1, '2' to loi+1, '3' to lai+1.
   */
  private ArrayList<double[]> collectContourChain(double[][][][] gridIntersectLeftBottomHeight, int lai, int loi) {
    // A space, matching no direction, until the start cell chooses one.
    char goon = 32;
    ArrayList<double[]> line = new ArrayList<double[]>();
    StringBuffer dirs = new StringBuffer();
    double[][] points = gridIntersectLeftBottomHeight[lai][loi];
    if (points[0] != null)
      dirs.append("0");
    if (points[1] != null)
      dirs.append("1");
    if (points[2] != null)
      dirs.append("2");
    if (points[3] != null)
      dirs.append("3");
    String d = dirs.toString();
    // A cell with two crossings becomes a segment between them, and the walk leaves through the
    // higher-numbered edge; e.g. crossings on edges 1 and 3 start the line there and continue into
    // cell lai+1.
    if (d.equals("01")) {
      line.add(points[0]);
      line.add(points[1]);
      goon = '1';
      gridIntersectLeftBottomHeight[lai][loi] = null;
    } else if (d.equals("02")) {
      line.add(points[0]);
      line.add(points[2]);
      goon = '2';
      gridIntersectLeftBottomHeight[lai][loi] = null;
    } else if (d.equals("03")) {
      line.add(points[0]);
      line.add(points[3]);
      goon = '3';
      gridIntersectLeftBottomHeight[lai][loi] = null;
    } else if (d.equals("12")) {
      line.add(points[1]);
      line.add(points[2]);
      goon = '2';
      gridIntersectLeftBottomHeight[lai][loi] = null;
    } else if (d.equals("13")) {
      line.add(points[1]);
      line.add(points[3]);
      goon = '3';
      gridIntersectLeftBottomHeight[lai][loi] = null;
    } else if (d.equals("23")) {
      line.add(points[2]);
      line.add(points[3]);
      goon = '3';
      gridIntersectLeftBottomHeight[lai][loi] = null;
    } else if (d.equals("0123")) {
      line.add(points[0]);
      line.add(points[1]);
      gridIntersectLeftBottomHeight[lai][loi][0] = null;
      gridIntersectLeftBottomHeight[lai][loi][1] = null;
      goon = '1';
    } else {
      gridIntersectLeftBottomHeight[lai][loi][0] = null;
      gridIntersectLeftBottomHeight[lai][loi][1] = null;
      gridIntersectLeftBottomHeight[lai][loi][2] = null;
      gridIntersectLeftBottomHeight[lai][loi][3] = null;
      return line;
    }
    switch (goon) {
    case '0':
      lai--;
      break;
    case '1':
      loi--;
      break;
    case '2':
      loi++;
      break;
    case '3':
      lai++;
      break;
    }
    // In each next cell the edge entered through is opposite the edge left (0 with 3, 1 with 2);
    // that crossing is already the line's last point, so it is cleared instead of added.
    while (lai >= 0 && loi >= 0 && lai < gridIntersectLeftBottomHeight.length && loi < gridIntersectLeftBottomHeight[lai].length
        && gridIntersectLeftBottomHeight[lai][loi] != null) {
      dirs = new StringBuffer();
      points = gridIntersectLeftBottomHeight[lai][loi];
      if (points[0] != null) {
        if (goon == '3')
          points[0] = null;
        else
          dirs.append("0");
      }
      if (points[1] != null) {
        if (goon == '2')
          points[1] = null;
        else
          dirs.append("1");
      }
      if (points[2] != null) {
        if (goon == '1')
          points[2] = null;
        else
          dirs.append("2");
      }
      if (points[3] != null) {
        if (goon == '0')
          points[3] = null;
        else
          dirs.append("3");
      }
      d = dirs.toString();
      // One crossing left means the line passes straight through; it is added and the whole cell
      // is cleared.
      if (d.equals("0")) {
        line.add(points[0]);
        goon = '0';
        gridIntersectLeftBottomHeight[lai][loi] = null;
      } else if (d.equals("1")) {
        line.add(points[1]);
        goon = '1';
        gridIntersectLeftBottomHeight[lai][loi] = null;
      } else if (d.equals("2")) {
        line.add(points[2]);
        goon = '2';
        gridIntersectLeftBottomHeight[lai][loi] = null;
      } else if (d.equals("3")) {
        line.add(points[3]);
        goon = '3';
        gridIntersectLeftBottomHeight[lai][loi] = null;
      } else if (d.equals("123")) {
        line.add(points[1]);
        goon = '1';
        gridIntersectLeftBottomHeight[lai][loi][1] = null;
      } else if (d.equals("023")) {
        line.add(points[0]);
        goon = '0';
        gridIntersectLeftBottomHeight[lai][loi][0] = null;
      } else if (d.equals("013")) {
        line.add(points[0]);
        goon = '0';
        gridIntersectLeftBottomHeight[lai][loi][0] = null;
      } else if (d.equals("012")) {
        line.add(points[0]);
        goon = '0';
        gridIntersectLeftBottomHeight[lai][loi][0] = null;
      } else {
        gridIntersectLeftBottomHeight[lai][loi][0] = null;
        gridIntersectLeftBottomHeight[lai][loi][1] = null;
        gridIntersectLeftBottomHeight[lai][loi][2] = null;
        gridIntersectLeftBottomHeight[lai][loi][3] = null;
        return line;
      }
      switch (goon) {
      case '0':
        lai--;
        break;
      case '1':
        loi--;
        break;
      case '2':
        loi++;
        break;
      case '3':
        lai++;
        break;
      }
    }

    return line;

  }

  /**
   * Returns where the level crosses the edge from (la, lo) to (la1, lo1) by linear interpolation,
   * or null. After the ends are ordered so z1 <= z2, the test counts a level equal to the lower
   * end but not the upper one, and never matches when z1 equals z2. Example: lev 500, z1 480, z2
   * 520 gives rel 0.5, the edge midpoint.
   */
  private double[] heightPointBetween(double lev, double z1, double z2, double la, double lo, double la1, double lo1) {
    if (z1 > z2) {
      double t_z = z1;
      z1 = z2;
      z2 = t_z;
      double t_la = la;
      la = la1;
      la1 = t_la;
      double t_lo = lo;
      lo = lo1;
      lo1 = t_lo;
    }
    if (z1 <= lev && lev < z2) {
      double rel = (lev - z1) / (z2 - z1);
      double latIntersect = la + (la1 - la) * rel;
      double lonIntersect = lo + (lo1 - lo) * rel;
      double[] point = new double[2];
      point[0] = latIntersect;
      point[1] = lonIntersect;
      return point;
    } else {
      return null;
    }
  }

  /**
   * Share of getFile calls served without reading a file; it is NaN before the first call, since
   * 0/0 in float is NaN.
   */
  public float cacheHitRatio() {
    return (1.0f * cacheHitCnt) / getCnt;
  }

  /**
   * Calls that read a file, per million calls; also NaN before any call.
   */
  public double cacheFailsPerMillion() {
    return (1000000. * (getCnt - cacheHitCnt)) / getCnt;
  }

}
