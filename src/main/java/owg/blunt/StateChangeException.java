/*
 * Thrown from inside the game loop to switch to newState, optionally disposing the current state
 * first.
 */
package owg.blunt;

public class StateChangeException extends RuntimeException {
	public final BluntState newState;
	public final boolean dispose;

	public StateChangeException(BluntState newState, boolean dispose) {
		super("newState=" + newState + ", dispose=" + dispose);
		this.newState = newState;
		this.dispose = dispose;
	}
}
