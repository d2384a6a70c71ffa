/*
 * Creates the missing directories along a path one component at a time, treating the last
 * component as a file name.
 */
package fu.util;

import java.io.File;
import java.io.IOException;

public class FileUtil {
  public static void ensureDirectory(String s) throws IOException {
    // Appends a dummy file name so that the last component of s is created as a directory too.
    ensureDirectoryForFile(s + File.separator + "x");
  }

  public static void ensureDirectoryForFile(String s) throws IOException {
    String s2 = "";
    while (true) {
      int i = s.indexOf(File.separator);
      // Stops when no separator is left; a leading separator starts the path at the root.
      if (i < 0) {
        return;
      }
      s2 = s2 + s.substring(0, i) + File.separator;
      s = s.substring(i + 1);
      File f = new File(s2);
      if (f.exists()) {
        if (!f.isDirectory()) {
          throw new IOException("Cannot create " + s2 + " because it already is a non-directory file");
        }
      } else {
        // A failed mkdir is only an error if the directory still does not exist afterwards.
        if (!f.mkdir()) {
          if (!f.exists()) {
            throw new IOException("Cannot create " + s2);
          }
        }
      }
    }
  }
}
