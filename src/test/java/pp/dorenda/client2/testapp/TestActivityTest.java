/*
 * Drives one TestActivity window in this JVM through buttons, mouse events and text fields,
 * checking map state, field texts and painted pixels. The window is started with a tile server and
 * two UniversalPainter layers on the same geometry file, the first with ;s. Setup finds the state
 * field, the X and X' fields and the meters field by where they sit between buttons, then waits
 * until tiles show. tileShown scans the painted map for a tile colour, and pixel reads the colour
 * at a geographic position. The window is shared by all tests, so the navigation and click tests
 * set their centre and zoom first.
 */
package pp.dorenda.client2.testapp;

import static org.junit.Assert.*;
import static pp.dorenda.client2.testapp.TestSupport.*;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.vividsolutions.jts.geom.Coordinate;

import fu.geo.Spherical;
import pp.dorenda.client2.MapWidget;
import stubs.TileServer;

/** TestActivity as its user starts it, against the tile stand-in, with two painter layers. */
public class TestActivityTest {
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  private static TileServer tiles;
  private static TestActivity frame;
  private static MapWidget map;
  private static JTextField stateView, xView, xView2, meters;
  private static int[] start;
  private static String geometry;

  @BeforeClass
  public static void startTestActivity() throws Exception {
    tiles = new TileServer(49.0, 8.4);
    tiles.start(0);
    geometry = geometryFile(tmp.getRoot(), "geometry.txt").getPath();
    TestActivity.main(new String[] {"-m", "webservice;localhost:" + tiles.getPort(), "-sx", "1300", "-sy", "800",
        "-c", "pp.dorenda.client2.additional.UniversalPainter", "-a", geometry + ";s",
        "-c3", "pp.dorenda.client2.additional.UniversalPainter", "-a3", geometry});
    frame = frame(TestActivity.class);
    map = find(frame, MapWidget.class, m -> true);
    // Recorded right after start, before any test moves the map.
    start = new int[] {map.getCenterLatitudeE6(), map.getCenterLongitudeE6(), map.getZoomIndex()};
    // The state field is the one between the Turn left and Set Position buttons, judged by y
    // coordinate.
    stateView = find(frame, JTextField.class, f -> f.getY() < button(frame, "Set Position").getY() && f.getY() > button(frame, "Turn left").getY());
    JTextField[] fields = new JTextField[3];
    fields[0] = find(frame, JTextField.class, f -> f.getY() < button(frame, "Set X").getY() && f.getY() > stateView.getY());
    fields[1] = find(frame, JTextField.class, f -> f.getY() < button(frame, "Set X'").getY() && f.getY() > button(frame, "Set X").getY());
    // The meters field is the only one that cannot be edited.
    fields[2] = find(frame, JTextField.class, f -> !f.isEditable());
    xView = fields[0];
    xView2 = fields[1];
    meters = fields[2];
    waitUntil("tiles", () -> tileShown(0));
  }

  @AfterClass
  public static void stop() {
    frame.dispose();
    tiles.stop();
  }

  /**
   * Expected tile colours for map type 0 and type 1, matched within 2 per channel.
   */
  private static final int[][] TYPE_COLORS = {{235, 245, 225}, {225, 235, 250}};

