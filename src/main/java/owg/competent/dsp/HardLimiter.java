/*
 * Hard limiter driven by hardLimiter.asm, whose messages are bare float words with no parameter
 * index: one word for maximum gain, or two for gain then recovery rate. Each setter sends first
 * and then updates the field its getter returns.
 */
package owg.competent.dsp;

import java.nio.ByteBuffer;

import owg.competent.machines.CADestination;

public class HardLimiter extends DSP {
	
	protected static final int STACK_SIZE = 256;
	
	protected float maxGain, recoveryRate;
	
	public HardLimiter( CADestination machine, float maxGain, float recoveryRate ) throws RuntimeException {
		super( machine, "hardLimiter.asm", STACK_SIZE, maxGain, recoveryRate );
		this.maxGain = maxGain;
		this.recoveryRate = recoveryRate;
	} // constructor
	
	/**
	 * Sends no initial message; 1.0 for both fields is only what the getters report until a setter
	 * runs.
	 */
	public HardLimiter( CADestination machine ) throws RuntimeException {
		super( machine, "hardLimiter.asm", STACK_SIZE );
		this.maxGain=1.0f; this.recoveryRate=1.0f;
	} // constructor
	
	public synchronized void setMaxGain( float f ) {
		ByteBuffer buf = getMessageBuffer( 1 );
		buf.putFloat( f );
		sendMessage();
		maxGain = f;
	} // setMaxGain
	
	public synchronized void setParams( float maxGain, float recoveryRate ) {
		ByteBuffer buf = getMessageBuffer( 2 );
		buf.putFloat( maxGain );
		buf.putFloat( recoveryRate );
		sendMessage();
		this.maxGain = maxGain;
		this.recoveryRate = recoveryRate;
	} // setParams
	
	public synchronized float getMaxGain() { return maxGain; }
	public synchronized float getRecoveryRate() { return recoveryRate; }
	
} // class HardLimiter
