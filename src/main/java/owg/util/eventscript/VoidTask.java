/*
 * Task with no result; complete() finishes it with a null result.
 */
package owg.util.eventscript;

public abstract class VoidTask extends EventTask<Void> {
	public void complete() {
		complete(null);
	}
}
