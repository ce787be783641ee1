package owg.competent.machines;

import owg.competent.CADeletionListenerList;

/**
 * A destination for at least one source (for instance a {@link CASink}).
 * 
 */
public interface CADestination extends CAMachine {

	/**
	 * Resets the native function of this destination.
	 */
	void resetFunc();
	
	/**
	 * Provides the list of deletion listeners.
	 * @return The deletion listeners.
	 */
	CADeletionListenerList deletionListeners();
}
