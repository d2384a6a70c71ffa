package fu.obj;

/** bool -> bool condition */
public interface BoolCondition {
  /** Function */
  boolean evaluate(boolean b);
}
