// Stand-in for pp.donavio2.client.Route of the outside routing service client: only the
// members that LineCollector and LCOverlay use. Served by stubs.RoutingServer.
package pp.donavio2.client;

import java.util.ArrayList;

import fu.geo.Spherical;

/** A route as its links in travel order. */
public class Route {
  private final ArrayList<RouteLink> links;

  Route(ArrayList<RouteLink> links) {
    this.links = links;
  }

  public int cntLinks() {
    return links.size();
  }

  public RouteLink getLink(int i) {
    return links.get(i);
  }

  /** Length of all links in metres. */
  public double sumMeters() {
    double sum = 0;
    for (RouteLink link : links)
      sum += Spherical.lineStringLength(link.latitudes, link.longitudes);
    return sum;
  }
}
