package owg.util.eventscript;

/**
 * An exception thrown when an EventScript terminates execution before a given
 * EventTask is complete.
 * 
 * Can be thrown by the {@link EventTask#await()} method.
 * */
public class EventScriptInterruptedException extends RuntimeException {
	/**
	 * Unchecked, so script code need not declare it. The other constructor keeps the interrupt as
	 * cause.
	 */
	public EventScriptInterruptedException() {}
	
	public EventScriptInterruptedException(InterruptedException e) {
		super(e);
	}
}
