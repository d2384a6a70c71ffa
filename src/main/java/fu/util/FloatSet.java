package fu.util;

import java.util.Arrays;

/**
* Set implementation for float values.
*/

public class FloatSet {

        /**
         * Duplicates and unsorted order are allowed until a query calls sortUnique(); the flags
         * track that.
         */
        private FloatArrayList set = null;
        /**
         * Both flags true promises the live elements are sorted with no repeats; an empty list
         * satisfies this.
         */
        private boolean isSorted = true;
        private boolean isUnique = true;

        /** Initializes a new empty FloatSet. */
        public FloatSet() {
                set = new FloatArrayList();
        }

        /**
         * Initializes a new FloatSet with memory allocation for capacity
         * elements.
         */
        public FloatSet(int capacity) {
                set = new FloatArrayList(capacity);
        }

        /**
        * Initializes this FloatSet with float array. Initializing from
        * float[] elements allocates only the needed amount of memory, which
        * might be more efficient than getting {@link #add(float)} gradually.
        */
        public FloatSet(float[] elements) {
                // Capacity matches the input length; duplicates are removed only later, by
                // sortUnique().
                set = new FloatArrayList(elements.length);
                add(elements);
        }

        /** Returns true if this FloatSet has no elements. */
        public boolean isEmpty() { return set.size == 0; }

        /** Adds array of float to this set. */
        public void add(float[] elements) {
                // Sorts the caller's array in place; sorted input keeps isSorted true when the set
                // was sorted and empty.
                Arrays.sort(elements);
                for (float element : elements) {
                        add(element);
                }
        }

        /**
        * Add float to this set. If this is not unique anymore, uniqueness
        * property reverts to false. If isSorted becomes false, sortedness
        * property reverts to false.
        */
        public void add(float element) {
                set.add(element);
                // Checks only the last two elements, and only while isSorted holds; once unsorted,
                // both flags stay false until sortUnique().
                if ((isSorted) && (set.size >= 2)
                && (set.elements[set.size-2] >= set.elements[set.size-1])) {
                        // An equal or smaller new element may be a duplicate, so uniqueness is
                        // given up in both cases.
                        isUnique = false;
                        if (set.elements[set.size-2] > set.elements[set.size-1])
                                isSorted = false;
                }
        }

        /** Compresses the FloatSet by sorting and making it unique. */
        public void compress() {
                sortUnique();
        }

        /** Returns the number of distinct floats in the set. */
        public int cardinality() {
                sortUnique();
                return set.size();
        }

        /** Returns the array of compressed float elements. */
        public float[] getElements() {
                sortUnique();
                return set.toArray();
        }

        /** Return true if the set contains the element. */
        public boolean contains(float element) {
                sortUnique();
                // Binary search is only valid after sortUnique(); a NaN element is found only if a
                // NaN is stored, since Arrays.binarySearch compares like Float.compare.
                return (Arrays.binarySearch(set.elements, 0, set.size, element) >= 0);
        }

        /**
         * Removes element from set, if contained.
         *
         * @param element to be removed
         * @return true if element was contained.
         */
        public boolean remove(float element) {
                sortUnique();
                int index = Arrays.binarySearch(set.elements, 0, set.size, element);
                if (index >= 0) {
                        // Removing from a sorted unique list keeps both properties, so the flags
                        // stay true.
                        set.remove(index);
                        return true;
                } else {
                        return false;
                }
        }

        /** sorts set and makes it unique */
        private void sortUnique() {
                // Every query runs this first, so its cost is paid only once per batch of adds.
                if ((isUnique) && (isSorted)) return;
                // set is not unique and/or sorted:
                if (set.size == 0) { isSorted = true; isUnique = true; return; }
                
                // sort the list, if necessary:
                if (! isSorted) {
                        Arrays.sort(set.elements, 0, set.size);
                        isSorted = true;
                }
                
                // remove identical elements:
                if (! isUnique) {
                        // counts unique elements:
                        int count = 1;
                        float last = set.elements[0];
                        for (int i = 1; i < set.size; i++) {
                                // Uses primitive !=, so NaN values never match each other and all
                                // stay, while 0.0 and -0.0 merge.
                                if (set.elements[i] != last) {
                                        count++;
                                        last = set.elements[i];
                                }
                        }
                        // compact set, if necessary:
                        if (count != set.size) {
                                // A second pass fills a list sized to the exact count, so it never
                                // grows.
                                FloatArrayList newSet = new FloatArrayList(count);
                                last = set.elements[0];
                                newSet.add(last);
                                for (int i = 1; i < set.size; i++) {
                                        if (set.elements[i] != last) {
                                                newSet.add(set.elements[i]);
                                                last = set.elements[i];
                                        }
                                }
                                // update set:
                                set = newSet;
                        }
                        // make set unique:
                        isUnique = true;
                }
        }

        /** Returns true if this FloatSet is a superset of set. */
        public boolean isSupersetOf(FloatSet set) {
                return isSupersetOf(set, false);
        }

        /**
        * Returns true if this FloatSet is a real superset of set. This means,
        * there is at least one element in this FloatSet, which is not in set.
        */
        public boolean isRealSupersetOf(FloatSet set) {
                return isSupersetOf(set, true);
        }

        /** Returns true if this FloatSet is a subset of set. */
        public boolean isSubsetOf(FloatSet set) {
                return set.isSupersetOf(this, false);
        }

        /** Returns true if this FloatSet is a real subset of set. */
        public boolean isRealSubsetOf(FloatSet set) {
                return set.isSupersetOf(this, true);
        }

