/*
 * Mutable holder of three doubles and an int; compareTo orders by d1 only, ignoring d2, d3 and i.
 */
package fu.obj;

/** d1, d2, d3, i */
public class DDDI implements Comparable<DDDI> {
  public double d1=0.0, d2=0.0, d3=0.0; 
  public int i=0;
  
  public DDDI() { }
  public DDDI(double d1, double d2, double d3, int i) { this.d1=d1; this.d2=d2; this.d3=d3; this.i=i; }
  public int compareTo(DDDI other) { return Double.compare(d1, other.d1); }
}