  /** Whether the map shows a tile of the type somewhere in its middle. */
  private static boolean tileShown(int type) {
    try {
      BufferedImage image = paint(map);
      // Samples every seventh pixel in the middle half of the map; at a width of 1300, x runs from
      // 325 to below 975.
      for (int x = map.getWidth() / 4; x < 3 * map.getWidth() / 4; x += 7)
        for (int y = map.getHeight() / 4; y < 3 * map.getHeight() / 4; y += 7)
          if (near(image.getRGB(x, y), TYPE_COLORS[type][0], TYPE_COLORS[type][1], TYPE_COLORS[type][2], 2))
            return true;
      return false;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  private static int pixel(double lat, double lon) throws Exception {
    // Coordinate takes longitude as x and latitude as y.
    Point p = map.geo2Pixel(new Coordinate(lon, lat));
    return paint(map).getRGB(p.x, p.y);
  }

  @Test
  public void startsAtThePaintersPositionWithItsLayers() throws Exception {
    // The window opens at the painter's position, 49.001/8.401 at zoom index 2.
    assertArrayEquals(new int[] {49001000, 8401000, 2}, start);
    // The layer box has one item per layer after item 0, each labelled ON or off with the painter
    // and its argument.
    JComboBox<?> layers = find(frame, JComboBox.class, c -> c.getItemCount() == 3);
    assertEquals("ON: UniversalPainter(" + geometry + ";s)", layers.getItemAt(1));
    assertEquals("ON: UniversalPainter(" + geometry + ")", layers.getItemAt(2));
    assertTrue(near(pixel(49.0, 8.4), 255, 0, 0, 0));
    assertTrue(near(pixel(49.00225, 8.40225), 0, 255, 0, 0));
    // the hole shows the map
    assertFalse(near(pixel(49.00275, 8.40275), 0, 255, 0, 60));

    // switching both layers off shows the map under the square
    edt(() -> layers.setSelectedIndex(1));
    // Item 1 switches the first layer and item 2 the second; after item 0 is selected below, both
    // are on again.
    edt(() -> layers.setSelectedIndex(2));
    assertFalse(map.isEnabledAdditionalPainter(0) || map.isEnabledAdditionalPainter(2 - 1));
    assertEquals("off: UniversalPainter(" + geometry + ";s)", layers.getItemAt(1));
    // With the tolerance of 60, the square's spot must show the map's colour rather than red.
    assertFalse(near(pixel(49.0, 8.4), 255, 0, 0, 60));
    edt(() -> layers.setSelectedIndex(0));
    assertTrue(map.isEnabledAdditionalPainter(0) && map.isEnabledAdditionalPainter(1));
    assertEquals("ON: UniversalPainter(" + geometry + ")", layers.getItemAt(2));
    assertTrue(near(pixel(49.0, 8.4), 255, 0, 0, 0));
  }

  @Test
  public void navigationMovesTheMapAndTheStateText() throws Exception {
    // Sets the view first, since the tests share one window.
    edt(() -> map.setCenterPosition(49001000, 8401000, 2, 0f));
    edt(() -> button(frame, "Zoom in").doClick());
    // Zoom in lowers the index from 2 to 1; two Zoom out clicks then reach 3.
    assertEquals(1, map.getZoomIndex());
    assertEquals("49.001000/8.401000/1/0", stateView.getText());
    edt(() -> button(frame, "Zoom out").doClick());
    edt(() -> button(frame, "Zoom out").doClick());
    assertEquals("49.001000/8.401000/3/0", stateView.getText());
    // Turn left adds 90 degrees; two Turn right clicks from 90 go to -90, which is reported as
    // 270.
    edt(() -> button(frame, "Turn left").doClick());
    assertEquals("49.001000/8.401000/3/90", stateView.getText());
    edt(() -> button(frame, "Turn right").doClick());
    edt(() -> button(frame, "Turn right").doClick());
    assertEquals(270f, map.getAngle(), 0);
    edt(() -> button(frame, "Turn left").doClick());

    // dragging the map 30 px down and 40 px right moves the centre north and west
    mouse(map, MouseEvent.MOUSE_PRESSED, 200, 200, InputEvent.BUTTON1_DOWN_MASK);
    mouse(map, MouseEvent.MOUSE_DRAGGED, 220, 215, InputEvent.BUTTON1_DOWN_MASK);
    mouse(map, MouseEvent.MOUSE_DRAGGED, 240, 230, InputEvent.BUTTON1_DOWN_MASK);
    mouse(map, MouseEvent.MOUSE_RELEASED, 240, 230, 0);
    // Dragging 30 px downward moves the centre north by 30 divided by the pixels per degree of
    // latitude, converted to E6 units.
    assertEquals(49001000 + Math.round(30 / map.currentPixelsPerDegLatitude() * 1e6), map.getCenterLatitudeE6(), 1);
    assertEquals(8401000 - Math.round(40 / map.currentPixelsPerDegLongitude() * 1e6), map.getCenterLongitudeE6(), 1);
    assertEquals(String.format(java.util.Locale.US, "%.6f/%.6f/3/0", map.getCenterLatitudeE6() / 1e6, map.getCenterLongitudeE6() / 1e6),
        stateView.getText());

    // Set Position takes lat/lon/zoom/angle or lat/lon, and ignores text that doesn't parse
    setPosition("49.002/8.403/1/180");
    assertArrayEquals(new int[] {49002000, 8403000, 1, 180}, state());
    // Zoom in stays enabled at index 1, since a lower index remains.
    assertTrue(button(frame, "Zoom in").isEnabled());
    setPosition("49.004,8.404");
    assertArrayEquals(new int[] {49004000, 8404000, 1, 180}, state());
    // A non-number, zoom index 9, a fractional angle and a single number must each leave the state
    // as it was last set.
    for (String bad : new String[] {"49.x/8.4", "49.0/8.4/9/0", "49.0/8.4/1/90.5", "49.0"}) {
      setPosition(bad);
      assertArrayEquals(bad, new int[] {49004000, 8404000, 1, 180}, state());
    }
    setPosition("49.001/8.401/2/0");

    // the map type and the lightened map
    JComboBox<?> types = find(frame, JComboBox.class, c -> c.getItemCount() == 2 && "ALL".equals(c.getItemAt(0)));
    assertEquals("NO_3D", types.getItemAt(1));
    edt(() -> types.setSelectedIndex(1));
    assertEquals(1, map.getTypeIndex());
    waitUntil("tiles of type 1", () -> tileShown(1));
    edt(() -> types.setSelectedIndex(0));
    waitUntil("a tile of type 0 at 49.0015/8.4015", () -> shows(map, 49.0015, 8.4015, 235, 245, 225, 2));
    JComboBox<?> lightened = find(frame, JComboBox.class, c -> c.getItemCount() == 2 && c != types);
    edt(() -> lightened.setSelectedIndex(1));
    // 245/250/240 is the lightened type 0 colour expected at the same spot.
    waitUntil("the lightened tile at 49.0015/8.4015", () -> shows(map, 49.0015, 8.4015, 245, 250, 240, 2));
    edt(() -> lightened.setSelectedIndex(0));
  }

  private static void setPosition(String text) throws Exception {
    // Text and click run in one event-thread task, so the click reads the new text.
    edt(() -> {
      stateView.setText(text);
      button(frame, "Set Position").doClick();
    });
  }

  private static int[] state() {
    // The angle is rounded to whole degrees to match the angle in the state text.
    return new int[] {map.getCenterLatitudeE6(), map.getCenterLongitudeE6(), map.getZoomIndex(), Math.round(map.getAngle())};
  }

  @Test
  public void clicksAndTextsSetTheCrossingsAndMeters() throws Exception {
    edt(() -> map.setCenterPosition(49010000, 8410000, 2, 0f));
    // A plain click sets X, and a Shift click sets X'.
    click(map, 100, 120, 0);
    click(map, 300, 250, InputEvent.SHIFT_DOWN_MASK);
    Coordinate x1 = map.pixel2Geo(new Point(100, 120)), x2 = map.pixel2Geo(new Point(300, 250));
    assertEquals(String.format(java.util.Locale.US, "%.6f/%.6f", x1.y, x1.x), xView.getText());
    assertEquals(String.format(java.util.Locale.US, "%.6f/%.6f", x2.y, x2.x), xView2.getText());
    // The meters are rounded to one decimal: 1234.56 becomes 12346 after multiplying by 10, then
    // 1234.6.
    assertEquals(Math.round(Spherical.greatCircleMeters(x1.y, x1.x, x2.y, x2.x) * 10) / 10f + " m", meters.getText());
    BufferedImage image = paint(map);
    // an arm of each cross, and the red line between them
    assertTrue(near(image.getRGB(85, 105), 0, 0, 255, 0));
    assertTrue(near(image.getRGB(315, 235), 0, 255, 255, 0));
    boolean red = false;
    // (200,185) is the midpoint between the two crossings; a 3 by 3 patch around it allows for
    // antialiasing.
    for (int dx = -1; dx <= 1; dx++)
      for (int dy = -1; dy <= 1; dy++)
        red |= reddish(image.getRGB(200 + dx, 185 + dy));
    assertTrue("the line between the crossings", red);

    edt(() -> {
      xView.setText("49.01/8.41");
      button(frame, "Set X").doClick();
    });
    assertEquals(Math.round(Spherical.greatCircleMeters(49.01, 8.41, x2.y, x2.x) * 10) / 10f + " m", meters.getText());
    String before = meters.getText();
    edt(() -> {
      xView2.setText("north/east");
      button(frame, "Set X'").doClick();
    });
    // Text that does not parse leaves the meters unchanged.
    assertEquals(before, meters.getText());
    edt(() -> {
      xView2.setText("49.02,8.41");
      button(frame, "Set X'").doClick();
    });
    assertEquals(Math.round(Spherical.greatCircleMeters(49.01, 8.41, 49.02, 8.41) * 10) / 10f + " m", meters.getText());
    edt(() -> {
      xView2.setText("");
      xView.setText("49.01/8.41");
      button(frame, "Set X").doClick();
    });
    // With X' empty there is no distance, which shows as ??? m.
    assertEquals("??? m", meters.getText());
  }

  /** A thin antialiased red line blends into the tile below it. */
  private static boolean reddish(int rgb) {
    // Red, green and blue are bits 16-23, 8-15 and 0-7 of the packed int.
    int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
    // Red must exceed both of the other channels by more than 60.
    return r > g + 60 && r > b + 60;
  }

  @Test
  public void screenshotButtonWritesNumberedFiles() throws Exception {
    File first = new File("SCREENSHOT0001.png"), second = new File("SCREENSHOT0002.png");
    // Deleted first, so both files must be created by the two clicks below.
    first.delete();
    second.delete();
    edt(() -> button(frame, "Screenshot").doClick());
    edt(() -> button(frame, "Screenshot").doClick());
    BufferedImage shot = ImageIO.read(first);
    assertEquals(map.getWidth(), shot.getWidth());
    assertEquals(map.getHeight(), shot.getHeight());
    assertTrue(second.exists());
    // The deletions also confirm that both files existed.
    assertTrue(first.delete() && second.delete());
  }
}
