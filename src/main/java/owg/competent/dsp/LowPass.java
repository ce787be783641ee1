/*
 * Runs lowpass.asm and sets it with messages of bare float words: one word for cutoff alone, or
 * two for cutoff then resonance, in the order setParams writes them.
 */
package owg.competent.dsp;

import java.nio.ByteBuffer;

import owg.competent.machines.CADestination;

/**
 * A simple low pass filter with adjustable cutoff and resonance.
 */
public class LowPass extends DSP {
	
	protected static final int STACK_SIZE = 256;
	
	protected float cutoff, resonance;
	
	public LowPass( CADestination machine, float cutoff, float resonance ) throws RuntimeException {
		super( machine, "lowpass.asm", STACK_SIZE, cutoff, resonance );
		this.cutoff = cutoff;
		this.resonance = resonance;
	} // constructor
	
	/**
	 * Sends no initial message; 440 and 4.4 are only the values the getters report until a setter
	 * runs.
	 */
	public LowPass( CADestination machine ) throws RuntimeException {
		super( machine, "lowpass.asm", STACK_SIZE );
		this.cutoff=440.0f; this.resonance=4.4f;
	} // constructor
	
	/**
	 * Sends a one-word message and leaves the resonance field unchanged.
	 */
	public synchronized void setCutoff( float f ) {
		ByteBuffer buf = getMessageBuffer( 1 );
		buf.putFloat( f );
		sendMessage();
		cutoff = f;
	} // setCutoff
	
	public synchronized void setParams( float cutoff, float resonance ) {
		ByteBuffer buf = getMessageBuffer( 2 );
		buf.putFloat( cutoff );
		buf.putFloat( resonance );
		sendMessage();
		this.cutoff = cutoff;
		this.resonance = resonance;
	} // setParams
	
	public synchronized float getCutoff() { return cutoff; }
	public synchronized float getResonance() { return resonance; }
	
} // class LowPass
