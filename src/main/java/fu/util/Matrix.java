/*
 * Static matrix and vector arithmetic on plain double arrays, indexed [row][column], with vectors
 * as double[] and vector2matrix/matrix2vector converting to and from one-column matrices. Most
 * operations allocate and return a new array, while copyInto, addAssign and subAssign write into
 * their first argument. Linear equations are solved by invert, which copies the matrix, LU-factors
 * the copy in place through gaussian using a row permutation array, and then substitutes forward
 * and backward. solveOverdeterminedLinearEquation reduces a tall system to a square one and hands
 * it to solveLinearEquation. Size mismatches throw IllegalArgumentException, and the dump methods
 * print right-aligned columns to standard output.
 */
package fu.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.util.Locale;

/**
 * 	<p><b>Non Object oriented</b> Helper functions for matrix calculation</p>
 * 	<p>Be aware that a vector of length n is represented by a matrix with size (n, 1). If a method
 * 	returns a double[] this is always a vector. If a m*n matrix with n &gt; 1 is needed, it is required to
 * 	create a double[m][n] matrix, even if it has just one row or one column.</p>
 */
public class Matrix
{
	/**
	 * Smallest pivot magnitude invert accepts; a diagonal entry of the factored matrix whose
	 * absolute value is below this makes invert throw instead of dividing by it.
	 */
	private static final	double	epsilon = 1.0E-30;

	/**
	 * 	Returns a copy of the matrix
	 */
	public static double[][] cloneMatrix(double[][] a)
	{
		// The row length is taken from row 0 for every row, so the copy is rectangular with that
		// width; elements are copied one by one, so changing the copy never touches a.
		double[][] m = new double[a.length][a[0].length];

		for (int i = 0; i < a.length; i++)
			for (int j = 0; j < a[i].length; j++)
				m[i][j] = a[i][j];

		return m;
	}

	/**
	 * 	Allows copying a sub matrix into another matrix
	 */
	public static void copyInto(double[][] dest, int y, int x, double[][] source)
	{
		// Only row 0 of source and dest is measured, so both are taken as rectangular. Example: a
		// 2x2 source placed at y=1, x=1 needs a dest of at least 3x3.
		if (((source.length + y) > dest.length) || ((source[0].length + x) > dest[0].length))
			throw new IllegalArgumentException("Cannot copy matrix " + source.length + "x" + source[0].length + " into a matrix " + dest.length + "x" + dest[0].length + " at position " + y + ", " + x);

		for (int i = 0; i < source.length; i++)
			for (int j = 0; j < source[i].length; j++)
			{
				// Source element (i, j) lands at (i + y, j + x): y offsets the row index, x the
				// column index.
				dest[i + y][j + x] = source[i][j];
			}
	}

	/**
	 * 	Allows copying a sub vector into another vector
	 */
	public static void copyInto(double[] dest, int offset, double[] source)
	{
		// Example: a source of length 3 at offset 2 needs a dest of length at least 5.
		if (source.length + offset > dest.length)
			throw new IllegalArgumentException("Cannot copy vector of length " + source.length + " into a vector of length " + dest.length + " at row " + offset);

		for (int i = 0; i < source.length; i++)
			dest[i + offset] = source[i];
	}

	/**
	 * 	Returns a sub matrix of the given size, starting at (y, x)
	 */
	public static double[][] copyFrom(double[][] source, int y, int x, int columns, int rows)
	{
		// columns counts the entries taken along the first index starting at y, and rows counts
		// the entries taken from each of those arrays starting at x, so the result is a new array
		// of size columns by rows.
		if (((y + columns) > source.length) || ((x + rows) > source[0].length))
			throw new IllegalArgumentException("Cannot copy matrix " + columns + "x" + rows + " from a matrix " + source.length + "x" + source[0].length + " at position " + y + ", " + x);

		double[][] m = new double[columns][rows];

		for (int i = 0; i < columns; i++)
			for (int j = 0; j < rows; j++)
				m[i][j] = source[i + y][j + x];

		return m;
	}