        /**
        * Decides if this FloatSet is a (real) superset of set by walking
        * both sorted element arrays in parallel.
        */
        private boolean isSupersetOf(FloatSet set, boolean isReal) {
                // Both sets are normalised first; set is the other set and set.set its list.
                sortUnique();
                set.sortUnique();
                // trivial case
                if (this.set.size < set.set.size) return false;
                if ((isReal) && (this.set.size == set.set.size)) return false;
                // size(this) >= size(supSet):
                for (int i = 0, j = 0; j < set.set.size; ) {
                        if (i == this.set.size) return false;
                        if (this.set.elements[i] < set.set.elements[j]) {i++;}
                        else if (this.set.elements[i] > set.set.elements[j]) {
                                return false;
                        } else { i++; j++; }
                }
                return true;
        }

        /** Returns a FloatSet containing the union of set1 and set2. */
        public static FloatSet union(FloatSet set1, FloatSet set2) {
                set1.sortUnique();
                set2.sortUnique();
                // Capacity is only a hint; result grows past it when the sets differ.
                FloatSet result = new FloatSet(Math.max(set1.set.size, set2.set.size));
                // Adding in ascending order keeps the result sorted and unique with no later sort.
                for (int i = 0, j = 0; (i < set1.set.size) || (j < set2.set.size); ) {
                        if (i == set1.set.size) {
                                result.add(set2.set.elements[j]);
                                j++;
                        } else if (j == set2.set.size) {
                                result.add(set1.set.elements[i]);
                                i++;
                        } else if (set1.set.elements[i] > set2.set.elements[j]) {
                                result.add(set2.set.elements[j]);
                                j++;
                        } else if (set1.set.elements[i] < set2.set.elements[j]) {
                                result.add(set1.set.elements[i]);
                                i++;
                        } else {                               
                                result.add(set1.set.elements[i]);
                                i++; j++;
                        }
                }
                return result;
        }

        /** Returns a FloatSet containing the intersection of set1 and set2. */
        public static FloatSet intersection(FloatSet set1, FloatSet set2) {
                set1.sortUnique();
                set2.sortUnique();
                // iterate over the array elements:
                FloatSet result = new FloatSet(Math.min(set1.set.size, set2.set.size));
                // Stops as soon as one side runs out, since no more matches can occur.
                for (int i = 0, j = 0; (i < set1.set.size) && (j < set2.set.size); ) {
                        if (set1.set.elements[i] < set2.set.elements[j]) {
                                i++;
                        } else if (set1.set.elements[i] > set2.set.elements[j]) {
                                j++;
                        } else {
                                result.add(set1.set.elements[i]);
                                i++; j++;
                        }
                }
                return result;
        }

        /**
        * Returns a FloatSet containing elements from set1, which are not in
        * set2.
        */
        public static FloatSet difference(FloatSet set1, FloatSet set2) {
                set1.sortUnique();
                set2.sortUnique();
                FloatSet result = new FloatSet(set1.set.size);
                // Once set2 is used up, all remaining set1 elements go into the result.
                for (int i = 0, j = 0; i < set1.set.size; ) {
                        if (j == set2.set.size) {
                                result.add(set1.set.elements[i]);
                                i++;
                        } else if (set1.set.elements[i] < set2.set.elements[j]) {
                                result.add(set1.set.elements[i]);
                                i++;
                        } else if (set1.set.elements[i] > set2.set.elements[j]) {
                                j++;
                        } else {
                                i++; j++;
                        }
                }
                return result;
        }

        /**
        * Returns a FloatSet containing elements, that are in one of the two
        * sets, but not both.
        */
        public static FloatSet symmetricDifference(FloatSet set1, FloatSet set2) {
                // return set1 removed_from set2 or set2 removed_from set1
                FloatSet a = difference(set1, set2);
                // a and b share no element, so the union is just a sorted merge.
                FloatSet b = difference(set2, set1);
                FloatSet c = union(a, b);
                return c;
        }
        
        /** Returns the element with minimum value within the FloatSet. */
        public float min() {
                // An empty set returns Float.MAX_VALUE as a sentinel, not an exception.
                if (set.size() == 0) { return Float.MAX_VALUE; }
                sortUnique();
                return set.get(0);
        }
        
        /** Returns the element with maximum value within the FloatSet. */
        public float max() {
                int n = set.size();
                // An empty set returns -Float.MAX_VALUE as the matching sentinel.
                if (n == 0) {return - Float.MAX_VALUE; }
                sortUnique();
                // the size may have shrunk by removing duplicates
                return set.last();
        }
        
        /** Poll the element with minimum value from the FloatSet. */
        public float pollMin() {
                if (set.size() == 0) { return Float.MAX_VALUE; }
                sortUnique();
                // Costs O(n) because the list shifts down; pollMax is O(1).
                return set.pollFirst();
        }
        
        /** Poll the element with maximum value from the FloatSet. */
        public float pollMax() {
                if (set.size() == 0) {return - Float.MAX_VALUE; }
                sortUnique();
                return set.pollLast();
        }
        
        /** Returns the sum of all elements. */
        public float sum() {
                // Duplicates are removed first, so each value counts once.
                sortUnique();
                return set.sum();
        }

	private boolean identical( FloatSet other) {
                this.sortUnique();
                other.sortUnique();
                // Compares the normalised lists with FloatArrayList.equals, i.e. primitive == with NaN
                // matching NaN.
                return this.set.equals( other.set);
        }
        public boolean equals( Object other) {
                if ( ! ( other instanceof FloatSet ) ) return false;
                return identical( (FloatSet) other);
        }
        public int hashCode() {
                // Compacted first, so two equal sets give the same hash.
                sortUnique();
                return set.hashCode();
        }
} // end class FloatSet
