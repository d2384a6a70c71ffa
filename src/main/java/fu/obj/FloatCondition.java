package fu.obj;

/** float -> bool condition */
public interface FloatCondition {
  /** Function */
  boolean evaluate(float f);
}
