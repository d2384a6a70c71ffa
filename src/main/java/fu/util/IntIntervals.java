package fu.util;

import java.util.ArrayList;

/**
 * IntInterval represents a collection of intervals of integers. Themselves are in disjoint mode
 * (not overlapping) and ordered ascending. The size of the collection may be arbitrary but may be
 * there not too much disjoint intervals in one collection (otherwise the insert method which is
 * needed for several methods in this class get slow.
 */
public class IntIntervals {
  // each element in intervals is a array container with two entries. The first element of the
  // intervals is the smallest interval border, the second is the largest interval border.
  private ArrayList<int[]> borders = new ArrayList<int[]>();

  // Creates a new empty intervalls collection.
  public IntIntervals() {}

  /**
   * Throws IllegalArgumentException when from > to.
   */
  public IntIntervals(int from, int to) {
    addInterval(from, to);
  }

  /**
   * Arrays are taken as given: a two-element array is stored by reference, not copied, and nothing
   * is sorted, merged or checked for from <= to, so the caller must pass disjoint, ascending
   * intervals.
   */
  public IntIntervals(int[][] initialValues) {
    for (int[] interval : initialValues) {
      if (interval.length == 1) {
        borders.add(new int[] {interval[0], interval[0]});
      } else if (interval.length == 2) {
        borders.add(interval);
      } else {
        throw new IllegalArgumentException(
            "all array intervals must have exact one or two elements");
      }
    }
  }

  /**
   * Deep cosntructor which creates a deep copy of the given intervalls.
   *
   * @param intervals the intervals which should be copied.
   */
  public IntIntervals(IntIntervals intervals) {
    for (int[] interval : intervals.borders) {
      int[] newInterval = new int[2];
      newInterval[0] = interval[0];
      newInterval[1] = interval[1];
      borders.add(newInterval);
    }
  }

  /**
   * Returns number of disjunct intervalls the collection.
   *
   * @return an integer greater than or equal to zero. Zero indicates an empty collection.
   */
  public int countIntervals() {
    return borders.size();
  }

  /**
   * Returns interval number n. The first interval is at position 0.
   *
   * @param n the position of the interval to get.
   * @return an integer array which has exactly two elements. The first is the smallest entry of the
   *         interval, the second the greatest entry.
   * @exception IndexOutOfBoundsException if no interval exists at the given position.
   */
  public int[] getInterval(int n) {
    return borders.get(n);
  }

  /**
   * Returns the live list; changes through it bypass the sort and merge rules.
   */
  protected ArrayList<int[]> getBorders() {
    return borders;
  }

  /**
   * Adds an integer interval (a,b) to the collection, merging it with overlapping or adjacent
   * intervals.
   */
  public void addInterval(int a, int b) {
    if (a > b) {
      throw new IllegalArgumentException("Illegal interval [" + a + "..." + b + "]");
    }

    int smaller = a;
    int bigger = b;
    // Widens every stored interval that overlaps [a..b] in place; intervals that only touch it are
    // handled by the merge pass below.
    for (int i = 0; i < borders.size(); i++) {
      int[] interval = borders.get(i);

      // correct new borders, if an interval is overlapping by its neighbour
      if (interval[0] <= bigger && interval[1] >= smaller) {
        if (smaller < interval[0]) {
          interval[0] = smaller;
        }
        if (bigger > interval[1]) {
          interval[1] = bigger;
        }
      }
    }

    // add new interval
    int[] newInterval = new int[2];
    newInterval[0] = smaller;
    newInterval[1] = bigger;

    // add new interval at correct position (according to its lower bound)
    int pos = -1;
    // pos ends as the last index whose lower bound is below smaller, so insertion keeps the list
    // ordered by lower bound.
    for (int i = 0; i < borders.size() && borders.get(i)[0] < smaller; i++) {
      pos = i;
    }

    borders.add(pos + 1, newInterval);

    // merge all intervals which are overlapping by the inserted new borders
    for (int i = borders.size() - 1; i > 0; i--) {
      int[] interval1 = borders.get(i - 1);
      int[] interval2 = borders.get(i);

      // The -1 also merges neighbours: [1..3] and [4..6] become [1..6].
      if (interval1[1] >= interval2[0] - 1) {
        interval1[1] = Math.max(interval1[1], interval2[1]);
        borders.remove(i);
      }
    }
  }

