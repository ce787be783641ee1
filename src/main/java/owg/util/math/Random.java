package owg.util.math;

/** Static random numbers. */
public class Random
{
	private static final java.util.Random RANDOM = new java.util.Random();

	/** A uniform double in [0,1). */
	public static double randd()
	{
		return RANDOM.nextDouble();
	}
}
