/*
 * Three ints and two objects in public mutable fields; compareTo orders by i1 alone, so i2 and i3
 * never break ties.
 */
package fu.obj;

/** int, int, int, obj, obj */
public class IIIOO<T1, T2> implements Comparable<IIIOO<T1, T2>> {
  public int i1=0, i2=0, i3=0;
  public T1 obj1=null; public T2 obj2=null;
  
  public IIIOO() { }
  public IIIOO(int i1, int i2, int i3, T1 obj1, T2 obj2) {
    this.i1=i1; this.i2=i2; this.i3=i3; this.obj1=obj1; this.obj2=obj2; }
  public int compareTo(IIIOO<T1, T2> other) { return Integer.compare(i1, other.i1); }
}
