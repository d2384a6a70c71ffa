/*
 * Starts TestActivity in separate processes that save a screenshot with -shot, once for each kind
 * of map access, and checks pixel colours against the tiles each source provides. Before the
 * tests, a tile server starts and two tile folders are built in the temporary folder. dirmap holds
 * red tiles under names that FileAccess computes, and mz holds two zips named and filled through
 * MultiZipAccess's private methods, called by reflection. A further test reads tiles through three
 * access kinds in this JVM and counts open file descriptors, and the last one checks the messages
 * and exit codes for help and faulty options.
 */
package pp.dorenda.client2.testapp;

import static org.junit.Assert.*;
import static pp.dorenda.client2.testapp.TestSupport.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pp.dorenda.client2.access.FileAccess;
import pp.dorenda.client2.access.HTTPAccess;
import pp.dorenda.client2.access.MapAccess;
import pp.dorenda.client2.access.MultiZipAccess;
import pp.dorenda.client2.access.WebserviceAccess;
import stubs.TileServer;

/** TestActivity started as a program, one JVM a run, with each kind of map access. */
public class TestActivityProgramTest {
  private static final String MAIN = "pp.dorenda.client2.testapp.TestActivity";

  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  private static TileServer tiles;

  @BeforeClass
  public static void startTiles() throws Exception {
    tiles = new TileServer(49.0, 8.4);
    tiles.start(0);
    // The runs below refer to these folders by their names dirmap and mz, so the return values go
    // unused here.
    directoryMap();
    multiZipMap();
  }

  @AfterClass
  public static void stopTiles() {
    tiles.stop();
  }

  private static Program shot(String access, String shot, String... more) throws Exception {
    // Every run gets a 700 by 500 window; extra options come before -shot and its file name.
    ArrayList<String> args = new ArrayList<String>(Arrays.asList("-m", access, "-sx", "700", "-sy", "500"));
    args.addAll(Arrays.asList(more));
    args.addAll(Arrays.asList("-shot", shot));
    return new Program(tmp.getRoot(), MAIN, args.toArray(new String[0]));
  }

  private static int center(String shot) throws Exception {
    BufferedImage image = ImageIO.read(new File(tmp.getRoot(), shot));
    // Returns the packed RGB of the screenshot's centre pixel.
    return image.getRGB(image.getWidth() / 2, image.getHeight() / 2);
  }

