/*
 * Mutable flag, int, double and two objects; compareTo orders by i alone, so holders with equal i
 * compare as 0 whatever d holds.
 */
package fu.obj;

/** bool, int, double, obj, obj */
public class BIDOO<T1, T2> implements Comparable<BIDOO<T1, T2>> {
  public boolean b=false;
  public int i=0;
  public double d=0.0;
  public T1 obj1=null;
  public T2 obj2=null;
  
  public BIDOO() { }
  public BIDOO(boolean b, int i, double d, T1 obj1, T2 obj2) { this.b=b; this.i=i; this.d=d; this.obj1=obj1; this.obj2=obj2; }
  public int compareTo(BIDOO<T1, T2> other) { return Integer.compare(i, other.i); }
}
