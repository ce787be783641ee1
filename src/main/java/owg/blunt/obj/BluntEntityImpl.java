/*
 * Base entity that takes a unique ID on construction, ties its disposal to the owning state and
 * registers with it. Its helpers blend between a previous and a current value by the state's
 * interp fraction.
 */
package owg.blunt.obj;

import owg.blunt.BluntStateImpl;
import owg.util.math.Lerp;
import owg.util.math.Modulo;
import owg.util.observables.DisposableImpl;

public class BluntEntityImpl<StateClass extends BluntStateImpl<?>> extends DisposableImpl implements BluntEntity {
	protected final long id;
	public final StateClass state;

	public BluntEntityImpl(StateClass state) {
		id = BluntEntity.IDCounter.newID();
		this.state = state;
		state.bindDisposal(this);
		state.register(this);
	}
	
	@Override
	public long getID() {
		return id;
	}
	
	protected float interp() {
		return state.interp;
	}
	protected float flerp(float v0, float v1) {
		return Lerp.lerp(v0, v1, interp());
	}
	protected double flerp(double v0, double v1) {
		return Lerp.lerp(v0, v1, interp());
	}
	/**
	 * The difference v1 - v0 is wrapped by Modulo.mod into -180..180 before scaling. So 170 to
	 * -170 gives a step of 20, not -340, and at interp 0.5 the result is 180.
	 */
	protected float falerp(float v0, float v1) {
		return v0 + interp() * Modulo.mod(v1 - v0, -180.0f, 180.0f);
	}
	protected double falerp(double v0, double v1) {
		return v0 + interp() * Modulo.mod(v1 - v0, -180.0, 180.0);
	}
}
