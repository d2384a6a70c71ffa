/*
 * Static helpers for primitive arrays: finding the largest element, binary-search neighbours of a
 * key in a sorted int array, in-place reversal, and element-wise comparison of double arrays
 * within a tolerance.
 */
package fu.util;

import java.util.Arrays;

/**
 * Static helpers for primitive arrays.
 *
 */
public class ArrayUtil {
    /**
     * Returns the index of the largest element in the array. Note that if there are multiple elements with the same
	 * largest value, the first index of any of these elements is returned.
     * @param arr Array
     * @return index i, such that arr[i] = max(arr)
     */
    public static int indexOfLargest(double[] arr) {
        if(arr.length==0) throw new IllegalArgumentException("indexOfLargest of empty array");
        else if(arr.length==1) return 0;
        double lgVal = arr[0];
        int lgIndex = 0;
        // The strict greater-than keeps the earliest index on ties; a NaN never replaces the
        // current value, and a NaN at index 0 is never replaced.
        for(int i=1; i<arr.length; i++) {
            double v = arr[i];
            if(v>lgVal) {
                lgVal = v;
                lgIndex = i;
            }
        }
        return lgIndex;
    }

	/**
	 * Same as {@link #indexOfLargest(double[])}.
	 */
	public static int indexOfLargest(float[] arr) {
        if(arr.length==0) throw new IllegalArgumentException("indexOfLargest of empty array");
        else if(arr.length==1) return 0;
        float lgVal = arr[0];
        int lgIndex = 0;
        for(int i=1; i<arr.length; i++) {
            float v = arr[i];
            if(v>lgVal) {
                lgVal = v;
                lgIndex = i;
            }
        }
        return lgIndex;
    }

	/**
	 * Same as {@link #indexOfLargest(double[])}.
	 */
	public static int indexOfLargest(long[] arr) {
		if(arr.length==0) throw new IllegalArgumentException("indexOfLargest of empty array");
		else if(arr.length==1) return 0;
		long lgVal = arr[0];
		int lgIndex = 0;
		for(int i=1; i<arr.length; i++) {
			long v = arr[i];
			if(v>lgVal) {
				lgVal = v;
				lgIndex = i;
			}
		}
		return lgIndex;
	}

	/**
	 * Same as {@link #indexOfLargest(double[])}.
	 */
	public static int indexOfLargest(int[] arr) {
		if(arr.length==0) throw new IllegalArgumentException("indexOfLargest of empty array");
		else if(arr.length==1) return 0;
		int lgVal = arr[0];
		int lgIndex = 0;
		for(int i=1; i<arr.length; i++) {
			int v = arr[i];
			if(v>lgVal) {
				lgVal = v;
				lgIndex = i;
			}
		}
		return lgIndex;
	}

    /**
     * Requires a sorted array; on a miss binarySearch returns -(insertionPoint)-1, so -mid-2 is
     * the index of the last element below key. For {10, 20, 30} and key 25, mid is -3 and the
     * result is 1; a key below every element gives -1.
     */
    public static int leftBorderIndex(int[] a, int key) {
        int mid = Arrays.binarySearch(a, key);
        return mid>=0 ? mid : -mid-2;
    }

    /**
     * A key below every element of the range yields fromIndex-1.
     */
    public static int leftBorderIndex(int[] a, int fromIndex, int toIndex, int key) {
        int mid = Arrays.binarySearch(a, fromIndex, toIndex, key);
        return mid>=0 ? mid : -mid-2;
    }

    /**
     * A miss gives the insertion point itself, the first element above key: key 25 in {10, 20, 30}
     * yields 2, and a key above every element yields a.length.
     */
    public static int rightBorderIndex(int[] a, int key) {
        int mid = Arrays.binarySearch(a, key);
        return mid>=0 ? mid : -mid-1;
    }

    public static int rightBorderIndex(int[] a, int fromIndex, int toIndex, int key) {
        int mid = Arrays.binarySearch(a, fromIndex, toIndex, key);
        return mid>=0 ? mid : -mid-1;
    }

	/**
	 * Reverts the array (destructively).
	 */
	public static void reverseOrder(int[] arr) {
		// Swaps mirrored pairs up to the midpoint; for length 5 it swaps 0 with 4 and 1 with 3 and
		// leaves index 2 in place.
		for(int i=0; i<arr.length/2; i++) {
			int ri = arr.length-1-i;
			int tmp = arr[i];
			arr[i] = arr[ri];
			arr[ri] = tmp;
		}
	}

	public static boolean equals(double[] a1, double[] a2, double delta) {
		if (a1 == null && a2 == null)
			return true;
		else if (a1 != null && a2 != null) {
			if (a1.length != a2.length) {
				return false;
			}

			for (int i = 0; i < a1.length; i++) {
				// Elements may differ by at most delta inclusive; two nulls count as equal, one
				// null does not.
				if (Math.abs(a1[i] - a2[i]) > delta) {
					return false;
				}
			}

			return true;
		} else {
			return false;
		}
	}

	public static boolean equals(double[][] a1, double[][] a2, double delta) {
		if (a1 == null && a2 == null)
			return true;
		else if (a1 != null && a2 != null) {
			if (a1.length != a2.length) {
				return false;
			}

			for (int i = 0; i < a1.length; i++) {
				// Each row pair goes through the one-dimensional check, so rows follow the same
				// null and length rules.
				if (!equals(a1[i], a2[i], delta)) {
					return false;
				}
			}

			return true;
		} else {
			return false;
		}
	}
}
