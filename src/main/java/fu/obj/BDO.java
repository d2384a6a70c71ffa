/*
 * Mutable flag, double and object holder; compareTo orders by d alone, so b and obj never affect
 * sorting.
 */
package fu.obj;

/** bool, double, obj */
public class BDO<T> implements Comparable<BDO<T>> {
  public boolean b=false;
  public double d=0.0;
  public T obj=null;
  
  public BDO() { }
  public BDO(boolean b, double d, T obj) { this.b=b; this.d=d; this.obj=obj; }
  public int compareTo(BDO<T> other) { return Double.compare(d, other.d); }
}
