/*
 * Runs LineCollector in separate processes with -saveexit, against a tile server and a routing
 * server started once for the class, and checks the point files each run writes back along with
 * its exit code and output. run puts the -m option for the tile server ahead of each argument
 * list, and don() gives the routing server's address in host#port form. read parses files of
 * lat,lon lines and write creates them, so a test can feed points in and compare what comes out.
 * The tests cover saving unchanged, thinning NMEA tracks, map matching with -mm1 and -mm2, and
 * refused option combinations.
 */
package pp.dorenda.client2.testapp;

import static org.junit.Assert.*;
import static pp.dorenda.client2.testapp.TestSupport.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.RoutingServer;
import stubs.TileServer;

/** LineCollector in batch use (-saveexit), one JVM a run, against both stand-ins. */
public class LineCollectorBatchTest {
  private static final String MAIN = "pp.dorenda.client2.testapp.LineCollector";

  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  private static TileServer tiles;
  private static RoutingServer routing;

  @BeforeClass
  public static void startStandIns() throws Exception {
    tiles = new TileServer(49.0, 8.4);
    tiles.start(0);
    routing = new RoutingServer(sample("network.txt").getPath(), 200);
    routing.start(0);
  }

  @AfterClass
  public static void stopStandIns() throws Exception {
    tiles.stop();
    routing.stop();
  }

  private static Program run(String... args) throws Exception {
    // Two extra slots hold -m and its value, ahead of the caller's arguments, which are copied
    // from index 2.
    String[] all = new String[args.length + 2];
    all[0] = "-m";
    all[1] = "webservice;localhost:" + tiles.getPort();
    System.arraycopy(args, 0, all, 2, args.length);
    return new Program(tmp.getRoot(), MAIN, all);
  }

  private static String don() {
    return "localhost#" + routing.getPort();
  }

  private static List<double[]> read(File f) throws Exception {
    ArrayList<double[]> points = new ArrayList<double[]>();
    for (String line : Files.readAllLines(f.toPath())) {
      // Only the first two comma-separated fields are used, as latitude and longitude; a line
      // without a comma fails with an exception.
      String[] p = line.split(",");
      points.add(new double[] {Double.parseDouble(p[0]), Double.parseDouble(p[1])});
    }
    return points;
  }

  private static File write(String name, String... lines) throws Exception {
    File f = new File(tmp.getRoot(), name);
    Files.write(f.toPath(), Arrays.asList(lines));
    return f;
  }

  @Test
  public void linesAndNmeaTracksAreReadReducedAndSaved() throws Exception {
    File lines = new File(tmp.getRoot(), "lines.txt");
    Files.copy(sample("lines.txt").toPath(), lines.toPath());
    List<double[]> before = read(lines);
    // ddmm.mmmm: 49 degrees 0.012 minutes north, 8 degrees 24.0 + 0.06 i minutes east, 73 m apart
    ArrayList<String> nmea = new ArrayList<String>();
    // Seven sentences carry a position, yet the run below reports 6 input points.
    nmea.add("$GPGGA,120000,4900.0120,N,00824.0000,E,1,08,0.9,100.0,M,46.9,M,,*47");
    // i runs from 0 to 5, so the longitude minutes go 24.0000, 24.0600 ... 24.3000, formatted with
    // %07.4f behind 008; 0.06 minutes is 0.001 degrees, about 73 m at this latitude.
    for (int i = 0; i < 6; i++)
      nmea.add(String.format(java.util.Locale.US, "$GPRMC,12000%d,A,4900.0120,N,008%07.4f,E,0.0,0.0,010120,,,A", i, 24 + 0.06 * i));
    // a receiver without a fix leaves the position fields empty
    nmea.add("$GPRMC,120006,V,,,,,,,010120,,,N");
    File track = write("track.nmea", nmea.toArray(new String[0]));
    Files.copy(track.toPath(), new File(tmp.getRoot(), "track2.nmea").toPath());
    Files.copy(track.toPath(), new File(tmp.getRoot(), "south.nmea").toPath());
    List<String> south = new ArrayList<String>(Files.readAllLines(track.toPath()));
    // Index 1 is the first RMC sentence; with S and W its position turns into -49.0002/-8.4, which
    // the south.nmea.txt check expects.
    south.set(1, south.get(1).replace(",N,", ",S,").replace(",E,", ",W,"));
    Files.write(new File(tmp.getRoot(), "south.nmea").toPath(), south);

    Program save = run("-f", lines.getPath(), "-saveexit");
    // -r1 2 keeps every second of the 6 points, those at 8.4, 8.402 and 8.404; the output goes to
    // track.nmea.txt, the input name plus .txt.
    Program everySecond = run("-nmea", track.getPath(), "-r1", "2", "-saveexit");
    // With -r2 140 and points 73 m apart, 3 points again remain, the third at 8.404, as checked
    // below.
    Program apart = run("-nmea", new File(tmp.getRoot(), "track2.nmea").getPath(), "-r2", "140", "-saveexit");
    Program southWest = run("-nmea", new File(tmp.getRoot(), "south.nmea").getPath(), "-saveexit");
    Program missing = run("-f", new File(tmp.getRoot(), "new.txt").getPath(), "-saveexit");
    for (Program p : new Program[] {save, everySecond, apart, southWest, missing})
      assertEquals(p.out(), 0, p.exitCode());

    // Saving the unchanged lines.txt must write back exactly the same coordinates, hence the
    // tolerance of 0.
    List<double[]> after = read(lines);
    assertEquals(before.size(), after.size());
    for (int i = 0; i < before.size(); i++)
      assertArrayEquals(before.get(i), after.get(i), 0);
    List<double[]> second = read(new File(tmp.getRoot(), "track.nmea.txt"));
    assertEquals(3, second.size());
    for (int i = 0; i < 3; i++)
      assertArrayEquals(new double[] {49.0002, 8.4 + 0.002 * i}, second.get(i), 1e-9);
    assertTrue(everySecond.out().contains("Keep 3 from 6 input points"));
    List<double[]> spaced = read(new File(tmp.getRoot(), "track2.nmea.txt"));
    assertEquals(3, spaced.size());
    assertArrayEquals(new double[] {49.0002, 8.404}, spaced.get(2), 1e-9);
    assertArrayEquals(new double[] {-49.0002, -8.4}, read(new File(tmp.getRoot(), "south.nmea.txt")).get(0), 1e-9);
    assertTrue(missing.out().contains("does not exist"));
    // The missing input file is reported, and then it is created empty on save.
    assertEquals(0, new File(tmp.getRoot(), "new.txt").length());
  }

