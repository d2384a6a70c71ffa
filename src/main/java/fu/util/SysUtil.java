package fu.util;

/**
 Little utilities for the system (memory, time, array vs. ArrayList).
*/
public class SysUtil {
  private static long stopwatchtime = 0;

  /**
   Estimation for free Virtual Machine memory.

   @return
         It is a crude approximation calculated from allowed and allocated heap size.
   */
  public static long freeMB() {
      // Free space in the current heap plus heap not yet allocated up to the maximum, in MB.
      return (Runtime.getRuntime().freeMemory()+Runtime.getRuntime().maxMemory()-Runtime.getRuntime().totalMemory())/1024/1024;
  }

  public static void startStopWatch() {
    stopwatchtime = System.currentTimeMillis();
  }

  /**
   Return time elapsed since last call of startStopWatch().
   
   @return Time in milliseconds since the call start stopwatch().
  **/
  public static long stopWatchTimeMs() {
    return (System.currentTimeMillis()-stopwatchtime);
  }

  /**
   Return time elapsed since last call of startStopWatch().
   
   @return Time in the way h:mm:ss, prefixed by the days if any, since the last call ot start stopwatch().  
  **/
  public static String stopWatchTime() {
    // Rounds to the nearest second. For example, 3725000 ms gives 1:02:05. Hours are not
    // zero-padded.
    long sec = (System.currentTimeMillis()-stopwatchtime+500)/1000;
    int s = (int)(sec % 60);
    long min = sec / 60;
    int m = (int)(min % 60);
    int std = (int)(min / 60);
    int h = std % 24;
    int d = std / 24;
    String ss = ""+s;
    if (s<10) ss = "0"+ss;
    String mm = ""+m;
    if (m<10) mm = "0"+mm;
    String str = mm + ":" + ss;
    str = h+":"+str;
    // Days are prefixed only from one full day on, with "day" or "days" as fitting.
    if (d==1) str = ""+d+" day "+str;
    else if (d>1) str = ""+d+" days "+str;
    return str;
  }

  public static byte[] extendArray(byte[] arr, int extmax) {
    // The new length is arr.length+extmax. The added elements are zero, and the source array is
    // left unchanged.
    byte[] arrext = new byte[arr.length+extmax];
    System.arraycopy(arr, 0, arrext, 0, arr.length);
    return arrext;
  }

  public static int[] extendArray(int[] arr, int extmax) {
    int[] arrext = new int[arr.length+extmax];
    System.arraycopy(arr, 0, arrext, 0, arr.length);
    return arrext;
  }

  public static long[] extendArray(long[] arr, int extmax) {
    long[] arrext = new long[arr.length+extmax];
    System.arraycopy(arr, 0, arrext, 0, arr.length);
    return arrext;
  }

  public static float[] extendArray(float[] arr, int extmax) {
    float[] arrext = new float[arr.length+extmax];
    System.arraycopy(arr, 0, arrext, 0, arr.length);
    return arrext;
  }

  public static double[] extendArray(double[] arr, int extmax) {
    double[] arrext = new double[arr.length+extmax];
    System.arraycopy(arr, 0, arrext, 0, arr.length);
    return arrext;
  }

  /**
   * arres is supplied by the caller and must hold at least arr.length elements. The elements are
   * copied into it, and arres itself is returned.
   */
  public static <T> T[] extendArray(T[] arr, T[] arres) {
    System.arraycopy(arr, 0, arres, 0, arr.length);
    return arres;
  }

  /**
   * Returns the index of a free slot for the caller to fill. minfreemem is in MB, and 0 or less
   * skips the memory wait.
   */
  public static int waitFreeThread(Thread[] threads, long minfreemem, long waittimems) {
    if (minfreemem > 0)
      while (SysUtil.freeMB() < minfreemem) {
        try {
          // Interruptions are swallowed, so the wait carries on.
          Thread.sleep(waittimems);
        } catch (Exception e) {}
        System.out.println("Low memory ("+SysUtil.freeMB()+") - waiting for new thread until memory released");
      }
    
    // First search for a Thread == null
    for (int q=0; q<threads.length; q++)
      if (threads[q] == null)
        return q;

    // Once every slot is filled, this polls forever until some thread has finished.
    for (;;) {
      // second search for a thread that is no longer alive
      for (int q=0; q<threads.length; q++)
        if (!threads[q].isAlive())
          return q;

      // wait and repeat if no thread found
      try {Thread.sleep(waittimems);} catch (Exception e) {}
    }
  }
  
  /**
   Wait for termination of every thread in Thread[] allthreads
   Current thread pauses until all other threads terminated.
   
   @param allthreads  Array with references to all threads to be terminated.
  **/
  public static void waitAllThreadsFinished(Thread[] allthreads) {
    System.out.println("Wait for all Threads to terminate...");
    for (int q=0; q<allthreads.length; q++) {
      System.out.println("Wait for Thread "+q);
      // Null slots are skipped but still reported as terminated. Joins run in array order.
      if (allthreads[q] != null)
        try { allthreads[q].join(); } catch (Exception e) {};
      System.out.println("Thread "+q+" terminated");
    }
  }
}
