package fu.obj;

/** int x int -> bool condition */
public interface IntIntCondition {
  /** Function */
  boolean evaluate(int i1, int i2);
}
