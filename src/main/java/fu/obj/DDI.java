/*
 * Two doubles and an int; compareTo orders by d1 only, ignoring d2 and i.
 */
package fu.obj;

/** d1, d2, i */
public class DDI implements Comparable<DDI> {
  public double d1=0.0, d2=0.0; 
  public int i=0;
  
  public DDI() { }
  public DDI(double d1, double d2, int i) { this.d1=d1; this.d2=d2; this.i=i; }
  public int compareTo(DDI other) { return Double.compare(d1, other.d1); }
}
