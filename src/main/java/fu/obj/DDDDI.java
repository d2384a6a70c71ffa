/*
 * Mutable holder of four doubles and an int; compareTo orders by d1 alone, so d2 to d4 and i never
 * decide order.
 */
package fu.obj;

/** d1, d2, d3, d4, i */
public class DDDDI implements Comparable<DDDDI> {
  public double d1=0.0, d2=0.0, d3=0.0, d4=0.0; 
  public int i=0;
  
  public DDDDI() { }
  public DDDDI(double d1, double d2, double d3, double d4, int i) { this.d1=d1; this.d2=d2; this.d3=d3; this.d4=d4; this.i=i; }
  public int compareTo(DDDDI other) { return Double.compare(d1, other.d1); }
}