  @Test
  public void mapMatchingMovesPointsOntoTheNetwork() throws Exception {
    // Five points lie beside the network; -mm1 moves each one onto it, as 'success: 5' and the
    // expected positions show.
    String[] offRoad = {"49.0003,8.401", "49.0002,8.4035", "48.9998,8.407", "49.001,8.4047", "49.0038,8.4053"};
    File simple = write("simple.txt", offRoad);
    Program mm1 = run("-f", simple.getPath(), "-don", don(), "-mm1", "-saveexit");
    assertEquals(mm1.out(), 0, mm1.exitCode());
    assertTrue(mm1.out().contains("success: 5"));
    List<double[]> matched = read(simple);
    double[][] expected = {{49.0, 8.401}, {49.0, 8.4035}, {49.0, 8.407}, {49.001, 8.405}, {49.004, 8.4053}};
    for (int i = 0; i < expected.length; i++)
      assertArrayEquals(expected[i], matched.get(i), 1e-6);

    // -mm2: a road and, 22 m south of it, a street that no route reaches; the line runs between them,
    // nearer to that street at its second and third point
    RoutingServer road = new RoutingServer(write("road.txt", "49.020,8.430 49.020,8.440", "49.0198,8.4345 49.0198,8.4365").getPath(), 30);
    road.start(0);
    try {
      File complex = write("complex.txt", "49.02,8.432", "49.01992,8.435", "49.01992,8.436", "49.02,8.439");
      // All four points are expected at latitude 49.02 with unchanged longitudes, that is on the
      // road rather than on the street 0.0002 degrees south.
      Program mm2 = run("-f", complex.getPath(), "-don", "localhost#" + road.getPort(), "-mm2", "-saveexit");
      assertEquals(mm2.out(), 0, mm2.exitCode());
      List<double[]> throughRoutes = read(complex);
      double[][] onRoad = {{49.02, 8.432}, {49.02, 8.435}, {49.02, 8.436}, {49.02, 8.439}};
      for (int i = 0; i < onRoad.length; i++)
        assertArrayEquals(onRoad[i], throughRoutes.get(i), 1e-6);
    } finally {
      road.stop();
    }
  }

  @Test
  public void missingOrWrongServiceOptionsAreRefused() throws Exception {
    int closed;
    // Opening and closing a server socket yields a port number with nothing listening on it
    // afterwards, for the unreachable case.
    try (ServerSocket s = new ServerSocket(0)) {
      closed = s.getLocalPort();
    }
    File lines = write("l.txt", "49.0,8.4");
    Program unreachable = run("-f", lines.getPath(), "-don", "localhost#" + closed, "-saveexit");
    Program noService = run("-f", lines.getPath(), "-mm1", "-saveexit");
    Program both = run("-f", lines.getPath(), "-don", don(), "-mm1", "-mm2", "-saveexit");
    // The -don value needs host#port, so a bare host name is refused.
    Program badHost = run("-f", lines.getPath(), "-don", "localhost", "-saveexit");
    assertEquals(1, unreachable.exitCode());
    assertTrue(unreachable.out(), unreachable.out().contains("Cannot establish access to donavio2 service"));
    assertEquals(1, noService.exitCode());
    assertTrue(noService.out().contains("-mm1 or -mm2 without donavio2 access"));
    assertEquals(1, both.exitCode());
    assertTrue(both.out().contains("-mm1 and -mm2 not both allowed"));
    assertEquals(1, badHost.exitCode());
    assertTrue(badHost.out().contains("Host#Port: localhost"));
  }
}
