/*
 * Checks a grid index over 50..51 N and 10..11 E. A box outside the grid fails unless the extra
 * true argument is given. After compress, candidates returns the ids of boxes sharing cells with
 * the query, and any further add fails.
 */
package fu.geo;

import static org.junit.Assert.*;

import org.junit.Test;

public class SimpleSpatialIndexTest {
  @Test
  public void boxesAreFoundInTheirCells() {
    SimpleSpatialIndex index = new SimpleSpatialIndex(50, 10, 51, 11, 100);
    index.add(1, 50.001, 10.001, 50.002, 10.002);
    index.add(2, 50.5, 10.5, 50.7, 10.6);
    // a box on the upper corner of the grid
    index.add(3, 51, 11, 51, 11);
    // This box reaches past the grid's west and south edges and is accepted only because of the
    // true flag. It shares cells with box 1.
    index.add(4, 49, 9, 52, 10.001, true);
    try {
      index.add(5, 49, 9, 49.5, 9.5);
      fail("outside");
    } catch (RuntimeException expected) {
    }
    index.compress();
    assertArrayEquals(new int[] {1, 4}, index.candidates(50.0015, 10.0015, 50.0015, 10.0015));
    assertArrayEquals(new int[] {2}, index.candidates(50.6, 10.55, 50.6, 10.55));
    assertArrayEquals(new int[] {2, 3}, index.candidates(50.6, 10.55, 51, 11));
    assertArrayEquals(new int[] {}, index.candidates(50.3, 10.3, 50.3, 10.3));
    try {
      index.add(6, 50.1, 10.1, 50.2, 10.2);
      fail("compressed");
    } catch (RuntimeException expected) {
    }
  }
}
