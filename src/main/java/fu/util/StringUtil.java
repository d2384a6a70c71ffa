package fu.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

public class StringUtil {
  /** Formats d with a DecimalFormat pattern, always with '.' as decimal separator. */
  public static String double2String(double d, String pattern) {
    // Locale.US fixes the separator whatever the default locale is, e.g. 3.14159 with "0.00" gives
    // "3.14".
    return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US)).format(d);
  }

  /** Index of the first element equal to s, or -1. */
  public static int indexOf(String s, String[] array) {
    // A null element throws NullPointerException; a null s matches no element.
    for (int i = 0; i < array.length; i++)
      if (array[i].equals(s))
        return i;
    return -1;
  }

  /** Index of an element that occurs earlier in the array, or -1 if all elements differ. */
  public static int hasDuplicates(String[] array) {
    HashSet<String> seen = new HashSet<String>();
    for (int i = 0; i < array.length; i++)
      if (!seen.add(array[i]))
        return i;
    return -1;
  }

  /** Pieces of text between any of the separator characters; empty pieces are kept. */
  public static String[] split(String text, String separatorChars) {
    ArrayList<String> res = new ArrayList<String>();
    int start = 0;
    for (int i = 0; i < text.length(); i++)
      if (separatorChars.indexOf(text.charAt(i)) >= 0) {
        res.add(text.substring(start, i));
        start = i + 1;
      }
    // The last piece is added after the loop, so "a,,b" with "," gives "a", "", "b", and "" gives
    // one empty piece.
    res.add(text.substring(start));
    return res.toArray(new String[res.size()]);
  }
}
