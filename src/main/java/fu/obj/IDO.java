/*
 * An int, a double and an object; compareTo orders by i alone, not by d.
 */
package fu.obj;

/** int, double, obj */
public class IDO<T> implements Comparable<IDO<T>> {
  public int i=0;
  public double d=0.0;
  public T obj=null;
  
  public IDO() { }
  public IDO(int i, double d, T obj) { this.i=i; this.d=d; this.obj=obj; }
  public int compareTo(IDO<T> other) { return Integer.compare(i, other.i); }
}
