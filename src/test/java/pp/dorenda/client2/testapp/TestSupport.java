package pp.dorenda.client2.testapp;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.Color;
import java.awt.Graphics2D;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Polygon;

import pp.dorenda.client2.MapWidget;
import pp.dorenda.client2.access.MapAccess;
import pp.dorenda.client2.additional.UniversalPainterWriter;

/** Runs the programs as their users do, in a JVM of their own or in this one, and works their windows. */
public final class TestSupport {
  private TestSupport() {
  }

  /** A program started in a JVM of its own, its output going to a file. */
  static final class Program {
    final Process process;
    final File output;

    Program(File dir, String mainClass, String... args) throws Exception {
      // Under Maven Surefire this property holds the full test class path, which java.class.path
      // may not; elsewhere java.class.path is used.
      String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
      List<String> cmd = new ArrayList<String>(Arrays.asList(
          new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", cp, mainClass));
      cmd.addAll(Arrays.asList(args));
      output = File.createTempFile("program", ".out", dir);
      // Error output is merged into the same file, so out() shows both. Writing to a file rather
      // than a pipe means the child never blocks on an unread pipe.
      process = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(output).start();
    }

    /** Waits for the end and returns the exit code. */
    int exitCode() throws Exception {
      // After 90 s the process is killed, and the test fails with whatever output it wrote.
      if (!process.waitFor(90, TimeUnit.SECONDS)) {
        process.destroyForcibly();
        throw new AssertionError("still running: " + out());
      }
      return process.exitValue();
    }

    String out() throws Exception {
      return new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8);
    }
  }

  /**
   * Depth first, in component order; each component is tested before its children. The root itself
   * is never tested. Gives null when nothing matches.
   */
  static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
    for (Component c : root.getComponents()) {
      if (type.isInstance(c) && test.test(type.cast(c)))
        return type.cast(c);
      if (c instanceof Container) {
        T inner = find((Container)c, type, test);
        if (inner != null)
          return inner;
      }
    }
    return null;
  }

  static JButton button(Container root, String text) {
    return find(root, JButton.class, b -> b.getText().equals(text));
  }

  /**
   * Waits up to 30 s. If the window closes between the wait and this second pass, null is
   * returned.
   */
  static <T extends Frame> T frame(Class<T> type) throws Exception {
    waitUntil("a " + type.getSimpleName() + " window", () -> {
      for (Frame f : Frame.getFrames())
        if (type.isInstance(f) && f.isShowing())
          return true;
      return false;
    });
    for (Frame f : Frame.getFrames())
      if (type.isInstance(f) && f.isShowing())
        return type.cast(f);
    return null;
  }

  static void edt(Runnable r) throws Exception {
    // Blocks until r has run; invokeAndWait throws when called from the event dispatch thread
    // itself.
    SwingUtilities.invokeAndWait(r);
  }

