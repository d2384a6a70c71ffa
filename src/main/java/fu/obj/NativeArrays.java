/*
 * Converts between primitive arrays and ArrayLists of the matching boxed type for int, boolean,
 * double and float, in both directions. The filtered variants pass each element to the condition's
 * evaluate method and keep only those for which it returns true, in their original order. The copy
 * methods chain the two steps: a filtered array-to-list pass collects the kept elements, then a
 * list-to-array pass turns them back into a primitive array sized to exactly the kept count. All
 * methods are static and build new containers rather than changing their input.
 */
package fu.obj;

import java.util.ArrayList;

/**
 * Helper class for converting between native arrays and ArrayLists,
 * optionally filtered by a condition.
 *
 *
 */
public class NativeArrays {

    // from ArrayList
    public static int[] fromIntArrayList(ArrayList<Integer> list) {
        // The array is sized from the list up front, and each element is unboxed on assignment, so
        // a null entry in the list raises NullPointerException.
        int[] na = new int[list.size()];
        for (int i = 0; i < na.length; i++) {
            na[i] = list.get(i);
        }
        return na;
    }

    public static boolean[] fromBoolArrayList(ArrayList<Boolean> list) {
        boolean[] na = new boolean[list.size()];
        for (int i = 0; i < na.length; i++) {
            na[i] = list.get(i);
        }
        return na;
    }

    public static double[] fromDoubleArrayList(ArrayList<Double> list) {
        double[] na = new double[list.size()];
        for (int i = 0; i < na.length; i++) {
            na[i] = list.get(i);
        }
        return na;
    }

    public static float[] fromFloatArrayList(ArrayList<Float> list) {
        float[] na = new float[list.size()];
        for (int i = 0; i < na.length; i++) {
            na[i] = list.get(i);
        }
        return na;
    }

    // from array
    public static ArrayList<Integer> fromIntArray(int[] na) {
        // The list starts empty and grows as elements are boxed in array order; an empty array
        // yields an empty list.
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (int i : na) {
            list.add(i);
        }
        return list;
    }

    public static ArrayList<Boolean> fromBoolArray(boolean[] na) {
        ArrayList<Boolean> list = new ArrayList<Boolean>();
        for (boolean b : na) {
            list.add(b);
        }
        return list;
    }

    public static ArrayList<Double> fromDoubleArray(double[] na) {
        ArrayList<Double> list = new ArrayList<Double>();
        for (double d : na) {
            list.add(d);
        }
        return list;
    }

    public static ArrayList<Float> fromFloatArray(float[] na) {
        ArrayList<Float> list = new ArrayList<Float>();
        for (float f : na) {
            list.add(f);
        }
        return list;
    }

    // from array with filter condition
    public static ArrayList<Integer> fromIntArray(int[] na, IntCondition c) {
        // Elements failing the condition are skipped, so for {3, -1, 4} with a condition accepting
        // positives the result is [3, 4].
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (int i : na) {
            if (c.evaluate(i)) {
                list.add(i);
            }
        }
        return list;
    }

    public static ArrayList<Boolean> fromBoolArray(boolean[] na, BoolCondition c) {
        ArrayList<Boolean> list = new ArrayList<Boolean>();
        for (boolean b : na) {
            if (c.evaluate(b)) {
                list.add(b);
            }
        }
        return list;
    }

    public static ArrayList<Double> fromDoubleArray(double[] na, DoubleCondition c) {
        ArrayList<Double> list = new ArrayList<Double>();
        for (double d : na) {
            if (c.evaluate(d)) {
                list.add(d);
            }
        }
        return list;
    }

    public static ArrayList<Float> fromFloatArray(float[] na, FloatCondition c) {
        ArrayList<Float> list = new ArrayList<Float>();
        for (float f : na) {
            if (c.evaluate(f)) {
                list.add(f);
            }
        }
        return list;
    }

    // copy array with filter condition
    public static int[] copyIntArray(int[] na, IntCondition c) {
        // The intermediate list fixes the result length, so no separate counting pass is needed;
        // if nothing passes the filter, the result is a zero-length array.
        return fromIntArrayList(fromIntArray(na, c));
    }

    public static boolean[] copyBoolArray(boolean[] na, BoolCondition c) {
        return fromBoolArrayList(fromBoolArray(na, c));
    }

    public static double[] copyDoubleArray(double[] na, DoubleCondition c) {
        return fromDoubleArrayList(fromDoubleArray(na, c));
    }

    public static float[] copyFloatArray(float[] na, FloatCondition c) {
        return fromFloatArrayList(fromFloatArray(na, c));
    }

}
