package owg.util.math;

/** Integer division helpers. */
public class IntDiv
{
	/** a/b rounded up, for positive operands. */
	public static int ceilDiv(int a, int b)
	{
		return (a+b-1)/b;
	}
}
