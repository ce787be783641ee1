/*
 * Keeps two ordered lists of stages, one for simulation steps and one for frames, and runs each
 * list front to back on request. The index methods let a caller insert a stage relative to one
 * already added.
 */
package owg.blunt.obj;

import java.util.ArrayList;
import java.util.Collection;

public class Pipeline {
	protected final ArrayList<PipelineStage> simulationStages = new ArrayList<>();
	protected final ArrayList<PipelineStage> frameStages = new ArrayList<>();
	
	public void addSimulationStage(PipelineStage stage) {
		simulationStages.add(stage);
	}
	/**
	 * Uses List.add(index, element), so an index outside 0..size throws IndexOutOfBoundsException.
	 */
	public void addSimulationStage(int index, PipelineStage stage) {
		simulationStages.add(index, stage);
	}
	public int indexOfSimulationStage(PipelineStage stage) {
		return simulationStages.indexOf(stage);
	}
	

	public void addFrameStage(PipelineStage stage) throws IllegalArgumentException {
		frameStages.add(stage);
	}
	public void addFrameStage(int index, PipelineStage stage) throws IllegalArgumentException {
		frameStages.add(index, stage);
	}
	public int indexOfFrameStage(PipelineStage stage) {
		return frameStages.indexOf(stage);
	}


	public void runSimulationStages() {
		run(simulationStages);
	}
	
	public void runFrameStages() {
		run(frameStages);
	}
	
	/**
	 * Stages run strictly in list order, and an exception from one stage stops the rest of that
	 * pass.
	 */
	protected void run(Collection<PipelineStage> stages) {
		for(PipelineStage stage : stages) stage.run();
	}
}
