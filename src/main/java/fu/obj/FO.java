/*
 * Float and object pair; compareTo orders by f using Float.compare, ignoring obj.
 */
package fu.obj;

/** float, object */
public class FO<T> implements Comparable<FO<T>> {
  public float f=0.0f;
  public T obj=null;
  
  public FO() { }
  public FO(float f, T obj) { this.f=f; this.obj=obj; }
    
  public int compareTo(FO<T> other) { return Float.compare(f, other.f); }
}
