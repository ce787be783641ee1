package owg.competent.machines;

import owg.competent.CompetentAudio;

/**
 * A machine that is both a destination for sources and a source
 * for its own destination.
 *
 */
public class CAMixer extends CADestinationImpl implements CASource
{
    protected final CADestination destination;

    public CAMixer(CADestination destination)
    {
        // The native mixer is created from the destination's handle before super runs. It
        // registers with the destination's listeners and shares its sink.
        super(destination.deletionListeners(), destination.getSink(),
              CompetentAudio.CA.newMixer(destination.getHandle()));

        this.destination = destination;
    }

    @Override
    protected void deleteImpl(boolean destinationDeleted)
    {
        super.deleteImpl(destinationDeleted);

        // Unregister only on a direct delete. When the destination is deleted, its own list is
        // doing the notifying.
        if(!destinationDeleted)
            destination.deletionListeners().remove(this);
    }

    public CADestination getDestination()
    {
        return destination;
    }
}
