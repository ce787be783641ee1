/*
 * Stereo reverb whose parameters live in the reverb.asm program and are changed by messages of
 * alternating words: an int parameter index followed by a float value. Each setter writes its
 * index and value through getMessageBuffer and sendMessage, then copies the value into a field so
 * the getters answer without querying the program. Setters and getters all synchronize on the
 * instance, so two threads never write the shared message buffer at once.
 */
package owg.competent.dsp;

import java.nio.ByteBuffer;

import owg.competent.machines.CADestination;

public class Freeverb extends DSP {
	
	protected static final int STACK_SIZE = 256;
	/**
	 * Parameter indices sent as the int word before each value; MUTE is sent on its own, with no
	 * value after it.
	 */
	protected static final int MUTE = 0;
	protected static final int ROOM_SIZE = 1;
	protected static final int DAMP = 2;
	protected static final int WET = 3;
	protected static final int DRY = 4;
	protected static final int WIDTH = 5;
	protected static final int FREEZE_MODE = 6;
	
	protected float roomSize,damp,wet,dry,width;
	protected boolean freezeMode;
	
	public Freeverb(
			CADestination destination,
			float roomSize,
			float damp,
			float wet,
			float dry,
			float width,
			boolean freezeMode ) throws RuntimeException {
		// The indices are boxed Integers and the values are floats, so append writes six int/float
		// pairs, 12 words in all; freezeMode travels as 1.0f or 0.0f.
		super( destination, "reverb.asm", STACK_SIZE, ROOM_SIZE,roomSize, DAMP,damp, WET,wet, DRY,dry, WIDTH,width, FREEZE_MODE,(freezeMode ? 1.0f : 0.0f) );
		this.roomSize = roomSize;
		this.damp = damp;
		this.wet = wet;
		this.dry = dry;
		this.width = width;
		this.freezeMode = freezeMode;
	} // constructor
	
	/**
	 * Sends no initial message; the values set here are only what the getters report until a
	 * setter runs, and they are not pushed to the program.
	 */
	public Freeverb( CADestination destination ) throws RuntimeException {
		super( destination, "reverb.asm", STACK_SIZE );
		roomSize = 0.5f; damp = 0.5f;
		wet = 0.33f; dry = 0.33f;
		width = 1.0f; freezeMode = false;
	} // constructor
	
	public synchronized void mute() {
		ByteBuffer buf = getMessageBuffer( 1 );
		buf.putInt( MUTE );
		sendMessage();
	} // mute
	
	public synchronized void setRoomSize( float f ) {
		ByteBuffer buf = getMessageBuffer( 2 );
		buf.putInt( ROOM_SIZE );
		buf.putFloat( f );
		sendMessage();
		roomSize = f;
	} // setRoomSize
	public synchronized float getRoomSize() { return roomSize; }
	
	public synchronized void setDamp( float f ) {
		ByteBuffer buf = getMessageBuffer( 2 );
		buf.putInt( DAMP );
		buf.putFloat( f );
		sendMessage();
		damp = f;
	} // setDamp
	public synchronized float getDamp() { return damp; }
	
	public synchronized void setWet( float f ) {
		ByteBuffer buf = getMessageBuffer( 2 );
		buf.putInt( WET );
		buf.putFloat( f );
		sendMessage();
		wet = f;
	} // setWet
	public synchronized float getWet() { return wet; }
	
	public synchronized void setDry( float f ) {
		ByteBuffer buf = getMessageBuffer( 2 );
		buf.putInt( DRY );
		buf.putFloat( f );
		sendMessage();
		dry = f;
	} // setDry
	public synchronized float getDry() { return dry; }

	public synchronized void setWidth( float f ) {
		ByteBuffer buf = getMessageBuffer( 2 );
		buf.putInt( WIDTH );
		buf.putFloat( f );
		sendMessage();
		width = f;
	} // setWidth
	public synchronized float getWidth() { return width; }
	
	public synchronized void setFreezeMode( boolean f ) {
		ByteBuffer buf = getMessageBuffer( 2 );
		buf.putInt( FREEZE_MODE );
		buf.putFloat( f ? 1.0f : 0.0f );
		sendMessage();
		freezeMode = f;
	} // setFreezeMode
	public synchronized boolean getFreezeMode() { return freezeMode; }
	
	public synchronized void setParams( boolean mute, float roomSize, float damp, float wet, float dry, float width, boolean freezeMode ) {
		// With mute the message is MUTE followed by six pairs, 1 + 12 = 13 words; without it the
		// message is 12 words.
		ByteBuffer buf = getMessageBuffer( mute ? 13 : 12 );
		if ( mute )
			buf.putInt( MUTE );
		buf.putInt( ROOM_SIZE );
		buf.putFloat( roomSize );
		buf.putInt( DAMP );
		buf.putFloat( damp );
		buf.putInt( WET );
		buf.putFloat( wet );
		buf.putInt( DRY );
		buf.putFloat( dry );
		buf.putInt( WIDTH );
		buf.putFloat( width );
		buf.putInt( FREEZE_MODE );
		buf.putFloat( freezeMode ? 1.0f : 0.0f );
		sendMessage();
		this.roomSize = roomSize;
		this.damp = damp;
		this.wet = wet;
		this.dry = dry;
		this.width = width;
		this.freezeMode = freezeMode;
	} // setParams
	
} // class Freeverb