  /**
   * Removes the given interval from the intervalls collection. There may be given an interval,
   * which is not element of the collection.
   *
   * @param a smaller value of the interval.
   * @param b larger value of the interval.
   */
  public void removeInterval(int a, int b) {
    if (a > b) {
      throw new IllegalArgumentException("Illegal interval [" + a + "..." + b + "]");
    }

    int smaller = a;
    int bigger = b;
    // Walking backwards keeps indices valid both when an interval is removed and when a split
    // inserts one after i.
    for (int i = borders.size() - 1; i >= 0; i--) {
      int[] interval = borders.get(i);

      if (interval[0] >= smaller && interval[1] <= bigger) {
        // complete containment: [a..b] in [smaller...bigger]
        borders.remove(i);
      } else if (interval[0] < smaller && interval[1] > bigger) {
        // interval will be splitted into two intervals
        int[] newInterval = new int[2];
        // Removing [4..6] from [1..10] keeps [1..3] and adds [7..10].
        newInterval[0] = bigger + 1;
        newInterval[1] = interval[1];
        borders.add(i + 1, newInterval);
        interval[1] = smaller - 1;
      } else if (interval[0] < smaller && interval[1] >= smaller) {
        // smaller overlapp
        interval[1] = smaller - 1;
      } else if (interval[0] <= bigger && interval[1] > bigger) {
        // bigger overlapp
        interval[0] = bigger + 1;
      }
    }
  }

  /**
   * Returns all intervals in string representation.
   *
   * @return the string representation of this class.
   */
  @Override
  public String toString() {
    if (borders.size() == 0) {
      return "<emtpy intervals>";
    }

    StringBuffer result = new StringBuffer();
    for (int i = 0; i < borders.size(); i++) {
      int[] interval = borders.get(i);
      if (i > 0) {
        result.append(", ");
      }
      result.append("[" + interval[0] + "..." + interval[1] + "]");
    }
    return result.toString();
  }

  /**
   * Creates a condition for an SQL-statement. The interval borders are written directly into the
   * returned string as BETWEEN conditions joined by OR.
   *
   * @param column the column name which should be checked.
   * @return the SQL where condition.
   */
  public String sqlCondition(String column) {
    if (borders.size() == 0) {
      throw new IllegalArgumentException("sqlCondition, intervals must not be an emtpy list");
    }

    StringBuffer result = new StringBuffer();
    for (int i = 0; i < borders.size(); i++) {
      int[] interval = borders.get(i);
      if (i > 0) {
        result.append(" OR ");
      }
      // Interval borders are ints and need no quoting; the column name goes into the SQL as given.
      result.append(column + " BETWEEN " + interval[0] + " AND " + interval[1]);
    }
    return result.toString();
  }

  /**
   * Tests whether the given int lies within one of the intervals.
   *
   * @param value the integer value to test.
   * @return true if and only if the element lies within one of the intervals.
   */
  public boolean contains(int value) {
    for (int i = 0; i < borders.size(); i++) {
      int[] interval = borders.get(i);
      if (interval[0] <= value && interval[1] >= value) {
        return true;
      }
    }
    return false;
  }

  /**
   * Tests whether the given interval is contained in the list of intervals.
   *
   * @param a smallest value of the interval.
   * @param b greatest value of the interval.
   * @return true if and only if the given interval [a..b] lies completely in one of the intervals.
   */
  public boolean contains(int a, int b) {
    // just check individual intervals; having some components in different intervals that together
    // cover the test interval will not result in a true
    for (int i = 0; i < borders.size(); i++) {
      int[] interval = borders.get(i);
      if (interval[0] <= a && interval[1] >= a && interval[0] <= b && interval[1] >= b) {
        return true;
      }
    }
    return false;
  }

  /**
   * Tests whether the given interval is contained in the list of intervals.
   *
   * @param intervals another list of intervals.
   * @return true if and only if all elements of the given intervals are in this interval
   */
  public boolean contains(IntIntervals intervals) {
    for (int[] interval : intervals.borders) {
      if (!contains(interval[0], interval[1])) {
        return false;
      }
    }
    return true;
  }

  /**
   * Tests whether the given interval overlaps one of the intervals.
   *
   * @param a smaller value of the interval.
   * @param b larger value of the interval.
   * @return true if and only if at least one element of the given interval is in this interval.
   */
  public boolean overlaps(int a, int b) {
    for (int i = 0; i < borders.size(); i++) {
      int[] interval = borders.get(i);
      if (interval[0] <= b && interval[1] >= a) {
        return true;
      }
    }
    return false;
  }

