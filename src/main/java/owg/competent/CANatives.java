/*
 * Declares the JNI entry points of the native audio library, each of which CompetentAudio wraps.
 * Most return an int status that CompetentAudio passes to throwIfError, with the non-error values
 * carrying counts, indices or states. Sound machines are referred to by native pointers held in
 * long values. Creation calls write the new pointer into a LongBuffer out-parameter instead of
 * returning it.
 */
package owg.competent;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.nio.ShortBuffer;

/** Native interface to CA.*/
public class CANatives {
  /**
   * The loader's folder suffix _4 uses the same number.
   */
  public static final int JCOMPETENT_AUDIO_VERSION= 4;
  
  /**
   * Passed as a device index to let the native side choose; CompetentAudio.getDeviceName treats
   * indices from -1 to deviceCount-1 as in range.
   */
  public static final int DEVICE_INDEX_AUTO= -1;
  
  public static native int getVersion();
  public static native int initialize(boolean threadSafe, Appendable debugStream);
  /**
   * Takes seven backend arguments, one fewer than the AudioBackend constants, which include NONE;
   * CompetentAudio.initialize calls the plain initialize instead.
   */
  public static native int initializeInOrder(int backend0, int backend1, int backend2, int backend3, int backend4, int backend5, int backend6, boolean threadSafe, Appendable debugStream);
  public static native int uninitialize();
  
  /**
   * CompetentAudio accepts the returned code only if it is one of the backend-related errors; any
   * other error becomes an exception.
   */
  public static native int getBackendError(int backend);

  public static native int getDeviceCount();
  public static native int getDefaultDevice();
  /**
   * Returns null rather than an error code on failure, so CompetentAudio queries the device count
   * again to tell an out-of-range index from an uninitialized library; getDeviceID works the same
   * way.
   */
  public static native String getDeviceName(int deviceIndex);
  public static native String getDeviceID(int deviceIndex);  
  /**
   * The result is an ordinal of AudioBackend, which CompetentAudio range-checks.
   */
  public static native int getDeviceBackend(int deviceIndex);

  public static native int refreshDeviceList();

  public static native int deleteMachine(long ptr);
  
  /**
   * CompetentAudio passes an 8-byte direct buffer and reads the pointer with get() after a
   * successful call; newMixer and newSampler follow the same pattern with a destination pointer.
   */
  public static native int newSink(LongBuffer sinkPtr, int soundModelId, int maxChunkFrames);
  public static native int openSink(long sinkPtr, int requestedDeviceIndex, int requestedSampleRate);

  public static native int getSinkError(long sinkPtr);

  public static native int getSampleRate(long ptr);
  public static native int getSpeakerCount(long ptr);

  public static native int resetDestinationFunc(long ptr);

  public static native int setGain(long ptr, double fadeTime, float gain);
  public static native int setFrequency(long ptr, double fadeTime, double frequency);
  
  public static native int newMixer(LongBuffer mixerPtr, long destPtr);
  public static native int newSampler(LongBuffer samplerPtr, long destPtr);
  
  public static native int setInterpolation(long ptr, boolean interpolate);
  public static native int getInterpolation(long ptr);
  
  public static native int play(long ptr);
  public static native int playAt(long ptr, double startPos);
  public static native int stop(long ptr);
  public static native int pause(long ptr);
  public static native int resume(long ptr);
  public static native int ensurePlaying(long ptr);  
  /**
   * The result indexes SamplerState.values().
   */
  public static native int getState(long ptr);
  
  public static native int setLooping(long ptr, boolean looping);
  /**
   * Any non-zero result means looping.
   */
  public static native int getLooping(long ptr);
  public static native int setLoopStart(long ptr, double startFrame);
  /**
   * Returns a double, so errors arrive as negative values rather than through the int status path.
   */
  public static native double getLoopStart(long ptr);
  
  /**
   * sampleFormat is the ordinal of the clip's format, and littleEndian gives the byte order of
   * sampleData; when copyData is false, CompetentAudio afterwards marks the clip as native byte
   * order.
   */
  public static native int enqueueClip(long ptr, boolean autoDequeue, boolean copyData, int channelCount, double sampleRate, int sampleFormat, boolean littleEndian, int frameCount, Buffer sampleData);
  public static native int clearClipQueue(long ptr);
  public static native int getClipQueueSize(long ptr);
  
  public static native int getProcessedClips(long ptr);
  public static native int resetProcessedClips(long ptr);
  
  public static native int clearChannelMatrix(long ptr);
  public static native int setChannelMatrix(long ptr, double fadeTime, int channelCount, int vectorSize, FloatBuffer matrix);
  
  public static native int getDSPVersion();
  public static native int setDSP(long destPtr, short programSize, ByteBuffer program, short stackSize, int messageSize, Buffer message);
  public static native int sendDSPMessage(long destPtr, int messageSize, Buffer message);

  /**
   * CompetentAudio calls this twice. The first call passes null buffers to read just the error
   * code, where 0 means no error. The second passes slices of one 592-byte direct buffer, which
   * receive a 1-byte routine index, 20 int registers, a 1-byte trace length and the trace shorts.
   * Both calls must return the same code.
   */
  public static native int getDSPError(long machinePtr, ByteBuffer dspRoutinePtr, IntBuffer registerPtr, ByteBuffer traceSizePtr, ShortBuffer tracePtr);
}
