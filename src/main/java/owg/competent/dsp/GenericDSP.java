/*
 * Runs any DSP program given as a URL or file, assembled through the shared cache, and sends it
 * messages of arbitrary numbers, with floating types written as float words and all others as int
 * words.
 */
package owg.competent.dsp;

import java.io.File;
import java.net.URL;
import java.nio.ByteBuffer;

import owg.competent.machines.CADestination;
import owg.competent.util.CAUtil;

public class GenericDSP extends DSP {
	
	public GenericDSP( CADestination machine, URL programResource, int stackSize, Number... initialMessage ) throws RuntimeException {
		super( machine, getAssembler(programResource), stackSize, initialMessage );
	} // constructor
	
	public GenericDSP( CADestination machine, File programFile, int stackSize, Number... initialMessage ) throws RuntimeException {
		super( machine, getAssembler( CAUtil.toURL( programFile ) ), stackSize, initialMessage );
	} // constructor
	
	/**
	 * A call with no arguments still sends a message of zero words.
	 */
	public synchronized void sendMessage( Number... args ) {
		ByteBuffer buf = getMessageBuffer( args.length );
		append( buf, args );
		sendMessage();
	} // sendMessage
	
} // class GenericDSP
