/*
 * Tests small system helpers in one run: directory creation, appending to a log file, the stop
 * watch, array growth, finding a free thread slot and the profiler's text dump. Each check reads
 * the effect back through the file system, thread state or captured standard output. The profiler
 * part follows a set order: a name is defined, profiling started, a section entered and left
 * twice, then the dump is printed while running and again after stop.
 */
package fu.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SystemHelpersTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void filesLogsTimesAndProfiles() throws Exception {
    // an absolute path is created from the root on
    String deep = tmp.getRoot().getAbsolutePath() + File.separator + "a" + File.separator + "b";
    FileUtil.ensureDirectory(deep);
    assertTrue(new File(deep).isDirectory());
    // Only the parent folders are made; the file itself is not created.
    FileUtil.ensureDirectoryForFile(deep + File.separator + "c" + File.separator + "file.txt");
    assertTrue(new File(deep, "c").isDirectory());
    assertFalse(new File(deep, "c" + File.separator + "file.txt").exists());
    Files.write(new File(deep, "plain").toPath(), new byte[1]);
    try {
      // plain is a file, so no folder can be made there and an IOException is expected.
      FileUtil.ensureDirectoryForFile(deep + File.separator + "plain" + File.separator + "x");
      fail("a file is in the way");
    } catch (java.io.IOException expected) {
    }

    String log = new File(tmp.getRoot(), "run.log").getPath();
    Log.log(log, "first");
    // The second call appends; each message gets its own line.
    Log.log(log, "second");
    assertEquals(java.util.Arrays.asList("first", "second"), Files.readAllLines(new File(log).toPath()));

    SysUtil.startStopWatch();
    Thread.sleep(20);
    // The elapsed time is at least the 20 ms slept.
    assertTrue(SysUtil.stopWatchTimeMs() >= 20);
    // Hours, then two-digit minutes and seconds, with anything after.
    assertTrue(SysUtil.stopWatchTime().matches("\\d+:\\d\\d:\\d\\d.*"));
    // The two new slots are filled with zeros.
    assertArrayEquals(new int[] {1, 2, 0, 0}, SysUtil.extendArray(new int[] {1, 2}, 2));
    Thread[] threads = new Thread[2];
    threads[0] = new Thread(() -> {});
    threads[0].start();
    // the first empty slot, then, with all slots taken, the one whose thread has ended
    assertEquals(1, SysUtil.waitFreeThread(threads, 0, 5));
    CountDownLatch release = new CountDownLatch(1);
    threads[1] = new Thread(() -> {
      try {
        release.await();
      } catch (InterruptedException e) {
      }
    });
    threads[1].start();
    // Slot 1 stays busy until the latch opens, and the empty task in slot 0 has ended, so 0 comes
    // back.
    assertEquals(0, SysUtil.waitFreeThread(threads, 0, 5));
    assertTrue(threads[1].isAlive());
    // Opening the latch lets thread 1 end, so waiting for all threads returns.
    release.countDown();
    SysUtil.waitAllThreadsFinished(threads);
    assertFalse(threads[1].isAlive());

    // Slot 3 is named so the dump shows it as work.
    Profiler.defName(3, "work");
    Profiler.start();
    Profiler.enter(3);
    Thread.sleep(5);
    Profiler.leave(3);
    // A second pass through the same slot, so the dump counts 2.
    Profiler.enter(3);
    Profiler.leave(3);
    PrintStream old = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The dump goes to standard output, which is captured here and restored in finally even if an
    // assertion fails.
    System.setOut(new PrintStream(out));
    try {
      // while it runs, the shares are not known yet
      Profiler.dump();
      assertTrue(out.toString(), out.toString().matches("(?s).*work\\s+2\\s+\\d+\\s+\\?\\?\\?.*"));
      Profiler.stop();
      // After stop the dump also prints the total time.
      Profiler.dump();
    } finally {
      System.setOut(old);
    }
    String dump = out.toString();
    assertTrue(dump, dump.contains("Total computation time"));
    assertTrue(dump, dump.matches("(?s).*work\\s+2\\s.*"));
  }
}
