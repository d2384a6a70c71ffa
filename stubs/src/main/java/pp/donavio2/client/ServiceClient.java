// Stand-in for pp.donavio2.client.ServiceClient, the client of an outside routing service that
// can't be had: only the members that LineCollector and LCOverlay use. It talks to the routing
// stand-in stubs.RoutingServer over TCP, one connection and one text request per call, so it can
// be used from several threads at once.
package pp.donavio2.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class ServiceClient {
  private final String host;
  private final int port;

  public ServiceClient(String host, int port) {
    this.host = host;
    this.port = port;
  }

  /** @return the server's description of its network; throws if the server can't be reached */
  public String getConfiguration() throws IOException {
    return request("CONFIG").get(1);
  }

  /** @return up to k entries {lat, lon, metres}: the position projected onto each of the k nearest links, nearest first */
  public ArrayList<double[]> kNearestLinks(double lat, double lon, int k) throws IOException {
    ArrayList<double[]> result = new ArrayList<double[]>();
    ArrayList<String> lines = request("NEAREST " + lat + " " + lon + " " + k);
    for (int i = 1; i < lines.size(); i++)
      result.add(numbers(lines.get(i)));
    return result;
  }

  /** @return {lat, lon, metres} of the nearest point on the network */
  public double[] mapMatching(double lat, double lon) throws IOException {
    return numbers(request("MATCH " + lat + " " + lon).get(1));
  }

  /** @return the shortest route between the two positions snapped onto the network */
  public Route getRoute(double lat0, double lon0, double lat1, double lon1) throws IOException {
    ArrayList<String> lines = request("ROUTE " + lat0 + " " + lon0 + " " + lat1 + " " + lon1);
    ArrayList<RouteLink> links = new ArrayList<RouteLink>();
    for (int i = 1; i < lines.size(); i++) {
      String[] points = lines.get(i).trim().split("\\s+");
      double[] lats = new double[points.length];
      double[] lons = new double[points.length];
      for (int p = 0; p < points.length; p++) {
        String[] latLon = points[p].split(",");
        lats[p] = Double.parseDouble(latLon[0]);
        lons[p] = Double.parseDouble(latLon[1]);
      }
      links.add(new RouteLink(lats, lons));
    }
    return new Route(links);
  }

  /** Sends one request line; the answer is "OK n" and n more lines, or "ERR message". */
  private ArrayList<String> request(String line) throws IOException {
    try (Socket socket = new Socket(host, port)) {
      PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
      BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
      out.println(line);
      ArrayList<String> answer = new ArrayList<String>();
      String head = in.readLine();
      if (head == null)
        throw new IOException("no answer from " + host + ":" + port);
      if (!head.startsWith("OK "))
        throw new IOException(head);
      answer.add(head.substring(3));
      int more = Integer.parseInt(head.substring(3).split(" ")[0]);
      for (int i = 0; i < more; i++)
        answer.add(in.readLine());
      return answer;
    }
  }

  private static double[] numbers(String line) {
    String[] parts = line.trim().split("\\s+");
    double[] result = new double[parts.length];
    for (int i = 0; i < parts.length; i++)
      result[i] = Double.parseDouble(parts[i]);
    return result;
  }
}
