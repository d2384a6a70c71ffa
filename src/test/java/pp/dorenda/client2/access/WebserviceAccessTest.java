/*
 * Checks that WebserviceAccess reads its configuration from a local HTTP server at /config2x,
 * whether the reply carries a Content-Length or is chunked, and that it refuses broken
 * configurations with an IOException. serve starts a loopback HttpServer with one fixed reply and
 * keeps it in server, so that stop, which also runs after each test, can shut it down. config
 * builds the configuration JSON with a chosen number of types.
 */
package pp.dorenda.client2.access;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class WebserviceAccessTest {
  private HttpServer server;

  /** Serves one configuration text, chunked (without a Content-Length) when asked. */
  private int serve(String config, boolean chunked) throws IOException {
    // Port 0 lets the system choose a free port, which serve returns to the caller.
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/config2x", ex -> {
      byte[] body = config.getBytes(StandardCharsets.US_ASCII);
      // A length of 0 makes HttpServer send the body chunked, with no Content-Length header.
      ex.sendResponseHeaders(200, chunked ? 0 : body.length);
      try (OutputStream out = ex.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    return server.getAddress().getPort();
  }

  @After
  public void stop() {
    if (server != null)
      server.stop(0);
  }

  private static String config(int types) {
    StringBuilder sb = new StringBuilder("{\"numzooms\":2,\"zoom_0_0\":100.0,\"zoom_1_0\":150.0,\"zoom_0_1\":50,\"zoom_1_1\":75.0,"
        + "\"numangles\":4,\"numtypes\":" + types);
    for (int t = 0; t < types; t++)
      sb.append(",\"type_" + t + "\":" + (100 + t));
    return sb + ",\"tilesizex\":256,\"tilesizey\":128,\"imagetype\":1,\"centerlatE6\":49000000,\"centerlongE6\":8400000}";
  }

  @Test
  public void configurationIsReadWithAndWithoutLength() throws Exception {
    for (boolean chunked : new boolean[] {false, true}) {
      // The configuration is read in the constructor, because the server is stopped on the next
      // line, before any getter is called.
      WebserviceAccess access = new WebserviceAccess("localhost", serve(config(12), chunked));
      stop();
      int[] types = new int[12];
      for (int t = 0; t < 12; t++)
        types[t] = 100 + t;
      assertArrayEquals(types, access.getTypes());
      // The value under key zoom_a_b shows up as getZooms()[b][a], so zoom_0_0 and zoom_1_0 give
      // the first row {100, 150}.
      assertArrayEquals(new float[] {100, 150}, access.getZooms()[0], 0);
      assertArrayEquals(new float[] {50, 75}, access.getZooms()[1], 0);
      assertEquals(4, access.getAngleSteps());
      assertEquals(256, access.getTileSizePixelX());
      assertEquals(128, access.getTileSizePixelY());
      assertEquals(49000000, access.getCenterLatitudeE6());
      assertEquals("Webservice Access (localhost:" + server.getAddress().getPort() + ")", access.getName());
    }
  }

  @Test
  public void badConfigurationsAreRefused() throws Exception {
    // The bad cases are: numangles renamed; type_1 missing while type_2 lies beyond numtypes 2;
    // zoom values and all other keys missing; and a zoom key whose first index 2 lies beyond
    // numzooms 1.
    for (String bad : new String[] {config(2).replace("\"numangles\"", "\"numcolors\""), config(2).replace("\"type_1\"", "\"type_2\""),
        "{\"numzooms\":1}", "{\"numzooms\":1,\"zoom_2_0\":1.0}"}) {
      try {
        new WebserviceAccess("localhost", serve(bad, true));
        fail(bad);
      } catch (IOException expected) {
      }
      stop();
    }
  }
}
