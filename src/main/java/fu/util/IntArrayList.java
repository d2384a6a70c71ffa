package fu.util;

import java.util.Arrays;

/**
 * Implements an ArrayList for native ints. We need such a class since Java has not one. Note that
 * this class is not synchronized so it is not guaranteed to be threadsafe.
 */
public class IntArrayList {
  /**
   * Holds the minimum capacity which is allocated (usually when the list is constructed).
   */
  private static final int MIN_CAPACITY = 10;

  /**
   * Our list of integers.
   */
  protected int[] elements;
  /**
   * The actual size of the list.
   */
  protected int size = 0;

  /**
   * Constructs a new IntArrayList with capacity MIN_CAPACITY.
   */
  public IntArrayList() {
    // The backing array may hold more slots than size; only indices below size are part of the
    // list.
    elements = new int[MIN_CAPACITY];
  }

  /**
   * Constructs a new IntArrayList with the given initial capacity.
   *
   * @param capacity the initial capacity of this list.
   */
  public IntArrayList(int capacity) {
    elements = new int[capacity];
  }

  /**
   * Creates a new IntArrayList and fills up the list with the given int values.
   *
   * @param values a list of values to store in this object.
   */
  public IntArrayList(int[] values) {
    // The copy leaves MIN_CAPACITY spare slots, so for 3 values the array holds 13 and the next 10
    // adds need no grow.
    size = values.length;
    elements = new int[size + MIN_CAPACITY];
    System.arraycopy(values, 0, elements, 0, size);
  }

  /**
   * Returns the size of this object.
   *
   * @return the size of this object.
   */
  public int size() {
    return size;
  }

  /**
   * Tests whether this list is empty.
   *
   * @return true if the size of this list is 0. Otherwise false is returned.
   */
  public boolean isEmpty() {
    return size == 0;
  }

  /**
   * Fetches the value at the specified position from this list. The index must be an accessible
   * position (0 <= index < size) of this class or an IndexOutOfBoundsException will be thrown.
   *
   * @param index get the element at this index.
   * @return the value of the element at the given index.
   * @exception IndexOutOfBoundsException if the index is not a valid position of this class.
   */
  public int get(int index) {
    // Only the array length is checked here, so an index between size and capacity returns a stale
    // or zero value instead of throwing.
    return elements[index];
  }

  /**
   * Sets the element at the specified index of this class. The index must be an accessible
   * position (0 <= index < size) of this class or an IndexOutOfBoundsException will be thrown.
   *
   * @param index set the element at this index.
   * @param value the value which should be set.
   * @exception IndexOutOfBoundsException if the index is not a valid position of this class.
   */
  public void set(int index, int value) {
    elements[index] = value;
  }

  /**
   * Removes all contents.
   */
  public void clear() {
    // Old values stay in the array; they are overwritten by later adds and are invisible because
    // size is 0.
    size = 0;
  }

  /**
   * Appends the given value to the end of this list.
   *
   * @param value the new element.
   */
  public void add(int value) {
    // Growing only when the array is full keeps the invariant size <= elements.length.
    if (size == elements.length) {
      grow();
    }
    elements[size] = value;
    size++;
  }

  /**
   * Add the specified element at the specified index to this object.
   *
   * @param index position of the value
   * @param value the new element
   */
  public void add(int index, int value) {
    if (size == elements.length) {
      grow();
    }
    // Shifts from the end backwards so each element is moved before its old slot is overwritten;
    // going forwards would copy one value over the whole tail.
    for (int i = size; i > index; i--) {
      elements[i] = elements[i - 1];
    }
    elements[index] = value;
    size++;
  }

  /**
   * Appends all elements of the given IntArrayList to the end of this object.
   *
   * @param other the IntArrayList, whose elements should be added.
   */
  public void addAll(IntArrayList other) {
    int otherSize = other.size();
    // Room for MIN_CAPACITY extra elements is added so the next few add calls need no grow; with
    // size 5 and other size 3 the new array holds 18.
    int newSize = size + otherSize + MIN_CAPACITY;
    // A sum past Integer.MAX_VALUE wraps to a negative number, which would make the array
    // allocation throw.
    if (newSize < MIN_CAPACITY) { // handle overflow..
      newSize = MIN_CAPACITY;
    }

    int[] newElements = new int[newSize];
    // A new array is always allocated, even when the current one has room, so capacity is reset to
    // size plus MIN_CAPACITY.
    System.arraycopy(elements, 0, newElements, 0, size);
    System.arraycopy(other.elements, 0, newElements, size, otherSize);
    elements = newElements;
    size += otherSize;
  }

  private void grow() {
    // Capacity grows by half the current size: 10 becomes 15 and 15 becomes 22; below 10,
    // including size 0, it becomes MIN_CAPACITY.
    int newSize = size + (size >> 1); // compute 1.5 ...
    if (newSize < MIN_CAPACITY) { // at least MIN_CAPACITY (also on overflow)
      newSize = MIN_CAPACITY;
    }
    int[] newElements = new int[newSize];
    System.arraycopy(elements, 0, newElements, 0, size);
    elements = newElements;
  }

