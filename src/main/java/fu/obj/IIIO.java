/*
 * Three ints and an object; compareTo orders by i1 only, ignoring i2, i3 and obj.
 */
package fu.obj;

/** int, int, int, obj */
public class IIIO<T> implements Comparable<IIIO<T>> {
  public int i1=0, i2=0, i3=0;
  public T obj=null;
  
  public IIIO() { }
  public IIIO(int i1, int i2, int i3, T obj) {
    this.i1=i1; this.i2=i2; this.i3=i3; this.obj=obj; }
  public int compareTo(IIIO<T> other) { return Integer.compare(i1, other.i1); }
}
