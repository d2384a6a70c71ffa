/*
 * Set of real numbers kept as a list of closed [low, high] pairs ordered by low bound. addInterval
 * merges touching or overlapping pairs, and removeInterval clips or splits them. Queries read this
 * ordered list, while inverse, union and difference build copies and apply these two mutators,
 * leaving their operand sets unchanged.
 */
package fu.util;

import java.util.ArrayList;

public class DoubleIntervals {
  /**
   * Each entry is a two-element array {low, high}; getInterval returns the stored array itself, so
   * changing it changes this set.
   */
  private ArrayList<double[]> borders = new ArrayList<double[]>();

  public DoubleIntervals() {}

  public DoubleIntervals(double a, double b) {
    addInterval(a, b);
  }

  /**
   * Copies each pair into a new array, because addInterval and removeInterval edit pair arrays in
   * place.
   */
  public DoubleIntervals(DoubleIntervals other) {
    for (double b[] : other.borders) {
      double[] n = new double[2];
      n[0] = b[0];
      n[1] = b[1];
      this.borders.add(n);
    }
  }

  public int countIntervals() {
    return borders.size();
  }

  public double[] getInterval(int index) {
    return borders.get(index);
  }

  /**
   * First widens every stored pair that meets [a,b], then inserts [a,b] after the pairs with a
   * lower start, then merges neighbours from the end. Adding [1,6] to [0,2],[5,7]: widening gives
   * [0,6],[1,7], insertion gives [0,6],[1,6],[1,7], and merging leaves [0,7].
   */
  public void addInterval(double a, double b) {
    if (a > b) {
      throw new IllegalArgumentException("Illegal interval [" + a + "..." + b + "]");
    }
    for (int i = 0; i < borders.size(); i++) {
      double d[] = borders.get(i);
      if ((d[0] <= b) && (d[1] >= a)) {
        if (a < d[0]) {
          d[0] = a;
        }
        if (b > d[1]) {
          d[1] = b;
        }
      }
    }
    double n[] = new double[2];
    n[0] = a;
    n[1] = b;
    int idx = -1;
    for (int i = 0; i < borders.size(); i++) {
      if (borders.get(i)[0] < a) {
        idx = i;
      } else {
        break;
      }
    }
    borders.add(idx + 1, n);
    // merge neighbouring intervals that touch or overlap
    for (int i = borders.size() - 1; i > 0; i--) {
      double d1[] = borders.get(i - 1);
      double d2[] = borders.get(i);
      if (d1[1] >= d2[0]) {
        d1[1] = Math.max(d1[1], d2[1]);
        borders.remove(i);
      }
    }
  }

  /**
   * Walks backwards so that removing a pair, or inserting a split-off right part at i+1, does not
   * shift pairs still to be visited. The borders a and b stay in the result: removing [3,4] from
   * [0,10] leaves [0,3],[4,10].
   */
  public void removeInterval(double a, double b) {
    if (a > b) {
      throw new IllegalArgumentException("Illegal interval [" + a + "..." + b + "]");
    }
    for (int i = borders.size() - 1; i >= 0; i--) {
      double d[] = borders.get(i);
      if ((d[0] >= a) && (d[1] <= b)) {
        borders.remove(i);
      } else if ((d[0] < a) && (d[1] > b)) {
        double n[] = new double[2];
        n[0] = b;
        n[1] = d[1];
        borders.add(i + 1, n);
        d[1] = a;
      } else if (d[0] < a && d[1] >= a) {
        d[1] = a;
      } else if (d[0] <= b && d[1] > b) {
        d[0] = b;
      }
    }
  }

  public String toString() {
    if (borders.size() == 0) {
      return "<emtpy intervals>";
    }
    StringBuffer buff = new StringBuffer();
    for (int i = 0; i < borders.size(); i++) {
      double d[] = borders.get(i);
      if (i > 0) {
        buff.append(", ");
      }
      buff.append("[" + d[0] + "..." + d[1] + "]");
    }
    return (buff.toString());
  }

