/*
 * Two doubles and two objects in public fields; compareTo orders by d1 alone, and neither d2 nor
 * the objects break ties.
 */
package fu.obj;

/** d1, d2, obj1, obj2 */
public class DDOO<T1, T2> implements Comparable<DDOO<T1, T2>> {
  public double d1=0.0, d2=0.0; 
  public T1 obj1=null; public T2 obj2=null;
  
  public DDOO() { }
  public DDOO(double d1, double d2, T1 obj1, T2 obj2) {
    this.d1=d1; this.d2=d2; this.obj1=obj1; this.obj2=obj2; }
  public int compareTo(DDOO<T1, T2> other) { return Double.compare(d1, other.d1); }
}
