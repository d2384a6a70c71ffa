/*
 * Set of doubles that appends values to a DoubleArrayList and postpones sorting and duplicate
 * removal until a query needs them. add keeps two flags by comparing each value with the previous
 * one. Queries, set operations, equals and hashCode first call sortUnique, which sorts and
 * deduplicates only when a flag requires it. The static operations merge two normalized sets in
 * one ascending pass into a fresh set.
 */
package fu.util;

import java.util.Arrays;

public class DoubleSet {
  private DoubleArrayList set = null;
  /**
   * True while values have arrived in non-decreasing order; once false, add stops checking until
   * sortUnique runs.
   */
  private boolean isSorted = true;
  /**
   * False once any value was not strictly above its predecessor, which means duplicates may exist.
   */
  private boolean isUnique = true;

  public DoubleSet() {
    set = new DoubleArrayList();
  }

  public DoubleSet(int initialCapacity) {
    set = new DoubleArrayList(initialCapacity);
  }

  public DoubleSet(double[] arr) {
    set = new DoubleArrayList(arr.length);
    add(arr);
  }

  public boolean isEmpty() {
    return (set.size == 0);
  }

  /**
   * Sorts the given array in place first, so the caller's array is reordered and the appends
   * arrive in order, keeping isSorted true.
   */
  public void add(double[] arr) {
    Arrays.sort(arr);
    for (double e : arr) {
      add(e);
    }
  }

  /**
   * Compares only with the previous value: adding 1, 2, 2 clears isUnique but keeps isSorted, and
   * then adding 1 also clears isSorted.
   */
  public void add(double element) {
    set.add(element);
    if (isSorted && set.size >= 2 && set.elements[set.size - 2] >= set.elements[set.size - 1]) {
      isUnique = false;
      if (set.elements[set.size - 2] > set.elements[set.size - 1]) {
        isSorted = false;
      }
    }
  }

  public void compress() {
    sortUnique();
  }

  public int cardinality() {
    sortUnique();
    return set.size();
  }

  public double[] getElements() {
    sortUnique();
    return this.set.toArray();
  }

  public boolean contains(double element) {
    // Binary search needs the sorted, duplicate-free state, so even a read-only query may reorder
    // or replace the backing list.
    sortUnique();
    return (Arrays.binarySearch(set.elements, 0, set.size, element) >= 0);
  }

  public boolean remove(double element) {
    sortUnique();
    int idx = Arrays.binarySearch(set.elements, 0, set.size, element);
    if (idx >= 0) {
      set.remove(idx);
      return true;
    }
    return false;
  }

  // elements are appended lazily; sort and drop duplicates only when needed
  private void sortUnique() {
    // Counts distinct values in a first pass over the sorted prefix and builds a new list only if
    // some value repeats; an empty list just resets both flags. Values 1,1,2 give a count of 2 and
    // a new list 1,2.
    if (!isUnique || !isSorted) {
      if (set.size == 0) {
        isUnique = isSorted = true;
        return;
      }
      if (!isSorted) {
        Arrays.sort(set.elements, 0, set.size);
        isSorted = true;
      }
      if (!isUnique) {
        int numDup = 1;
        double e = set.elements[0];
        for (int k = 1; k < set.size; k++) {
          double c = set.elements[k];
          if (c != e) {
            numDup++;
            e = c;
          }
        }
        if (numDup != set.size) {
          DoubleArrayList uniq = new DoubleArrayList(numDup);
          e = set.elements[0];
          uniq.add(e);
          for (int k = 1; k < set.size; k++) {
            double c = set.elements[k];
            if (c != e) {
              uniq.add(c);
              e = c;
            }
          }
          set = uniq;
        }
        isUnique = true;
      }
    }
  }

  public boolean isSupersetOf(DoubleSet theOther) {
    return isSupersetOf(theOther, false);
  }

  public boolean isRealSupersetOf(DoubleSet theOther) {
    return isSupersetOf(theOther, true);
  }

  public boolean isSubsetOf(DoubleSet theOther) {
    return theOther.isSupersetOf(this, false);
  }

  public boolean isRealSubsetOf(DoubleSet theOther) {
    return theOther.isSupersetOf(this, true);
  }