	/**
	 * Returns a new vector holding length elements of source starting at offset; the range must
	 * end within source.
	 */
	public static double[] copyFrom(double[] source, int offset, int length)
	{
		if ((offset + length) > source.length)
			throw new IllegalArgumentException("Cannot copy vector of length " + length + " from vector of length " + source.length + " from frow " + offset);

		double[] v = new double[length];

		for (int i = 0; i < length; i++)
			v[i] = source[i + offset];

		return v;
	}

	/**
	 * 	Converts a vector into a matrix with columns = 1
	 */
	public static double[][] vector2matrix(double v[])
	{
		double[][]	m = new double[v.length][1];

		for (int i = 0; i < v.length; i++)
			m[i][0] = v[i];

		return m;
	}

	/**
	 * 	Converts a matrix with columns = 1 into a vector
	 */
	public static double[] matrix2vector(double[][] m)
	{
		// Only row 0 is checked for width 1; element 0 of each row becomes one vector entry.
		if (m[0].length != 1)
			throw new IllegalArgumentException("Cannot convert matrix " + m.length + "x" + m[0].length + " to vector (columns!=1)");

		double v[] = new double[m.length];

		for (int i = 0; i < m.length; i++)
			v[i] = m[i][0];

		return v;
	}
	/**
	 * Takes a precomputed sine and cosine, so no trigonometric call is made here. Example: sin 1,
	 * cos 0 gives {{0,-1},{1,0}}, which maps (1,0) to (0,1).
	 */
	public static double[][] rotationMatrix2D(final double sinAlpha, final double cosAlpha)
	{
		double[][] m = {{cosAlpha, -sinAlpha}, {sinAlpha,   cosAlpha}};

		return m;
	}

	/**
	 * x stays fixed; the lower right 2x2 block mixes y and z the same way rotationMatrix2D mixes x
	 * and y.
	 */
	public static double[][] rotationMatrix3DX(final double sinAlpha, final double cosAlpha)
	{
		double[][] m = {{1.0,      0.0,       0.0},
						{0.0, cosAlpha, -sinAlpha},
						{0.0, sinAlpha,  cosAlpha}};

		return m;
	}

	/**
	 * y stays fixed while cos and sin mix x and z; multiplying by (1,0,0) gives (cos, 0, sin).
	 */
	public static double[][] rotationMatrix3DY(final double sinAlpha, final double cosAlpha)
	{
		double[][] m = {{cosAlpha, 0.0, -sinAlpha},
						{     0.0, 1.0,      0.0},
						{sinAlpha, 0.0,  cosAlpha}};

		return m;
	}

	/**
	 * z stays fixed; the upper left 2x2 block is the rotationMatrix2D block acting on x and y.
	 */
	public static double[][] rotationMatrix3DZ(final double sinAlpha, final double cosAlpha)
	{
		double[][] m = {{cosAlpha, -sinAlpha, 0.0},
						{sinAlpha,  cosAlpha, 0.0},
						{	  0.0,        0.0, 1.0}};

		return m;
	}

	/**
	 * 	Solves <tt>A.x = b</tt> for <tt>x</tt>
	 */
	public static double[] solveLinearEquation(final double[][] a, final double[] b)
	{
		if (a.length != a[0].length)
			throw new IllegalArgumentException("Cannot solve linear equation, matrix " + a.length + "x" + a[0].length + " (not square)");

		if (a.length != b.length)
			throw new IllegalArgumentException("Cannot solve linear equation, matrix " + a.length + "x" + a[0].length + " does not match with constant vector of length " + b.length);

		// Forms the full inverse and multiplies it with b as a one-column matrix; a pivot below
		// epsilon makes invert throw, so a singular system ends as IllegalArgumentException here.
		double[][] aInverted = invert(a);
		double[] x = matrix2vector(multiply(aInverted, vector2matrix(b)));

		return	x;
	}

