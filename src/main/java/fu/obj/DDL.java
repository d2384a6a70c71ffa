/*
 * Two doubles and a long; compareTo orders by d1 only, so l never affects order.
 */
package fu.obj;

/** d1, d2, long */
public class DDL implements Comparable<DDL> {
  public double d1=0.0, d2=0.0; 
  public long l=0;
  
  public DDL() { }
  public DDL(double d1, double d2, long l) { this.d1=d1; this.d2=d2; this.l=l; }
  public int compareTo(DDL other) { return Double.compare(d1, other.d1); }
}