  /**
   * Joins one "v BETWEEN low AND high" term per pair with OR, inserting v as given, e.g. "x
   * BETWEEN 0.0 AND 3.0 OR x BETWEEN 4.0 AND 10.0".
   */
  public String sqlCondition(String v) {
    if (borders.size() == 0) {
      throw new IllegalArgumentException("sqlCondition, intervals must not be an emtpy list");
    }
    StringBuffer buff = new StringBuffer();
    for (int i = 0; i < borders.size(); i++) {
      double d[] = borders.get(i);
      if (i > 0) {
        buff.append(" OR ");
      }
      buff.append(v + " BETWEEN " + d[0] + " AND " + d[1]);
    }
    return (buff.toString());
  }

  public boolean contains(double x) {
    for (int i = 0; i < borders.size(); i++) {
      double d[] = borders.get(i);
      if ((d[0] <= x) && (d[1] >= x)) {
        return true;
      }
    }
    return false;
  }

  /**
   * True only if both ends lie in the same stored pair, so a range spanning a gap is rejected:
   * [0,2],[4,6] does not contain [1,5].
   */
  public boolean contains(double a, double b) {
    for (int i = 0; i < borders.size(); i++) {
      double d[] = borders.get(i);
      if ((d[0] <= a) && (d[1] >= a) && (d[0] <= b) && (d[1] >= b)) {
        return true;
      }
    }
    return false;
  }

  public boolean contains(DoubleIntervals is) {
    for (double b[] : is.borders) {
      if (!this.contains(b[0], b[1])) {
        return false;
      }
    }
    return true;
  }

  /**
   * Ends are closed, so a range that only touches a stored pair at one point counts as
   * overlapping.
   */
  public boolean overlaps(double a, double b) {
    for (int i = 0; i < borders.size(); i++) {
      double d[] = borders.get(i);
      if ((d[0] <= b) && (d[1] >= a)) {
        return true;
      }
    }
    return false;
  }

  public boolean overlaps(DoubleIntervals is) {
    for (double b[] : is.borders) {
      if (this.overlaps(b[0], b[1])) {
        return true;
      }
    }
    return false;
  }

  public boolean isEmpty() {
    return (borders.size() == 0);
  }

  /**
   * The first pair has the lowest start because the list is ordered by low bound.
   */
  public double min() {
    if (borders.size() == 0) {
      throw new ArithmeticException("Cannot find min of empty interval set");
    }
    return borders.get(0)[0];
  }

  public double max() {
    int s = borders.size();
    if (s == 0) {
      throw new ArithmeticException("Cannot find max of empty interval set");
    }
    return borders.get(s - 1)[1];
  }

  public double sumIntervals() {
    double ret = 0;
    for (double d[] : borders) {
      ret += d[1] - d[0];
    }
    return ret;
  }

  /**
   * Pairs ending at or before p go to the lower part and pairs starting at or after p go to the
   * upper part; a pair spanning p is cut, so p lies in both halves.
   */
  public DoubleIntervals[] split(double p) {
    DoubleIntervals ret[] = new DoubleIntervals[2];
    ret[0] = new DoubleIntervals();
    ret[1] = new DoubleIntervals();
    for (int i = 0; i < borders.size(); i++) {
      double d[] = borders.get(i);
      if (d[1] <= p) {
        ret[0].addInterval(d[0], d[1]);
      } else if (d[0] >= p) {
        ret[1].addInterval(d[0], d[1]);
      } else {
        ret[0].addInterval(d[0], p);
        ret[1].addInterval(p, d[1]);
      }
    }
    return (ret);
  }

  /**
   * Returns the gaps between min and max with closed ends, so [0,1],[3,4] gives [1,3].
   */
  public DoubleIntervals inverse() {
    if (borders.size() == 0) {
      throw new ArithmeticException("Cannot compute inverse of empty interval set");
    }
    return DoubleIntervals.difference(new DoubleIntervals(this.min(), this.max()), this);
  }

  public static DoubleIntervals union(DoubleIntervals a, DoubleIntervals b) {
    DoubleIntervals ret = new DoubleIntervals(a);
    for (double d[] : b.borders) {
      ret.addInterval(d[0], d[1]);
    }
    return ret;
  }

  public static DoubleIntervals difference(DoubleIntervals a, DoubleIntervals b) {
    DoubleIntervals ret = new DoubleIntervals(a);
    for (double d[] : b.borders) {
      ret.removeInterval(d[0], d[1]);
    }
    return ret;
  }

}