	/**
	 * 	Solves <tt>A.x = b</tt> for <tt>x</tt> iff A has more rows than columns<br>
	 * 	<tt>t = A.transponed(); x = <MATH>((t*A)<sup>-1</sup>)*t*b</MATH></tt>
	 */
	public static double[] solveOverdeterminedLinearEquation(final double[][] a, final double[] b)
	{
		// Requires strictly more rows than columns; square or wide matrices are rejected.
		if (a.length <= a[0].length)
			throw new IllegalArgumentException("Cannot solve overdetermined linear equation, matrix " + a.length + "x" + a[0].length + " (m<=n)");

		if (a.length != b.length)
			throw new IllegalArgumentException("Cannot solve overdetermined linear equation, matrix " + a.length + "x" + a[0].length + " does not match with constant vector of length " + b.length);

		// Normal equations: for an m x n matrix a, aTransponed is n x m, so aTransponed*a is n x n
		// and aTransponed*b has length n. Example: a 3x2 a yields a 2x2 system whose solution is
		// the least-squares fit.
		double[][] aTransponed = transpone(a);
		double[] x = solveLinearEquation(multiply(aTransponed, a), multiply(aTransponed, b));

		return	x;
	}

	/**
	 * 	Turns the matrix
	 */
	public static double[][] transpone(final double[][] v)
	{
		// The result size comes from row 0's length, and element (i, j) moves to (j, i), so a 2x3
		// input becomes 3x2.
		double[][] r = new double[v[0].length][v.length];
		for (int i = 0; i < v.length; i++)
			for (int j = 0; j < v[i].length; j++)
				r[j][i] = v[i][j];

		return r;
	}

	public static double[] add(final double[] a, final double[] b)
	{
		if (a.length != b.length)
			throw new IllegalArgumentException("Cannot add vector with length " + a.length + " with length " + b.length);

		double[] r = new double[a.length];
		for (int i = 0; i < a.length; i++)
			r[i] = a[i] + b[i];

		return r;
	}

	public static double[] sub(final double[] a, final double[] b)
	{
		if (a.length != b.length)
			throw new IllegalArgumentException("Cannot sub vector with length " + a.length + " with length " + b.length);

		double[] r = new double[a.length];
		for (int i = 0; i < a.length; i++)
			r[i] = a[i] - b[i];

		return r;
	}

	public static double[][] add(final double[][] a, final double[][] b)
	{
		// Row counts are compared here and row lengths inside the loop, so a mismatch in a later
		// row throws after earlier rows of r were filled, and r is never returned.
		if (a.length != b.length)
			throw new IllegalArgumentException("Cannot add matrix " + a.length + "x" + a[0].length + " with " + b.length + "x" + b[0].length);

		// The width of r is taken from a's row 0, so a and b are expected to be rectangular.
		double[][] r = new double[a.length][a[0].length];
		for (int i = 0; i < a.length; i++)
		{
			double[] av = a[i];
			double[] bv = b[i];

			if (av.length != bv.length)
				throw new IllegalArgumentException("Cannot add matrix " + a.length + "x" + av.length + " with " + b.length + "x" + bv.length + " (different row " + i + ")");

			for (int j = 0; j < av.length; j++)
				r[i][j] = av[j] + bv[j];
		}

		return r;
	}

	public static double[][] sub(final double[][] a, final double[][] b)
	{
		if (a.length != b.length)
			throw new IllegalArgumentException("Cannot sub matrix " + a.length + "x" + a[0].length + " with " + b.length + "x" + b[0].length);

		double[][] r = new double[a.length][a[0].length];
		for (int i = 0; i < a.length; i++)
		{
			double[] av = a[i];
			double[] bv = b[i];

			if (av.length != bv.length)
				throw new IllegalArgumentException("Cannot add matrix " + a.length + "x" + av.length + " with " + b.length + "x" + bv.length + " (different row " + i + ")");

			for (int j = 0; j < av.length; j++)
				r[i][j] = av[j] - bv[j];
		}

		return r;
	}

	/**
	 * Adds b into a in place; nothing is allocated.
	 */
	public static void addAssign(double[] a, final double[] b)
	{
		if (a.length != b.length)
			throw new IllegalArgumentException("Cannot add vector with length " + a.length + " with length " + b.length);

		for (int i = 0; i < a.length; i++)
			a[i] += b[i];
	}

