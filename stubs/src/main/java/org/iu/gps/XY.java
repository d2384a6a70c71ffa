// Stand-in for org.iu.gps.XY of an outside coordinate library that no registry serves:
// only the members that fu.geo.GKPosition uses.
package org.iu.gps;

/** A pair of projected or geographic values. */
public class XY {
  public double x, y;

  public XY(double x, double y) {
    this.x = x;
    this.y = y;
  }
}
