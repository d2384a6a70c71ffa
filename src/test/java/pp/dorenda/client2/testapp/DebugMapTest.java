/*
 * Calls TestActivity.debugMap with the text of a geometry file, against a local tile server, and
 * checks the window it opens. The map must be centred on the text's first position, show the red
 * square at 49.0/8.4, and leave no extra TEMP*.txt file in the working directory.
 */
package pp.dorenda.client2.testapp;

import static org.junit.Assert.*;
import static pp.dorenda.client2.testapp.TestSupport.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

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
      // Counted before the call, so files left by earlier runs do not disturb the comparison at
      // the end.
      int tempFiles = tempFiles();
      String text = new String(Files.readAllBytes(geometryFile(tmp.getRoot(), "g.txt").toPath()), StandardCharsets.UTF_8);
      TestActivity.debugMap("webservice;localhost:" + tiles.getPort(), new StringBuffer(text), false);
      TestActivity frame = frame(TestActivity.class);
      MapWidget map = find(frame, MapWidget.class, m -> true);
      // centred on the text's first position
      assertEquals(49001000, map.getCenterLatitudeE6());
      // the red square, once the map is laid out
      waitUntil("the red square at 49.0/8.4", () -> shows(map, 49.0, 8.4, 255, 0, 0, 0));
      // the temporary file is gone
      assertEquals(tempFiles, tempFiles());
      frame.dispose();
    } finally {
      tiles.stop();
    }
  }

  private static int tempFiles() {
    // Counts files in the working directory whose names start with TEMP and end with .txt.
    return new File(".").listFiles((d, n) -> n.startsWith("TEMP") && n.endsWith(".txt")).length;
  }
}
