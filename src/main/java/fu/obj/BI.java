/*
 * Mutable flag and int pair; compareTo orders by i only, ignoring b.
 */
package fu.obj;

/** bool, integer */
public class BI implements Comparable<BI> {
  public boolean b=false;
  public int i=0;
  
  public BI() { }
  public BI(boolean b, int i) { this.b=b; this.i=i; }
  public int compareTo(BI other) { return Integer.compare(i, other.i); }
}
