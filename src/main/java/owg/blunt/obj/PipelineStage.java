/*
 * One named step that a Pipeline runs, once per simulation step or frame.
 */
package owg.blunt.obj;

public interface PipelineStage extends Runnable {
	@Override
	public void run();
}
