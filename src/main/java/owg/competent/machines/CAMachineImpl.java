package owg.competent.machines;

import owg.competent.CADeletionListenerList;
import owg.competent.CompetentAudio;

/**
 * A base class for machines.
 *
 */
public abstract class CAMachineImpl implements CAMachine
{
    protected long handle;

    protected final CASink sink;

    protected double frequency;

    protected float gain;

    /**
     * Creates the machine and registers it with its destination's
     * deletion listeners.
     *
     * @param destinationDL
     *            The deletion listener list of the destination
     * @param sink
     *            The sink on which the machine lies, null if it is the sink
     * @param handle
     *            The native handle for our machine
     */
    public CAMachineImpl(CADeletionListenerList destinationDL, CASink sink,
                 long handle)
    {
        this.handle = handle;

        // A null sink is allowed only for a CASink, which becomes its own sink. Any other machine
        // must name one.
        if(sink == null)
        {
            if(this instanceof CASink)
                this.sink = (CASink)this;
            else
                throw new IllegalArgumentException("Sink cannot be null");
        }
        else
            this.sink = sink;

        // Start at unity so the getters report sensible values before any setter runs.
        frequency = 1.0d;
        gain = 1.0f;

        // Add the deletion listener to the correct deletion listener list
        destinationDL.add(this);
    }

    /**
     * Deletion implementation.
     *
     * @param destinationDeleted
     *            Do not unregister from the destination's deletion listeners,
     *            this is being called from it
     */
    protected abstract void deleteImpl(boolean destinationDeleted);

    /**
     * deleteImpl runs with false so the machine unregisters itself from its destination's list.
     * The handle is zeroed only after the native delete, and isDeleted then reports true.
     */
    public synchronized void delete()
    {
        deleteImpl(false);
        CompetentAudio.CA.deleteMachine(handle);
        this.handle = 0;
    }

    /**
     * Called when the destination has been deleted.
     */
    @Deprecated
    public synchronized void deleted(final Object destination)
    {
        // Invoked by the destination's list, so deleteImpl(true) skips removing itself from that
        // list. No native delete is issued here.
        deleteImpl(true);
        this.handle = 0;
    }

    public synchronized boolean isDeleted()
    {
        if(this.handle == 0)
            return true;
        else return false;
    }
    
    /**
     * Returns 0 once the machine has been deleted.
     */
    public synchronized long getHandle()
    {
        return this.handle;
    }

    public CASink getSink()
    {
        return sink;
    }

    public synchronized int getSpeakerCount()
    {
        return CompetentAudio.CA.getSpeakerCount(handle);
    }

    public synchronized int getSampleRate()
    {
        return CompetentAudio.CA.getSampleRate(handle);
    }

    public synchronized void setFrequency(double fadeTime, double frequency) {
        // The value is cached first. getFrequency returns this cached value, not one read back
        // from native code.
        this.frequency = frequency;
        CompetentAudio.CA.setFrequency(handle, fadeTime, frequency);
    }

    public synchronized double getFrequency() {
        return frequency;
    }

    public synchronized void setGain(double fadeTime, float gain) {
        this.gain = gain;
        CompetentAudio.CA.setGain(handle, fadeTime, gain);
    }

    public synchronized float getGain() {
        return gain;
    }
}
