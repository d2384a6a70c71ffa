/*
 * Two ints and an object; compareTo orders by i1 only, ignoring i2 and obj.
 */
package fu.obj;

/** int, int, obj */
public class IIO<T> implements Comparable<IIO<T>> {
  public int i1=0, i2=0;
  public T obj=null;
  
  public IIO() { }
  public IIO(int i1, int i2, T obj) { this.i1=i1; this.i2=i2; this.obj=obj; }
  public int compareTo(IIO<T> other) { return Integer.compare(i1, other.i1); }
}
