package owg.util.math;

/** Limits values to an inclusive range [lo, hi]. */
public class Clamp
{
	public static float clamp(float v, float lo, float hi)
	{
		return v < lo ? lo : (v > hi ? hi : v);
	}

	public static double clamp(double v, double lo, double hi)
	{
		return v < lo ? lo : (v > hi ? hi : v);
	}

	public static int clampC(int v, int lo, int hi)
	{
		return v < lo ? lo : (v > hi ? hi : v);
	}
}
