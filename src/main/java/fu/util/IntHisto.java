package fu.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * Simle histogram with integer entries.
 */
public class IntHisto {
  /**
   * Holds all elements and their counts.
   */
  private IntIntHashtable histo = null;

  /**
   * Constructor.
   */
  public IntHisto() {
    // -1 is the table's default, so a lookup of an absent element gives a negative value, which
    // count maps to 0.
    histo = new IntIntHashtable(-1);
  }

  /**
   * Constructor.
   * 
   * @param arrayCount number of internal array in the hash table.
   */
  public IntHisto(int arrayCount) {
    histo = new IntIntHashtable(-1, arrayCount);
  }

  /**
   * Adds an array of elements to the histogram.
   * 
   * @param elements the elements to add.
   */
  public void add(int[] elements) {
    for (int i : elements) {
      add(i);
    }
  }

  /**
   * Adds an integer to the histogram.
   * 
   * @param a the integer to add to the histogram.
   */
  public void add(int a) {
    // A first add stores 1 and later adds increment it, so the value is the number of times the
    // element was added.
    histo.incOrPut(a, 1, 1);
  }

  /**
   * Returns all elements in the histogram.
   * 
   * @return all elements in the histogram.
   */
  public int[] getElements() {
    // Keys come out grouped by internal array, not sorted.
    return histo.keys();
  }

  /**
   * Returns all elements in the histogram ordered by their value (in ascending order).
   * 
   * @return all elements in the histogram ordered by ascending value.
   */
  public int[] getElementsSortedByValue() {
    return getElementsSortedByValue(true);
  }

  /**
   * Returns all elements in the histogram ordered by their value.
   * 
   * @param ascending if true the elements are sorted in ascending order if false in descending
   *        order.
   * @return all elements in the histogram ordered by their value.
   */
  public int[] getElementsSortedByValue(boolean ascending) {
    int[] elements = histo.keys();
    // Sorts the elements by their own numeric value, not by their counts.
    Arrays.sort(elements);
    if (!ascending) {
      ArrayUtil.reverseOrder(elements);
    }
    return elements;
  }

  /**
   * Returns all elements and their counts in the histogram ordered by their counts in ascending
   * order. Each entry has the form int[] {element, count}.
   * 
   * @return all elements in the histogram ordered by their count in ascending order.
   */
  public ArrayList<int[]> getElementsAndCountsSortedByCounts() {
    return getElementsAndCountsSortedByCounts(true);
  }

  /**
   * Returns all elements and their counts in the histogram ordered by their counts. Each entry has
   * the form int[] {element, count}.
   * 
   * @param ascending if true the elements are sorted in ascending order if false in descending
   *        order.
   * @return all elements and their counts ordered by their count.
   */
  public ArrayList<int[]> getElementsAndCountsSortedByCounts(final boolean ascending) {
    int[] elements = histo.keys();
    ArrayList<int[]> elementsAndCounts = new ArrayList<>();
    for (int e : elements) {
      elementsAndCounts.add(new int[] {e, histo.get(e)});
    }

    // The sort is stable, so elements with equal counts keep the order returned by keys().
    Collections.sort(elementsAndCounts, new Comparator<int[]>() {
      @Override
      public int compare(int[] o1, int[] o2) {
        if (ascending) {
          return Integer.compare(o1[1], o2[1]);
        }
        // Negating Integer.compare is safe because it only returns -1, 0 or 1.
        return -Integer.compare(o1[1], o2[1]);
      }
    });

    return elementsAndCounts;
  }

  /**
   * Checks whether the histogram contains a given element.
   * 
   * @param a the element to check for containment.
   * @return true if the hitogram contains the given element a.
   */
  public boolean contains(int a) {
    return count(a) > 0;
  }

  /**
   * Returns the sum of the counts of the given element a.
   * 
   * @param a the element.
   * @return the sum of the counts of the element a.
   */
  public int count(int a) {
    // A stored count is at least 1, so a negative value can only be the -1 default for an absent
    // element.
    int value = histo.get(a);
    if (value < 0) {
      return 0;
    }
    return value;
  }

  /**
   * Test method.
   * 
   * @param args command line arguments (not used).
   */
  public static void main(String[] args) {
    // Expected output: 1 with count 4, 3 with count 2, 2 with count 1.
    IntHisto histo = new IntHisto();
    histo.add(1);
    histo.add(1);
    histo.add(3);
    histo.add(1);
    histo.add(1);
    histo.add(3);
    histo.add(2);
    for (int[] entry : histo.getElementsAndCountsSortedByCounts(false)) {
      System.out.println(entry[0] + " " + entry[1]);
    }
    System.out.println();
  }
}
