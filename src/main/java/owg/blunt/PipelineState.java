/*
 * Game state whose simulation and frame stages are both delegated to one Pipeline, which a caller
 * may supply or leave as a fresh empty one.
 */
package owg.blunt;

import owg.blunt.obj.Pipeline;

public class PipelineState<T extends BluntEngine> extends BluntStateImpl<T> {

	public final Pipeline pipeline;

	public PipelineState(T engine) {
		this(engine, new Pipeline());
	}

	public PipelineState(T engine, Pipeline pipeline) {
		super(engine);
		this.pipeline = pipeline;
	}

	@Override
	protected void runSimulationStages() {
		pipeline.runSimulationStages();
	}

	@Override
	protected void runFrameStages() {
		pipeline.runFrameStages();
	}

}
