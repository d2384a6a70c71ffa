/*
 * Double and object pair; compareTo orders by d, so sorted lists run ascending by d.
 */
package fu.obj;

/** double, object */
public class DO<T> implements Comparable<DO<T>> {
  public double d=0.0;
  public T obj=null;
  
  public DO() { }
  public DO(double d, T obj) { this.d=d; this.obj=obj; }
    
  public int compareTo(DO<T> other) { return Double.compare(d, other.d); }
}
