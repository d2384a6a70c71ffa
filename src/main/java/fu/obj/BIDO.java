/*
 * Mutable flag, int, double and object holder; compareTo orders by the int i, not by d, so d never
 * affects sorting.
 */
package fu.obj;

/** bool, int, double, obj */
public class BIDO<T> implements Comparable<BIDO<T>> {
  public boolean b=false;
  public int i=0;
  public double d=0.0;
  public T obj=null;
  
  public BIDO() { }
  public BIDO(boolean b, int i, double d, T obj) { this.b=b; this.i=i; this.d=d; this.obj=obj; }
  public int compareTo(BIDO<T> other) { return Integer.compare(i, other.i); }
}