	public static void subAssign(double[] a, final double[] b)
	{
		if (a.length != b.length)
			throw new IllegalArgumentException("Cannot sub vector with length " + a.length + " with length " + b.length);

		for (int i = 0; i < a.length; i++)
			a[i] -= b[i];
	}

	/**
	 * Each row of a is updated right after its length check, so a mismatch in a later row throws
	 * after earlier rows of a have already changed.
	 */
	public static void addAssign(double[][] a, final double[][] b)
	{
		if (a.length != b.length)
			throw new IllegalArgumentException("Cannot add matrix " + a.length + "x" + a[0].length + " with " + b.length + "x" + b[0].length);

		for (int i = 0; i < a.length; i++)
		{
			double[] av = a[i];
			double[] bv = b[i];

			if (av.length != bv.length)
				throw new IllegalArgumentException("Cannot add matrix " + a.length + "x" + av.length + " with " + b.length + "x" + bv.length + " (different row " + i + ")");

			for (int j = 0; j < av.length; j++)
				av[j] += bv[j];
		}
	}

	/**
	 * Same order as addAssign: rows checked before a mismatch are already reduced when it throws.
	 */
	public static void subAssign(double[][] a, final double[][] b)
	{
		if (a.length != b.length)
			throw new IllegalArgumentException("Cannot sub matrix " + a.length + "x" + a[0].length + " with " + b.length + "x" + b[0].length);

		for (int i = 0; i < a.length; i++)
		{
			double[] av = a[i];
			double[] bv = b[i];

			if (av.length != bv.length)
				throw new IllegalArgumentException("Cannot add matrix " + a.length + "x" + av.length + " with " + b.length + "x" + bv.length + " (different row " + i + ")");

			for (int j = 0; j < av.length; j++)
				av[j] -= bv[j];
		}
	}

	public static double[] multiply(final double[] v, final double factor)
	{
		double[]	r = new double[v.length];

		for (int i = 0; i < v.length; i++)
			r[i] = v[i] * factor;

		return r;
	}

	/**
	 * Scales every element into a new matrix whose width is taken from row 0.
	 */
	public static double[][] multiply(final double[][] v, final double factor)
	{
		double[][]	r = new double[v.length][v[0].length];

		for (int i = 0; i < v.length; i++)
			for (int j = 0; j < v[i].length; j++)
				r[i][j] = v[i][j] * factor;

		return r;
	}

	/**
	 * Entry i is the dot product of row i with a. Example: a 2x3 matrix times a length-3 vector
	 * gives a length-2 vector.
	 */
	public static double[] multiply(final double[][] v, final double[] a)
	{
		if (v[0].length != a.length)
			throw new IllegalArgumentException("Cannot multiply matrix " + v.length + "x" + v[0].length + " with vector of length " + a.length);

		int		p = v[0].length;
		double[]	r = new double[v.length];

		for (int i = 0; i < v.length; i++)
		{
			double rr = 0.0;
			for (int k = 0; k < p; k++)
				rr += v[i][k] * a[k];
			r[i] = rr;
		}

		return r;
	}

	/**
	 * r[i][j] sums a[i][k]*b[k][j] over the shared size p. Example: 2x3 times 3x4 gives 2x4; only
	 * a's row 0 and b's row count are checked.
	 */
	public static double[][] multiply(final double[][] a, final double[][] b)
	{
		if (a[0].length != b.length)
			throw new IllegalArgumentException("Cannot multiply matrix " + a.length + "x" + a[0].length + " with " + b.length + "x" + b[0].length);

		int		p = a[0].length;
		double[][] r = new double[a.length][b[0].length];

		for (int i = 0; i < a.length; i++)
		{
			for (int j = 0; j < b[0].length; j++)
			{
				double rr = 0.0;
				for (int k = 0; k < p; k++)
					rr += a[i][k] * b[k][j];
				r[i][j] = rr;
			}
		}

		return r;
	}

