package owg.util.math;

/** Floored modulo: the result lies in [0, m) for a positive m, also for negative input. */
public class Modulo
{
	public static float mod(float v, float m)
	{
		float r = v%m;
		if (r<0)
			r += m;
		// A tiny negative v rounds up to m itself, which lies outside [0, m).
		return r>=m ? 0 : r;
	}

	public static double mod(double v, double m)
	{
		double r = v%m;
		if (r<0)
			r += m;
		return r>=m ? 0 : r;
	}

	/** Wraps v into [lo, hi). */
	public static float mod(float v, float lo, float hi)
	{
		return lo+mod(v-lo, hi-lo);
	}

	/** Wraps v into [lo, hi). */
	public static double mod(double v, double lo, double hi)
	{
		return lo+mod(v-lo, hi-lo);
	}
}
