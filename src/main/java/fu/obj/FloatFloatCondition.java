package fu.obj;

/** float x float -> bool condition */
public interface FloatFloatCondition {
  /** Function */
  boolean evaluate(float f1, float f2);
}
