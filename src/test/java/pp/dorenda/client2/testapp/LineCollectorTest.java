package pp.dorenda.client2.testapp;

import static org.junit.Assert.*;
import static pp.dorenda.client2.testapp.TestSupport.*;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import com.vividsolutions.jts.geom.Coordinate;

import fu.geo.Spherical;
import pp.dorenda.client2.MapWidget;
import pp.donavio2.client.Route;
import pp.donavio2.client.RouteLink;
import stubs.RoutingServer;
import stubs.TileServer;

/** LineCollector as its user starts it with -comproute, against both stand-ins, then edited with the mouse. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LineCollectorTest {
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  private static TileServer tiles;
  private static RoutingServer routing;
  private static LineCollector frame;
  private static MapWidget map;
  private static LCOverlay overlay;
  private static File lines;

  @BeforeClass
  public static void startLineCollector() throws Exception {
    tiles = new TileServer(49.0, 8.4);
    tiles.start(0);
    routing = new RoutingServer(sample("network.txt").getPath(), 200);
    routing.start(0);
    lines = new File(tmp.getRoot(), "lines.txt");
    // The sample is copied because saving rewrites this file.
    Files.copy(sample("lines.txt").toPath(), lines.toPath(), StandardCopyOption.REPLACE_EXISTING);
    LineCollector.main(new String[] {"-m", "webservice;localhost:" + tiles.getPort(), "-f", lines.getPath(),
        "-don", "localhost#" + routing.getPort(), "-comproute"});
    frame = frame(LineCollector.class);
    map = find(frame, MapWidget.class, m -> true);
    // The private lcOverlay field of the frame, read through reflection.
    overlay = field(frame, "lcOverlay");
    // painted once, so that the map knows its size for geo2Pixel and pixel2Geo
    paint(map);
  }

  @AfterClass
  public static void stop() throws Exception {
    frame.dispose();
    tiles.stop();
    routing.stop();
  }

  /**
   * The lists hold {latitudeE6, longitudeE6}, printed as "lat/lon". For example, {49000000,
   * 8405000} prints as "49000000/8405000".
   */
  private static List<String> positions(String listName) throws Exception {
    ArrayList<int[]> list = field(overlay, listName);
    ArrayList<String> s = new ArrayList<String>();
    for (int[] p : list)
      s.add(p[0] + "/" + p[1]);
    return s;
  }

  private static Point pixel(int[] point) {
    // Coordinate takes x = longitude and y = latitude, hence the swapped indices. For example,
    // {49000000, 8405000} becomes Coordinate(8.405, 49.0).
    return map.geo2Pixel(new Coordinate(point[1] / 1e6, point[0] / 1e6));
  }

  /**
   * Runs first in name order. It checks the state right after start, before the next test edits
   * the shared points.
   */
  @Test
  public void comprouteFlagsGapsLongRoutesUTurnsAndAmbiguousPoints() throws Exception {
    assertTrue(overlay.hasAmbsOrGaps());
    // the junction lies on three links
    assertEquals(Arrays.asList("49000000/8405000"), positions("ambs"));
    // from the dead end there is no way to the street on its own
    assertEquals(Arrays.asList("49003000/8406000"), positions("gaps"));
    // from the north street the way to the dead end goes round by the west, the main and the side street
    assertEquals(Arrays.asList("49004000/8404000"), positions("longs"));
    // the line goes back the way it came on the side street and on the north street
    assertEquals(Arrays.asList("49001500/8405000", "49004000/8409000"), positions("uturns"));
    ArrayList<?> routes = field(overlay, "allRoutes");
    assertEquals(6, routes.size());
  }

  @Test
  public void pointsAreEditedWithTheMouse() throws Exception {
    assertTrue(overlay.hasAmbsOrGaps());
    ArrayList<int[]> points = field(overlay, "points");
    assertEquals(8, points.size());
    // A fixed view at zoom 2 and angle 0, so the pixel positions below map to known coordinates.
    edt(() -> map.setCenterPosition(49001500, 8404000, 2, 0f));

    // a click beside the line adds a point at the end
    click(map, 40, 40, 0);
    assertEquals(9, points.size());
    // pixel2Geo's y is the latitude. The allowed difference is one E6 unit.
    assertEquals(map.pixel2Geo(new Point(40, 40)).y * 1e6, points.get(8)[0], 1);
    // Any change to the points drops the computed routes.
    assertNull(field(overlay, "allRoutes"));
    // a click on a point deletes it
    Point p = pixel(points.get(8));
    // A click 3 px right and 2 px up of the point still hits it.
    click(map, p.x + 3, p.y - 2, 0);
    assertEquals(8, points.size());
    // Alt inserts the midpoint behind a point
    int[] a = points.get(3), b = points.get(4);
    p = pixel(a);
    click(map, p.x, p.y, InputEvent.ALT_DOWN_MASK);
    assertEquals(9, points.size());
    // The midpoint in E6 units, truncated by integer division.
    assertArrayEquals(new int[] {(a[0] + b[0]) / 2, (a[1] + b[1]) / 2}, points.get(4));
    // Shift drags a point along
    p = pixel(points.get(4));
    mouse(map, MouseEvent.MOUSE_PRESSED, p.x + 2, p.y, InputEvent.SHIFT_DOWN_MASK);
    mouse(map, MouseEvent.MOUSE_DRAGGED, p.x + 12, p.y + 5, InputEvent.SHIFT_DOWN_MASK);
    mouse(map, MouseEvent.MOUSE_RELEASED, p.x + 22, p.y + 10, InputEvent.SHIFT_DOWN_MASK);
    // The grab point was 2 px right of the point, so the point moves by the mouse's travel of 20
    // px right and 10 px down.
    Coordinate moved = map.pixel2Geo(new Point(p.x + 20, p.y + 10));
    // within a pixel
    assertEquals(moved.y * 1e6, points.get(4)[0], 20);
    assertEquals(moved.x * 1e6, points.get(4)[1], 30);

    // Shift cuts the trail behind a point and saves it when asked
    List<int[]> trail = new ArrayList<int[]>(points.subList(7, 9));
    p = pixel(points.get(6));
    // The click opens modal dialogs, so it is queued without waiting, and answerDialog answers
    // each dialog in turn.
    clickLater(map, p.x, p.y, InputEvent.SHIFT_DOWN_MASK);
    assertEquals("Really remove trail?", answerDialog(JOptionPane.YES_OPTION));
    File trailFile = new File(tmp.getRoot(), "lines_trail.txt");
    assertEquals("Save removed trail to '" + trailFile.getPath() + "'?", answerDialog(JOptionPane.YES_OPTION));
    // An empty task on the event thread, so that work queued before it is finished before the
    // checks.
    edt(() -> {});
    assertEquals(7, points.size());
    assertEquals(Arrays.asList(line(trail.get(0)), line(trail.get(1))), Files.readAllLines(trailFile.toPath()));
    // Ctrl cuts the lead before a point; a No keeps it
    p = pixel(points.get(2));
    clickLater(map, p.x, p.y, InputEvent.CTRL_DOWN_MASK);
    assertEquals("Really remove lead?", answerDialog(JOptionPane.NO_OPTION));
    edt(() -> {});
    assertEquals(7, points.size());
    int[] first = points.get(2);
    clickLater(map, p.x, p.y, InputEvent.CTRL_DOWN_MASK);
    answerDialog(JOptionPane.YES_OPTION);
    // The second dialog offers to save the removed lead. No means no lines_lead.txt is written.
    answerDialog(JOptionPane.NO_OPTION);
    edt(() -> {});
    // Cutting before index 2 removes two of the 7 points. The clicked point becomes the first one,
    // as the same array object.
    assertEquals(5, points.size());
    assertSame(first, points.get(0));
    assertFalse(new File(tmp.getRoot(), "lines_lead.txt").exists());

    // Shift+Ctrl on a point shows the route to the next one: from the side street by the main street (a
    // pixel of it) to the west street; the straight line stays
    Point onMain = map.geo2Pixel(new Coordinate(8.4025, 49.0));
    assertFalse(near(paint(map).getRGB(onMain.x, onMain.y), 0, 255, 0, 0));
    p = pixel(points.get(0));
    click(map, p.x, p.y, InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK);
    // The route appears only after a request to the routing server, so the test waits for the
    // field.
    waitUntil("the single route", () -> {
      try {
        return field(overlay, "route") != null;
      } catch (Exception e) {
        return false;
      }
    });
    Route route = field(overlay, "route");
    RouteLink firstLink = route.getLink(0), lastLink = route.getLink(route.cntLinks() - 1);
    // The route starts within 10 m of the side-street point and ends within 1 m of the west-street
    // point.
    assertEquals(0, Spherical.greatCircleMeters(firstLink.latitudes[0], firstLink.longitudes[0], 49.0015, 8.4051), 10);
    assertEquals(0, Spherical.greatCircleMeters(lastLink.latitudes[lastLink.latitudes.length - 1],
        lastLink.longitudes[lastLink.longitudes.length - 1], 49.002, 8.4), 1);
    assertTrue(near(paint(map).getRGB(onMain.x, onMain.y), 0, 255, 0, 0));
    assertTrue(blueLineShown(points));

    // Shift+Ctrl beside the line swaps the straight lines for all routes, and back
    click(map, 40, 40, InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK);
    // (waits for the routes; each of them found)
    assertFalse(overlay.hasAmbsOrGaps());
    assertNull(field(overlay, "route"));
    assertFalse(blueLineShown(points));
    click(map, 40, 40, InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK);
    assertTrue(blueLineShown(points));
  }

  /** Whether the straight blue line from the first point to the second shows at its middle. */
  private static boolean blueLineShown(List<int[]> points) throws Exception {
    Point a = pixel(points.get(0)), b = pixel(points.get(1));
    // The pixel halfway between the two points, where only the straight line can be.
    return near(paint(map).getRGB((a.x + b.x) / 2, (a.y + b.y) / 2), 0, 0, 255, 0);
  }

  private static String line(int[] point) {
    // "lat,lon" in degrees, the form the trail file holds. For example, {49001500, 8405000} gives
    // "49.0015,8.405".
    return point[0] / 1e6 + "," + point[1] / 1e6;
  }
}
