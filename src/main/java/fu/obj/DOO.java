/*
 * A double and two objects in public mutable fields; compareTo orders by d only, ignoring both
 * objects.
 */
package fu.obj;

/** double, obj, obj */
public class DOO<T1, T2> implements Comparable<DOO<T1, T2>> {
  public double d=0.0;
  public T1 obj1=null;
  public T2 obj2=null;
  
  public DOO() { }
  public DOO(double d, T1 obj1, T2 obj2) { this.d=d; this.obj1=obj1; this.obj2=obj2; }
          
  public int compareTo(DOO<T1, T2> other) { return Double.compare(d, other.d); }
}
