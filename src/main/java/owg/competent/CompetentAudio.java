package owg.competent;

import static owg.competent.CAErrorCode.*;
import static owg.competent.CAException.throwIfError;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** <p>This class facilitates using CA from Java.</p>
 * 
 * <p>CA is controlled through the singleton instance {@link #CA}. Native resources must be
 * initialized before use, e.g. with {@link CALoader#initialize()}, which also registers a shutdown
 * hook that uninitializes CA when the JVM exits.</p>
 * 
 * <p>Resources are released in <code>uninitialize</code>; the listeners in
 * {@link #uninitializeListeners()} are notified before that happens.</p>
 */
public class CompetentAudio {
  /**
   * Native results are used as indices into these lists. The order of the enum constants therefore
   * must match the native numbering.
   */
  public final List<AudioBackend> backends= Collections.unmodifiableList(Arrays.asList(AudioBackend.values())); 
  public final List<SamplerState> samplerStates= Collections.unmodifiableList(Arrays.asList(SamplerState.values()));
  public final List<DSPErrorCode> dspErrorCodes= Collections.unmodifiableList(Arrays.asList(DSPErrorCode.values()));
  public final List<DSPRoutine> dspRoutines= Collections.unmodifiableList(Arrays.asList(DSPRoutine.values()));

  /** The singleton CompetentAudio. */
  public static CompetentAudio CA= new CompetentAudio();
  
  /** Lock used by CA to control synchronizing during initialization and deletion operations.*/
  protected static Object initLock= new Object();
  
  /**
   * Read only by initialize. Changes made after initialization are rejected by the setters.
   */
  protected static boolean threadSafe= true;
  protected static Appendable debugStream= null;
  
  /** Whether CA is currently initialized*/
  protected static boolean initialized= false;
  
  /** Listeners that are notified when CompetentAudio is uninitialized */
  protected static CADeletionListenerList uninitializeListeners= new CADeletionListenerList(initLock);
  
  /**
   * Also the lowest valid index in the null-result checks of getDeviceName and getDeviceID.
   */
  public static final int DEVICE_INDEX_AUTO= CANatives.DEVICE_INDEX_AUTO;

  /** Specifies whether CA is initialized in thread safe mode.
   * @param threadSafe Whether CA should be initialized in thread safe mode
   * @throws CAException If CA is already initialized
   */
  public static void setThreadSafe(boolean threadSafe) throws CAException {
    // Taken under initLock, so the check and the write cannot interleave with initialize.
    synchronized(initLock) {
      if (initialized) throw new CAException(ALREADY_INITIALIZED);
      CompetentAudio.threadSafe = threadSafe;
    }
  }

  /** Get whether CA is initialized in thread safe mode
   * @return Whether CA is initialized in thread safe mode*/
  public static boolean isThreadSafe() {
    synchronized(initLock) {return threadSafe;}
  }

  /** Set an Appendable to receive debug output 
   * @param debugStream The stream for debug output, or null
   * @throws CAException If CA is already initialized*/
  public static void setDebugStream(Appendable debugStream) throws CAException {
    synchronized(initLock) {
      if (initialized) throw new CAException(ALREADY_INITIALIZED);
      CompetentAudio.debugStream = debugStream;
    }
  }

  /** Get the current debug stream
   * @return The current debug stream*/
  public static Appendable getDebugStream() {
    synchronized(initLock) {return debugStream;}
  }
  
  /** Checks if CA is initialized.
   * @return True if CA is initialized.*/
  public static boolean isInitialized() {
    synchronized (initLock) {
      return initialized;
    }
  }
  
  /** Listeners that are notified when CompetentAudio is uninitialized */
  public static CADeletionListenerList uninitializeListeners() {
    return uninitializeListeners;
  }
  
  /**
   * Protected, so outside code reaches CA through the CA singleton.
   */
  protected CompetentAudio() {
  }
  
  /** Get the version of CA.
   * @return The version of CA.*/
  public int getVersion() {
    return CANatives.getVersion();
  }
  
  /** Initialize CA using the current thread safety setting and debug stream. 
   * @return True iff CA was not already initialized.
   * @throws CAException If CA can not be initialized properly*/
  public boolean initialize() throws CAException {
    synchronized (initLock) {
      // Repeated calls are no-ops returning false. The flag is set only after the native call
      // succeeds.
      if (initialized) return false;
      throwIfError(CANatives.initialize(threadSafe, debugStream));
      initialized = true;
      return true;
    }
  }
    
  /** Uninitialize CA, notifying the uninitialize listeners first. 
   * @return True iff CA was initialized.
   * @throws CAException If CA can not be properly uninitialized*/
  public boolean uninitialize() throws CAException {
    synchronized (initLock) {
      if (!initialized) return false;
      // Cleared before the listeners and the native call run. If a listener or the native call
      // throws, CA still counts as uninitialized.
      initialized = false;
      // Listeners run while initLock is held.
      uninitializeListeners.deleted(this);
      throwIfError(CANatives.uninitialize());
      return true;
    }
  }



  // ------------- Errors -------------

  /** Get the error code from audio backend.
   * @param backend The backend for which to retrieve the error code.
   * @return The error recorded from backend.
   * @throws CAException If the native call reports an error that is not a backend error.*/
  public CAErrorCode getBackendError(int backend) throws CAException {
    // The listed codes describe a backend's state and are returned as values. Any other code means
    // the query itself failed and is thrown.
    CAErrorCode err= CAErrorCode.getError(CANatives.getBackendError(backend));
    if (err != NO_ERROR && err != BACKEND_NOT_INITIALIZED && err != ERROR_BACKEND_UNAVAILABLE && err != ERROR_MISSING_SHARED_OBJECT && err != ERROR_MISSING_SYMBOLS && err != ERROR_INIT_AUDIO_BACKEND && err != ERROR_SYSTEM_RESOURCES && err != ERROR_BACKEND_DISCONNECTED && err != ERROR_NO_SUCH_CLIENT) throw new CAException(err);
    return err;
  }
    

  // ------------- Devices -------------  

  /** Get the number of available devices.
   * @return The number of devices available.
   * @throws CAException If the native call fails*/
  public int getDeviceCount() throws CAException {
    return throwIfError(CANatives.getDeviceCount());
  }
  
  /** Get the index of the default device.
   * @return The index of the default device.
   * @throws CAException If the native call fails*/
  public int getDefaultDevice() throws CAException {
    return throwIfError(CANatives.getDefaultDevice());
  }
  
  /** Get the name of a device.
   * @param deviceIndex The index of the device to retrieve name for.
   * @return The name of the device at the index.
   * @throws CAException If the device index is out of bounds, or CA is not initialized*/
  public String getDeviceName(int deviceIndex) throws CAException {
    String name= CANatives.getDeviceName(deviceIndex);
    if (name == null) {
      // A null name has two possible causes. An index within [DEVICE_INDEX_AUTO, deviceCount) is
      // valid, so the failure is put down to CA not being initialized. Otherwise it is out of
      // bounds, e.g. "deviceIndex=5, deviceCount=2". getDeviceCount may throw first.
      int deviceCount= getDeviceCount();
      if (deviceIndex >= DEVICE_INDEX_AUTO && deviceIndex < deviceCount) throw new CAException(NOT_INITIALIZED);
      else throw new CAException(INDEX_OUT_OF_BOUNDS, "deviceIndex="+deviceIndex+", deviceCount="+deviceCount);
    }
    return name;
  }
  
  /** Get the ID of a device.
   * @param deviceIndex The index of the device to retrieve the ID for.
   * @return The id of the device at the index.
   * @throws CAException If the device index is out of bounds, or CA is not initialized*/
  public String getDeviceID(int deviceIndex) throws CAException {
    String id= CANatives.getDeviceID(deviceIndex);
    if (id == null) {
      // Same cause check as in getDeviceName.
      int deviceCount= getDeviceCount();
      if (deviceIndex >= DEVICE_INDEX_AUTO && deviceIndex < deviceCount) throw new CAException(NOT_INITIALIZED);
      else throw new CAException(INDEX_OUT_OF_BOUNDS, "deviceIndex="+deviceIndex+", deviceCount="+deviceCount);
    }
    return id;
  }
  
  /** Get the backend of the device.
  * @param deviceIndex The index of the device to retrieve backend for.
  * @throws CAException If the native call fails, or the backend of the device is unknown*/
  public AudioBackend getDeviceBackend(int deviceIndex) throws CAException {
    int backend= throwIfError(CANatives.getDeviceBackend(deviceIndex));
    // The native value is an AudioBackend ordinal. Anything outside 0..size-1 is reported as
    // inconsistent data, not an index exception.
    if (backend < 0 || backend >= backends.size()) throw new CAException(INCONSISTENT_DATA, "backend="+backend);
    return backends.get(backend);
  }
  
  /** Refresh the list of available devices.
   * @throws CAException If the native call fails*/
  public void refreshDeviceList() throws CAException {
    throwIfError(CANatives.refreshDeviceList());
  }

  // ------------- Resource creation -------------

  /** Delete the underlying sound machine.
   * @param machine A pointer to the machine to be deleted.
   * @throws CAException If the native call fails*/
  public void deleteMachine(long machine) throws CAException {
    throwIfError(CANatives.deleteMachine(machine));
  }
  
  /** Create a new sink for the sound model.
   * @param soundModel The sound model of the sink.
   * @param maxChunkFrames The maximum number of frames per chunk.
   * @return A pointer to the new sink.
   * @throws CAException If the native call fails*/
  public long newSink(SoundModel soundModel, int maxChunkFrames) throws CAException {
    // A direct buffer acts as the out parameter for the native pointer. get() reads the 8 bytes at
    // position 0.
    LongBuffer sinkPtr= ByteBuffer.allocateDirect(8).asLongBuffer();
    throwIfError(CANatives.newSink(sinkPtr, soundModel.id, maxChunkFrames));
    return sinkPtr.get();
  }
  
  /** Open a sink.
   * @param sinkMachine A pointer to the sink.
   * @param requestedDeviceIndex The index of the device to open the sink on.
   * @param requestedSampleRate The wanted sample rate of the sink.
   * @throws CAException If the native call fails*/
  public void openSink(long sinkMachine, int requestedDeviceIndex, int requestedSampleRate) throws CAException {
    throwIfError(CANatives.openSink(sinkMachine, requestedDeviceIndex, requestedSampleRate));
  }

  /** Get the error code from a sink.
   * @param sinkMachine The sink for which to retrieve the error code.
   * @return The error recorded from sink.
   * @throws CAException If the native call reports an error that is not a sink error.*/
  public CAErrorCode getSinkError(long sinkMachine) throws CAException {
    CAErrorCode err = CAErrorCode.getError(CANatives.getSinkError(sinkMachine));
    // Same pattern as getBackendError, restricted to the codes a sink can record.
    if (err != NO_ERROR && err != ERROR_STREAMING && err != ERROR_SAMPLE_FORMAT && err != ERROR_INCOMPATIBLE_DEVICE && err != ERROR_NO_SUCH_DEVICE && err != ERROR_BACKEND_DISCONNECTED && err != ERROR_NO_SUCH_CLIENT && err != ERROR_OPENING_DEVICE) throw new CAException(err);
    return err;
  }
  

  // ------------- Shared resource control -------------

  /** Get the sample rate of this sound machine
   * @return The sampling rate
   * @throws CAException If the native call fails*/
  public int getSampleRate(long machine) throws CAException {
    return throwIfError(CANatives.getSampleRate(machine));
  }

  /** Get the number of speakers in this sound machine
   * @return The number of speakers (channels)
   * @throws CAException If the native call fails*/
  public int getSpeakerCount(long machine) throws CAException {
    return throwIfError(CANatives.getSpeakerCount(machine));
  }

  /** Reset the destination function of the sound machine.
   * @param dst The sound machine.
   * @throws CAException If the native call fails*/
  public void resetDestinationFunc(long dst) throws CAException {
    throwIfError(CANatives.resetDestinationFunc(dst));
  }

  /** Set the gain of the machine.
   * @param fadeTime The time to fade to the new gain
   * @param gain The gain
   * @throws CAException If the native call fails */
  public void setGain(long machine, double fadeTime, float gain) throws CAException {
    throwIfError(CANatives.setGain(machine, fadeTime, gain));
  }
  
  /** Set the frequency of the machine.
   * @param fadeTime The time to fade to the new frequency
   * @param frequency The frequency
   * @throws CAException If the native call fails */
  public void setFrequency(long machine, double fadeTime, double frequency) throws CAException {
    throwIfError(CANatives.setFrequency(machine, fadeTime, frequency));
  }
  
  /** Create a mixer that outputs to the given machine.
   * @param dst The destination sound machine.
   * @return A pointer to the new mixer.
   * @throws CAException If the native call fails*/
  public long newMixer(long dst) throws CAException {
    // Same out-parameter pattern as newSink.
    LongBuffer mixerPtr= ByteBuffer.allocateDirect(8).asLongBuffer();
    throwIfError(CANatives.newMixer(mixerPtr, dst));
    return mixerPtr.get();
  }
  
  
  // ------------- Samplers -------------

  
  /** Create a sampler that outputs to the given machine.
   * @param dst The destination sound machine.
   * @return A pointer to the new sampler.
   * @throws CAException If the native call fails*/
  public long newSampler(long dst) throws CAException {
    // Same out-parameter pattern as newSink.
    LongBuffer samplerPtr= ByteBuffer.allocateDirect(8).asLongBuffer();
    throwIfError(CANatives.newSampler(samplerPtr, dst));
    return samplerPtr.get();
  }
  
  /** Enable or disable sampler interpolation.
   * @param sampler A pointer to Sampler.
   * @param enable Whether to enable interpolation.
   * @throws CAException If the native call fails*/
  public void setInterpolation(long sampler, boolean enable) throws CAException {
    throwIfError(CANatives.setInterpolation(sampler, enable));
  }
  
  /** Start the Sampler.
   * @param sampler A pointer to Sampler.
   * @throws CAException If the native call fails*/
  public void play(long sampler) throws CAException {
    throwIfError(CANatives.play(sampler));
  }
  
  /** Start the Sampler at the given position.
   * @param sampler A pointer to Sampler.
   * @param startPos The start position of playback.
   * @throws CAException If the native call fails*/
  public void playAt(long sampler, double startPos) throws CAException {
    throwIfError(CANatives.playAt(sampler, startPos));
  }
  
  /** Stop the Sampler.
   * @param sampler A pointer to Sampler.
   * @throws CAException If the native call fails*/
  public void stop(long sampler) throws CAException {
    throwIfError(CANatives.stop(sampler));
  }
  
  /** Pause the Sampler.
   * @param sampler A pointer to Sampler.
   * @throws CAException If the native call fails*/
  public void pause(long sampler) throws CAException {
    throwIfError(CANatives.pause(sampler));
  }
  
  /** Resume the Sampler.
   * @param sampler A pointer to Sampler.
   * @throws CAException If the native call fails*/
  public void resume(long sampler) throws CAException {
    throwIfError(CANatives.resume(sampler));
  }
  
  /** Ensure the Sampler is playing.
   * @param sampler A pointer to Sampler.
   * @throws CAException If the native call fails*/
  public void ensurePlaying(long sampler) throws CAException {
    throwIfError(CANatives.ensurePlaying(sampler));
  }
  
  /** Get the state of the Sampler.
   * @param sampler A pointer to Sampler.
   * @return The state of Sampler.
   * @throws CAException If the native call fails, or the state is unknown*/
  public SamplerState getState(long sampler) throws CAException {
    int samplerState= throwIfError(CANatives.getState(sampler));
    // The native value is a SamplerState ordinal and is range-checked like the backend index.
    if (samplerState < 0 || samplerState >= samplerStates.size()) throw new CAException(INCONSISTENT_DATA, "samplerState="+samplerState);
    return samplerStates.get(samplerState);
  }
  
  /** Set whether the Sampler should loop.
   * @param sampler A pointer to Sampler.
   * @param looping Whether the Sampler should loop.
   * @throws CAException If the native call fails*/
  public void setLooping(long sampler, boolean looping) throws CAException {
    throwIfError(CANatives.setLooping(sampler, looping));
  }
  
  /** Get whether the Sampler loops.
   * @param sampler A pointer to Sampler.
   * @throws CAException If the native call fails*/
  public boolean getLooping(long sampler) throws CAException {
    // Any nonzero value means looping.
    return throwIfError(CANatives.getLooping(sampler)) != 0;
  }
  
  /** Set the loop start of the Sampler.
   * @param sampler A pointer to Sampler.
   * @param loopStart The loop start.
   * @throws CAException If the native call fails*/
  public void setLoopStart(long sampler, double loopStart) throws CAException {
    throwIfError(CANatives.setLoopStart(sampler, loopStart));
  }
  
  /** Get the loop start of the Sampler.
   * @param sampler A pointer to Sampler.
   * @return The loop start.
   * @throws CAException If the native call fails*/
  public double getLoopStart(long sampler) throws CAException {
    double result= CANatives.getLoopStart(sampler);
    // Negative results are error codes
    if (result < 0) throw new CAException(getError((int)result));
    return result;
  }
  
  /** Append a clip to the clip queue.
   * @param sampler A pointer to Sampler.
   * @param autoDequeue Whether the clip is dequeued automatically.
   * @param copyData Whether the sample data is copied.
   * @param clip The clip to enqueue.
   * @throws CAException If the native call fails*/
  public void enqueueClip(long sampler, boolean autoDequeue, boolean copyData, CAClip clip) throws CAException {
    // The sample format is passed by ordinal and the byte order as a flag, so both must match the
    // native numbering.
    throwIfError(CANatives.enqueueClip(sampler, autoDequeue, copyData, clip.getChannelCount(), clip.getSampleRate(), clip.getSampleFormat().ordinal(), clip.byteOrder == ByteOrder.LITTLE_ENDIAN, clip.getFrameCount(), clip.getSampleData()));
    // Uncopied sample data is left in native byte order
    if (!copyData) clip.setByteOrder(ByteOrder.nativeOrder());
  }

  /** Remove all clips from the clip queue.
   * @param sampler A pointer to Sampler.
   * @throws CAException If the native call fails*/
  public void clearClipQueue(long sampler) throws CAException {
    throwIfError(CANatives.clearClipQueue(sampler));
  }
  
  /** Get the size of the clip queue.
   * @param sampler A pointer to Sampler.
   * @return The current size of the clip queue.
   * @throws CAException If the native call fails*/
  public int getClipQueueSize(long sampler) throws CAException {
    return throwIfError(CANatives.getClipQueueSize(sampler));
  }
  
  
  // ------------- Stateful -------------
  
  /** Get the number of processed clips.
   * @param sampler A pointer to Sampler.
   * @return The number of processed clips.
   * @throws CAException If the native call fails*/
  public int getProcessedClips(long sampler) throws CAException {
    return throwIfError(CANatives.getProcessedClips(sampler));
  }
  
  /** Reset the number of processed clips.
   * @param sampler A pointer to Sampler.
   * @throws CAException If the native call fails*/
  public void resetProcessedClips(long sampler) throws CAException {
    throwIfError(CANatives.resetProcessedClips(sampler));
  }


  // ------------- Matrixmixers -------------

  /** Clear the channel matrix.
   * @param sampler A pointer to Sampler.
   * @throws CAException If the native call fails*/
  public void clearChannelMatrix(long sampler) throws CAException {
    throwIfError(CANatives.clearChannelMatrix(sampler));
  }
  
  /** Set the channel matrix.
   * @param sampler A pointer to Sampler.
   * @param fadeTime The time to fade to the new matrix.
   * @param channelCount The number of channels.
   * @param vectorSize The length of a row.
   * @param matrix A FloatBuffer holding the matrix.
   * @throws CAException If the native call fails*/
  public void setChannelMatrix(long sampler, double fadeTime, int channelCount, int vectorSize, FloatBuffer matrix) throws CAException {
    throwIfError(CANatives.setChannelMatrix(sampler, fadeTime, channelCount, vectorSize, matrix));
  }
  

  // ------------- DSPs -------------

  /** Get the version of the DSP interface.
   * @return The DSP version.*/
  public int getDSPVersion() throws CAException {
    // The result is returned unchecked.
    return CANatives.getDSPVersion();
  }

  
  /** Set the DSP program of the sound machine.
   * @param dst A pointer to the sound machine.
   * @param programSize The size of the program.
   * @param program The program.
   * @param stackSize The stack size of the program.
   * @param messageSize The size of the message.
   * @param message The message data.
   * @throws CAException If the native call fails*/
  public void setDSP(long dst, short programSize, ByteBuffer program, short stackSize, int messageSize, Buffer message) throws CAException {
    throwIfError(CANatives.setDSP(dst, programSize, program, stackSize, messageSize, message));
  }
  
  /** Send a message to the DSP program of the sound machine.
   * @param dst A pointer to the sound machine.
   * @param userArgsSize The size of the message.
   * @param userArgs The message data.
   * @throws CAException If the native call fails*/
  public void sendDSPMessage(long dst, int userArgsSize, Buffer userArgs) throws CAException {
    throwIfError(CANatives.sendDSPMessage(dst, userArgsSize, userArgs));
  }
  
  /** Get the DSP error state of the sound machine.
   * 
   * @param machine A pointer to the sound machine.
   * @return The error state, or null if there is no error
   * @throws RuntimeException If the two native queries disagree
   * @throws CAException If the native call fails, or the error code or routine is unknown*/
  public DSPErrorState getDSPError(long machine) throws CAException {
    // The first pass passes no buffers and only reads the error code. A code of 0 means no DSP
    // error.
    int dspError= throwIfError(CANatives.getDSPError(machine, null, null, null, null));
    if (dspError == 0) return null;
    
    // The code indexes dspErrorCodes, so it must stay below the list size.
    if (dspError >= dspErrorCodes.size()) throw new CAException(INCONSISTENT_DATA, "dspError="+dspError);

    // Layout of 592 bytes: 1 routine byte, then 20 ints (80 bytes) at 1..81, 1 trace-size byte at
    // 81, and 255 shorts (510 bytes) at 82..592.
    ByteBuffer buffer= ByteBuffer.allocateDirect(592);

    // Each slice starts at the current position and shares this buffer's memory, so the native
    // call fills all four views.
    ByteBuffer routinePtr= buffer.slice(); // position 0-1
    buffer.position(1);
    IntBuffer registerPtr= buffer.slice().asIntBuffer(); // position 1-81
    buffer.position(81);
    ByteBuffer traceSizePtr= buffer.slice(); // position 81-82
    buffer.position(82);
    ShortBuffer tracePtr= buffer.slice().asShortBuffer(); // position 82-592

    int r= throwIfError(CANatives.getDSPError(machine, routinePtr, registerPtr, traceSizePtr, tracePtr));
    // Both passes must report the same code. A difference, e.g. "5!=3", means the state changed
    // between the calls.
    if (r != dspError) throw new RuntimeException(r+"!="+dspError);

    // The trace size byte is read unsigned, giving 0..255 entries. At most that is the 255 shorts
    // reserved above.
    short[] stackTrace= new short[traceSizePtr.get()&0xFF];
    tracePtr.get(stackTrace);

    int[] registers= new int[20];
    registerPtr.get(registers);

    // The byte is signed, so values of 128 or more read as negative and are rejected below.
    byte dspRoutine= routinePtr.get();
    if (dspRoutine < 0 || dspRoutine >= dspRoutines.size()) throw new CAException(INCONSISTENT_DATA, "dspRoutine="+dspRoutine);

    return new DSPErrorState(dspErrorCodes.get(dspError), dspRoutines.get(dspRoutine), registers, stackTrace);
  }
}
