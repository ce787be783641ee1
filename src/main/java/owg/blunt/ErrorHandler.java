/*
 * Reports uncaught exceptions from any thread and from the animator by printing them. A
 * CloseException from the animator is instead taken as a request to close, and the handler
 * destroys the engine's window.
 */
package owg.blunt;

import com.jogamp.opengl.GLAnimatorControl;
import com.jogamp.opengl.GLAutoDrawable;

public class ErrorHandler implements Thread.UncaughtExceptionHandler,
		GLAnimatorControl.UncaughtExceptionHandler {

	public final BluntEngine engine;

	public ErrorHandler(BluntEngine engine) {
		this.engine = engine;
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		if (e == null) {
			System.err.println("Uncaught exception was null on " + t);
		} else {
			e.printStackTrace();
		}
	}

	@Override
	public final void uncaughtException(GLAnimatorControl animator,
			GLAutoDrawable drawable, Throwable cause) {
		// The window may still be null if the exception arrives before start().
		if (cause instanceof CloseException) {
			System.out.println("Game closing");
			if (engine != null && engine.window != null) {
				engine.window.destroy();
			}
		} else {
			// Any other cause is printed as if thrown on the animator's thread, or with a null
			// thread when there is no animator.
			uncaughtException(animator == null ? null : animator.getThread(),
					cause);
		}
	}
}
