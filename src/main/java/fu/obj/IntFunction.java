package fu.obj;

/** int -> int function */
public interface IntFunction {
  /** Function */
  int int2int(int i);
}
