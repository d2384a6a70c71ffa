/*
 * Mutable pair of doubles; compareTo orders by d1 only, ignoring d2.
 */
package fu.obj;

/** d1, d2 */
public class DD implements Comparable<DD> {
  public double d1=0.0, d2=0.0;
  
  public DD() { }
  public DD(double d1, double d2) { this.d1=d1; this.d2=d2; }
  public int compareTo(DD other) { return Double.compare(d1, other.d1); }
}
