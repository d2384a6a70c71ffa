/*
 * Tests the primitive collections in fu.util and fu.obj against java.util. checkAgainstArrayList
 * drives each of the four array lists through the same seeded random operations as an ArrayList,
 * through the PrimitiveList adapter. Further tests cover pair lists, sets against TreeSet, hash
 * tables against HashMap, histograms, intervals, sorted searchable lists and several small
 * helpers. Seeded Random instances make every run repeat the same data.
 */
package fu.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;
import java.util.TreeSet;

import org.junit.Test;

import fu.obj.NativeArrays;
import fu.obj.PackedBitArray;
import fu.obj.SmallestN;

public class CollectionsTest {
  /** The operations that the four primitive array lists share, on long values. */
  interface PrimitiveList {
    void add(long v);
    void add(int i, long v);
    void remove(int i);
    void set(int i, long v);
    long get(int i);
    int size();
    long pollFirst();
    long pollLast();
    void sort();
    double sum();
    double min();
    double max();
  }

  /**
   * Seed 1 gives the same 2000 operations for every list type. Values lie in -500..499, so they
   * survive conversion to int, float or double exactly, and results compare as longs.
   */
  private static void checkAgainstArrayList(PrimitiveList list) {
    ArrayList<Long> ref = new ArrayList<Long>();
    Random r = new Random(1);
    for (int step = 0; step < 2000; step++) {
      int op = r.nextInt(10);
      long v = r.nextInt(1000) - 500;
      // Forcing an add on an empty reference means remove, set and poll never run on an empty
      // list.
      if (op < 4 || ref.isEmpty()) {
        list.add(v);
        ref.add(v);
      } else if (op == 4) {
        // The index may equal the size, which appends.
        int i = r.nextInt(ref.size() + 1);
        list.add(i, v);
        ref.add(i, v);
      } else if (op == 5) {
        int i = r.nextInt(ref.size());
        list.remove(i);
        ref.remove(i);
      } else if (op == 6) {
        int i = r.nextInt(ref.size());
        list.set(i, v);
        ref.set(i, v);
      } else if (op == 7) {
        // pollFirst must remove the first element and return it, like ArrayList.remove(0).
        assertEquals((long)ref.remove(0), list.pollFirst());
      } else if (op == 8) {
        assertEquals((long)ref.remove(ref.size() - 1), list.pollLast());
      } else if (step % 100 == 9) {
        list.sort();
        Collections.sort(ref);
      }
      // Sizes are compared after every step, so a wrong add or remove shows at once.
      assertEquals(ref.size(), list.size());
    }
    for (int i = 0; i < ref.size(); i++)
      assertEquals((long)ref.get(i), list.get(i));
    long sum = 0;
    for (long v : ref)
      sum += v;
    // sum is returned as a double, so it is compared with a tolerance.
    assertEquals(sum, list.sum(), 1e-6);
    assertEquals(Collections.min(ref), list.min(), 0);
    assertEquals(Collections.max(ref), list.max(), 0);
  }

