/*
 * Two ints and three objects in public mutable fields, objects null by default; compareTo orders
 * by i1 alone, ignoring i2.
 */
package fu.obj;

/** int, int, obj obj obj */
public class IIOOO<T1, T2, T3> implements Comparable<IIOOO<T1, T2, T3>> {
  public int i1=0, i2=0;
  public T1 obj1=null; public T2 obj2=null; public T3 obj3=null;
  
  public IIOOO() { }
  public IIOOO(int i1, int i2, T1 obj1, T2 obj2, T3 obj3) {
    this.i1=i1; this.i2=i2; this.obj1=obj1; this.obj2=obj2; this.obj3=obj3; }
  public int compareTo(IIOOO<T1, T2, T3> other) { return Integer.compare(i1, other.i1); }
}