  /**
   * Tests whether the given intervals overlap one of the intervals.
   *
   * @param intervals another list of intervals.
   * @return true if and only if at least one given element of at least one given interval is in at
   *         least one of this intervals.
   */
  public boolean overlaps(IntIntervals intervals) {
    for (int[] interval : intervals.borders) {
      if (overlaps(interval[0], interval[1])) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns true if this list is empty.
   * 
   * @return true if this list is empty.
   */
  public boolean isEmpty() {
    return borders.size() == 0;
  }

  /**
   * Returns the smallest element of the intervals.
   *
   * @return the smallest element of the intervals.
   */
  public int min() {
    if (borders.size() == 0) {
      throw new ArithmeticException("Cannot find min of empty interval set");
    }
    // The list is ordered and disjoint, so the first lower bound is the smallest element and the
    // last upper bound is the largest.
    return borders.get(0)[0];
  }

  /**
   * Returns the biggest element of the intervals.
   *
   * @return the biggest element of the intervals.
   */
  public int max() {
    int size = borders.size();
    if (size == 0) {
      throw new ArithmeticException("Cannot find max of empty interval set");
    }
    return borders.get(size - 1)[1];
  }

  /**
   * Returns number of contained elements in this set.
   * 
   * @return the number of contained elements in this set.
   */
  public int countElements() {
    int count = 0;
    for (int[] interval : borders) {
      // Each interval adds b - a + 1 elements; [3..7] counts 5. The int total can wrap for very
      // wide intervals.
      count += interval[1] - interval[0] + 1;
    }
    return count;
  }

  /**
   * Splits this interval at the given value into two resulting intervals. The first result contains
   * all elements of this interval which are smaller than or equal to the given value. The second
   * result contains all elements which are greater than the given value.
   *
   * @param value where to split this interval.
   * @return an array with two intervals [these lesser or equal value, these greater value]
   */
  public IntIntervals[] split(int value) {
    IntIntervals[] result = new IntIntervals[2];
    result[0] = new IntIntervals();
    result[1] = new IntIntervals();

    for (int i = 0; i < borders.size(); i++) {
      int[] interval = borders.get(i);
      if (interval[1] <= value) {
        result[0].addInterval(interval[0], interval[1]);
      } else if (interval[0] > value) {
        result[1].addInterval(interval[0], interval[1]);
      } else {
        // An interval spanning the value is cut in two: [3..8] split at 5 gives [3..5] and [6..8].
        result[0].addInterval(interval[0], value);
        result[1].addInterval(value + 1, interval[1]);
      }
    }
    return result;
  }

  /**
   * The inverse interval containing all integers [min, max] which are not contained by this
   * interval.
   * 
   * @return the inverse interval.
   */
  public IntIntervals inverse() {
    if (borders.size() == 0) {
      throw new ArithmeticException("Cannot compute inverse of empty interval set");
    }
    // The complement only covers min() to max(): for [1..3], [7..9] the result is [4..6], not
    // everything outside.
    return difference(new IntIntervals(min(), max()), this);
  }

  /**
   * Makes an union over the given intervals and stores the result in a new intervalls object.
   *
   * @param a an intervalls object.
   * @param b another intervalls object.
   * @return an intervalls representing the union over the given intervalls a and b.
   */
  public static IntIntervals union(IntIntervals a, IntIntervals b) {
    IntIntervals result = new IntIntervals(a);
    for (int[] interval : b.borders) {
      result.addInterval(interval[0], interval[1]);
    }
    return result;
  }

  /**
   * Makes an union over the given intervals and stores the result in a new intervalls object.
   *
   * @param a an intervalls array.
   * @return an intervalls representing the union over the given intervalls.
   */
  public static IntIntervals union(IntIntervals[] a) {
    // An empty array or list throws because element 0 is read before any loop.
    IntIntervals result = new IntIntervals(a[0]);
    for (int i = 1; i < a.length; i++) {
      result = union(result, a[i]);
    }
    return result;
  }

  /**
   * Makes an union over the given intervals and stores the result in a new intervalls object.
   *
   * @param a an intervalls list.
   * @return an intervalls representing the union over the given intervalls.
   */
  public static IntIntervals union(ArrayList<IntIntervals> a) {
    IntIntervals result = new IntIntervals(a.get(0));
    for (int i = 1; i < a.size(); i++) {
      result = union(result, a.get(i));
    }
    return result;
  }

  /**
   * Compute the diffenece intervals which are contained in the first but not in the second.
   *
   * @param a an intervalls object.
   * @param b another intervalls object.
   * @return an intervalls representing the intervals which are contained in a but not in b:
   *         a\b={x:x\in a,x\notin b}
   */
  public static IntIntervals difference(IntIntervals a, IntIntervals b) {
    // Starts from a deep copy, so neither argument is changed.
    IntIntervals result = new IntIntervals(a);
    for (int[] interval : b.borders) {
      result.removeInterval(interval[0], interval[1]);
    }
    return result;
  }
}
