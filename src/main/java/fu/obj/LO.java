/*
 * Long and object pair; compareTo orders by l with Long.compare, ignoring obj.
 */
package fu.obj;

/** long, obj */
public class LO<T> implements Comparable<LO<T>> {
  public long l=0;
  public T obj=null;
  
  public LO() { }
  public LO(long l, T obj) { this.l=l; this.obj=obj; }
    
  public int compareTo(LO<T> other) { return Long.compare(l, other.l); }
}
