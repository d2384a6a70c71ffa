/*
 * Two doubles and an object; compareTo orders by d1 only, with Double.compare semantics.
 */
package fu.obj;

/** d1, d2, obj */
public class DDO<T> implements Comparable<DDO<T>> {
  public double d1=0.0, d2=0.0; 
  public T obj=null;
  
  public DDO() { }
  public DDO(double d1, double d2, T obj) { this.d1=d1; this.d2=d2; this.obj=obj; }
  public int compareTo(DDO<T> other) { return Double.compare(d1, other.d1); }
}
