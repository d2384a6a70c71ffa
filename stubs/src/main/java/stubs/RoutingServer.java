// Stand-in for the outside routing service that pp.donavio2.client.ServiceClient talks to.
// It loads a road network from a text file, one link per line as its polyline of "lat,lon"
// points separated by blanks ('#' starts a comment); links meet where their end points are equal.
// It snaps positions to the nearest link by perpendicular projection in metres and finds
// shortest paths with Dijkstra. Start: java -cp ... stubs.RoutingServer PORT NETWORKFILE [RADIUS_M]
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.PriorityQueue;

import fu.geo.Spherical;

public class RoutingServer {
  private final ArrayList<double[][]> links = new ArrayList<double[][]>(); // {lats, lons}
  private final ArrayList<int[]> linkNodes = new ArrayList<int[]>();      // {start node, end node}
  /** Edges of the network in both directions, by start node; built once. */
  private final ArrayList<ArrayList<Edge>> graph = new ArrayList<ArrayList<Edge>>();
  private final HashMap<String, Integer> nodes = new HashMap<String, Integer>();
  private final double radius;
  private ServerSocket serverSocket;

  public RoutingServer(String networkFile, double radius) throws IOException {
    this.radius = radius;
    for (String line : Files.readAllLines(Paths.get(networkFile), StandardCharsets.UTF_8)) {
      int hash = line.indexOf('#');
      if (hash >= 0)
        line = line.substring(0, hash);
      line = line.trim();
      if (line.length() == 0)
        continue;
      String[] points = line.split("\\s+");
      if (points.length < 2)
        throw new IOException("link with less than 2 points: " + line);
      double[] lats = new double[points.length], lons = new double[points.length];
      for (int i = 0; i < points.length; i++) {
        String[] latLon = points[i].split(",");
        lats[i] = Double.parseDouble(latLon[0]);
        lons[i] = Double.parseDouble(latLon[1]);
      }
      links.add(new double[][] {lats, lons});
      linkNodes.add(new int[] {node(lats[0], lons[0]), node(lats[lats.length - 1], lons[lons.length - 1])});
    }
    for (int i = 0; i < nodes.size(); i++)
      graph.add(new ArrayList<Edge>());
    for (int l = 0; l < links.size(); l++) {
      double[][] p = links.get(l);
      graph.get(linkNodes.get(l)[0]).add(new Edge(linkNodes.get(l)[1], p));
      graph.get(linkNodes.get(l)[1]).add(new Edge(linkNodes.get(l)[0], reversed(p)));
    }
  }

  private int node(double lat, double lon) {
    String key = lat + "," + lon;
    Integer id = nodes.get(key);
    if (id == null) {
      id = nodes.size();
      nodes.put(key, id);
    }
    return id;
  }

  /** A position on a link: link, segment, portion of the segment, position and distance in metres. */
  private static class Snap {
    int link, segment;
    double t, lat, lon, meters;
  }

