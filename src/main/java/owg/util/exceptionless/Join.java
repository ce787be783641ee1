package owg.util.exceptionless;

/** Thread.join, but without the checked exception
 * An InterruptedException is rethrown wrapped in a RuntimeException */
public class Join {
	protected Join() {}
	
	public static void join(Thread t) {
		try {
			t.join();
		} catch(InterruptedException e) {
			// Thread.join clears the interrupt flag when it throws, and it is not set again here.
			throw new RuntimeException(e);
		}
	}
	
	public static void join(Thread t, long millis) {
		try {
			t.join(millis);
		} catch(InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
