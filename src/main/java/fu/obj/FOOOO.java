/*
 * A float and four objects in public mutable fields; compareTo orders by f alone via
 * Float.compare, which places NaN after every other value.
 */
package fu.obj;

/** float, obj, obj, obj, obj */
public class FOOOO<T1, T2, T3, T4> implements Comparable<FOOOO<T1, T2, T3, T4>> {
  public float f=0.0f;
  public T1 obj1=null;
  public T2 obj2=null;
  public T3 obj3=null;
  public T4 obj4=null;
  
  public FOOOO() { }
  public FOOOO(float f, T1 obj1, T2 obj2, T3 obj3, T4 obj4) {
    this.f=f; this.obj1=obj1; this.obj2=obj2; this.obj3=obj3; this.obj4=obj4; }
          
  public int compareTo(FOOOO<T1, T2, T3, T4> other) { return Float.compare(f, other.f); }
}
