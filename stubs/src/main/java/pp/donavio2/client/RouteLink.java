// Stand-in for pp.donavio2.client.RouteLink of the outside routing service client: only the
// members that LineCollector and LCOverlay use. Served by stubs.RoutingServer.
package pp.donavio2.client;

/** One link of a route as its polyline, in travel order. */
public class RouteLink {
  public double[] latitudes;
  public double[] longitudes;

  RouteLink(double[] latitudes, double[] longitudes) {
    this.latitudes = latitudes;
    this.longitudes = longitudes;
  }
}
