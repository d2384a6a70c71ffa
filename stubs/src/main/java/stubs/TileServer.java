// Stand-in for the map tile server and its renderer, which can't be had here. It renders no map:
// each tile is one light colour (by map type) with its border and its row/column, zoom and angle
// written on it, so a user sees tiles load, pan, zoom, turn and change type. It answers what the
// project's WebserviceAccess (GET /config2x, GET /image/<tile name>) and HTTPAccess
// (GET /config.txt, GET /<tile name>) request.
// Start: java -cp ... stubs.TileServer PORT [CENTERLAT CENTERLON]
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class TileServer {
  private static final int ZOOMS = 5, ANGLES = 4, TILE_SIZE = 256;
  /** Layer sets of the two map types (all layers; all but 3D buildings). */
  private static final int[] TYPES = {4095, 4063};
  private static final Color[] TYPE_COLORS = {new Color(235, 245, 225), new Color(225, 235, 250)};
  private static final Pattern TILE = Pattern.compile(
      "type(\\d\\d)/zoom(\\d\\d)/angle(\\d\\d\\d)/row([AB])(\\d{5})/col([AB])(\\d{5})\\.png");

  private final double centerLat, centerLon;
  private HttpServer server;

  public TileServer(double centerLat, double centerLon) {
    this.centerLat = centerLat;
    this.centerLon = centerLon;
  }

  /** Pixels per degree of latitude at zoom index z: about 0.5 m per pixel at zoom 0, twice that at each next one. */
  private static double pixelsPerDegLat(int z) {
    return 222000.0 / (1 << z);
  }

  private double pixelsPerDegLon(int z) {
    return pixelsPerDegLat(z) * Math.cos(Math.toRadians(centerLat));
  }

  /** The JSON that WebserviceAccess.getConfiguration reads. */
  String config2x() {
    StringBuilder sb = new StringBuilder("{\"numzooms\":" + ZOOMS + ",\"numangles\":" + ANGLES
        + ",\"numtypes\":" + TYPES.length);
    for (int z = 0; z < ZOOMS; z++)
      sb.append(",\"zoom_0_" + z + "\":" + pixelsPerDegLon(z) + ",\"zoom_1_" + z + "\":" + pixelsPerDegLat(z));
    for (int t = 0; t < TYPES.length; t++)
      sb.append(",\"type_" + t + "\":" + TYPES[t]);
    sb.append(",\"tilesizex\":" + TILE_SIZE + ",\"tilesizey\":" + TILE_SIZE + ",\"imagetype\":1");
    sb.append(",\"centerlatE6\":" + Math.round(centerLat * 1e6) + ",\"centerlongE6\":" + Math.round(centerLon * 1e6) + "}");
    return sb.toString();
  }

  /** The positional "name = value" lines that FileAccess and HTTPAccess read. */
  String configTxt() {
    StringBuilder sb = new StringBuilder();
    sb.append("centerlon = " + centerLon + "\ncenterlat = " + centerLat + "\nzooms = " + ZOOMS + "\n");
    for (int z = 0; z < ZOOMS; z++)
      sb.append("zoom" + z + "x = " + pixelsPerDegLon(z) + "\nzoom" + z + "y = " + pixelsPerDegLat(z) + "\n");
    sb.append("tilesizex = " + TILE_SIZE + "\ntilesizey = " + TILE_SIZE + "\nangles = " + ANGLES + "\n");
    sb.append("unused1 = 0\nunused2 = 0\nimagetype = 1\ntypes = " + TYPES.length + "\n");
    for (int t = 0; t < TYPES.length; t++)
      sb.append("type" + t + " = " + TYPES[t] + "\n");
    return sb.toString();
  }

  /** A plain PNG tile for a tile name as MapAccess.computeFilename makes it, or null for another name. */
  static byte[] tile(String name) throws IOException {
    Matcher m = TILE.matcher(name);
    if (!m.matches())
      return null;
    int type = Integer.parseInt(m.group(1)), zoom = Integer.parseInt(m.group(2));
    if (type >= TYPES.length || zoom >= ZOOMS)
      return null;
    int row = Integer.parseInt(m.group(5)) - (m.group(4).equals("A") ? 100000 : 0);
    int col = Integer.parseInt(m.group(7)) - (m.group(6).equals("A") ? 100000 : 0);
    BufferedImage image = new BufferedImage(TILE_SIZE, TILE_SIZE, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(TYPE_COLORS[type]);
    g.fillRect(0, 0, TILE_SIZE, TILE_SIZE);
    g.setColor(Color.gray);
    g.drawRect(0, 0, TILE_SIZE - 1, TILE_SIZE - 1);
    g.setColor(Color.darkGray);
    g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 14));
    g.drawString("row " + row + " col " + col, 10, 24);
    g.drawString("zoom " + zoom + " angle " + Integer.parseInt(m.group(3)) + " type " + type, 10, 44);
    g.dispose();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(image, "PNG", out);
    return out.toByteArray();
  }

  private void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    byte[] body = null;
    String type = "image/png";
    if (path.equals("/config2x")) {
      body = config2x().getBytes(StandardCharsets.UTF_8);
      type = "application/json";
    } else if (path.equals("/config.txt")) {
      body = configTxt().getBytes(StandardCharsets.UTF_8);
      type = "text/plain";
    } else if (path.startsWith("/image/")) {
      body = tile(path.substring(7));
    } else {
      body = tile(path.substring(1));
    }
    if (body == null) {
      ex.sendResponseHeaders(404, -1);
      ex.close();
      return;
    }
    ex.getResponseHeaders().set("Content-Type", type);
    // the configuration goes out chunked, without a Content-Length
    ex.sendResponseHeaders(200, type.equals("image/png") ? body.length : 0);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(body);
    }
  }

  /** Listens on the loopback address; port 0 takes a free port. */
  public void start(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", ex -> {
      try {
        handle(ex);
      } catch (IOException e) {
        ex.close();
      }
    });
    server.start();
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  public static void main(String[] args) throws IOException {
    System.setProperty("java.awt.headless", "true");
    if (args.length != 1 && args.length != 3) {
      System.out.println("usage: stubs.TileServer PORT [CENTERLAT CENTERLON]");
      System.exit(1);
    }
    TileServer server = args.length == 3 ? new TileServer(Double.parseDouble(args[1]), Double.parseDouble(args[2]))
        : new TileServer(49.0, 8.4);
    server.start(Integer.parseInt(args[0]));
    System.out.println("TileServer on http://localhost:" + server.getPort() + "/");
  }
}