  @Test
  public void arrayListsBehaveLikeJavaUtil() {
    IntArrayList il = new IntArrayList();
    // Each adapter forwards to one list. The int list narrows with a cast, which loses nothing for
    // these values.
    checkAgainstArrayList(new PrimitiveList() {
      public void add(long v) { il.add((int)v); }
      public void add(int i, long v) { il.add(i, (int)v); }
      public void remove(int i) { il.remove(i); }
      public void set(int i, long v) { il.set(i, (int)v); }
      public long get(int i) { return il.get(i); }
      public int size() { return il.size(); }
      public long pollFirst() { return il.pollFirst(); }
      public long pollLast() { return il.pollLast(); }
      public void sort() { il.sort(); }
      public double sum() { return il.sum(); }
      public double min() { return il.min(); }
      public double max() { return il.max(); }
    });
    LongArrayList ll = new LongArrayList();
    checkAgainstArrayList(new PrimitiveList() {
      public void add(long v) { ll.add(v); }
      public void add(int i, long v) { ll.add(i, v); }
      public void remove(int i) { ll.remove(i); }
      public void set(int i, long v) { ll.set(i, v); }
      public long get(int i) { return ll.get(i); }
      public int size() { return ll.size(); }
      public long pollFirst() { return ll.pollFirst(); }
      public long pollLast() { return ll.pollLast(); }
      public void sort() { ll.sort(); }
      public double sum() { return ll.sum(); }
      public double min() { return ll.min(); }
      public double max() { return ll.max(); }
    });
    FloatArrayList fl = new FloatArrayList();
    checkAgainstArrayList(new PrimitiveList() {
      public void add(long v) { fl.add(v); }
      public void add(int i, long v) { fl.add(i, v); }
      public void remove(int i) { fl.remove(i); }
      public void set(int i, long v) { fl.set(i, v); }
      // The float and double lists return floating values, which are cast back to long for
      // comparison.
      public long get(int i) { return (long)fl.get(i); }
      public int size() { return fl.size(); }
      public long pollFirst() { return (long)fl.pollFirst(); }
      public long pollLast() { return (long)fl.pollLast(); }
      public void sort() { fl.sort(); }
      public double sum() { return fl.sum(); }
      public double min() { return fl.min(); }
      public double max() { return fl.max(); }
    });
    DoubleArrayList dl = new DoubleArrayList();
    checkAgainstArrayList(new PrimitiveList() {
      public void add(long v) { dl.add(v); }
      public void add(int i, long v) { dl.add(i, v); }
      public void remove(int i) { dl.remove(i); }
      public void set(int i, long v) { dl.set(i, v); }
      public long get(int i) { return (long)dl.get(i); }
      public int size() { return dl.size(); }
      public long pollFirst() { return (long)dl.pollFirst(); }
      public long pollLast() { return (long)dl.pollLast(); }
      public void sort() { dl.sort(); }
      public double sum() { return dl.sum(); }
      public double min() { return dl.min(); }
      public double max() { return dl.max(); }
    });
    // Built from the int list's contents, so identical, equals and hashCode must all agree with
    // it.
    IntArrayList copy = new IntArrayList(il.toArray());
    assertTrue(copy.identical(il));
    assertEquals(copy, il);
    assertEquals(copy.hashCode(), il.hashCode());
    // Adding all elements of the same size again doubles the size.
    copy.addAll(il);
    assertEquals(2 * il.size(), copy.size());
  }

  @Test
  public void pairListsKeepBothValues() {
    IntPairArrayList ip = new IntPairArrayList();
    LongPairArrayList lp = new LongPairArrayList();
    FloatPairArrayList fp = new FloatPairArrayList();
    DoublePairArrayList dp = new DoublePairArrayList();
    // Inserting at index 0 each time reverses the order. After the loop, index j holds (99 - j,
    // -(99 - j)). Once remove(0) drops the first entry, it holds 98 - j, so index 2 is (96, -96)
    // and index 97 is (1, -1).
    for (int i = 0; i < 100; i++) {
      ip.add(0, i, -i);
      lp.add(0, i, -i);
      fp.add(0, i, -i);
      dp.add(0, i, -i);
    }
    ip.remove(0);
    lp.remove(0);
    fp.remove(0);
    dp.remove(0);
    // set replaces both values of an entry.
    ip.set(0, 7, 8);
    assertArrayEquals(new int[] {7, 8}, ip.get(0));
    assertArrayEquals(new long[] {96, -96}, lp.get(2));
    assertArrayEquals(new float[] {96, -96}, fp.get(2), 0);
    assertEquals(-96, dp.get1(2), 0);
    assertEquals(99, ip.size());
    assertEquals(1, lp.toArray()[97][0]);
    assertEquals(-1, fp.toArray()[97][1], 0);
  }

