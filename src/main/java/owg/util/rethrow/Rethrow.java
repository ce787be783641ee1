package owg.util.rethrow;

/** Throws any throwable from a context that declares no checked exceptions. */
public class Rethrow
{
	/** Throws t as it is, unchecked; the declared return lets callers write "throw rethrow(t);". */
	public static RuntimeException rethrow(Throwable t)
	{
		throw Rethrow.<RuntimeException>sneaky(t);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> T sneaky(Throwable t) throws T
	{
		throw (T) t;
	}
}
