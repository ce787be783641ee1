package owg.util.asserter;

/**
 * This util class provides static functions wrapping <code>assert b</code>, so checks only run when assertions are enabled
 */
public class Asserter {
	
	/**
	 * Checks the parameter b for validity. Execution will fail when this is violated.
	 * @param b boolean which should be true
	 */
	public static void check(boolean b) {
		// The argument is always evaluated at the call site; only the check depends on -ea.
		assert b;
	}
	
	/**
	 * Checks the parameter b for validity. Execution will fail when this is violated.
	 * @param b boolean which should be true
	 * @param msg the string to display with the assertion
	 */
	public static void check(boolean b, String msg) {
		assert b : msg;
	}
	
	/**
	 * Checks the parameter b for validity. Execution will fail when this is violated.
	 * @param b boolean which should be true
	 * @param msg the string to display with the assertion
	 * @param debugObj toString() is called for this object and appended to the msg.
	 */
	public static void check(boolean b, String msg, Object debugObj) {
		// The message is built only on failure. If debugObj is null at that point, this throws
		// NullPointerException instead of AssertionError.
		assert b : msg+debugObj.toString();
	}
	
}