  /** Perpendicular projection onto the nearest point of one link, in a local metric plane around the position. */
  private Snap snapToLink(int l, double lat, double lon) {
    double[] lats = links.get(l)[0], lons = links.get(l)[1];
    double my = Math.PI / 180 * Spherical.MEAN_EARTH_RADIUS;
    double mx = my * Math.cos(Math.toRadians(lat));
    Snap best = null;
    for (int s = 0; s < lats.length - 1; s++) {
      double ax = (lons[s] - lon) * mx, ay = (lats[s] - lat) * my;
      double bx = (lons[s + 1] - lon) * mx, by = (lats[s + 1] - lat) * my;
      double dx = bx - ax, dy = by - ay, len2 = dx * dx + dy * dy;
      double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / len2));
      double px = ax + t * dx, py = ay + t * dy;
      double meters = Math.sqrt(px * px + py * py);
      if (best == null || meters < best.meters) {
        best = new Snap();
        best.link = l;
        best.segment = s;
        best.t = t;
        best.meters = meters;
        // end points keep their exact coordinates, so links and routes meet exactly
        best.lat = t == 0 ? lats[s] : t == 1 ? lats[s + 1] : lats[s] + t * (lats[s + 1] - lats[s]);
        best.lon = t == 0 ? lons[s] : t == 1 ? lons[s + 1] : lons[s] + t * (lons[s + 1] - lons[s]);
      }
    }
    return best;
  }

  /** The nearest link's snap of each link within the radius, nearest first, ties by link order. */
  private ArrayList<Snap> nearest(double lat, double lon, int k) {
    ArrayList<Snap> snaps = new ArrayList<Snap>();
    for (int l = 0; l < links.size(); l++) {
      Snap s = snapToLink(l, lat, lon);
      if (s.meters <= radius)
        snaps.add(s);
    }
    snaps.sort((a, b) -> a.meters != b.meters ? Double.compare(a.meters, b.meters) : Integer.compare(a.link, b.link));
    return new ArrayList<Snap>(snaps.subList(0, Math.min(k, snaps.size())));
  }

  private Snap snap(double lat, double lon) throws IOException {
    ArrayList<Snap> snaps = nearest(lat, lon, 1);
    if (snaps.isEmpty())
      throw new IOException("no link within " + radius + " m of " + lat + "," + lon);
    return snaps.get(0);
  }

  /** Part of a link's polyline from the snapped position to its end (toEnd) or to its start. */
  private double[][] partFrom(Snap s, boolean toEnd) {
    double[] lats = links.get(s.link)[0], lons = links.get(s.link)[1];
    ArrayList<double[]> pts = new ArrayList<double[]>();
    pts.add(new double[] {s.lat, s.lon});
    if (toEnd) {
      for (int i = s.segment + 1; i < lats.length; i++)
        if (i > s.segment + 1 || s.t < 1)
          pts.add(new double[] {lats[i], lons[i]});
    } else {
      for (int i = s.segment; i >= 0; i--)
        if (i < s.segment || s.t > 0)
          pts.add(new double[] {lats[i], lons[i]});
    }
    return polyline(pts);
  }

  /** Part of one link between two snapped positions on it. */
  private double[][] partBetween(Snap a, Snap b) {
    double[] lats = links.get(a.link)[0], lons = links.get(a.link)[1];
    boolean forward = a.segment + a.t <= b.segment + b.t;
    ArrayList<double[]> pts = new ArrayList<double[]>();
    pts.add(new double[] {a.lat, a.lon});
    if (forward) {
      for (int i = a.segment + 1; i <= b.segment; i++)
        pts.add(new double[] {lats[i], lons[i]});
    } else {
      for (int i = a.segment; i > b.segment; i--)
        pts.add(new double[] {lats[i], lons[i]});
    }
    double[] last = pts.get(pts.size() - 1);
    if (pts.size() == 1 || last[0] != b.lat || last[1] != b.lon)
      pts.add(new double[] {b.lat, b.lon});
    return polyline(pts);
  }

  private static double[][] polyline(ArrayList<double[]> pts) {
    double[][] p = new double[2][pts.size()];
    for (int i = 0; i < pts.size(); i++) {
      p[0][i] = pts.get(i)[0];
      p[1][i] = pts.get(i)[1];
    }
    return p;
  }

  private static double[][] reversed(double[][] p) {
    int n = p[0].length;
    double[][] r = new double[2][n];
    for (int i = 0; i < n; i++) {
      r[0][i] = p[0][n - 1 - i];
      r[1][i] = p[1][n - 1 - i];
    }
    return r;
  }

  /** An edge of the search graph with its polyline in travel direction. */
  private static class Edge {
    int to;
    double meters;
    double[][] polyline;

    Edge(int to, double[][] polyline) {
      this.to = to;
      this.polyline = polyline;
      this.meters = Spherical.lineStringLength(polyline[0], polyline[1]);
    }
  }

  /** Shortest path between the snapped positions, as polylines in travel order. */
  ArrayList<double[][]> route(double lat0, double lon0, double lat1, double lon1) throws IOException {
    Snap from = snap(lat0, lon0), to = snap(lat1, lon1);
    int n = nodes.size(), source = n, target = n + 1;
    // the edges from the start position and into the end position, beside the network's
    HashMap<Integer, ArrayList<Edge>> extra = new HashMap<Integer, ArrayList<Edge>>();
    extra.computeIfAbsent(source, k -> new ArrayList<Edge>()).add(new Edge(linkNodes.get(from.link)[1], partFrom(from, true)));
    extra.get(source).add(new Edge(linkNodes.get(from.link)[0], partFrom(from, false)));
    extra.computeIfAbsent(linkNodes.get(to.link)[1], k -> new ArrayList<Edge>()).add(new Edge(target, reversed(partFrom(to, true))));
    extra.computeIfAbsent(linkNodes.get(to.link)[0], k -> new ArrayList<Edge>()).add(new Edge(target, reversed(partFrom(to, false))));
    if (from.link == to.link)
      extra.get(source).add(new Edge(target, partBetween(from, to)));

    double[] dist = new double[n + 2];
    Edge[] via = new Edge[n + 2];
    int[] prev = new int[n + 2];
    Arrays.fill(dist, Double.POSITIVE_INFINITY);
    dist[source] = 0;
    PriorityQueue<double[]> queue = new PriorityQueue<double[]>((a, b) -> Double.compare(a[0], b[0]));
    queue.add(new double[] {0, source});
    while (!queue.isEmpty()) {
      double[] q = queue.poll();
      int u = (int)q[1];
      if (q[0] > dist[u])
        continue;
      if (u == target)
        break;
      ArrayList<Edge> edges = new ArrayList<Edge>(u < n ? graph.get(u) : new ArrayList<Edge>());
      edges.addAll(extra.getOrDefault(u, new ArrayList<Edge>()));
      for (Edge e : edges)
        if (dist[u] + e.meters < dist[e.to]) {
          dist[e.to] = dist[u] + e.meters;
          via[e.to] = e;
          prev[e.to] = u;
          queue.add(new double[] {dist[e.to], e.to});
        }
    }
    if (via[target] == null)
      throw new IOException("no route from " + lat0 + "," + lon0 + " to " + lat1 + "," + lon1);
    ArrayList<double[][]> result = new ArrayList<double[][]>();
    // parts of no length (a position on a node) are left out, unless nothing else is left
    for (int v = target; v != source; v = prev[v])
      if (via[v].meters > 0)
        result.add(0, via[v].polyline);
    if (result.isEmpty())
      result.add(via[target].polyline);
    return result;
  }

  /** Answers one request line; see ServiceClient for the protocol. */
  String answer(String request) {
    try {
      String[] r = request.trim().split("\\s+");
      StringBuilder sb = new StringBuilder();
      switch (r[0]) {
        case "CONFIG":
          return "OK 1\nlinks=" + links.size() + " nodes=" + nodes.size() + " radius=" + radius + "\n";
        case "NEAREST": {
          ArrayList<Snap> snaps = nearest(Double.parseDouble(r[1]), Double.parseDouble(r[2]), Integer.parseInt(r[3]));
          sb.append("OK ").append(snaps.size()).append('\n');
          for (Snap s : snaps)
            sb.append(s.lat).append(' ').append(s.lon).append(' ').append(s.meters).append('\n');
          return sb.toString();
        }
        case "MATCH": {
          Snap s = snap(Double.parseDouble(r[1]), Double.parseDouble(r[2]));
          return "OK 1\n" + s.lat + " " + s.lon + " " + s.meters + "\n";
        }
        case "ROUTE": {
          ArrayList<double[][]> route = route(Double.parseDouble(r[1]), Double.parseDouble(r[2]),
              Double.parseDouble(r[3]), Double.parseDouble(r[4]));
          sb.append("OK ").append(route.size()).append('\n');
          for (double[][] p : route) {
            for (int i = 0; i < p[0].length; i++)
              sb.append(i > 0 ? " " : "").append(p[0][i]).append(',').append(p[1][i]);
            sb.append('\n');
          }
          return sb.toString();
        }
        default:
          return "ERR unknown request " + r[0] + "\n";
      }
    } catch (Exception e) {
      return "ERR " + e.getMessage() + "\n";
    }
  }

  /** Listens on the loopback address; each connection is served in its own thread. */
  public void start(int port) throws IOException {
    serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    Thread acceptor = new Thread(() -> {
      while (!serverSocket.isClosed()) {
        try {
          Socket socket = serverSocket.accept();
          new Thread(() -> serve(socket)).start();
        } catch (IOException e) {
          // closed
        }
      }
    });
    acceptor.start();
  }

  public int getPort() {
    return serverSocket.getLocalPort();
  }

  public void stop() throws IOException {
    serverSocket.close();
  }

  private void serve(Socket socket) {
    try (Socket s = socket) {
      BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
      PrintWriter out = new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8);
      String line = in.readLine();
      if (line != null) {
        out.print(answer(line));
        out.flush();
      }
    } catch (IOException e) {
      System.out.println("RoutingServer: " + e);
    }
  }

  public static void main(String[] args) throws IOException {
    if (args.length < 2) {
      System.out.println("usage: stubs.RoutingServer PORT NETWORKFILE [RADIUS_M]");
      System.exit(1);
    }
    RoutingServer server = new RoutingServer(args[1], args.length > 2 ? Double.parseDouble(args[2]) : 200);
    server.start(Integer.parseInt(args[0]));
    System.out.println("RoutingServer on port " + server.getPort() + ": " + server.links.size() + " links, "
        + server.nodes.size() + " nodes");
  }
}
