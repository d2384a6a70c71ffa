package fu.obj;

/** d1, d2, d3, d4, d5, d6, obj1, obj2 */
public class D6OO<T1, T2> {
  /**
   * Public and mutable; the constructor overwrites every default.
   */
  public double d1=0.0, d2=0.0, d3=0.0, d4=0.0, d5=0.0, d6=0.0;
  public T1 obj1=null; public T2 obj2=null;

  public D6OO(double d1, double d2, double d3, double d4, double d5, double d6, T1 obj1, T2 obj2) {
    this.d1=d1; this.d2=d2; this.d3=d3; this.d4=d4; this.d5=d5; this.d6=d6; this.obj1=obj1; this.obj2=obj2; }
}
