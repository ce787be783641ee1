package owg.util.exceptionless;

import java.io.Closeable;
import java.io.IOException;

/** Closes stuff without throwing the compile-time exception */
public class Close {
	protected Close() {}
	
	/** For reporting the exception when the Closeable throws one
	 * If null, then just prints the stack trace itself */
	public static Thread.UncaughtExceptionHandler handler = null;
	
	public static void close(Closeable c) {
		if(c == null)
			return;//Nothing to do
		
		try {
			// Only IOException is caught; unchecked exceptions from close still reach the caller.
			c.close();
		} catch(IOException err) {
			// The handler is given the calling thread, which keeps running afterwards.
			if(handler != null)
				handler.uncaughtException(Thread.currentThread(), err);
			else
				err.printStackTrace();
		}
	}
}
