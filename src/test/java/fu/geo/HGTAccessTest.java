package fu.geo;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HGTAccessTest {
  private static final int N = 1201;
  /**
   * 1201 samples span one degree with both edges included, so a step is 1/1200 degree.
   */
  private static final double STEP = 1.0 / (N - 1);

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** Writes an SRTM tile such as N47E008: height latitude index % 50, one spike of 1000 m; rows run north to south. */
  private void writeTile(File dir, String name, int spikeLat, int spikeLon) throws Exception {
    byte[] data = new byte[N * N * 2];
    for (int lat = 0; lat < N; lat++)
      for (int lon = 0; lon < N; lon++) {
        // Height equals the row index % 50, rising one metre per row northwards.
        int h = lat == spikeLat && lon == spikeLon ? 1000 : lat % 50;
        // Rows run north to south, so southern row lat is file row N - 1 - lat; two bytes
        // big-endian.
        int pos = 2 * (lon + (N - 1 - lat) * N);
        data[pos] = (byte)(h >> 8);
        data[pos + 1] = (byte)h;
      }
    // one void sample
    int pos = 2 * (5 + (N - 1 - 5) * N);
    data[pos] = (byte)0x80;
    data[pos + 1] = 0;
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, name + ".hgt.zip")))) {
      zip.putNextEntry(new ZipEntry(name + ".hgt"));
      zip.write(data);
    }
  }

  @Test
  public void heightsAndMinMaxFromASyntheticTile() throws Exception {
    File dir = tmp.newFolder();
    writeTile(dir, "N47E008", 20, 30);
    HGTAccess hgt = HGTAccess.fromAccessString("srtm:" + dir.getPath());
    assertEquals(12, hgt.height(47 + 12 * STEP, 8 + 3 * STEP), 1e-9);
    // Halfway between rows 12 and 13 gives 12.5; height is constant along longitude.
    assertEquals(12.5, hgt.height(47 + 12.5 * STEP, 8 + 3.7 * STEP), 1e-9);
    // getRaw answers the nearest sample: 12.2 rounds to 12, 3.6 to 4.
    assertArrayEquals(new double[] {47 + 12 * STEP, 8 + 4 * STEP, 12}, hgt.getRaw(47 + 12.2 * STEP, 8 + 3.6 * STEP), 1e-9);
    assertTrue(Double.isNaN(hgt.getRaw(47 + 5 * STEP, 8 + 5 * STEP)[2]));
    try {
      // Interpolating next to the void sample throws.
      hgt.height(47 + 5.5 * STEP, 8 + 5.5 * STEP);
      fail("void sample");
    } catch (IllegalArgumentException expected) {
    }
    try {
      hgt.height(48.5, 8.5);
      fail("no tile");
    } catch (IllegalArgumentException expected) {
    }
    // a zip without the tile's entry is no tile either, and a box over it has no heights
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "N46E008.hgt.zip")))) {
      zip.putNextEntry(new ZipEntry("readme.txt"));
    }
    try {
      hgt.height(46.5, 8.5);
      fail("no entry");
    } catch (IllegalArgumentException expected) {
    }
    assertTrue(Double.isNaN(hgt.getMinMax(46.5, 8.5, 46.5001, 8.5001)[0]));

    // the spike lies on the last grid lines inside the box
    double[] minmax = hgt.getMinMax(47 + 10.3 * STEP, 8 + 25.3 * STEP, 47 + 20.9 * STEP, 8 + 30.9 * STEP);
    // Min at the south edge (row 10.3); the spike at row 20, column 30 lies inside the box.
    assertEquals(10.3, minmax[0], 1e-9);
    assertEquals(1000, minmax[1], 1e-6);
    // a box between two grid lines
    minmax = hgt.getMinMax(47 + 11.2 * STEP, 8 + 1.2 * STEP, 47 + 11.6 * STEP, 8 + 1.6 * STEP);
    // Between grid lines min and max come from the box's edges.
    assertEquals(11.2, minmax[0], 1e-9);
    assertEquals(11.6, minmax[1], 1e-9);
    // west of Greenwich the spike lies on the grid line just east of the box
    writeTile(dir, "N47W009", 20, 1199);
    minmax = hgt.getMinMax(47 + 19.5 * STEP, -9 + 1197.2 * STEP, 47 + 20.5 * STEP, -9 + 1198.4 * STEP);
    assertEquals(19.5, minmax[0], 1e-6);
    assertEquals(0.6 * 20 + 0.4 * 1000, minmax[1], 1e-6);
  }
}
