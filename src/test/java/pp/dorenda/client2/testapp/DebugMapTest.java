package pp.dorenda.client2.testapp;

import static org.junit.Assert.*;
import static pp.dorenda.client2.testapp.TestSupport.*;

import java.awt.Point;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.vividsolutions.jts.geom.Coordinate;

import pp.dorenda.client2.MapWidget;
import stubs.TileServer;

public class DebugMapTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void debugMapShowsAGeometryText() throws Exception {
    TileServer tiles = new TileServer(49.0, 8.4);
    tiles.start(0);
    try {
      String text = new String(Files.readAllBytes(geometryFile(tmp.getRoot(), "g.txt").toPath()), StandardCharsets.UTF_8);
      TestActivity.debugMap("webservice;localhost:" + tiles.getPort(), new StringBuffer(text), false);
      TestActivity frame = frame(TestActivity.class);
      MapWidget map = find(frame, MapWidget.class, m -> true);
      // centred on the text's first position
      assertEquals(49001000, map.getCenterLatitudeE6());
      paint(map);
      Point square = map.geo2Pixel(new Coordinate(8.4, 49.0));
      assertTrue(near(paint(map).getRGB(square.x, square.y), 255, 0, 0, 0));
      // the temporary file is gone
      assertEquals(0, new File(".").listFiles((d, n) -> n.startsWith("TEMP") && n.endsWith(".txt")).length);
      frame.dispose();
    } finally {
      tiles.stop();
    }
  }
}
