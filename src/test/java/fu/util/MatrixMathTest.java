/*
 * Tests the matrix, math and permutation helpers on small inputs worked out by hand. Matrix
 * results are compared with known answers or checked by multiplying back. MathUtil is pinned by
 * sample values, including edge inputs such as 0 and numbers that are no power of two, and the
 * Permutation results are compared with the usual combinatorial counts.
 */
package fu.util;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class MatrixMathTest {
  @Test
  public void matricesInvertAndSolve() {
    double[][] a = {{4, -2, 1}, {3, 6, -4}, {2, 1, 8}};
    // Multiplying a by its inverse must give the identity to within 1e-12.
    double[][] inv = Matrix.invert(a);
    double[][] id = Matrix.multiply(a, inv);
    for (int i = 0; i < 3; i++)
      for (int j = 0; j < 3; j++)
        assertEquals(i == j ? 1 : 0, id[i][j], 1e-12);
    double[] x = {1, -2, 3};
    // b = (11, -21, 24); solving for b must give x back.
    double[] b = Matrix.multiply(a, x);
    assertArrayEquals(x, Matrix.solveLinearEquation(a, b), 1e-12);
    // a line through three points that lie on it: y = 2x + 1
    double[][] over = {{0, 1}, {1, 1}, {2, 1}};
    // The unknowns are slope and intercept: each row (x, 1) times (2, 1) gives 1, 3 and 5.
    assertArrayEquals(new double[] {2, 1}, Matrix.solveOverdeterminedLinearEquation(over, new double[] {1, 3, 5}), 1e-12);
    assertArrayEquals(new double[] {0, 0, 1}, Matrix.vectorProduct(new double[] {1, 0, 0}, new double[] {0, 1, 0}), 0);
    assertEquals(32, Matrix.scalarProduct(new double[] {1, 2, 3}, new double[] {4, 5, 6}), 0);
    // With these arguments the matrix turns the x unit vector onto the y unit vector.
    assertArrayEquals(new double[] {0, 1}, Matrix.multiply(Matrix.rotationMatrix2D(1, 0), new double[] {1, 0}), 1e-12);
    // The first row of the transpose is the first column: 1 and 3.
    assertArrayEquals(new double[] {1, 3}, Matrix.transpone(new double[][] {{1, 2}, {3, 4}})[0], 0);
    assertArrayEquals(new double[] {5, 7}, Matrix.add(new double[] {1, 2}, new double[] {4, 5}), 0);
    try {
      // The second row is twice the first, so the determinant 1*4 - 2*2 is 0 and inversion must
      // throw.
      Matrix.invert(new double[][] {{1, 2}, {2, 4}});
      fail("singular");
    } catch (RuntimeException expected) {
    }
  }

  @Test
  public void mathHelpers() {
    assertEquals(3, MathUtil.intlog2(8));
    // 12 is no power of two and 0 has no logarithm; both give -1.
    assertEquals(-1, MathUtil.intlog2(12));
    assertEquals(-1, MathUtil.intlog2(0));
    assertEquals(5f, MathUtil.max(1f, 5f, 2f, 3f), 0);
    assertEquals(-1f, MathUtil.min(1f, 5f, -1f, 3f, 4f, 2f), 0);
    assertEquals(0.75, MathUtil.kink(0.25, 0.5, 0.625), 1e-12);
    assertEquals(0.5, MathUtil.kink(0.25, 0.5, 0.25), 1e-12);
    assertEquals(Math.PI, MathUtil.acos(-1), 1e-12);
    // Exact at -1, but only to within 1e-4 at 0.5.
    assertEquals(Math.PI / 3, MathUtil.acos(0.5), 1e-4);
  }

  @Test
  public void permutationsAndSplits() {
    // Ordered splits of 4 into 2 positive parts: 1+3, 2+2, 3+1, with 1+3 listed first.
    ArrayList<int[]> sums = Permutation.sumPermutationsNSummands(4, 2);
    assertEquals(3, sums.size());
    assertArrayEquals(new int[] {1, 3}, sums.get(0));
    assertEquals(1, Permutation.sumPermutationsNSummands(6, 3, 2, 2).size());
    // All ordered splits of 4: 2^3 = 8, one for each choice of cuts between four units.
    assertEquals(8, Permutation.sumPermutations(4).size());
    // The count agrees with the size of the list.
    assertEquals(Permutation.sumPermutations(6, 2).size(), Permutation.sumPermutationsCount(6, 2));
    int[][] p = Permutation.permutations(2, 3);
    // 2 values at 3 places give 2^3 = 8 rows; row 6 is 110, counting in binary with the first
    // place highest.
    assertEquals(8, p.length);
    assertArrayEquals(new int[] {1, 1, 0}, p[6]);
    int[][] d = Permutation.distinctPermutations(3);
    HashSet<String> distinct = new HashSet<String>();
    for (int[] row : d)
      distinct.add(Arrays.toString(row));
    // All 3! = 6 orderings of three items, each one different.
    assertEquals(6, distinct.size());
    assertEquals(1024, Permutation.intPower(2, 10));
    assertEquals(120, Permutation.factorial(5));
    // 5 choose 2 = 10.
    assertEquals(10, Permutation.binomial(5, 2));
    // two words to two groups of one word, in both orders; empty pieces between separators are dropped
    ArrayList<String[]> splits = Permutation.stringSplitPermutations("Berlin,  Mitte", 2, 1, 1, " ,");
    assertEquals(2, splits.size());
    HashSet<String> texts = new HashSet<String>();
    for (String[] s : splits)
      texts.add(s[0] + "|" + s[1]);
    assertEquals(new HashSet<String>(Arrays.asList("Berlin|Mitte", "Mitte|Berlin")), texts);
    // [a, b c], [b c, a], [a b, c], [c, a b]
    assertEquals(4, Permutation.stringSplitPermutations("a b c", 2, 1, 2, " ").size());
  }
}
