/*
 * A float and three objects in public mutable fields; compareTo orders by f alone, so the objects
 * never affect sorting.
 */
package fu.obj;

/** float, obj, obj, obj */
public class FOOO<T1, T2, T3> implements Comparable<FOOO<T1, T2, T3>> {
  public float f=0.0f;
  public T1 obj1=null;
  public T2 obj2=null;
  public T3 obj3=null;

  
  public FOOO() { }
  public FOOO(float f, T1 obj1, T2 obj2, T3 obj3) { this.f=f; this.obj1=obj1; this.obj2=obj2; this.obj3=obj3; }
          
  public int compareTo(FOOO<T1, T2, T3> other) { return Float.compare(f, other.f); }
}
