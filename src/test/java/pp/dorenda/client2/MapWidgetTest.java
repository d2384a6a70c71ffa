/*
 * Tests MapWidget as embedded by a caller: a zip of one-colour tiles is built and handed in
 * through MapWidget.configure, and one shared 400 x 300 widget is painted into images off screen.
 * One test waits until the painted pixels show the tile colour and then the lightened colour. The
 * other checks an overlay's coordinate conversions, the zoom event, and how clicks and Shift drags
 * reach the listeners. All widget calls run on the Swing event thread through invokeAndWait, and
 * because the widget is shared, settings changed in a test are put back at its end.
 */
package pp.dorenda.client2;

import static org.junit.Assert.*;
import static pp.dorenda.client2.testapp.TestSupport.CONFIG;
import static pp.dorenda.client2.testapp.TestSupport.tile;
import static pp.dorenda.client2.testapp.TestSupport.tileName;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pp.dorenda.client2.access.SingleZipAccess;
import pp.dorenda.client2.event.MapClickEvent;
import pp.dorenda.client2.event.MapDragEvent;
import pp.dorenda.client2.event.MapDragListener;
import pp.dorenda.client2.event.MapMoveEvent;
import pp.dorenda.client2.overlay.MapOverlay;

/** MapWidget embedded by a caller that hands in its own map access. */
public class MapWidgetTest {
  /**
   * A class rule, so the zip lasts as long as the shared widget.
   */
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Shared by both tests; its scale, lightening, overlays and listeners carry over from one to the
   * other.
   */
  private static MapWidget map;

