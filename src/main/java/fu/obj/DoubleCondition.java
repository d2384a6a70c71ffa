package fu.obj;

/** double -> bool condition */
public interface DoubleCondition {
  /** Function */
  boolean evaluate(double d);
}
