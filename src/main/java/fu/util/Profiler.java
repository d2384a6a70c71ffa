package fu.util;

/**
 * A simple static class for producing profiling data. This is used
 * by installing calls at appropriate points in the source as follows:
 * At the beginning of any method to be profiled enter a line such as
 * <UL><pre>
 * Profiler.enter(3);
 * </pre></UL>
 * and modify every exit from that method so it looks like this:
 * <UL><pre>
 * if (cond) { Profiler.leave(3); return; }
 * ...
 * for (...) { if (cond) { Profiler.leave(3); return; } ... }
 * ...
 * Profiler.leave(3);
 * </pre></UL>
 * and so on. The argument provided to the enter() and leave() calls should
 * be a unique number. They may also be assigned a name with the defName()
 * method, e.g.
 * <UL><pre>
 * static {
 *    Profiler.defName(0, "Resize");
 *    Profiler.defName(1, "ganzSchnell");
 *    Profiler.defName(2, "Übersicht");
 * }
 * </pre></UL>
 */

public class Profiler {

  /**
   * enter() and leave() do no range check; ids outside 0..99 throw ArrayIndexOutOfBoundsException.
   */
  private static final int COUNT_METHODS = 100;
  
  private static final long[] execTime  = new long[COUNT_METHODS];
  private static final long[] execCount = new long[COUNT_METHODS];
  private static final long[] startTime = new long[COUNT_METHODS];
  private static long overallStartTime=0, overallExecTime=0;

  private static final String[] execNames = new String[COUNT_METHODS];

  /** Assigns a name to a profile point. These names are
    *  used when dump() is called to print the profiling data 
    * @param i A constant identifying the method.
    * @param n The name of the method.
    */

  public static void defName(int i, String n) {
    if (i < 0 || i >= COUNT_METHODS)
      throw new IllegalArgumentException("defName requires i: 0...99 but get "+i);
    if (execNames[i] != null)
      throw new IllegalArgumentException("defName("+i+") already defined with '"+execNames[i]+"'");
    execNames[i] = n;
  }

  /* overall time measurement */

  public static void start() {
    overallStartTime = System.nanoTime();
  }

  public static void stop() {
    overallExecTime = System.nanoTime()-overallStartTime;
  }

  // execution logging methods

  // Note: enter() overwrites the start time of the method,
  // so recursive calls of the same method are not timed correctly.
  
  /**
    * Record entry into a particular profiled method.
    * @param i A constant identifying the method.
    */

  public static void enter(int i) {
    startTime[i] = System.nanoTime();
    execCount[i]++;
  }

  /**
    * Record exit from a particular profiled method.
    * @param i A constant identifying the method.
    */

  public static void leave(int i) {
    // Only the time of the latest enter() is used, so nested entries for the same id count just
    // the innermost span.
    execTime[i] += System.nanoTime() - startTime[i];
  }

  /** Display all profiling data on System.out. */

  public static void dump() {

    // The total line is printed only once start() has set a start time.
    if (overallStartTime > 0) {
      // Adding half a million nanoseconds rounds to the nearest millisecond rather than
      // truncating.
      long msec = ((overallExecTime+500000)/1000000);

      System.out.print("Total computation time: ");
      if (msec > 5000) {
       // Above 5 seconds the total is shown in rounded seconds. For example, 7499 ms prints 7s.
       System.out.println(""+((msec+500)/1000)+"s");
      } else {
       System.out.println(""+msec+"ms");
      }
      System.out.println();
    }

    System.out.println("Method name              Count   Time ms         %");

    for (int i=0; i<COUNT_METHODS; i++) {
      // Named ids appear even with zero calls; unnamed ids appear once they have been entered.
      if (execNames[i] != null || execCount[i] > 0) {
        String title    = execNames[i];
        String value1   = ""+execCount[i];
        String value2   = ""+((execTime[i]+500000)/1000000);
        String value3   = "???";
        if (title == null) title = "method#"+i;
        // Pads or truncates the title to 20 columns; the three values are right-aligned in 10
        // columns each.
        if (title.length() > 20)
          title = title.substring(0,20);
        else
          while (title.length() < 20) title += " ";
        while (value1.length() < 10) value1 = " "+value1;
        while (value2.length() < 10) value2 = " "+value2;
        // The shares are known once stop() has measured the total; until then "???" stays.
        if (overallExecTime>0) {
          // Multiplying before dividing keeps integer precision; the percentage is truncated.
          value3 = ""+execTime[i]*100/overallExecTime+"%";
        }
        while (value3.length() < 10) value3 = " "+value3;
        System.out.println(title+value1+value2+value3);
      }
    }
  }
}