  @Test
  public void setsBehaveLikeTreeSets() {
    Random r = new Random(2);
    TreeSet<Integer> refA = new TreeSet<Integer>(), refB = new TreeSet<Integer>();
    IntSet a = new IntSet(), b = new IntSet();
    LongSet la = new LongSet(), lb = new LongSet();
    FloatSet fa = new FloatSet(), fb = new FloatSet();
    DoubleSet da = new DoubleSet(), db = new DoubleSet();
    // Values 0..199 from seed 2. Every seventh step, w is also removed from the a side, and remove
    // must report, like TreeSet, whether it was present.
    for (int i = 0; i < 300; i++) {
      int v = r.nextInt(200), w = r.nextInt(200);
      refA.add(v);
      a.add(v);
      la.add(v);
      fa.add(v);
      da.add(v);
      refB.add(w);
      b.add(w);
      lb.add(w);
      fb.add(w);
      db.add(w);
      if (i % 7 == 0) {
        assertEquals(refA.remove(w), a.remove(w));
        la.remove(w);
        fa.remove(w);
        da.remove(w);
      }
    }
    TreeSet<Integer> union = new TreeSet<Integer>(refA), inter = new TreeSet<Integer>(refA), diff = new TreeSet<Integer>(refA);
    union.addAll(refB);
    inter.retainAll(refB);
    diff.removeAll(refB);
    // getElements must come out in ascending order to match TreeSet iteration.
    assertArrayEquals(ints(union), IntSet.union(a, b).getElements());
    assertArrayEquals(ints(inter), IntSet.intersection(a, b).getElements());
    assertArrayEquals(ints(diff), IntSet.difference(a, b).getElements());
    assertArrayEquals(longs(union), LongSet.union(la, lb).getElements());
    assertArrayEquals(longs(inter), LongSet.intersection(la, lb).getElements());
    assertArrayEquals(longs(diff), LongSet.difference(la, lb).getElements());
    assertEquals(union.size(), FloatSet.union(fa, fb).cardinality());
    assertEquals(inter.size(), DoubleSet.intersection(da, db).cardinality());
    assertEquals(diff.size(), FloatSet.difference(fa, fb).cardinality());
    assertTrue(IntSet.union(a, b).isSupersetOf(a));
    // The proper-subset check relies on a holding some value that is not in b.
    assertTrue(IntSet.intersection(a, b).isRealSubsetOf(a));
    assertEquals(refA.first().intValue(), a.min());
    assertEquals(refA.last().longValue(), la.max());
    assertEquals(refA.contains(50), fa.contains(50));
    assertEquals(refA.contains(51), da.contains(51));
  }

  /**
   * ints and longs copy a TreeSet into an array in ascending order.
   */
  private static int[] ints(TreeSet<Integer> s) {
    int[] a = new int[s.size()];
    int i = 0;
    for (int v : s)
      a[i++] = v;
    return a;
  }

  private static long[] longs(TreeSet<Integer> s) {
    long[] a = new long[s.size()];
    int i = 0;
    for (int v : s)
      a[i++] = v;
    return a;
  }

  @Test
  public void setSumsAndHashesCountEachValueOnce() {
    // Adding 1 twice counts it once, so the sum is 1 + 2 = 3.
    IntSet i1 = new IntSet();
    i1.add(1);
    i1.add(1);
    i1.add(2);
    assertEquals(3, i1.sum());
    IntSet i2 = new IntSet(new int[] {2, 1});
    IntSet i3 = new IntSet();
    i3.add(2);
    i3.add(1);
    i3.add(2);
    // Insertion order and repeats do not affect equality or hashCode.
    assertEquals(i2, i3);
    assertEquals(i2.hashCode(), i3.hashCode());
    FloatSet f1 = new FloatSet();
    f1.add(1.5f);
    f1.add(1.5f);
    f1.add(2f);
    assertEquals(3.5f, f1.sum(), 0);
    FloatSet f2 = new FloatSet();
    f2.add(2f);
    f2.add(1.5f);
    f2.add(2f);
    assertEquals(new FloatSet(new float[] {1.5f, 2f}), f2);
    assertEquals(new FloatSet(new float[] {1.5f, 2f}).hashCode(), f2.hashCode());
    // The constructor drops the repeated 3, so the sum is 3 + 4 = 7, and {0.5, 0.5} sums to 0.5.
    LongSet l = new LongSet(new long[] {3, 3, 4});
    assertEquals(7, l.sum());
    DoubleSet d = new DoubleSet(new double[] {0.5, 0.5});
    assertEquals(0.5, d.sum(), 0);
  }

