/*
 * Acts as the root destination: it passes a null sink, so CAMachineImpl makes it its own sink, and
 * it registers with CompetentAudio's uninitialize listener list instead of a parent destination.
 * Construction creates the native sink from the sound model and maximum chunk size, open() starts
 * output on a device, and getError reads native sink errors by handle.
 */
package owg.competent.machines;

import owg.competent.CAErrorCode;
import owg.competent.CompetentAudio;
import owg.competent.SoundModel;

/**
 * This class controls the sink (destination) for the audio produced by CompetentAudio relevant machines
 *
 */
public class CASink extends CADestinationImpl implements CADestination {

    protected final SoundModel soundModel;

    protected final int maxChunkSize;

    public CASink() {
        // Defaults to a stereo sound model with a maximum chunk size of 800.
        this(SoundModel.STEREO, 800);
    }

    public CASink(SoundModel soundModel, int maxChunkSize) {
        super(CompetentAudio.uninitializeListeners(), null,
              CompetentAudio.CA.newSink(soundModel, maxChunkSize));

        this.soundModel = soundModel;
        this.maxChunkSize = maxChunkSize;
    }

    @Override
    protected void deleteImpl(boolean destinationDeleted)
    {
        super.deleteImpl(destinationDeleted);

        // A direct delete removes this sink from the uninitialize list; when the list itself
        // triggers deletion, removal is skipped.
        if(!destinationDeleted)
            CompetentAudio.uninitializeListeners().remove(this);
    }

    public synchronized CAErrorCode getError() {
        return CompetentAudio.CA.getSinkError(handle);
    }

    public synchronized void open() {
        // Lets the device be chosen automatically and requests 44100 Hz.
        open(CompetentAudio.DEVICE_INDEX_AUTO, 44100);
    }

    public synchronized void open(int requestedDeviceIndex, int requestedSampleRate) {
        CompetentAudio.CA.openSink(handle, requestedDeviceIndex, requestedSampleRate);
    }

    public SoundModel getSoundModel() {
        return soundModel;
    }

    public int getMaxChunkSize() {
        return maxChunkSize;
    }
}