  /**
   * Removes the element at the specified position. Shifts any subsequent elements to the left
   * (subtracts one from their indices).
   *
   * @param index position of the element.
   */
  public void remove(int index) {
    // Each later element moves one step left; the last slot keeps its old value but is outside
    // size.
    for (int i = index; i < size - 1; i++) {
      elements[i] = elements[i + 1];
    }
    size--;
  }

  /**
   * Fetches the first value and removes it from this list.
   *
   * @return the first element of this list.
   */
  public int pollFirst() {
    // On an empty list this reads a leftover or zero value at index 0 rather than failing, and
    // size then drops below zero.
    int result = elements[0];
    remove(0);
    return result;
  }

  /**
   * Fetches the last value and removes it from this list.
   *
   * @return the last element of this list.
   */
  public int pollLast() {
    // Decrementing first turns size into the index of the last element; on an empty list size
    // becomes -1 and the read throws.
    size--;
    return elements[size];
  }

  /**
   * Fetches the first value from this list.
   *
   * @return the first element of this list.
   */
  public int first() {
    return elements[0];
  }

  /**
   * Fetches the last value from this list.
   *
   * @return the last element of this list.
   */
  public int last() {
    return elements[size - 1];
  }

  /**
   * Returns an array with all list elements.
   *
   * @return an array with all list elements.
   */
  public int[] toArray() {
    int[] array = new int[size];
    System.arraycopy(elements, 0, array, 0, size);
    return array;
  }

  /**
   * Trims this list so that the capacity is equal to the size.
   */
  public void trimToSize() {
    // Capacity becomes exactly size, so the next add on a full list triggers grow.
    elements = toArray();
  }

  /**
   * Returns the minimum value of this object.
   *
   * @return the minimum value.
   */
  public int min() {
    // On an empty list the loop does not run and Integer.MAX_VALUE is returned.
    int min = Integer.MAX_VALUE;
    for (int i = 0; i < size; i++) {
      if (elements[i] < min) {
        min = elements[i];
      }
    }
    return min;
  }

  /**
   * Returns the maximum value of this object.
   *
   * @return the maximum value.
   */
  public int max() {
    // On an empty list the loop does not run and Integer.MIN_VALUE is returned.
    int max = Integer.MIN_VALUE;
    for (int i = 0; i < size; i++) {
      if (elements[i] > max) {
        max = elements[i];
      }
    }
    return max;
  }

  /**
   * Returns the sum of all elements in this list.
   *
   * @return the sum of all elements.
   */
  public int sum() {
    int sum = 0;
    for (int i = 0; i < size; i++) {
      // The sum is an int and wraps silently on overflow.
      sum += elements[i];
    }
    return sum;
  }

  /**
   * Sorts all elements of this list.
   */
  public void sort() {
    // Only the used range is sorted; slots beyond size are left alone.
    Arrays.sort(elements, 0, size);
  }

  /**
   * Compares this IntArrayList with another IntArrayList.
   *
   * @param other the other IntArrayList.
   * @return true if both (this and the other IntArrayList) have the same content in the same order.
   */
  public boolean identical(IntArrayList other) {
    // Capacity is ignored; two lists are identical when their used ranges match.
    if (size != other.size) {
      return false;
    }
    for (int i = 0; i < size; i++) {
      if (elements[i] != other.elements[i]) {
        return false;
      }
    }
    return true;
  }

  /**
   * Uses identical to check whether this object is equals to another object.
   *
   * @param o the other object.
   * @return true if the other object is an IntArrayList, too and they are identical.
   */
  @Override
  public boolean equals(Object o) {
    if (!(o instanceof IntArrayList)) {
      return false;
    }
    return identical((IntArrayList) o);
  }

  /**
   * Returns a useful hash code value.
   *
   * @return a hash code value for this object.
   */
  @Override
  public int hashCode() {
    int result = 0;
    for (int i = 0; i < size; i++) {
      // Same 31-based fold as List.hashCode over the used range, so lists that are equal give
      // equal hash codes regardless of capacity.
      result = 31 * result + new Integer(elements[i]).hashCode();
    }
    return result;
  }

  /**
   * Prints the first 10 values as string.
   *
   * @return the first 10 values as string.
   */
  @Override
  public String toString() {
    return toString(10);
  }

  /**
   * Prints the first n values of this list in comma separated form.
   *
   * @param n number of Elements to print.
   * @return a comma separated list with the first n ints of this object.
   */
  public String toString(int n) {
    if (size == 0) {
      return "empty list";
    }
    StringBuffer b = new StringBuffer();
    // At most n values are printed; "..." marks that elements were cut off, and the total count is
    // always appended.
    int max = Math.min(size, n);
    for (int i = 0; i < max; i++) {
      if (i > 0) {
        b.append(", ");
      }
      b.append("" + elements[i]);
    }
    if (max < size) {
      b.append("...");
    }
    b.append(" (" + size + " elements)");
    return b.toString();
  }
}
