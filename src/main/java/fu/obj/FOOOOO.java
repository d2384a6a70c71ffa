/*
 * A float and five objects in public mutable fields, all null by default; compareTo orders by f
 * alone via Float.compare, so none of the objects decide order.
 */
package fu.obj;

/** float, obj, obj, obj, obj, obj */
public class FOOOOO<T1, T2, T3, T4, T5> implements Comparable<FOOOOO<T1, T2, T3, T4, T5>> {
  public float f=0.0f;
  public T1 obj1=null;
  public T2 obj2=null;
  public T3 obj3=null;
  public T4 obj4=null;
  public T5 obj5=null;
  
  public FOOOOO() { }
  public FOOOOO(float f, T1 obj1, T2 obj2, T3 obj3, T4 obj4, T5 obj5) {
    this.f=f; this.obj1=obj1; this.obj2=obj2; this.obj3=obj3; this.obj4=obj4; this.obj5=obj5; }
          
  public int compareTo(FOOOOO<T1, T2, T3, T4, T5> other) { return Float.compare(f, other.f); }
}
