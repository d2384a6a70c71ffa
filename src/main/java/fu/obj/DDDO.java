/*
 * Three doubles and an object in public mutable fields; compareTo orders by d1 alone, so ties on
 * d1 compare as 0.
 */
package fu.obj;

/** d1, d2, d3, object */
public class DDDO<T> implements Comparable<DDDO<T>> {
  public double d1=0.0, d2=0.0, d3=0.0; 
  public T obj=null;
  
  public DDDO() { }
  public DDDO(double d1, double d2, double d3, T obj) { this.d1=d1; this.d2=d2; this.d3=d3; this.obj=obj; }
  public int compareTo(DDDO<T> other) { return Double.compare(d1, other.d1); }
}
