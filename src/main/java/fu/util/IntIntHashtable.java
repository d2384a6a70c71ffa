package fu.util;

import java.util.Arrays;

/**
 * IntIntHashTable is a replacement for java.util.HashTable which works for native integer values.
 * It provides a put and get method for inserting and fetching values. The implementation is based
 * upon a set of arrays; by default 1600 arrays are used. Each key is stored in the array selected
 * by its remainder, where the keys are held sorted.
 */
public class IntIntHashtable {
  /**
   * The number of arrays (which are used internally).
   */
  private int ARRAYS = 1600;
  /**
   * The keys of all elements.
   */
  private int[][] keys = (int[][]) null;
  /**
   * The values of all elements.
   */
  private int[][] values = (int[][]) null;

  /**
   * Value for non fetchable elements.
   */
  private int defaultValue = 0;

  /**
   * Creates a new hashtable.
   *
   * @param defaultValue Value for non fetchable elements.
   */
  public IntIntHashtable(int defaultValue) {
    this.defaultValue = defaultValue;

    // Arrays are created lazily on the first put into each one; null means no key maps there yet.
    keys = new int[ARRAYS][];
    values = new int[ARRAYS][];
  }

  /**
   * Creates a new hashtable.
   *
   * @param defaultValue Value for non fetchable elements.
   * @param arrays number of internal arrays.
   */
  public IntIntHashtable(int defaultValue, int arrays) {
    // At least two arrays are required; ARRAYS then stays fixed, since changing it would route
    // existing keys to the wrong array.
    if (arrays < 2) {
      throw new IllegalArgumentException("Illegal arrays value: " + arrays);
    }
    this.defaultValue = defaultValue;
    ARRAYS = arrays;
    keys = new int[ARRAYS][];
    values = new int[ARRAYS][];
  }

  /**
   * Fetches the value which is associated with the given key, if the key is not existent
   * defaultvalue is returned.
   *
   * @param key the key for which the value should be fetched.
   * @return the value from internal array.
   */
  public int get(int key) {
    // Java's % keeps the sign of the key, so Math.abs folds -5 and 5 into the same array, giving
    // an index in 0..ARRAYS-1.
    int slotName = Math.abs(key % ARRAYS);

    int[] keySlot = keys[slotName];
    if (keySlot == null) {
      return defaultValue;
    }

    int[] valueSlot = values[slotName];

    // Shortcut for the common single-key array; a mismatch falls through to the binary search,
    // which handles it too.
    if (keySlot.length == 1 && keySlot[0] == key) {
      return valueSlot[0];
    }

    // Keys within one array are kept sorted by put and incOrPut, which binary search requires.
    int pos = Arrays.binarySearch(keySlot, key);
    if (pos >= 0) { // key was found
      return valueSlot[pos];
    }
    return defaultValue;
  }

  /**
   * Stores the value with respect to the given key in the hashtable.
   *
   * @param key the key
   * @param value the value
   */
  public void put(int key, int value) {
    // The same index formula as in get; both must agree or stored keys cannot be found.
    int slotName = Math.abs(key % ARRAYS);

    int[] oldKeySlot = keys[slotName];
    int[] oldValueSlot;

    // slot is empty
    if (oldKeySlot == null) {
      int[] newKeySlot = new int[1];
      int[] newValueSlot = new int[1];
      newKeySlot[0] = key;
      newValueSlot[0] = value;

      keys[slotName] = newKeySlot;
      values[slotName] = newValueSlot;
      return;
    }

    oldValueSlot = values[slotName];

    int pos;
    // search for element
    if (oldKeySlot.length == 1 && oldKeySlot[0] == key) {
      pos = 0;
    } else {
      pos = Arrays.binarySearch(oldKeySlot, key);
    }

    // key was found
    if (pos >= 0) {
      // An existing key is updated in place without reallocating.
      oldValueSlot[pos] = value;
      return;
    }

    // key not found, create new array slots and insert it
    pos = -pos - 1;
    // Every new key copies its whole array with one extra slot, so inserts cost time linear in
    // that array's size.
    int[] newKeySlot = new int[oldKeySlot.length + 1];
    int[] newValueSlot = new int[oldValueSlot.length + 1];

    // Copying keys and values with the same positions keeps the two parallel arrays aligned.
    System.arraycopy(oldKeySlot, 0, newKeySlot, 0, pos);
    System.arraycopy(oldValueSlot, 0, newValueSlot, 0, pos);
    newKeySlot[pos] = key;
    newValueSlot[pos] = value;
    System.arraycopy(oldKeySlot, pos, newKeySlot, pos + 1, oldKeySlot.length - pos);
    System.arraycopy(oldValueSlot, pos, newValueSlot, pos + 1, oldValueSlot.length - pos);

    keys[slotName] = newKeySlot;
    values[slotName] = newValueSlot;
  }

  /**
   * Adds inc to the value of the given key, or stores def if the key does not exist yet.
   *
   * @param key the key
   * @param inc value to add to the current values.
   * @param def default value of not exisitng key.
   */
  public void incOrPut(int key, int inc, int def) {
    int slotName = Math.abs(key % ARRAYS);

    int[] oldKeySlot = keys[slotName];
    int[] oldValueSlot;

    // slot is empty
    if (oldKeySlot == null) {
      int[] newKeySlot = new int[1];
      int[] newValueSlot = new int[1];
      newKeySlot[0] = key;
      // A new key gets def, not def + inc.
      newValueSlot[0] = def;

      keys[slotName] = newKeySlot;
      values[slotName] = newValueSlot;
      return;
    }

    oldValueSlot = values[slotName];

    int pos;
    // search for element
    if (oldKeySlot.length == 1 && oldKeySlot[0] == key) {
      pos = 0;
    } else {
      pos = Arrays.binarySearch(oldKeySlot, key);
    }

    // key was found
    if (pos >= 0) {
      // The increment is int arithmetic and wraps on overflow.
      oldValueSlot[pos] += inc;
      return;
    }

    // key not found, create new array slots and insert it
    pos = -pos - 1;
    int[] newKeySlot = new int[oldKeySlot.length + 1];
    int[] newValueSlot = new int[oldValueSlot.length + 1];

    System.arraycopy(oldKeySlot, 0, newKeySlot, 0, pos);
    System.arraycopy(oldValueSlot, 0, newValueSlot, 0, pos);
    newKeySlot[pos] = key;
    newValueSlot[pos] = def;
    System.arraycopy(oldKeySlot, pos, newKeySlot, pos + 1, oldKeySlot.length - pos);
    System.arraycopy(oldValueSlot, pos, newValueSlot, pos + 1, oldValueSlot.length - pos);

    keys[slotName] = newKeySlot;
    values[slotName] = newValueSlot;
  }

  /**
   * Returns all keys in the hashtable.
   * 
   * @return an int array containing all keys.
   */
  public int[] keys() {
    // The first pass counts keys so the result can be allocated at its exact size.
    int length = 0;
    for (int[] element : keys) {
      if (element != null) {
        length += element.length;
      }
    }
    int[] allKeys = new int[length];
    int index = 0;
    for (int[] element : keys) {
      if (element != null) {
        System.arraycopy(element, 0, allKeys, index, element.length);
        index += element.length;
      }
    }
    return allKeys;
  }
}
