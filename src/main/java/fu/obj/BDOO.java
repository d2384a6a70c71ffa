/*
 * Mutable holder of a flag, a double and two objects; compareTo orders by d only, with
 * Double.compare placing NaN last.
 */
package fu.obj;

/** bool, double, obj, obj */
public class BDOO<T1, T2> implements Comparable<BDOO<T1, T2>> {
  public boolean b=false;
  public double d=0.0;
  public T1 obj1=null;
  public T2 obj2=null;
  
  public BDOO() { }
  public BDOO(boolean b, double d, T1 obj1, T2 obj2) { this.b=b; this.d=d; this.obj1=obj1; this.obj2=obj2; }
  public int compareTo(BDOO<T1, T2> other) { return Double.compare(d, other.d); }
}
