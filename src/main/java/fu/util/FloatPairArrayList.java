package fu.util;

/**
 * This class provides an interface similar to {@link java.util.ArrayList},
 * but uses float[] arrays instead of object arrays to save memory.
 * This version stores pairs of floats at position 2*i and 2*i+1
 */

public class FloatPairArrayList {

   /**
    * Counts floats, not pairs, so ten floats hold five pairs.
    */
   private final static int MIN_CAPACITY = 10;

   protected float[] elements;
   /**
    * size counts floats (two per pair) and is always even; size() halves it.
    */
   protected int size = 0;

   /** Creates a new empty list. */
   public FloatPairArrayList() {
      elements = new float[MIN_CAPACITY];
   }

   /** Creates a new empty list with specified capacity. */
   public FloatPairArrayList(int capacity) {
      elements = new float[capacity];
   }

   /**  Returns the number of items in the list. */
   public int size() { return size >> 1; }

   /**  Returns whether list is empty. */
   public boolean isEmpty() { return size == 0; }

   /** Returns the elements with specified index. Elements start at index 0. */
   public float[] get(int i) { return new float[] { elements[2*i], elements[2*i+1] }; }
   /** Returns the 0-th element of the specified pair, index of element starts at 0. */
   public float get0(int i) { return elements[2*i]; }
   /** Returns the 1-th element of the specified pair, index of element starts at 0. */
   public float get1(int i) { return elements[2*i+1]; }

   /** Sets the elements with specified index. Elements start at index 0. */
   public void set(int i, float e0, float e1) {
      elements[2*i] = e0;
      elements[2*i+1] = e1;
   }

   /** clear() sets the size to zero. */
   public void clear() { size = 0; }

   /**  Adds an item at the end of the list. */
   public void add(float i0, float i1) {
      // Needs two free slots; size + 1 >= length triggers growth when only one slot or none is
      // left.
      if (size+1 >= elements.length) grow();
      elements[size++] = i0;
      elements[size++] = i1;
   }

   /* Adds an item at place index. */
   public void add(int index, float i0, float i1) {
      if (size+1 >= elements.length) grow();
      // shift execution:
      for (int i = size+1; i > 2*index+1; i--) {
         elements[i] = elements[i-2];
      }
      elements[2*index] = i0;
      elements[2*index+1] = i1;
      size += 2;
   }

   /** Append content of other list. */
   public void addAll(FloatPairArrayList other) {
      // Takes the raw float count, so both pairs of floats stay aligned.
      int addSize = other.size;
      int newCapacity = size + addSize + MIN_CAPACITY;
      if (newCapacity < MIN_CAPACITY) newCapacity = MIN_CAPACITY;
      float[] newArray = new float[newCapacity];
      System.arraycopy(this.elements, 0, newArray, 0, this.size);
      System.arraycopy(other.elements, 0, newArray, this.size, addSize);
      elements = newArray;
      this.size += addSize;
   }

   /** Grows by half of the current size, at least to the minimum capacity. */
   private void grow() {
      // With size 10 this gives 15, odd but enough room for the next pair, since the check reruns
      // before each add.
      int newCapacity = size + (size >> 1);
      if (newCapacity < MIN_CAPACITY) newCapacity = MIN_CAPACITY;
      float[] newArray = new float[newCapacity];
      System.arraycopy(elements, 0, newArray, 0, size);
      elements = newArray;
   }

  /**
    * remove element at index, which should be in the range 0..size()-1
    */
   public void remove(int index) {
      // index counts pairs; each later float moves down two slots, and size drops by two floats.
      for (int i = 2*index; i < size - 2; i++) {
         elements[i] = elements[i+2];
      }
      size = size - 2;
   }

   /**  Converts the list contents to an array of pairs. */
   public float[][] toArray() {
      float[][] r = new float[size>>1][];
      for (int i = 0; i < r.length; i++) {
         r[i] = new float[] { elements[2*i], elements[2*i + 1] };
      }
      return r;
   }

   /**
    * sets the capacity to the number of elements in this array
    */
   public void trimToSize() {
      // size is a float count, so the trimmed array keeps whole pairs.
      float[] newElements = new float[size];
      System.arraycopy(elements, 0, newElements, 0, size);
      elements = newElements;
   }
} // end class FloatPairArrayList
