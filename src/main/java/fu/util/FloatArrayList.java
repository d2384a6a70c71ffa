package fu.util;

import java.util.Arrays;

/**
* This class provides an interface similar to {@link java.util.ArrayList},
* but uses float[] arrays instead of object arrays to save memory.
*/

public class FloatArrayList {
        
        /**
         * Also the spare room added after an initial array and after addAll, so a fresh list can
         * take ten adds before it grows.
         */
        private final static int MIN_CAPACITY = 10;
        
        protected float[] elements;
        protected int size = 0;
        
        /** Creates a new empty list. */
        public FloatArrayList() {
                elements = new float[MIN_CAPACITY];
        }
        
        /** Creates a new empty list with specified capacity. */
        public FloatArrayList(int capacity) {
                // A capacity of 0 is fine because grow() raises it to MIN_CAPACITY on the first
                // add; a negative capacity throws.
                elements = new float[capacity];
        }
        
        /** initialize from array */
        public FloatArrayList(float[] init) {
                this.size = init.length;
                // Extra room past the copied data lets the next adds skip reallocation; the
                // caller's array is copied, not kept.
                elements = new float[size + MIN_CAPACITY];
                System.arraycopy(init, 0, elements, 0, size);
        }
        
        /**  Returns the number of items in the list. */
        public int size() { return size; }

        /**  Returns whether list is empty. */
        public boolean isEmpty() { return size == 0; }

        /** Returns the element with specified index. Elements start at index 0. */
        public float get( int index) { return elements[index]; }
        
        /** Sets the element with specified index. Elements start at index 0. */
        public void set( int index, float element) {
                elements[index] = element;
        }
        
        /** clear() sets the size to zero. */
        public void clear() { size = 0; }
        
        /**  Adds an item at the end of the list. */
        public void add(float obj) {
                // Growing before the shift keeps room for slot size, which the shift loop writes
                // to.
                if ( size == elements.length ) grow();
                elements[size] = obj;
                size++;
        }
        
        /* Adds an item in front of the element with specified index. */
        public void add(int index, float obj) {
                if ( size == elements.length ) grow();
                // shift execution:
                for ( int i = size; i > index; i-- ) {
                        elements[i] = elements[i-1];
                }
                elements[index] = obj;
                size++;
        }
        
        /** Append content of other list. */
        public void addAll( FloatArrayList other) {
                int addSize = other.size();
                // Always reallocates, even if the elements would fit, and leaves MIN_CAPACITY
                // slack; e.g. size 4 + 3 gives capacity 17.
                int newCapacity = size + addSize + MIN_CAPACITY;
                if ( newCapacity < MIN_CAPACITY ) newCapacity = MIN_CAPACITY;
                float[] newArray = new float[newCapacity];
                System.arraycopy( this.elements, 0, newArray, 0, size);
                // Reads other.elements directly, so appending a list to itself copies its own
                // first size elements.
                System.arraycopy( other.elements, 0, newArray, size, addSize);
                elements = newArray;
                size += addSize;
        }

        /** Grows by half of the current size, at least to the minimum capacity. */
        private void grow() {
                // Growth factor 1.5: size 10 gives 15, size 15 gives 22; below 7 the MIN_CAPACITY
                // floor applies.
                int newCapacity = size + (size >> 1);
                if ( newCapacity < MIN_CAPACITY ) newCapacity = MIN_CAPACITY;
                float[] newArray = new float[newCapacity];
                System.arraycopy(elements, 0, newArray, 0, size);
                elements = newArray;
        }
	
        /** remove index-th element */
        public void remove( int index) {
                // Shifts later elements down one slot; removing from an empty list leaves size at
                // -1.
                for ( int j = index; j < size - 1; j++ ) {
                        elements[j] = elements[j+1];
                }
                size--;
        }
	/** like pop(0) on a stack: get the first element, and remove it */
	public float pollFirst() {
		// Removes from the front, so it costs O(size) because every other element shifts.
		float first = elements[0];
                remove(0);
		return first;
	}
	/** like pop() on a stack: remove the last element and return it */
	public float pollLast() {
                // O(1): the value stays in the array past size and is returned from there.
                size--;
                return elements[size];
        }
        /** Returns the first object. */
        public float first() { return elements[0]; }

        /** Returns the last object. */
        public float last() { return elements[size-1]; }

        /**  Converts the list contents to an float array. */
        public float[] toArray() {
		float[] r = new float[size];
		System.arraycopy(elements, 0, r, 0, size);
		return r;
        }
        /** sets the capacity to the number of elements in this array */
        public void trimToSize() {
                // Capacity becomes exactly size, so the next add grows; an empty list gets
                // capacity 0 until grow() raises it.
                elements = toArray();
        }
	/** like Math.Min */
	public float min() {
		// An empty list returns Float.MAX_VALUE; NaN elements are never chosen because comparisons
		// with NaN are false.
		float min = size == 0 ? Float.MAX_VALUE : Float.POSITIVE_INFINITY;
		for ( int i = 0; i < size; i++ ) { if ( elements[i] < min ) min = elements[i]; }
		return min;
	}
	/** like Math.Max */
	public float max() {
		// An empty list returns -Float.MAX_VALUE, not negative infinity.
		float max = size == 0 ? -Float.MAX_VALUE : Float.NEGATIVE_INFINITY;
		for ( int i = 0; i < size; i++ ) { if ( elements[i] > max ) max = elements[i]; }
		return max;
	}
	public float sum() {
		float sum = 0;
		for ( int i = 0; i < size; i++ ) { sum += elements[i]; }
		return sum;
	}
	/** sorts array in place */
	public void sort() {
		// Sorts only the live range; Arrays.sort orders -0.0 before 0.0 and NaN last.
		Arrays.sort( elements, 0, size );
	}
        public boolean identical( FloatArrayList other) {
                if ( this.size != other.size ) return false;
                // same size:
                for ( int i = 0; i < size; i++ ) {
                        // Uses primitive ==, so 0.0 matches -0.0, unlike Float.equals; NaN matches
                        // NaN.
                        if ( this.elements[i] != other.elements[i] && !( Float.isNaN( this.elements[i]) && Float.isNaN( other.elements[i]) ) ) return false;
                }
                return true;
        }
        public boolean equals( Object other) {
                if ( ! ( other instanceof FloatArrayList ) ) return false;
                return identical( (FloatArrayList) other);
        }
        public int hashCode() { 
                int h = 0;
                for ( int i = 0; i < size; i++ ) {
                        // -0.0 hashes as 0.0, which identical() takes as equal.
                        h = 31 * h + new Float( elements[i] == 0 ? 0f : elements[i]).hashCode();
                }
                return h;
        }
        /** string representation for debugging displays */
        public String toString() {
                return toString(10);
        }
        /** string representation for debugging displays */
        public String toString( int maxElements) {
                // maxElements caps the shown elements; the total count is always appended.
                if ( size == 0 ) return "empty list";
                StringBuffer buf = new StringBuffer();
                int nn = Math.min( size, maxElements);
                for ( int i = 0; i < nn; i++ ) {
                        if ( i > 0 ) buf.append( ", ");
                        buf.append( "" + elements[i]);
                }
                if ( nn < size ) buf.append( "...");
                buf.append( " (" + size + " elements)");
                return buf.toString();
        }
        
} // end class FloatArrayList
