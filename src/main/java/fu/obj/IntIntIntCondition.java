package fu.obj;

/** int x int x int -> bool condition */
public interface IntIntIntCondition {
  /** Function */
  boolean evaluate(int i1, int i2, int i3);
}