  @Test
  public void hashtablesAndHistograms() {
    // The check below expects get to return the first argument, -1, for an absent key.
    IntIntHashtable h = new IntIntHashtable(-1, 7);
    HashMap<Integer, Integer> ref = new HashMap<Integer, Integer>();
    Random r = new Random(4);
    for (int i = 0; i < 1000; i++) {
      int k = r.nextInt(300) - 150, v = r.nextInt();
      if (i % 3 == 0) {
        // incOrPut adds 5 to an existing value or stores 100 for a new key, and the reference map
        // mirrors that.
        h.incOrPut(k, 5, 100);
        ref.put(k, ref.containsKey(k) ? ref.get(k) + 5 : 100);
      } else {
        h.put(k, v);
        ref.put(k, v);
      }
    }
    // Keys were drawn from -150..149. This range also probes absent keys at both ends.
    for (int k = -160; k < 160; k++)
      assertEquals(ref.containsKey(k) ? ref.get(k) : -1, h.get(k));
    // keys returns one entry per distinct key.
    assertEquals(ref.size(), h.keys().length);

    IntHisto histo = new IntHisto();
    for (int v : new int[] {1, 1, 3, 1, 1, 3, 2})
      histo.add(v);
    // A value never added has count 0.
    assertEquals(0, histo.count(9));
    assertFalse(histo.contains(9));
    PrintStream old = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // Output is captured with autoflush, and the finally block restores System.out even if main
    // throws.
    System.setOut(new PrintStream(printed, true));
    try {
      IntHisto.main(new String[0]);
    } finally {
      System.setOut(old);
    }
    // its values counted and printed by count, largest count first
    String nl = System.lineSeparator();
    assertEquals("1 4" + nl + "3 2" + nl + "2 1" + nl + nl, printed.toString());

    DefaultValueHashtable<String, Integer> dv = new DefaultValueHashtable<String, Integer>(0);
    // get returns the default without storing it, since the next getOrPut still stores 5. The one
    // after that returns the stored 5, not its own 6.
    assertEquals(0, (int)dv.get("x"));
    assertEquals(5, (int)dv.getOrPut("x", 5));
    assertEquals(5, (int)dv.getOrPut("x", 6));

    // later duplicates are dropped in both checking modes
    for (int mode : new int[] {MultiValueHashtable.CHECK_DUPLICATES_NAIVE, MultiValueHashtable.CHECK_DUPLICATES_HASHSET}) {
      MultiValueHashtable<String, Integer> mv = new MultiValueHashtable<String, Integer>(mode);
      for (int v : new int[] {1, 2, 2, 1, 3})
        mv.put("k", v);
      // Duplicates are dropped, and first-appearance order is kept.
      assertEquals(Arrays.asList(1, 2, 3), mv.get("k"));
    }
    MultiValueHashtable<String, Integer> all = new MultiValueHashtable<String, Integer>(MultiValueHashtable.ALLOW_DUPLICATES);
    all.put("k", 1);
    all.put("k", 1);
    assertEquals(Arrays.asList(1, 1), all.get("k"));
    // An unknown key gives an empty list rather than null.
    assertTrue(all.get("none").isEmpty());
  }

  @Test
  public void intervalsMergeSplitAndInvert() {
    // Intervals are closed. [10,20] and [21,25] touch and merge into [10,25], while [30,40] and
    // [35,50] overlap and merge into [30,50]. That covers 16 + 21 = 37 integers.
    IntIntervals ii = new IntIntervals();
    ii.addInterval(10, 20);
    ii.addInterval(30, 40);
    ii.addInterval(21, 25);
    ii.addInterval(35, 50);
    assertEquals("[10...25], [30...50]".replace(" ", ""), ii.toString().replace(" ", "").replace("\n", ""));
    assertEquals(37, ii.countElements());
    // Removing 15..32 leaves [10,14] and [33,50].
    ii.removeInterval(15, 32);
    assertEquals(2, ii.countIntervals());
    assertArrayEquals(new int[] {10, 14}, ii.getInterval(0));
    assertArrayEquals(new int[] {33, 50}, ii.getInterval(1));
    // overlaps(0, 10) holds because 10 itself is in the set.
    assertTrue(ii.contains(14) && !ii.contains(15) && ii.contains(40, 45) && ii.overlaps(0, 10));
    // split(40) puts everything up to 40 in the first part and everything from 41 in the second.
    IntIntervals[] parts = ii.split(40);
    assertEquals(40, parts[0].max());
    assertEquals(41, parts[1].min());
    assertTrue(IntIntervals.union(parts[0], parts[1]).contains(ii));
    assertTrue(IntIntervals.difference(ii, parts[0]).contains(41, 50));
    assertFalse(ii.inverse().contains(12));
    // 20 was removed earlier, so the inverse contains it, while 12 is still in the set.
    assertTrue(ii.inverse().contains(20));
    // Each interval becomes one BETWEEN, and they are joined with OR inside parentheses.
    assertEquals("(c BETWEEN 10 AND 14 OR c BETWEEN 33 AND 50)", DBUtil.sqlFromIntervals("c", ii));

    // The set starts as [0,1]. Adding [0.5,2] widens it to [0,2], [3,4] is added, and removing
    // 3.5..3.6 splits that into [3,3.5] and [3.6,4]. The total length is 2 + 0.5 + 0.4 = 2.9.
    DoubleIntervals di = new DoubleIntervals(0, 1);
    di.addInterval(0.5, 2);
    di.addInterval(3, 4);
    di.removeInterval(3.5, 3.6);
    assertEquals(3, di.countIntervals());
    assertEquals(2.9, di.sumIntervals(), 1e-12);
    assertTrue(di.contains(3.2) && !di.contains(3.55) && di.overlaps(2.5, 3.1));
    assertFalse(di.inverse().contains(1));
  }