	/**
	 * 	Returns the scalar product of two vectors with length n
	 */
	public static double scalarProduct(final double[] a, final double[] b)
	{
		if (a.length != b.length)
			throw new IllegalArgumentException("Cannot compute scalar product of vector with length " + a.length + " and vector length " + b.length);

		double rr = 0.0;

		for (int i = 0; i < a.length; i++)
			rr += a[i] * b[i];

		return rr;
	}

	/**
	 * 	Returns the vector product of two 3d-vector
	 */
	public static double[] vectorProduct(final double[] a, final double[] b)
	{
		if (((a.length != 3)) || (b.length != 3))
			throw new IllegalArgumentException("Cannot compute vector product of vector with length " + a.length + " and vector length " + b.length + " (only 3-dimensional allowed)");

		double[] r = new double[3];

		// Example: a=(1,0,0) and b=(0,1,0) give r=(0,0,1).
		r[0] = a[1] * b[2] - a[2] * b[1];
		r[1] = a[2] * b[0] - a[0] * b[2];
		r[2] = a[0] * b[1] - a[1] * b[0];

		return r;
	}

	/**
	 * 	Inverts the matrix
	 */
	public static double[][] invert(final double[][] v)
	{
		int n = v.length;
		if (n != v[0].length)
			throw new IllegalArgumentException("Cannot invert matrix " + v.length + "x" + v[0].length + " (not square)");

		// Works on a copy because gaussian overwrites its argument with the LU factors.
		double[][] a = cloneMatrix(v);
		double[][] r = new double[n][n];
		double[][] x = new double[n][n];
		// p[k] names the stored row that acts as the k-th row after pivoting; rows are never
		// moved, only these indices.
		int[] p = new int[n];

		// x starts as the identity; after the forward substitution below, its rows read through p
		// hold the inverse of L applied to the permuted identity.
		for (int i = 0; i < n; i++)
			x[i][i] = 1.0;

		// Afterwards a holds U on and above the diagonal and the L multipliers below it, all
		// addressed through p.
		gaussian(a, p);

		// Apply the inverse of L by forward substitution
		for (int i = 0; i < n - 1; i++)
			for (int j = i + 1; j < n; j++)
				for (int k = 0; k < n; k++)
					x[p[j]][k] -= a[p[j]][i] * x[p[i]][k];

		// Find inverse of U by back substitution
		for (int i = 0; i < n; i++)
		{
			// error check
			if (Math.abs(a[p[n - 1]][n - 1]) < epsilon)
				throw new IllegalArgumentException("Cannot invert matrix");

			// Column i of the inverse is solved from the bottom up: the last unknown is the last
			// right-hand entry divided by the last pivot.
			r[n - 1][i] = x[p[n - 1]][i] / a[p[n - 1]][n - 1];

			for (int j = n - 2; j >= 0; j--)
			{
				// Starts from the right-hand entry, subtracts contributions of the rows below that
				// are already solved, then divides by this row's pivot.
				r[j][i] = x[p[j]][i];
				for (int k = j + 1; k < n; k++)
					r[j][i] -= a[p[j]][k] * r[k][i];

				// error check
				if (Math.abs(a[p[j]][j]) < epsilon)
					throw new IllegalArgumentException("Cannot invert matrix");

				r[j][i] /= a[p[j]][j];
			}
		}

		return r;
	}

