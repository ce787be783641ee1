/*
 * Thrown by BluntEngine.close() to signal that the game may close.
 */
package owg.blunt;

public class CloseException extends RuntimeException {
}
