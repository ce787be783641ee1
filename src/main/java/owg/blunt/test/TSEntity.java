package owg.blunt.test;

import owg.blunt.obj.BluntEntityImpl;
import owg.util.observables.Property;

/**
 * An entity that registers itself with the step and render stages of the test state.
 * Stepping is gated by the <code>active</code> property and rendering by the
 * <code>visible</code> property.
 * 
 * Also has a built-in depth value.
 */
public abstract class TSEntity extends BluntEntityImpl<TestState> {
	
	protected final Property<Double>
		depth;
	
	protected final Property<Boolean>
		visible = new Property<>(this, true),
		active = new Property<>(this, true);
	
	public TSEntity() {
		this(0.0);
	}

	public TSEntity(double startDepth) {
		super(TestState.TS);

		depth = new Property<>(this, startDepth);
		
		// TestState.TS must already be assigned when this constructor runs. The depth property
		// must exist before these calls, because both stages receive the same depth instance.
		TestState.TS.step.add(this, active, depth, this::step);
		TestState.TS.render.add(this, visible, depth, this::render);
	}
	
	public abstract void step();
	
	public abstract void render();
	
}
