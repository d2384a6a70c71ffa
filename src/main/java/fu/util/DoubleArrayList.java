/*
 * Growable list of primitive doubles stored in the prefix elements[0..size) of a backing array.
 * add, insert and addAll enlarge the array when needed, and the other mutators only move values or
 * change size. Statistics, sort, equality, hashing and printing read just that prefix.
 */
package fu.util;

import java.util.Arrays;

public class DoubleArrayList {
  private static final int MIN_CAPACITY = 10;
  protected double elements[];
  protected int size = 0;

  public DoubleArrayList() {
    elements = new double[MIN_CAPACITY];
  }

  public DoubleArrayList(int initialCapacity) {
    elements = new double[initialCapacity];
  }

  /**
   * Copies the values and leaves MIN_CAPACITY free slots, so an array of 3 gets capacity 13 and
   * the caller's array is not shared.
   */
  public DoubleArrayList(double[] array) {
    size = array.length;
    elements = new double[array.length + MIN_CAPACITY];
    System.arraycopy(array, 0, elements, 0, size);
  }

  public int size() {
    return size;
  }

  public boolean isEmpty() {
    return size == 0;
  }

  public double get(int index) {
    return elements[index];
  }

  public void set(int index, double value) {
    elements[index] = value;
  }

  public void clear() {
    size = 0;
  }

  public void add(double e) {
    if (size == elements.length) {
      grow();
    }
    elements[size] = e;
    size++;
  }

  /**
   * Shifts elements[index..size) up one slot, working from the end backwards so no value is
   * overwritten before it moves; an index equal to size appends.
   */
  public void add(int index, double e) {
    if (size == elements.length) {
      grow();
    }
    for (int i = size; i > index; i--) {
      elements[i] = elements[i - 1];
    }
    elements[index] = e;
    size++;
  }

  /**
   * Always allocates a fresh array with room for both lists plus MIN_CAPACITY spare slots, copying
   * only the used prefix of each.
   */
  public void addAll(DoubleArrayList list) {
    int otherSize = list.size();
    int newCapacity = size + otherSize + MIN_CAPACITY;
    if (newCapacity < MIN_CAPACITY)
      newCapacity = MIN_CAPACITY;
    double newArray[] = new double[newCapacity];
    System.arraycopy(elements, 0, newArray, 0, size);
    System.arraycopy(list.elements, 0, newArray, size, otherSize);
    elements = newArray;
    size += otherSize;
  }

  /**
   * Grows by half the current size with a floor of MIN_CAPACITY: size 10 gives 15, size 20 gives
   * 30, and a list created with capacity 0 or 1 jumps to 10.
   */
  private void grow() {
    int newCapacity = size + (size >> 1);
    if (newCapacity < MIN_CAPACITY)
      newCapacity = MIN_CAPACITY;
    double newArray[] = new double[newCapacity];
    System.arraycopy(elements, 0, newArray, 0, size);
    elements = newArray;
  }

  /**
   * Moves each later value down one slot; the old last slot keeps its value but falls outside
   * size.
   */
  public void remove(int index) {
    for (int k = index; k < size - 1; k++) {
      this.elements[k] = this.elements[k + 1];
    }

    this.size--;
  }

  public double pollFirst() {
    double e = this.elements[0];
    remove(0);
    return e;
  }

  /**
   * Takes the last value in constant time by shrinking size; the list must not be empty.
   */
  public double pollLast() {
    size--;
    return elements[size];
  }

  public double first() {
    return elements[0];
  }

  public double last() {
    return elements[size - 1];
  }

  public double[] toArray() {
    double[] arr = new double[size];
    System.arraycopy(elements, 0, arr, 0, size);
    return arr;
  }

  public void trimToSize() {
    elements = this.toArray();
  }

  /**
   * An empty list yields Double.MAX_VALUE. Otherwise the scan starts at positive infinity, so a
   * list holding only NaN values returns positive infinity because NaN never compares lower.
   */
  public double min() {
    double v = size == 0 ? Double.MAX_VALUE : Double.POSITIVE_INFINITY;
    for (int idx = 0; idx < size; idx++) {
      if (elements[idx] < v) {
        v = elements[idx];
      }
    }
    return v;
  }

  public double max() {
    double v = size == 0 ? -Double.MAX_VALUE : Double.NEGATIVE_INFINITY;
    for (int idx = 0; idx < size; idx++) {
      if (elements[idx] > v) {
        v = elements[idx];
      }
    }
    return v;
  }

  public double sum() {
    double sum = 0;
    for (int idx = 0; idx < size; idx++) {
      sum += elements[idx];
    }
    return sum;
  }

  public void sort() {
    Arrays.sort(this.elements, 0, size);
  }

  public boolean identical(DoubleArrayList theOther) {
    if (size != theOther.size) {
      return false;
    }
    for (int idx = 0; idx < size; idx++) {
      // Uses ==, so 0.0 matches -0.0, as in hashCode below; NaN matches NaN.
      if (elements[idx] != theOther.elements[idx] && !(Double.isNaN(elements[idx]) && Double.isNaN(theOther.elements[idx]))) {
        return false;
      }
    }
    return true;
  }

  public boolean equals(Object o) {
    if (!(o instanceof DoubleArrayList)) {
      return false;
    }
    return identical((DoubleArrayList) o);
  }

  public int hashCode() {
    int h = 0;
    for (int i = 0; i < size; i++) {
      // Same 31-multiplier scheme as List.hashCode, over Double hashes of the used slots only;
      // -0.0 hashes as 0.0, which identical() takes as equal.
      h = 31 * h + new Double(elements[i] == 0 ? 0.0 : elements[i]).hashCode();
    }
    return h;
  }

  public String toString() {
    return toString(10);
  }

  /**
   * Prints at most max values, then "..." and the total: twelve values with max 10 give the first
   * ten, "..." and " (12 elements)".
   */
  public String toString(int max) {
    if (size == 0) {
      return "empty list";
    }
    StringBuffer buff = new StringBuffer();
    int msize = Math.min(size, max);
    for (int i = 0; i < msize; i++) {
      if (i > 0) {
        buff.append(", ");
      }
      buff.append("" + elements[i]);
    }
    if (msize < size) {
      buff.append("...");
    }
    buff.append(" (" + size + " elements)");
    return buff.toString();
  }
}