  static void waitUntil(String what, BooleanSupplier condition) throws Exception {
    // The deadline is 30 s, polled every 50 ms. The condition runs on the calling thread, not the
    // event dispatch thread.
    long end = System.currentTimeMillis() + 30000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end)
        throw new AssertionError("timed out waiting for " + what);
      Thread.sleep(50);
    }
  }

  /** Paints the component as the Screenshot button does. */
  static BufferedImage paint(JComponent c) throws Exception {
    BufferedImage[] image = new BufferedImage[1];
    edt(() -> {
      // The component must already be laid out; a width or height of 0 makes the BufferedImage
      // constructor throw.
      image[0] = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_ARGB);
      c.paint(image[0].getGraphics());
    });
    return image[0];
  }

  /** Whether the painted map shows the colour, within the tolerance, at the position; false while it lies outside. */
  static boolean shows(MapWidget map, double lat, double lon, int r, int g, int b, int tolerance) {
    try {
      // JTS coordinates take x = longitude, y = latitude.
      Point p = map.geo2Pixel(new Coordinate(lon, lat));
      // contains is checked first because getRGB throws outside the image. The map is painted anew
      // for every call.
      return map.contains(p) && near(paint(map).getRGB(p.x, p.y), r, g, b, tolerance);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /** Sends a mouse event to the component, as a user's mouse does. */
  static void mouse(Component c, int id, int x, int y, int modifiersEx) throws Exception {
    // Button 1 with a click count of 1. This waits until the event has been handled.
    edt(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), modifiersEx, x, y, 1, false, MouseEvent.BUTTON1)));
  }

  static void click(Component c, int x, int y, int modifiersEx) throws Exception {
    mouse(c, MouseEvent.MOUSE_PRESSED, x, y, modifiersEx);
    mouse(c, MouseEvent.MOUSE_RELEASED, x, y, modifiersEx);
    mouse(c, MouseEvent.MOUSE_CLICKED, x, y, modifiersEx);
  }

  /** Clicks without waiting, for a click that opens a dialog. */
  static void clickLater(Component c, int x, int y, int modifiersEx) {
    // invokeLater rather than invokeAndWait: a modal dialog opened by the click would block the
    // caller until closed, and answerDialog must be able to close it.
    SwingUtilities.invokeLater(() -> {
      for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), modifiersEx, x, y, 1, false, MouseEvent.BUTTON1));
    });
  }

  /** The sample files of the stand-ins. */
  static File sample(String name) {
    // Maven sets basedir to the module directory; otherwise the path is taken relative to the
    // working directory's parent.
    return new File(System.getProperty("basedir", ".."), "stubs/data/" + name);
  }

  @SuppressWarnings("unchecked")
  static <T> T field(Object o, String name) throws Exception {
    // getDeclaredField sees only the object's own class, so an inherited field throws
    // NoSuchFieldException. A wrong T fails with ClassCastException at the caller.
    java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return (T)f.get(o);
  }

  /** Answers the next option dialog with the given option, as a user would; returns its message. */
  static String answerDialog(int option) throws Exception {
    JDialog[] dialog = new JDialog[1];
    JOptionPane[] pane = new JOptionPane[1];
    waitUntil("a dialog", () -> {
      for (Window w : Window.getWindows())
        if (w instanceof JDialog && w.isShowing()) {
          dialog[0] = (JDialog)w;
          // Showing dialogs without an option pane are passed over.
          pane[0] = find(dialog[0], JOptionPane.class, p -> true);
          if (pane[0] != null)
            return true;
        }
      return false;
    });
    // Setting the value closes the pane's dialog; it is done later, on the event dispatch thread,
    // so this thread can wait for the close.
    SwingUtilities.invokeLater(() -> pane[0].setValue(option));
    waitUntil("the dialog to close", () -> !dialog[0].isShowing());
    // A null message gives "null" instead of throwing.
    return String.valueOf(pane[0].getMessage());
  }

  /** A geometry file for UniversalPainter: a start position, a red square around 49.0/8.4, a green polygon
      with a hole, a blue line with flags and a flag. */
  static File geometryFile(File dir, String name) throws Exception {
    File file = new File(dir, name);
    GeometryFactory gf = new GeometryFactory();
    UniversalPainterWriter w = new UniversalPainterWriter(file.getPath());
    w.position(49.001, 8.401, 255, 255, 0, 255, 10, "start");
    ArrayList<double[]> square = new ArrayList<double[]>();
    for (double[] c : new double[][] {{-1, -1}, {-1, 1}, {1, 1}, {1, -1}, {-1, -1}})
      square.add(new double[] {49.0 + 0.0003 * c[0], 8.4 + 0.0003 * c[1]});
    w.polygon(square, 255, 0, 0, 255);
    // Outer ring 49.002 to 49.0035 by 8.402 to 8.4035; the hole, 49.0025 to 49.003 by 8.4025 to
    // 8.403, lies inside it.
    Polygon withHole = gf.createPolygon(ring(gf, 49.002, 8.402, 0.0015), new LinearRing[] {ring(gf, 49.0025, 8.4025, 0.0005)});
    w.jtsGeometry(withHole, 0, 255, 0, 255, 1, 1, 1);
    w.line(49.0, 8.398, 49.002, 8.398, 0, 0, 255, 255, 1, 3, "A", null, "B");
    w.flag(48.9995, 8.4005, 255, 0, 255, 255, "F");
    w.close();
    return file;
  }

  private static LinearRing ring(GeometryFactory gf, double lat, double lon, double size) {
    // A square with its lower left corner at lat/lon and sides of size degrees; JTS needs the
    // first coordinate repeated at the end.
    return gf.createLinearRing(new Coordinate[] {new Coordinate(lon, lat), new Coordinate(lon + size, lat),
        new Coordinate(lon + size, lat + size), new Coordinate(lon, lat + size), new Coordinate(lon, lat)});
  }

  /** The positional config.txt that FileAccess, HTTPAccess and the zip accesses read: centre 49.0/8.4,
      three zooms, 256 pixel tiles, four angles, one type, PNG. */
  public static final String CONFIG = "centerlon = 8.4\ncenterlat = 49.0\nzooms = 3\n"
      + "zoom0x = 36411.3\nzoom0y = 55500.0\nzoom1x = 18205.6\nzoom1y = 27750.0\nzoom2x = 9102.8\nzoom2y = 13875.0\n"
      + "tilesizex = 256\ntilesizey = 256\nangles = 4\nunused1 = 0\nunused2 = 0\nimagetype = 1\ntypes = 1\ntype0 = 4095\n";

  /** A plain PNG tile of one colour. */
  public static byte[] tile(Color color) throws Exception {
    // TYPE_INT_RGB has no alpha, so the tile is opaque.
    BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(color);
    g.fillRect(0, 0, 256, 256);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(image, "PNG", out);
    return out.toByteArray();
  }

  /** The name the map access gives tile x/y of type 0, angle 0 at a zoom, by its own computeFilename. */
  public static String tileName(MapAccess access, String separator, int zoom, int x, int y) throws Exception {
    // Found by name and exact parameter types, so a renamed or changed computeFilename fails only
    // at run time, with NoSuchMethodException.
    Method m = MapAccess.class.getDeclaredMethod("computeFilename", String.class, int.class, int.class, double.class, int.class, int.class);
    m.setAccessible(true);
    return (String)m.invoke(access, separator, 0, zoom, 0.0, x, y);
  }

  static boolean near(int rgb, int r, int g, int b, int tolerance) {
    // Alpha is ignored, and each channel may differ by up to tolerance inclusive: 0xFF0A00 is near
    // 255, 0, 0 with tolerance 10.
    return Math.abs(((rgb >> 16) & 0xff) - r) <= tolerance && Math.abs(((rgb >> 8) & 0xff) - g) <= tolerance
        && Math.abs((rgb & 0xff) - b) <= tolerance;
  }
}
