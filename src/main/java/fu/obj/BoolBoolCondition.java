package fu.obj;

/** Bool x Bool -> bool condition */
public interface BoolBoolCondition {
  /** Function */
  boolean evaluate(boolean b1, boolean b2);
}