  /** A folder with config.txt and red tiles named by FileAccess itself. */
  private static File directoryMap() throws Exception {
    File dir = tmp.newFolder("dirmap");
    Files.write(new File(dir, "config.txt").toPath(), CONFIG.getBytes(StandardCharsets.US_ASCII));
    FileAccess access = new FileAccess(dir.getPath());
    byte[] red = tile(new Color(200, 60, 60));
    // Writes a 7 by 7 block of the same tile, with x and y from -3 to 3; names may hold
    // subfolders, hence the mkdirs.
    for (int x = -3; x <= 3; x++)
      for (int y = -3; y <= 3; y++) {
        File f = new File(dir, tileName(access, File.separator, 1, x, y));
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), red);
      }
    return dir;
  }

  /** A folder with two zips, named and filled the way MultiZipAccess reads them, by its own name encoding:
      blue tiles north of 49.0, orange ones south of it. */
  private static File multiZipMap() throws Exception {
    File dir = tmp.newFolder("mz");
    Method obfuscate = MultiZipAccess.class.getDeclaredMethod("obfuscateNumber", int.class);
    obfuscate.setAccessible(true);
    int[][] bounds = {{49000001, 49100000, 8500000, 8300000, 0, 2}, {48900000, 49000000, 8500000, 8300000, 0, 2}};
    File[] zips = new File[2];
    for (int i = 0; i < 2; i++) {
      StringBuilder name = new StringBuilder("Do");
      for (int v : bounds[i])
        name.append('_').append(obfuscate.invoke(null, v));
      zips[i] = new File(dir, name + ".zip");
      // Each zip first holds only config.txt, so that the MultiZipAccess built next finds both
      // zips; they are then rewritten with their tiles.
      writeZip(zips[i], null, null);
    }
    MultiZipAccess access = new MultiZipAccess(dir.getPath(), true);
    Method tileName = MultiZipAccess.class.getDeclaredMethod("computeFilenameObfuscated", int.class, int.class, double.class, int.class, int.class);
    tileName.setAccessible(true);
    Namer namer = (x, y) -> (String)tileName.invoke(access, 0, 1, 0.0, x, y);
    writeZip(zips[0], namer, new Color(60, 60, 200));
    writeZip(zips[1], namer, new Color(200, 160, 20));
    return dir;
  }

  interface Namer {
    String name(int x, int y) throws Exception;
  }

  /**
   * Writes config.txt and, when a namer is given, 49 entries of one plain tile in the colour,
   * named by namer for x and y from -3 to 3; an existing file is overwritten.
   */
  private static void writeZip(File zip, Namer namer, Color color) throws Exception {
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
      out.putNextEntry(new ZipEntry("config.txt"));
      out.write(CONFIG.getBytes(StandardCharsets.US_ASCII));
      if (namer != null) {
        byte[] plain = tile(color);
        for (int x = -3; x <= 3; x++)
          for (int y = -3; y <= 3; y++) {
            out.putNextEntry(new ZipEntry(namer.name(x, y)));
            out.write(plain);
          }
      }
    }
  }

  @Test
  public void screenshotsShowTheMapFromEachAccessKind() throws Exception {
    String port = "localhost:" + tiles.getPort();
    File cache = tmp.newFolder("cache");
    // the runs wait 10 s before their screenshot, so they go side by side
    Program web = shot("webservice;" + port, "web.png", "-p", "49.0/8.4/1/90");
    Program http = shot("http;http://" + port, "http.png");
    Program dir = shot("directory;dirmap", "dir.png");
    Program mz = shot("multizip;mz", "mz.png");
    // The part after the second semicolon adds a disk cache folder, with #100 behind it.
    Program cached = shot("http;http://" + port + ";" + cache.getPath() + "#100", "cache1.png");
    for (Program p : new Program[] {web, http, dir, mz, cached})
      assertEquals(p.out(), 0, p.exitCode());
    assertTrue(web.out().contains("Create Image"));
    // 235/245/225 within 2 is the colour the tile server's tiles show at the centre.
    assertTrue(near(center("web.png"), 235, 245, 225, 2));
    assertTrue(near(center("http.png"), 235, 245, 225, 2));
    assertTrue(near(center("dir.png"), 200, 60, 60, 2));
    // the tiles north of 49.0 come from one zip, those south of it from the other
    BufferedImage zipShot = ImageIO.read(new File(tmp.getRoot(), "mz.png"));
    // The top-middle pixel comes from the northern zip, and the bottom-middle pixel from the
    // southern one.
    assertTrue(near(zipShot.getRGB(zipShot.getWidth() / 2, 0), 60, 60, 200, 2));
    assertTrue(near(zipShot.getRGB(zipShot.getWidth() / 2, zipShot.getHeight() - 1), 200, 160, 20, 2));
    assertTrue(near(center("cache1.png"), 235, 245, 225, 2));

    // the disk cache is filled, and a second run takes its tiles from there
    File[] cachedTiles = cache.listFiles((d, n) -> n.endsWith(".dca"));
    assertTrue(cachedTiles.length >= 4);
    byte[] green = tile(new Color(20, 180, 20));
    // Overwriting each cached tile with a green one shows that the second run reads the cache,
    // since a green centre could not come from the server.
    for (File f : cachedTiles)
      Files.write(f.toPath(), green);
    Program again = shot("http;http://" + port + ";" + cache.getPath() + "#100", "cache2.png");
    assertEquals(again.out(), 0, again.exitCode());
    assertTrue(near(center("cache2.png"), 20, 180, 20, 2));
  }

  @Test
  public void tilesAreReadWithoutKeepingFilesOrConnectionsOpen() throws Exception {
    for (MapAccess access : new MapAccess[] {new WebserviceAccess("localhost", tiles.getPort()),
        new HTTPAccess("http://localhost:" + tiles.getPort()), new FileAccess(new File(tmp.getRoot(), "dirmap").getPath())}) {
      assertTrue(access.getTile(0, 0, 1, 0, 0).hasImage());
      // Open descriptors are counted through /proc/self/fd after one read has set up the access;
      // the 60 further reads may add fewer than 20.
      int open = new File("/proc/self/fd").list().length;
      for (int i = 0; i < 60; i++)
        assertTrue(access.getName(), access.getTile(i % 3, i % 2, 1, 0, 0).hasImage());
      assertTrue(access.getName(), new File("/proc/self/fd").list().length < open + 20);
    }
  }

  @Test
  public void optionsAndPainterErrorsAreReported() throws Exception {
    String painter = "pp.dorenda.client2.additional.UniversalPainter";
    // Seven runs, each with one kind of option or painter problem; all but the two help runs must
    // end with exit code 1.
    Program help = new Program(tmp.getRoot(), MAIN, "-?");
    Program painterHelp = new Program(tmp.getRoot(), MAIN, "-c", painter, "-??");
    Program badArgument = new Program(tmp.getRoot(), MAIN, "-m", "directory;nowhere", "-c", painter, "-a", "missing.txt;s");
    Program noPainter = new Program(tmp.getRoot(), MAIN, "-m", "directory;nowhere", "-a", "x");
    Program badClass = new Program(tmp.getRoot(), MAIN, "-c", "no.such.Painter");
    Program badAccess = new Program(tmp.getRoot(), MAIN, "-m", "carrier-pigeon;x");
    Program missingValue = new Program(tmp.getRoot(), MAIN, "-m");

    assertEquals(0, help.exitCode());
    assertTrue(help.out().contains("-??: shows the additional painter's help"));
    assertTrue(help.out().contains("-p: set position/zoom/angle directly when opened, format lat/lon/zoom/angle"));
    assertEquals(0, painterHelp.exitCode());
    assertTrue(painterHelp.out(), painterHelp.out().contains("Help for UniversalPainter"));
    assertTrue(painterHelp.out().contains("Arguments: <filename>;<mappos>"));
    assertEquals(1, badArgument.exitCode());
    assertTrue(badArgument.out(), badArgument.out().contains("Error passing argument to additional painter #0 UniversalPainter:"));
    assertTrue(badArgument.out().contains("Error reading file 'missing.txt'"));
    assertEquals(1, noPainter.exitCode());
    assertTrue(noPainter.out().contains("Argument passed but no additional painter #0 specified"));
    assertEquals(1, badClass.exitCode());
    assertTrue(badClass.out().contains("Error instatiating additional painter #0 no.such.Painter"));
    assertEquals(1, badAccess.exitCode());
    assertTrue(badAccess.out(), badAccess.out().contains("carrier-pigeon is not a known map access defintion"));
    assertEquals(1, missingValue.exitCode());
    assertTrue(missingValue.out().contains("Last option without argument"));
  }
}