  /** A zip with config.txt and dark tiles around the centre, named by SingleZipAccess itself. */
  @BeforeClass
  public static void embedTheWidget() throws Exception {
    // The first zip holds only the configuration, enough to open a SingleZipAccess whose naming
    // supplies the tile entry names.
    File zip = tmp.newFile("map.zip");
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
      out.putNextEntry(new ZipEntry("config.txt"));
      out.write(CONFIG.getBytes(StandardCharsets.US_ASCII));
    }
    SingleZipAccess names = new SingleZipAccess(zip.getPath());
    byte[] dark = tile(new Color(20, 40, 60));
    // The zip is then rewritten with the configuration plus 3 zoom levels of 9 x 9 tiles, 243 in
    // all, each the same dark picture.
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
      out.putNextEntry(new ZipEntry("config.txt"));
      out.write(CONFIG.getBytes(StandardCharsets.US_ASCII));
      for (int z = 0; z < 3; z++)
        for (int x = -4; x <= 4; x++)
          for (int y = -4; y <= 4; y++) {
            out.putNextEntry(new ZipEntry(tileName(names, File.separator, z, x, y)));
            out.write(dark);
          }
    }
    // A fresh access over the finished zip is handed in before the widget is made.
    MapWidget.configure(new SingleZipAccess(zip.getPath()));
    map = new MapWidget();
    // The size is set on the event thread, like every other widget call here.
    SwingUtilities.invokeAndWait(() -> map.setSize(400, 300));
  }

  private static BufferedImage paint() throws Exception {
    // A one-slot array lets the event-thread lambda hand back the image.
    BufferedImage[] image = new BufferedImage[1];
    SwingUtilities.invokeAndWait(() -> {
      image[0] = new BufferedImage(map.getWidth(), map.getHeight(), BufferedImage.TYPE_INT_ARGB);
      map.paintComponent(image[0].getGraphics());
    });
    return image[0];
  }

  /** Paints until every pixel passes the test. */
  private static void waitForAll(String what, java.util.function.IntPredicate test) throws Exception {
    // Gives up after 30 seconds, repainting every 100 ms until then.
    long end = System.currentTimeMillis() + 30000;
    while (true) {
      BufferedImage image = paint();
      boolean all = true;
      // The loop stops at the first pixel that fails.
      for (int x = 0; x < image.getWidth() && all; x++)
        for (int y = 0; y < image.getHeight() && all; y++)
          all = test.test(image.getRGB(x, y));
      if (all)
        return;
      assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
      Thread.sleep(100);
    }
  }

  private static boolean isColor(int rgb, int r, int g, int b) {
    // Each channel may be off by 2; alpha is ignored.
    return Math.abs(((rgb >> 16) & 0xff) - r) <= 2 && Math.abs(((rgb >> 8) & 0xff) - g) <= 2 && Math.abs((rgb & 0xff) - b) <= 2;
  }

  @Test
  public void tilesOfTheHandedInAccessAreShownAndLightened() throws Exception {
    // A new widget starts at zoom index 1.
    assertEquals(1, new MapWidget().getZoomIndex());
    // Centre at 49.0 degrees latitude and 8.4 degrees longitude, in millionths of a degree, at
    // zoom index 1.
    SwingUtilities.invokeAndWait(() -> map.setCenterPosition(49000000, 8400000, 1, 0f));
    waitForAll("the dark tiles", rgb -> isColor(rgb, 20, 40, 60));
    // at half scale the widget shows twice the map, and the wash covers all of it
    SwingUtilities.invokeAndWait(() -> {
      map.setScale(0.5);
      map.setLightenedMap(true);
    });
    // Each channel sits about halfway to white: (20 + 255) / 2 is about 137, (40 + 255) / 2 about
    // 147, (60 + 255) / 2 about 157.
    waitForAll("the lightened map", rgb -> isColor(rgb, 137, 147, 157));
    // Scale and lightening are reset for the other test on the shared widget.
    SwingUtilities.invokeAndWait(() -> {
      map.setScale(1);
      map.setLightenedMap(false);
    });
  }

  @Test
  public void overlaysAndListenersFollowTheMap() throws Exception {
    ArrayList<Object> events = new ArrayList<Object>();
    int[][] overlayState = new int[1][];
    map.addOverlay(new MapOverlay() {
      @Override
      public void paint(Graphics2D g) {
        // Centre to pixel, then 10 pixels to the right back to degrees; the values are kept to be
        // checked after painting.
        double[] c = geo2pixelE6(map.getCenterLatitudeE6(), map.getCenterLongitudeE6());
        int[] back = pixel2geoE6(c[0] + 10, c[1]);
        overlayState[0] = new int[] {getWidth(), getHeight(), (int)Math.round(c[0]), (int)Math.round(c[1]), back[0], back[1]};
      }
    });
    map.addMapMoveListener(events::add);
    map.addMapClickListener(events::add);
    map.addMapDragListener(new MapDragListener() {
      public void mapDragStarted(MapDragEvent e) { events.add("start " + e.getKeys()); }
      public void mapDragging(MapDragEvent e) { events.add("drag"); }
      public void mapDragStopped(MapDragEvent e) { events.add("stop"); }
    });
    SwingUtilities.invokeAndWait(() -> map.setCenterPosition(49000000, 8400000, 1, 0f));
    // The overlay records its values only when the widget paints.
    paint();
    // 10 pixels east in millionths of a degree at the current scale.
    int dLon = (int)Math.round(10 / map.currentPixelsPerDegLongitude() * 1e6);
    // A 400 x 300 widget has its centre at pixel (200, 150); moving along x changes only the
    // longitude.
    assertArrayEquals(new int[] {400, 300, 200, 150, 49000000, 8400000 + dLon}, overlayState[0]);

    SwingUtilities.invokeAndWait(() -> map.zoomIn());
    // The zoom change is the first event the listeners receive.
    MapMoveEvent zoomed = (MapMoveEvent)events.remove(0);
    assertEquals(MapMoveEvent.CHANGED_ZOOM, zoomed.getType());
    assertEquals(0, zoomed.getZoomIndex());
    // Index 0 is reached, and no further zoom-in is possible from it.
    assertFalse(map.canZoomIn());

    SwingUtilities.invokeAndWait(() -> {
      // The click at (300, 100) is 100 pixels right of and 50 pixels above the centre (200, 150).
      map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_CLICKED, 0, 0, 300, 100, 1, false, MouseEvent.BUTTON1));
      // Press, drag and release with Shift held, moving 20 pixels to the right.
      map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_PRESSED, 0, InputEvent.SHIFT_DOWN_MASK, 10, 10, 1, false, MouseEvent.BUTTON1));
      map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.SHIFT_DOWN_MASK, 20, 10, 1, false, MouseEvent.BUTTON1));
      map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_RELEASED, 0, InputEvent.SHIFT_DOWN_MASK, 30, 10, 1, false, MouseEvent.BUTTON1));
    });
    MapClickEvent click = (MapClickEvent)events.remove(0);
    // Pixels are converted at the zoom reached above; up means north, so the latitude grows by the
    // 50 pixels, to within 1.
    assertEquals(49000000 + Math.round(50 / map.currentPixelsPerDegLatitude() * 1e6), click.getLatitudeE6(), 1);
    assertEquals(8400000 + Math.round(100 / map.currentPixelsPerDegLongitude() * 1e6), click.getLongitudeE6(), 1);
    // a drag with Shift goes to the drag listeners and does not move the map
    assertEquals("[start 4, drag, stop]", events.toString());
    assertEquals(49000000, map.getCenterLatitudeE6());
  }
}