	/**
	 * 	Gaussian elimination with partial pivoting
	 */
	private static void gaussian(final double[][] a, final int[] p)
	{
		// p.length sets the size, so a must be at least n x n.
		int n = p.length;
		// sf holds each row's largest absolute entry, so a row does not win the pivot search just
		// because all its values are large.
		double[] sf = new double[n];
		int pivot = 0;

		// initialize pivot with back substitution order and calculate scale
		// factors
		for (int i = 0; i < n; i++)
		{
			// Starts with the identity permutation; pivoting only swaps these indices.
			p[i] = i;

			double max = 0.0;
			for (int j = 0; j < n; j++)
			{
				double temp = Math.abs(a[i][j]);
				if (temp > max)
					max = temp;
			}

			sf[i] = max;
		}

		for (int i = 0; i < n - 1; i++)
		{
			// find pivot row
			double max = 0.0;

			// Scaled partial pivoting over rows k >= i picks the largest |a[row][i]| / sf[row].
			// Example: rows (2, 100) and (1, 1) give ratios 0.02 and 1 in column 0, so the second
			// row is chosen.
			for (int k = i; k < n; k++)
			{
				double temp = Math.abs(a[p[k]][i]) / sf[p[k]];
				if (temp > max)
				{
					max = temp;
					pivot = k;
				}
			}

			int temp = p[i];
			p[i] = p[pivot];
			p[pivot] = temp;

			for (int j = i + 1; j < n; j++)
			{
				// The multiplier is stored in the eliminated position, building L below the
				// diagonal in the same array that holds U, which invert reads back.
				double xmult = a[p[j]][i] / a[p[i]][i];
				a[p[j]][i] = xmult;

				// Only columns right of i are updated, since column i now stores the multiplier.
				for (int k = i + 1; k < n; k++)
					a[p[j]][k] -= xmult * a[p[i]][k];
			}
		}
	}

	/**
	 * 	Dumps the equation
	 */
	public static void dumpEquation(final double[][] v, final double[] c, final String pattern)
	{
		// The first pass finds the widest formatted entry per column so the second pass can pad
		// every entry on the left to that width, right-aligning each column.
		int[] width = new int[v[0].length];
		for (int i = 0; i < v.length; i++)
			for (int j = 0; j < v[i].length; j++)
			{
				String s = double2String(v[i][j], pattern);
				width[j] = Math.max(width[j], s.length());
			}

		// Constants get one shared width; c needs at least v.length entries because the second
		// pass reads c[i] for each row.
		int w = 0;
		for (int i = 0; i < c.length; i++)
		{
			String s = double2String(c[i], pattern);
			w = Math.max(w, s.length());
		}

		for (int i = 0; i < v.length; i++)
		{
			for (int j = 0; j < v[i].length; j++)
			{
				String s = double2String(v[i][j], pattern);
				while (s.length() < width[j])
					s = " " + s;

				System.out.print(s + " ");
			}

			System.out.print("= ");

			String s = double2String(c[i], pattern);
			while (s.length() < w)
				s = " " + s;

			System.out.println(s);
		}
	}

	/**
	 * 	Dumps the matrix
	 */
	public static void dumpMatrix(final double[][] v, final String pattern)
	{
		// Same two passes as dumpEquation: measure column widths, then print entries padded on the
		// left.
		int[] width = new int[v[0].length];
		for (int i = 0; i < v.length; i++)
			for (int j = 0; j < v[i].length; j++)
			{
				String s = double2String(v[i][j], pattern);
				width[j] = Math.max(width[j], s.length());
			}

		for (int i = 0; i < v.length; i++)
		{
			for (int j = 0; j < v[i].length; j++)
			{
				String s = double2String(v[i][j], pattern);
				while (s.length() < width[j])
					s = " " + s;

				System.out.print(s + " ");
			}

			System.out.println();
		}
	}

	/**
	 * 	Dumps the vector
	 */
	public static void dumpVector(final double[] v, final String pattern)
	{
		// One width for the whole vector, then one right-aligned entry per line.
		int w = 0;
		for (int i = 0; i < v.length; i++)
		{
			String s = double2String(v[i], pattern);
			w = Math.max(w, s.length());
		}

		for (int i = 0; i < v.length; i++)
		{
			String s = double2String(v[i], pattern);
			while (s.length() < w)
				s = " " + s;

			System.out.println(s);
		}
	}

	/**
	 * 	Helper function for dump double to correct decimal point
	 */
	private static String double2String(double value, String pattern)
	{
		// US symbols make the decimal separator a point whatever the default locale is. Example:
		// pattern 0.00 turns 3.14159 into 3.14.
		DecimalFormat		df = new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.US));
		StringBuffer 		s = new StringBuffer();
		FieldPosition		f = new FieldPosition(DecimalFormat.INTEGER_FIELD);

		df.format(value, s, f);

		return s.toString();
	}
}
