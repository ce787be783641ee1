/*
 * Gives each destination its own deletion listener list, which child machines join through the
 * CAMachineImpl constructor. Deleting the destination passes it to that list, and resetFunc
 * forwards the handle to the native layer.
 */
package owg.competent.machines;

import owg.competent.CADeletionListenerList;
import owg.competent.CompetentAudio;

/**
 * A destination for at least one source (for instance a {@link CASink}).
 * 
 */
public abstract class CADestinationImpl extends CAMachineImpl
                                        implements CADestination
{
	protected final CADeletionListenerList deletionListeners;
	
	public CADestinationImpl(CADeletionListenerList destinationDL, CASink sink,
	                         long handle)
	{
		super(destinationDL, sink, handle);
		deletionListeners = new CADeletionListenerList(this);
	}
	
	@Override
	protected void deleteImpl(boolean destinationDeleted)
	{
		// Hands this destination to the list of machines registered with it; the list is built in
		// the constructor and is never null here.
		deletionListeners.deleted(this);
	}
	
	public CADeletionListenerList deletionListeners()
	{
		return deletionListeners;
	}
	
	public synchronized void resetFunc()
	{
		CompetentAudio.CA.resetDestinationFunc(handle);
	}
}
