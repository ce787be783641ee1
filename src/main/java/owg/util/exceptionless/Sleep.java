package owg.util.exceptionless;

/** Puts the current thread to sleep without threatening you with destruction if you don't catch InterruptedException */
public class Sleep {
	protected Sleep() {}
	
	public static void sleep(long millis) {
		try {
			// Thread.sleep clears the interrupt flag when it throws; it stays cleared.
			Thread.sleep(millis);
		} catch(InterruptedException e) {
			//Rethrown unchecked
			throw new RuntimeException(e);
		}
	}
}