  @Test
  public void searchableListsAndArrayHelpers() {
    IntervalSearchableList<String> isl = new IntervalSearchableList<String>();
    long[] values = {5, 1, 9, 5, 3, 12};
    for (long v : values)
      isl.add(v, "v" + v);
    // After sort, the keys run 1, 3, 5, 5, 9, 12, so 4..8 finds indexes 2 and 3. A range with no
    // key in it gives null.
    isl.sort();
    assertArrayEquals(new int[] {2, 3}, isl.getIndexes(4, 8));
    assertEquals(Arrays.asList("v5", "v5"), isl.getObjects(5, 5));
    assertNull(isl.getIndexes(6, 8));
    assertNull(isl.getIndexes(13, 20));
    // Adding 0 at the end leaves the list unsorted, and a query must then throw.
    isl.add(0, "v0");
    try {
      isl.getIndexes(0, 1);
      fail("unsorted");
    } catch (RuntimeException expected) {
    }

    int[] sorted = {1, 3, 7};
    // For 5 in {1, 3, 7}, the left border is index 1 (value 3) and the right border is index 2
    // (value 7). A value below the first element gives -1.
    assertEquals(1, ArrayUtil.leftBorderIndex(sorted, 5));
    assertEquals(2, ArrayUtil.rightBorderIndex(sorted, 5));
    assertEquals(-1, ArrayUtil.leftBorderIndex(sorted, 0));
    assertEquals(2, ArrayUtil.indexOfLargest(new double[] {1, 2, 8, 3}));
    int[] rev = {1, 2, 3};
    ArrayUtil.reverseOrder(rev);
    assertArrayEquals(new int[] {3, 2, 1}, rev);
    // Values are equal when they differ by no more than the given tolerance of 0.001.
    assertTrue(ArrayUtil.equals(new double[] {1, 2}, new double[] {1, 2.0001}, 0.001));
    assertArrayEquals(new int[] {4, 5}, NativeArrays.fromIntArrayList(NativeArrays.fromIntArray(new int[] {4, 5})));
    // The filter keeps only values for which the predicate holds.
    assertEquals(Arrays.asList(5), NativeArrays.fromIntArray(new int[] {4, 5}, v -> v > 4));

    // Bits 0 and 69 lie at both ends of the 70. Bit 33 is set and then cleared, to check that
    // clearing works.
    PackedBitArray bits = new PackedBitArray(70);
    bits.set(0, true);
    bits.set(69, true);
    bits.set(33, true);
    bits.set(33, false);
    assertTrue(bits.get(0) && bits.get(69) && !bits.get(33) && !bits.get(68));

    SmallestN<Integer> smallest = new SmallestN<Integer>(3);
    for (int v : new int[] {5, 1, 2, 3, 2, 0, 4})
      smallest.add(v);
    assertEquals(Arrays.asList(0, 1, 2), smallest.getSmallestN());
    SmallestN<Integer> three = new SmallestN<Integer>(3);
    for (int v : new int[] {1, 2, 3, 2})
      three.add(v);
    // The second 2 is not kept again, so the result is 1, 2, 3 rather than 1, 2, 2.
    assertEquals(Arrays.asList(1, 2, 3), three.getSmallestN());
  }
}
