/*
 * Int and object pair; compareTo orders by i with Integer.compare, ignoring obj.
 */
package fu.obj;

/** integer, obj */
public class IO<T> implements Comparable<IO<T>> {
  public int i=0;
  public T obj=null;
  
  public IO() { }
  public IO(int i, T obj) { this.i=i; this.obj=obj; }
    
  public int compareTo(IO<T> other) { return Integer.compare(i, other.i); }
}
