package fu.obj;

/** double x double -> bool condition */
public interface DoubleDoubleCondition {
  /** Function */
  boolean evaluate(double d1, double d2);
}
