/*
 * Pair of ints; compareTo orders by i1 only, ignoring i2.
 */
package fu.obj;

/** Integer x Integer */
public class II implements Comparable<II> {
  public int i1=0, i2=0;
  
  public II() { }
  public II(int i1, int i2) { this.i1=i1; this.i2=i2; }
  public int compareTo(II other) { return Integer.compare(i1, other.i1); }
}
