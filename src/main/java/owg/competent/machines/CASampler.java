package owg.competent.machines;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Timer;
import java.util.TimerTask;

import owg.competent.CAClip;
import owg.competent.CAErrorCode;
import owg.competent.CAException;
import owg.competent.CompetentAudio;
import owg.competent.SamplerState;

/**
 * A source that plays back audio clips.
 *
 */
public class CASampler extends CAMachineImpl implements CASource
{
	/**
	 * One daemon timer is shared by all samplers. deleteTimerUsers counts scheduled tasks, and the
	 * timer is cancelled and nulled when the count returns to zero.
	 */
	protected static Object deleteTimerLock = new Object();
	protected static int deleteTimerUsers = 0;
	protected static Timer deleteTimer = null;
	
	protected final CADestination destination;
	
	protected TimerTask forget;
	protected boolean looping;
	protected double loopStart;
	protected int channelMatrixCount;
	protected FloatBuffer channelMatrix;
	protected long minimumLength;
	
	public CASampler(CADestination destination, CAClip clip)
	{
		this(destination);
		enqueueClip(clip);
	}
	
	public CASampler(CADestination destination)
	{
		super(destination.deletionListeners(), destination.getSink(),
		      CompetentAudio.CA.newSampler(destination.getHandle()));
		
		this.destination = destination;
		looping = false;
		loopStart = 0.0d;
		minimumLength = 0;
		forget = null;
	}

	@Override
	protected void deleteImpl(boolean destinationDeleted)
	{
		if(!destinationDeleted)
			destination.deletionListeners().remove(this);
	}

	public CADestination getDestination() {
		return destination;
	}
	
	/**
	 * Enable or disable interpolation of the sampler output.
	 * 
	 * @param enable true to enable interpolation, false otherwise
	 */
	public synchronized void setInterpolation(boolean enable)
	{
		CompetentAudio.CA.setInterpolation(handle, enable);
	}

	/**
	 * Play the sampler's elements.
	 * Automatically delete the sampler when it fully stops.
	 * 
	 * @see #play
	 */
	public synchronized void playAndDelete()
	{
		play();
		
		// Only one auto-delete task per sampler. Repeat calls only restart playback.
		if(forget == null) {
			synchronized(deleteTimerLock) {
				if(deleteTimer == null) {
					deleteTimer = new Timer(true);
				}
				forget = new TimerTask() {
					@Override
					public boolean cancel() {
						boolean cancel;
						
						// Cancelling decrements the shared count, and the last user tears down the
						// timer, so a new one is created on the next playAndDelete.
						synchronized(deleteTimerLock) {
							deleteTimerUsers--;
							if(deleteTimerUsers == 0) {
								deleteTimer.cancel();
								deleteTimer = null;
							}
							cancel = super.cancel();
						}
						
						return cancel;
					}
					
					
					@Override
					public void run() {
						// Holds the sampler's lock so the state check and delete cannot interleave
						// with other synchronized calls on this sampler.
						synchronized(CASampler.this) {
							if(isDeleted()) {
								this.cancel();
							}
							else {
								if(getState() == SamplerState.STOPPED) {
									CASampler.this.delete();
									this.cancel();
								}
							}
						}
					}
				};
				
				// The first check waits minimumLength ms, the queued clip length, then polls every
				// 333 ms.
				deleteTimer.schedule(forget, minimumLength, 333);
				deleteTimerUsers++;
			}
		}
	}
	
	/**
	 * Play the sampler's elements.
	 */
	public synchronized void play()
	{
		CompetentAudio.CA.play(handle);
	}

	public synchronized void playAt(double position)
	{
		CompetentAudio.CA.playAt(handle, position);
	}

	public synchronized void stop()
	{
		CompetentAudio.CA.stop(handle);
	}

	public synchronized void pause()
	{
		CompetentAudio.CA.pause(handle);
	}

	public synchronized void resume()
	{
		CompetentAudio.CA.resume(handle);
	}

	public synchronized void ensurePlaying()
	{
		CompetentAudio.CA.ensurePlaying(handle);
	}

	public synchronized SamplerState getState()
	{
		return CompetentAudio.CA.getState(handle);
	}

	public synchronized void enqueueClip(CAClip clip)
	{
		// The overload below already accounts for the clip's length
		enqueueClip(false, false, clip);
	}

	public synchronized void enqueueClip(boolean autoDequeue, boolean copyData,
	                                     CAClip clip)
	{
		CompetentAudio.CA.enqueueClip(handle, autoDequeue, copyData, clip);
		
		if(!autoDequeue)
			minimumLength += clip.getFrameCount() * 1000L / (clip.getSampleRate() * clip.getChannelCount());
	}

