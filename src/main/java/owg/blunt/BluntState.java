/*
 * Contract for a state that the engine installs, runs every frame and asks before closing.
 */
package owg.blunt;

import owg.util.observables.Disposable;

public interface BluntState extends Disposable {

	default public void install() {
	}

	default public void uninstall() {
	}

	default public boolean canClose() {
		return true;
	}

	public void run();
}
