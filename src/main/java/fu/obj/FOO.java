/*
 * A float and two objects; compareTo orders by f alone via Float.compare, which treats -0.0f as
 * below 0.0f.
 */
package fu.obj;

/** float, obj, obj */
public class FOO<T1, T2> implements Comparable<FOO<T1, T2>> {
  public float f=0.0f;
  public T1 obj1=null;
  public T2 obj2=null;
  
  public FOO() { }
  public FOO(float f, T1 obj1, T2 obj2) { this.f=f; this.obj1=obj1; this.obj2=obj2; }
          
  public int compareTo(FOO<T1, T2> other) { return Float.compare(f, other.f); }
}
