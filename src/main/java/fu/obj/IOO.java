/*
 * An int and two objects in public mutable fields; compareTo orders by i only, ignoring both
 * objects.
 */
package fu.obj;

/** integer, obj, obj */
public class IOO<T1, T2> implements Comparable<IOO<T1, T2>> {
  public int i=0;
  public T1 obj1=null;
  public T2 obj2=null;
  
  public IOO() { }
  public IOO(int i, T1 obj1, T2 obj2) { this.i=i; this.obj1=obj1; this.obj2=obj2; }
          
  public int compareTo(IOO<T1, T2> other) { return Integer.compare(i, other.i); }
}
