/*
 * Growable list of double pairs stored interleaved in one array. size counts used doubles rather
 * than pairs and changes in steps of two. Public indexes are pair indexes, shifted left by one to
 * reach the array.
 */
package fu.util;

public class DoublePairArrayList {
  private static final int MIN_CAPACITY = 10;
  // pairs are stored interleaved: pair i occupies elements[2i] and elements[2i+1]
  protected double elements[];
  /**
   * Counts doubles, so a list of three pairs has size 6 while size() returns 3.
   */
  protected int size = 0;

  public DoublePairArrayList() {
    elements = new double[MIN_CAPACITY];
  }

  public DoublePairArrayList(int initialCapacity) {
    elements = new double[initialCapacity];
  }

  public int size() {
    return size >> 1;
  }

  public boolean isEmpty() {
    return size == 0;
  }

  public double[] get(int index) {
    return new double[]{ elements[index << 1], elements[(index << 1) + 1] };
  }

  public double get0(int index) {
    return elements[index << 1];
  }

  public double get1(int index) {
    return elements[(index << 1) + 1];
  }

  public void set(int index, double value0, double value1) {
    elements[index << 1] = value0;
    elements[(index << 1) + 1] = value1;
  }

  public void clear() {
    size = 0;
  }

  /**
   * Grows when fewer than two free slots remain, so both values of the pair fit.
   */
  public void add(double e0, double e1) {
    if (size + 1 >= elements.length) {
      grow();
    }
    elements[size++] = e0;
    elements[size++] = e1;
  }

  /**
   * Shifts every double from the insertion point up by two, starting at the top, which opens slots
   * 2*index and 2*index+1 for the new pair.
   */
  public void add(int index, double e0, double e1) {
    if (size + 1 >= elements.length) {
      grow();
    }
    for (int i = size + 1; i > (index << 1) + 1; i--) {
      elements[i] = elements[i - 2];
    }
    elements[index << 1] = e0;
    elements[(index << 1) + 1] = e1;
    size += 2;
  }

  /**
   * Copies the other list's used doubles after this one's into a new array with MIN_CAPACITY spare
   * slots.
   */
  public void addAll(DoublePairArrayList list) {
    int otherSize = list.size;
    int newCapacity = size + otherSize + MIN_CAPACITY;
    if (newCapacity < MIN_CAPACITY)
      newCapacity = MIN_CAPACITY;
    double newArray[] = new double[newCapacity];
    System.arraycopy(elements, 0, newArray, 0, size);
    System.arraycopy(list.elements, 0, newArray, size, otherSize);
    elements = newArray;
    size += otherSize;
  }

  private void grow() {
    int newCapacity = size + (size >> 1);
    if (newCapacity < MIN_CAPACITY)
      newCapacity = MIN_CAPACITY;
    double newArray[] = new double[newCapacity];
    System.arraycopy(elements, 0, newArray, 0, size);
    elements = newArray;
  }

  /**
   * Moves every later double down two slots, which drops the pair at index.
   */
  public void remove(int index) {
    for (int k = (index << 1); k < size - 2; k++) {
      this.elements[k] = this.elements[k + 2];
    }
    this.size -= 2;
  }

  /**
   * Copies each pair into its own two-element array.
   */
  public double[][] toArray() {
    double[][] arr = new double[size >> 1][];
    for (int i = 0; i < arr.length; i++) {
      arr[i] = new double[]{ elements[(i << 1)], elements[(i << 1) + 1] };
    }
    return arr;
  }

  public void trimToSize() {
    double[] newElements = new double[this.size];
    System.arraycopy(elements, 0, newElements, 0, size);
    elements = newElements;
  }
}