	public synchronized void clearClipQueue()
	{
		CompetentAudio.CA.clearClipQueue(handle);
		minimumLength = 0;
	}

	public synchronized int getClipQueueSize()
	{
		return CompetentAudio.CA.getClipQueueSize(handle);
	}

	public synchronized int getProcessedClips()
	{
		return CompetentAudio.CA.getProcessedClips(handle);
	}

	public synchronized void resetProcessedClips()
	{
		CompetentAudio.CA.resetProcessedClips(handle);
	}
	
	protected synchronized void validateChannelMatrix(int size)
	{
		ByteBuffer gainTableBuf;
		
		// Reallocated only when missing or too small, so a larger buffer is reused. It is direct
		// and in native order, 4 bytes per float: 2 vectors of size 2 take 16 bytes.
		if(channelMatrix == null || channelMatrix.capacity() < size)
		{
			gainTableBuf = ByteBuffer.allocateDirect(4 * size);
			gainTableBuf.order(ByteOrder.nativeOrder());

			channelMatrix = gainTableBuf.asFloatBuffer();
		}
	}
	
	/**
	 * Clear the channel matrix set with
	 * {@link #setChannelMatrix(double, float[][])}.
	 */
	public synchronized void clearChannelMatrix()
	{
		// The native clear is sent only when a matrix was set.
		if(channelMatrix != null)
		{
			channelMatrix = null;
			CompetentAudio.CA.clearChannelMatrix(handle);
		}
	}
	
	/**
	 * Set a matrix for determining a 2D mapping from source channel to
	 * destination channel.
	 * 
	 * @param fadeTime - How long the matrix should fade to its new value
	 *        (in seconds).
	 * @param matrix - A jagged array of the matrix to be used. Each channel
	 *        vector (dimension 2 of the array) must have at least as many
	 *        elements as the channel vector size of the sink's sound model
	 */
	public synchronized void setChannelMatrix(double fadeTime, float[][] matrix)
	{
		int vectorSize = sink.getSoundModel().channelVectorSize;
		float[] srcVector;
		
		// Every vector is checked before any is copied, so a short one throws before the native
		// matrix is changed.
		validateChannelMatrix(matrix.length * vectorSize);
		
		//First verify that our channel matrix is correct
		for(int i = 0; i < matrix.length; i++)
		{
			if(matrix[i].length < vectorSize)
				throw new CAException(CAErrorCode.ERROR_SPEAKER_LAYOUT, "Channel vector at " +
				                      i + " must have at least " + vectorSize +
				                      " elements, got: " + matrix[i].length);
		}
		
		for(int i = 0; i < matrix.length; i++)
		{
			srcVector = matrix[i];

			// Only the first vectorSize elements of each vector are used. Rows are packed one
			// after another.
			channelMatrix.put(srcVector, 0, vectorSize);
		}
		// Rewound so the native call and getChannelMatrix read from the start.
		channelMatrix.rewind();
		
		channelMatrixCount = matrix.length;
		CompetentAudio.CA.setChannelMatrix(handle, fadeTime, matrix.length,
		                        vectorSize, channelMatrix);
	}
	
	/**
	 * Provides a copy of the most recently set channel matrix.
	 * Changes to the copy take effect only after a call to
	 * {@link #setChannelMatrix}.
	 * 
	 * @return The most recently set matrix, null if none is set
	 */
	public synchronized float[][] getChannelMatrix()
	{
		if(channelMatrix == null)
			return null;
		
		int vectorSize = sink.getSoundModel().channelVectorSize;
		// Rebuilt from the packed buffer using the sound model's current vector size, then rewound
		// so the next read starts at zero.
		float[][] r = new float[channelMatrixCount][vectorSize];
		
		for(int i = 0; i < channelMatrixCount; i++)
			channelMatrix.get(r[i]);
		
		channelMatrix.rewind();
		
		return r;
	}
	
	public synchronized void setLooping(boolean looping)
	{
		// Cached for getLooping, which never queries native code.
		this.looping = looping;
		CompetentAudio.CA.setLooping(handle, looping);
	}
	
	public synchronized boolean getLooping()
	{
		return looping;
	}
	
	public synchronized void setLoopStart(double loopStart)
	{
		this.loopStart = loopStart;
		CompetentAudio.CA.setLoopStart(handle, loopStart);
	}
	
	public synchronized double getLoopStart()
	{
		return loopStart;
	}
}
