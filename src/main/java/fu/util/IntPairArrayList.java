package fu.util;

/**
 * Implements an ArrayList for pairs of native ints. We need such a class since Java has not one.
 * Note that this class is not synchronized so it is not guaranteed to be threadsafe.
 */
public class IntPairArrayList  {
  /**
   * Holds the minimum capacity which is allocated (usually when the list is constructed).
   */
  private static final int MIN_CAPACITY = 10;

  /**
   * Our list of integers. Two successor fields form a pair.
   */
  protected int[] elements;
  /**
   * The actual size of the list.
   */
  protected int size = 0;

  /**
   * Constructs a new IntPairArrayList with capacity MIN_CAPACITY.
   */
  public IntPairArrayList() {
    // size counts ints, not pairs: pair i is at elements[2i] and elements[2i+1], and size is
    // always even.
    elements = new int[MIN_CAPACITY];
  }

  /**
   * Constructs a new IntPairArrayList with the given initial capacity.
   *
   * @param capacity the initial capacity of this list.
   */
  public IntPairArrayList(int capacity) {
    elements = new int[capacity];
  }

  /**
   * Returns the number of stored pairs in this object.
   *
   * @return the number of stored pairs in this object.
   */
  public int size() {
    return size >> 1; // divide by two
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
   * Fetches the value at the specified position from this list.
   *
   * @param index get the element at this index.
   * @return the value of the element at the given index.
   * @exception IndexOutOfBoundsException if the index is not a valid position of this class.
   */
  public int[] get(int index) {
    // The index is a pair index, so index 3 reads elements[6] and elements[7].
    return new int[] {elements[index << 1], elements[(index << 1) + 1]};
  }

  /**
   * Fetches the first value at the specified position from this list.
   *
   * @param index get the element at this index.
   * @return the value of the element at the given index.
   * @exception IndexOutOfBoundsException if the index is not a valid position of this class.
   */
  public int get0(int index) {
    return elements[index << 1];
  }

  /**
   * Fetches the second value at the specified position from this list.
   *
   * @param index get the element at this index.
   * @return the value of the element at the given index.
   * @exception IndexOutOfBoundsException if the index is not a valid position of this class.
   */
  public int get1(int index) {
    return elements[(index << 1) + 1];
  }

  /**
   * Sets the pair at the specified index of this class. The index must be an accessible
   * position (0 <= index < size) of this class or an IndexOutOfBoundsException will be thrown.
   *
   * @param index set the pair at this index.
   * @param value1 the first value which should be set.
   * @param value2 the second value which should be set.
   * @exception IndexOutOfBoundsException if the index is not a valid position of this class.
   */
  public void set(int index, int value1, int value2) {
    elements[index << 1] = value1;
    elements[(index << 1) + 1] = value2;
  }

  /**
   * Removes all contents.
   */
  public void clear() {
    size = 0;
  }

  /**
   * Appends the given values to the end of this list.
   *
   * @param value1 the first element (of two).
   * @param value2 the second element (of two).
   */
  public void add(int value1, int value2) {
    // Grows when fewer than two free slots remain, so both writes fit.
    if (size + 1 >= elements.length) {
      grow();
    }
    elements[size++] = value1;
    elements[size++] = value2;
  }

  /**
   * Add the specified pair at the specified index to this object.
   *
   * @param index position of the pair
   * @param value1 the first element (of two).
   * @param value2 the second element (of two).
   */
  public void add(int index, int value1, int value2) {
    if (size + 1 >= elements.length) {
      grow();
    }
    // Moves every int from pair index on two slots right, starting at the end so nothing is
    // overwritten before it is copied.
    for (int i = size + 1; i > (index << 1) + 1; i--) {
      elements[i] = elements[i - 2];
    }
    elements[index << 1] = value1;
    elements[(index << 1) + 1] = value2;
    size += 2;
  }

  /**
   * Appends all elements of the given IntPairArrayList to the end of this object.
   *
   * @param other the IntPairArrayList, whose elements should be added.
   */
  public void addAll(IntPairArrayList other) {
    // Uses the raw int count, not size(), so both values of every pair are copied.
    int otherSize = other.size;
    int newSize = size + otherSize + MIN_CAPACITY;
    if (newSize < MIN_CAPACITY) { // handle overflow..
      newSize = MIN_CAPACITY;
    }

    int[] newElements = new int[newSize];
    System.arraycopy(elements, 0, newElements, 0, size);
    System.arraycopy(other.elements, 0, newElements, size, otherSize);
    elements = newElements;
    size += otherSize;
  }

  private void grow() {
    // Capacity grows by half the int count: 10 becomes 15, an odd length, which the size + 1 check
    // in add still handles.
    int newSize = size + (size >> 1); // compute 1.5 ...
    if (newSize < MIN_CAPACITY) { // at least MIN_CAPACITY (also on overflow)
      newSize = MIN_CAPACITY;
    }
    int[] newElements = new int[newSize];
    System.arraycopy(elements, 0, newElements, 0, size);
    elements = newElements;
  }

  /**
   * Removes the pair at the specified position. Shifts any subsequent pairs to the left
   * (subtracts one from their indices).
   *
   * @param index position of the pair.
   */
  public void remove(int index) {
    // (index << 1) is the first int of the pair; every later int moves two slots left.
    for (int i = (index << 1); i < size - 2; i++) {
      elements[i] = elements[i + 2];
    }
    size -= 2;
  }

  /**
   * Returns an array with all list elements.
   *
   * @return an array with all list elements.
   */
  public int[][] toArray() {
    // note that we do a deep copy here
    int[][] result = new int[size >> 1][];
    // result.length is size / 2, the number of pairs.
    for (int i = 0; i < result.length; i++) {
      result[i] = new int[] {elements[i << 1], elements[(i << 1) + 1]};
    }
    return result;
  }

  /**
   * Trims this list so that the capacity is equal to the size.
   */
  public void trimToSize() {
    // Capacity becomes the int count, so the next add triggers grow.
    int[] newElements = new int[size];
    System.arraycopy(elements, 0, newElements, 0, size);
    elements = newElements;
  }
}
