/*
 * Mutable holder of four doubles and an object; compareTo orders by d1 only, using Double.compare,
 * which sorts NaN after all numbers.
 */
package fu.obj;

/** d1, d2, d3, d4, obj */
public class DDDDO<T> implements Comparable<DDDDO<T>> {
  public double d1=0.0, d2=0.0, d3=0.0, d4=0.0; 
  public T obj=null;
  
  public DDDDO() { }
  public DDDDO(double d1, double d2, double d3, double d4, T obj) { this.d1=d1; this.d2=d2; this.d3=d3; this.d4=d4; this.obj=obj; }
  public int compareTo(DDDDO<T> other) { return Double.compare(d1, other.d1); }
}
