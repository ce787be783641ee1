/*
 * Thrown to abort the current pass of the game loop, optionally running it again.
 */
package owg.blunt;

public class PipelineInterruptException extends RuntimeException {
	public final boolean rerun;

	public PipelineInterruptException(String msg, boolean rerun) {
		super(msg);
		this.rerun = rerun;
	}
}
