package fu.obj;

/** int -> bool condition */
public interface IntCondition {
  /** Function */
  boolean evaluate(int i);
}
