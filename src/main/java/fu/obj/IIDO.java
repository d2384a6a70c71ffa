/*
 * Two ints, a double and an object; compareTo orders by i1 only, so i2 and d never break ties.
 */
package fu.obj;

/** int, int, double, obj */
public class IIDO<T> implements Comparable<IIDO<T>> {
  public int i1=0, i2=0;
  public double d=0.0;
  public T obj=null;
  
  public IIDO() { }
  public IIDO(int i1, int i2, double d, T obj) {
    this.i1=i1; this.i2=i2; this.d=d; this.obj=obj; }
  public int compareTo(IIDO<T> other) { return Integer.compare(i1, other.i1); }
}
