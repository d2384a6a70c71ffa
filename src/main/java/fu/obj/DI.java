/*
 * Double and int pair; compareTo orders by d only, ignoring i.
 */
package fu.obj;

/** double, integer */
public class DI implements Comparable<DI> {
  public double d=0.0;
  public int i=0;
  
  public DI() { }
  public DI(double d, int i) { this.d=d; this.i=i; }
  public int compareTo(DI other) { return Double.compare(d, other.d); }
}
