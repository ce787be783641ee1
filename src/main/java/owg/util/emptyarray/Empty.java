/*
 * Having no elements to change, each array can be handed to any number of callers at once.
 */
package owg.util.emptyarray;

/** Shared zero-length arrays. */
public class Empty
{
	public static final int[] INT_ARRAY = new int[0];
	public static final float[] FLOAT_ARRAY = new float[0];
	public static final byte[] BYTE_ARRAY = new byte[0];
	public static final String[] STRING_ARRAY = new String[0];
}
