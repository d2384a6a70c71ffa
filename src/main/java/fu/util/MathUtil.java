package fu.util;

/**
 * 	Mathematical helper functions
 */
public class MathUtil
{
	/**
	 * Returns the k so that value = 2^k
	 */
	public static int intlog2(final long value)
	{
		// Zero has no power of two, so it is answered with -1 straight away; otherwise the loop
		// below would never end.
		if (value == 0L)
			return -1;

		// Strip trailing zero bits, counting them in k. For value = 8 (binary 1000) the loop runs
		// 3 times, leaving v = 1 and k = 3.
		long v = value;
		int k = 0;
		while ((v & 0x01) == 0)
		{
			v >>= 1;
			k++;
		}

		// Only an exact power of two leaves a single set bit. For 12 (binary 1100), v ends at 3,
		// so the result is -1. Negative inputs never end at 1 and also give -1.
		return (v == 1L) ? k : -1;
	}

	/**
	 * @param a		float
	 * @param b		float
	 * @param c		float
	 * @return	max(a, b, c)
	 */
	public static float max(final float a, final float b, final float c)
	{
		return Math.max(Math.max(a, b), c);
	}

	/**
	 * @param a		float
	 * @param b		float
	 * @param c		float
	 * @param d		float
	 * @return	max(a, b, c, d)
	 */
	public static float max(final float a, final float b, final float c, final float d)
	{
		return Math.max(Math.max(a, b), Math.max(c, d));
	}

	/**
	 * @param a		float
	 * @param b		float
	 * @param c		float
	 * @param d		float
	 * @param e		float
	 * @return	max(a, b, c, d, e)
	 */
	public static float max(final float a, final float b, final float c, final float d, final float e)
	{
		return Math.max(Math.max(a, b), Math.max(c, Math.max(d, e)));
	}

	/**
	 * @param a		float
	 * @param b		float
	 * @param c		float
	 * @param d		float
	 * @param e		float
	 * @param f		float
	 * @return	max(a, b, c, d, e, f)
	 */
	public static float max(final float a, final float b, final float c, final float d, final float e, final float f)
	{
		return Math.max(Math.max(a, b), Math.max(Math.max(c, d), Math.max(e, f)));
	}

	/**
	 * @param a		float
	 * @param b		float
	 * @param c		float
	 * @return	min(a, b, c)
	 */
	public static float min(final float a, final float b, final float c)
	{
		return Math.min(Math.min(a, b), c);
	}

	/**
	 * @param a		float
	 * @param b		float
	 * @param c		float
	 * @param d		float
	 * @return	min(a, b, c, d)
	 */
	public static float min(final float a, final float b, final float c, final float d)
	{
		return Math.min(Math.min(a, b), Math.min(c, d));
	}

	/**
	 * @param a		float
	 * @param b		float
	 * @param c		float
	 * @param d		float
	 * @param e		float
	 * @return	min(a, b, c, d, e)
	 */
	public static float min(final float a, final float b, final float c, final float d, final float e)
	{
		return Math.min(Math.min(a, b), Math.min(c, Math.min(d, e)));
	}

	/**
	 * @param a		float
	 * @param b		float
	 * @param c		float
	 * @param d		float
	 * @param e		float
	 * @param f		float
	 * @return	min(a, b, c, d, e, f)
	 */
	public static float min(final float a, final float b, final float c, final float d, final float e, final float f)
	{
		return Math.min(Math.min(a, b), Math.min(Math.min(c, d), Math.min(e, f)));
	}

	/**
	 * 	Bends a value x (in the range 0...1) with a kink
	 * 	at (kinkX; kinkY). The less kinkX is, the more x is boosted.
	 */
	public static double kink(final double kinkX, final double kinkY, final double x)
	{
		if ((x < 0.0) || (x > 1.0))
		{throw new IllegalArgumentException("kink; x must be 0...1 but is " + x);}

		if ((kinkX < 0.0) || (kinkX > 1.0))
		{throw new IllegalArgumentException("kink; kinkX must be 0...1 but is " + kinkX);}

		if ((kinkY < 0.0) || (kinkY > 1.0))
		{throw new IllegalArgumentException("kink; kinkY must be 0...1 but is " + kinkY);}

		// Two linear pieces meet at (kinkX; kinkY), and (0;0) and (1;1) stay fixed. With kinkX =
		// 0.25 and kinkY = 0.5, x = 0.25 maps to 0.5 and x = 0.625 maps to 0.75.
		double r = x;
		if (x <= kinkX)
			r = kinkX == 0 ? 0 : (x / kinkX) * kinkY;
		else
			r = kinkY + ((x - kinkX) / (1.0 - kinkX)) * (1.0 - kinkY);

		return r;
	}

	/**
	 * 	Transpones the matrix
	 */
	public static double[][] transpone(final double[][] v)
	{
		// An empty input gives an empty result. Otherwise the first row sets the column count n
		// that every other row must match.
		int m = v.length;

		if (m == 0)
			return new double[0][0];

		int n = v[0].length;

		// The result is n x m. For a 2x3 input it is 3x2, with r[j][i] = v[i][j].
		double[][] r = new double[n][m];
		for (int i = 0; i < m; i++)
		{
			if (v[i].length != n)
				throw new IllegalArgumentException("All lines of the matrix must have size " + n);
			for (int j = 0; j < n; j++)
				r[j][i] = v[i][j];
		}

		return r;
	}

	/**
	 * 	Polynomial approximation of acos
	 */
	public static double acos(double x)
	{
		// The polynomial is fitted for 0 <= a <= 1 only. Negative inputs use the identity acos(-x)
		// = PI - acos(x).
		final double	a = Math.abs(x);

		// At a = 0, r is 1.5707288, close to PI/2. At a = 1, the sqrt factor below makes the
		// result 0.
		double r = 1.5707288 + a * (-0.2121144 + a * (0.0742610 + a * (-0.0187293)));

		r *= Math.sqrt(1.0 - a);

		if (x < 0.0)
			return (Math.PI - r);
		else
			return r;
	}
}