  /**
   * With both sets normalized, a smaller set can never be a superset, and equal sizes rule out a
   * strict superset. The walk then skips values of this set below the other's current value and
   * fails at the first value of the other that is missing here.
   */
  private boolean isSupersetOf(DoubleSet theOther, boolean real) {
    sortUnique();
    theOther.sortUnique();
    if (this.set.size < theOther.set.size) {
      return false;
    }
    if (real && this.set.size == theOther.set.size) {
      return false;
    }
    int idx = 0;
    int idxOther = 0;
    while (idxOther < theOther.set.size) {
      if (idx == this.set.size) {
        return false;
      }
      if (this.set.elements[idx] < theOther.set.elements[idxOther]) {
        idx++;
        continue;
      } else if (this.set.elements[idx] > theOther.set.elements[idxOther]) {
        return false;
      } else {
        idx++;
        idxOther++;
      }
    }
    return true;
  }

  public static DoubleSet union(DoubleSet a, DoubleSet b) {
    a.sortUnique();
    b.sortUnique();
    DoubleSet ret = new DoubleSet(Math.max(a.set.size, b.set.size));
    int idx1 = 0;
    int idx2 = 0;
    while (idx1 < a.set.size || idx2 < b.set.size) {
      if (idx1 == a.set.size) {
        ret.add(b.set.elements[idx2++]);
        continue;
      }
      if (idx2 == b.set.size) {
        ret.add(a.set.elements[idx1++]);
        continue;
      }
      if (a.set.elements[idx1] > b.set.elements[idx2]) {
        ret.add(b.set.elements[idx2++]);
      } else if (a.set.elements[idx1] < b.set.elements[idx2]) {
        ret.add(a.set.elements[idx1++]);
      } else {
        ret.add(a.set.elements[idx1++]);
        idx2++;
      }
    }
    return (ret);
  }

  public static DoubleSet intersection(DoubleSet a, DoubleSet b) {
    a.sortUnique();
    b.sortUnique();
    DoubleSet ret = new DoubleSet(Math.min(a.set.size, b.set.size));
    int idx1 = 0;
    int idx2 = 0;
    while (idx1 < a.set.size && idx2 < b.set.size) {
      if (a.set.elements[idx1] < b.set.elements[idx2]) {
        idx1++;
      } else if (a.set.elements[idx1] > b.set.elements[idx2]) {
        idx2++;
      } else {
        ret.add(a.set.elements[idx1]);
        idx1++;
        idx2++;
      }
    }
    return (ret);
  }

  /**
   * Keeps each value of a that the walk through b does not meet; once b is exhausted, the rest of
   * a is copied.
   */
  public static DoubleSet difference(DoubleSet a, DoubleSet b) {
    a.sortUnique();
    b.sortUnique();
    DoubleSet ret = new DoubleSet(a.set.size);
    int idx1 = 0;
    int idx2 = 0;
    while (idx1 < a.set.size) {
      if (idx2 == b.set.size) {
        ret.add(a.set.elements[idx1]);
        idx1++;
      } else {
        if (a.set.elements[idx1] < b.set.elements[idx2]) {
          ret.add(a.set.elements[idx1]);
          idx1++;
        } else if (a.set.elements[idx1] > b.set.elements[idx2]) {
          idx2++;
        } else {
          idx1++;
          idx2++;
        }
      }
    }
    return (ret);
  }

  public static DoubleSet symmetricDifference(DoubleSet a, DoubleSet b) {
    return DoubleSet.union(DoubleSet.difference(a, b), DoubleSet.difference(b, a));
  }

  /**
   * An empty set yields Double.MAX_VALUE here, and max yields -Double.MAX_VALUE, as sentinels.
   */
  public double min() {
    if (set.size() == 0) {
      return Double.MAX_VALUE;
    }
    sortUnique();
    return set.get(0);
  }

  public double max() {
    sortUnique();
    int idx = set.size();
    if (idx == 0) {
      return -Double.MAX_VALUE;
    }
    return set.get(idx - 1);
  }

  /**
   * Removing the smallest value shifts the whole list, while pollMax just shrinks it.
   */
  public double pollMin() {
    if (set.size() == 0) {
      return Double.MAX_VALUE;
    }
    sortUnique();
    return (set.pollFirst());
  }

  public double pollMax() {
    if (set.size() == 0) {
      return -Double.MAX_VALUE;
    }
    sortUnique();
    return (set.pollLast());
  }

  public double sum() {
    sortUnique();
    return (set.sum());
  }

  /**
   * Normalizing both sides first makes sets filled in different orders or with repeats compare
   * equal; hashCode normalizes too, so equal sets hash alike.
   */
  private boolean identical(DoubleSet theOther) {
    this.sortUnique();
    theOther.sortUnique();
    return this.set.equals(theOther.set);
  }

  public boolean equals(Object o) {
    if (!(o instanceof DoubleSet)) {
      return false;
    }
    return identical((DoubleSet) o);
  }

  public int hashCode() {
    sortUnique();
    return set.hashCode();
  }

}
