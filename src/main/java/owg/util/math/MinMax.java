/*
 * Folds values pairwise through Math.max and Math.min, so any NaN among float or double inputs
 * makes the result NaN.
 */
package owg.util.math;

/** Minimum and maximum of several values. */
public class MinMax
{
	public static float max(float... v)
	{
		// An empty array makes v[0] throw ArrayIndexOutOfBoundsException; a single value is
		// returned as it is.
		float r = v[0];
		for (int i = 1; i<v.length; i++)
			r = Math.max(r, v[i]);
		return r;
	}

	public static float min(float... v)
	{
		float r = v[0];
		for (int i = 1; i<v.length; i++)
			r = Math.min(r, v[i]);
		return r;
	}

	public static double max(double a, double b, double c)
	{
		return Math.max(a, Math.max(b, c));
	}

	public static double min(double a, double b, double c)
	{
		return Math.min(a, Math.min(b, c));
	}

	public static int max(int a, int b, int c)
	{
		return Math.max(a, Math.max(b, c));
	}
}
