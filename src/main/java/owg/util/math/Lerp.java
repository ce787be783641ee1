package owg.util.math;

/** Linear interpolation, a at t=0 and b at t=1. */
public class Lerp
{
	public static float lerp(float a, float b, float t)
	{
		return a+(b-a)*t;
	}

	public static double lerp(double a, double b, double t)
	{
		return a+(b-a)*t;
	}
}
