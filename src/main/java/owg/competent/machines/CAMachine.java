package owg.competent.machines;

import owg.competent.CADeletionListener;

/**
 * A base class for the interface achieved by all machines.
 * 
 */
public interface CAMachine extends CADeletionListener {
    
    /**
     * Delete the machine.
     * 
     * Any attempt to use this machine or its handle after this point is undefined behavior.
     */
    public void delete();
    
    /**
     * Check if the machine is deleted.
     * Useful for checking in deletion listeners.
     */
    public boolean isDeleted();
    
    /**
     * Provides the machine's native handle.
     *
     * @return The native handle, or 0 once the machine is deleted.
     */
    public long getHandle();
    
    /**
     * Get the sink this machine renders its sound to.
     * 
     * @return The machine's parent {@link CASink}.
     */
    public CASink getSink();

    /**
     * Returns the number of virtual speakers the underlying CASink supports.
     * @return The number of virtual speakers supported
     */
    public int getSpeakerCount();
    
    /**
     * Returns the sampling rate.
     * @return the sampling rate
     */
    public int getSampleRate();

    /**
     * Set the speed of the machine.
     * 
     * @param fadeTime The seconds to fade over.
     * @param frequency The frequency to set.
     */
    public void setFrequency(double fadeTime, double frequency);

    /**
     * Get the most recently set frequency.
     * @return The machine's most recently set frequency.
     */
    public double getFrequency();

    /**
     * Set the gain of the machine.
     *
     * @param fadeTime the seconds to fade over
     * @param gain the desired gain value
     */
    public void setGain(double fadeTime, float gain);

    /**
     * Get the most recently set gain value.
     * @return The machine's most recently set gain.
     */
    public float getGain();
}
