/*
 * Base for effects that run a small assembled program on an audio destination's DSP and talk to it
 * through messages of 4-byte words. A constructor gets bytecode and a line table, either given
 * directly or assembled from a source resource through the shared getAssembler cache. It then
 * installs them with CompetentAudio.CA.setDSP together with an optional initial message.
 * Subclasses change parameters by calling getMessageBuffer, writing words into the returned buffer
 * and then calling sendMessage, in that order. printAndGetError reads back the native error state
 * and reports it against the program's source lines.
 */
package owg.competent.dsp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

import owg.competent.CAErrorCode;
import owg.competent.CompetentAudio;
import owg.competent.DSPErrorCode;
import owg.competent.DSPErrorState;
import owg.competent.machines.CADestination;
import owg.competent.util.CAUtil;
import owg.risvm.Assembler;
import owg.risvm.LineTable;
import owg.risvm.tokens.Register;

public abstract class DSP {
	
	// convert between integer or float
	// create new buffer if necessary
	protected static ByteBuffer messageBuffer(Number... message) {
		// An empty message yields null rather than an empty buffer; the constructors check for
		// null so they can pass a zero word count to setDSP.
		if ( message.length == 0 )
			return null;
		// Each number takes one 4-byte word, so three numbers need 12 bytes. The direct buffer
		// uses native byte order, the same order the Assembler is given in getAssembler.
		ByteBuffer buf = ByteBuffer.allocateDirect( message.length*4 );
		buf.order( ByteOrder.nativeOrder() );
		append( buf, message );
		// Flipping sets the limit to the bytes written, so limit()/4 later gives the word count.
		buf.flip();
		return buf;
	} // messageBuffer
	
	// convert between integer or float
	// append to an existing buffer
	protected static void append( ByteBuffer buf, Number... message ) {
		for ( Number element : message ) {
			// Float, Double and BigDecimal become 32-bit floats, and every other Number, including
			// Long, is cut to a 32-bit int; so the pair (1, 0.5f) is written as int 1 followed by
			// float 0.5.
			if ( element instanceof Float || element instanceof Double || element instanceof BigDecimal )
				buf.putFloat( element.floatValue() );
			else
				buf.putInt( element.intValue() );
		}
	} // append ByteBuffer with message
	
	/**
	 * Cache of assembled programs keyed by source URL, filled by getAssembler and shared by every
	 * DSP for the life of the class.
	 */
	protected static HashMap<URL,Assembler> programs = new HashMap<>();
	/**
	 * Pads numbers to at least three digits using English symbols, so 7 formats as "007".
	 */
	protected static DecimalFormat fmt3 = new DecimalFormat( "000", DecimalFormatSymbols.getInstance( Locale.ENGLISH ) );
	
	protected final String name;
	protected final CADestination machine;
	protected final LineTable lineTable;
	protected final ByteBuffer program;
	/**
	 * Reused for every outgoing message; it starts as the initial message or null and is replaced
	 * by getMessageBuffer when it is too small.
	 */
	protected ByteBuffer messageBuffer;
	
	/**
	 * Installs the given bytecode directly; the program's limit is its size in bytes, and both
	 * that size and stackSize are narrowed to short, so only values up to 32767 pass through
	 * unchanged.
	 */
	protected DSP( CADestination machine, String programName, LineTable lineTable, ByteBuffer program, int stackSize, Number... initialMessage ) throws RuntimeException {
		assert machine != null;
		this.machine = machine;
		this.name = programName;
		this.messageBuffer = messageBuffer( initialMessage );
		this.lineTable = lineTable;
		this.program = program;
		if ( this.messageBuffer == null )
			CompetentAudio.CA.setDSP( machine.getHandle(), (short)program.limit(), program, (short)stackSize, 0, null );
		else
			CompetentAudio.CA.setDSP( machine.getHandle(), (short)program.limit(), program, (short)stackSize, this.messageBuffer.limit()/4, this.messageBuffer.asIntBuffer() );
	} // DSP constructor
	
	protected DSP( CADestination machine, Assembler assembler, int stackSize, Number... initialMessage ) throws RuntimeException {
		this( machine, assembler.fname, assembler.lineTable, assembler.bytecode.buffer, stackSize, initialMessage );
	} // DSP constructor
	
	/**
	 * Loads the program by resource name relative to the concrete subclass and assembles it on
	 * first use; an IOException while reading comes out of getAssembler as a RuntimeException.
	 */
	protected DSP( CADestination machine, String programResource, int stackSize, Number... initialMessage ) throws RuntimeException {
		assert machine != null;
		this.machine = machine;
		this.name = programResource;
		this.messageBuffer = messageBuffer( initialMessage );
		URL res = CAUtil.getResource( getClass(), programResource );
		Assembler assembler = getAssembler( res );
		this.lineTable = assembler.lineTable;
		this.program = assembler.bytecode.buffer;
		if ( this.messageBuffer == null )
			CompetentAudio.CA.setDSP( machine.getHandle(), (short)this.program.limit(), this.program, (short)stackSize, 0, null );
		else
			CompetentAudio.CA.setDSP( machine.getHandle(), (short)this.program.limit(), this.program, (short)stackSize, this.messageBuffer.limit()/4, this.messageBuffer.asIntBuffer() );
	} // DSP constructor
	
	/**
	 * Returns the cached Assembler for a URL, or else assembles the source line by line, calls
	 * finish and caches the result. Later DSPs built from the same URL share its bytecode buffer
	 * and line table, and a failed read is never cached.
	 */
	public static Assembler getAssembler( URL programResource ) throws RuntimeException {
		Assembler assembler = programs.get( programResource );
		if ( assembler == null ) {
			assembler = new Assembler( programResource.getPath(), ByteOrder.nativeOrder() );
			
			InputStream in = null;
			try {
				in = programResource.openStream();
				BufferedReader br = new BufferedReader( new InputStreamReader(in) );
				String line;
				while ( ( line = br.readLine() ) != null )
					assembler.processLine( line );
				assembler.finish();
			} catch ( IOException err ) {
				throw new RuntimeException( err );
			} finally {
				// Runs on both success and failure; in is still null here if openStream threw.
				CAUtil.close( in );
			}
			
			programs.put( programResource, assembler );
		}//if
		return assembler;
	} // getAssembler
	
	/**
	 * Returns a buffer at position zero with room for argCount words. It allocates a new direct
	 * buffer when none exists or the current capacity is too small; otherwise it rewinds the same
	 * buffer and cuts its limit to argCount*4. Writing more than argCount words throws
	 * BufferOverflowException.
	 */
	protected ByteBuffer getMessageBuffer( int argCount ) {
		int minimumSize = argCount * 4;
		if ( messageBuffer == null ) {
			messageBuffer = ByteBuffer.allocateDirect( minimumSize );
			messageBuffer.order( ByteOrder.nativeOrder() );
		}
		else if ( messageBuffer.capacity()<minimumSize ) {
			messageBuffer = ByteBuffer.allocateDirect( minimumSize );
			messageBuffer.order( ByteOrder.nativeOrder() );
		}
		else {
			messageBuffer.rewind();
			messageBuffer.limit( minimumSize );
		}
		return messageBuffer;
	} // getMessageBuffer
	
	protected void sendMessage() {
		// Flipping turns the bytes just written into the message, so the count sent is the number
		// of words actually written, not argCount.
		messageBuffer.flip();
		CompetentAudio.CA.sendDSPMessage( machine.getHandle(), messageBuffer.limit()/4, messageBuffer );
	} // sendMessage
	
	/**
	 * Returns NO_ERROR when the native side reports no error state; otherwise it prints the name,
	 * code, routine, registers and stack trace to stream and returns the code.
	 */
	public DSPErrorCode printAndGetError( PrintStream stream ) {
		DSPErrorState err = CompetentAudio.CA.getDSPError( machine.getHandle() );
		if ( err == null )
			return DSPErrorCode.NO_ERROR;
		
		stream.println( "Error in DSP program: " + name );
		stream.println( "Error code: " + err.code );
		stream.println( "Routine: " + err.routine );
		// For these two codes R0 holds an error value. A value strictly between 0 and the size of
		// dspErrorCodes is shown by name from that list; otherwise it is tried as a CAErrorCode,
		// and printed raw if that fails.
		if ( err.code == DSPErrorCode.ERROR_INTERRUPT || err.code == DSPErrorCode.RETURNED_ERROR ) {
			if ( 0<err.registers[0] && err.registers[0]<CompetentAudio.CA.dspErrorCodes.size() )
				stream.println( Register.R0 + ": " + CompetentAudio.CA.dspErrorCodes.get( err.registers[0] ) );
			else {
				CAErrorCode rerr = CAErrorCode.getErrorOrNull( err.registers[0] );
				if ( rerr == null )
					stream.println( Register.R0 + ": " + err.registers[0] );
				else
					stream.println( Register.R0 + ": " + rerr );
			}
		}
		else
			stream.println( Register.R0 + ": " + err.registers[0] );
		// Registers are printed in the enum's order, indexing err.registers by position.
		Register regs[] = Register.values();
		for ( int i=0 ; i<regs.length ; i++ )
			stream.println( regs[i] + ": " + err.registers[i] );
		stream.println( "Stack trace (deepest call first):" );
		// Without a line table the raw addresses are printed; with one, each address is mapped to
		// its source line.
		if ( lineTable == null )
			for ( int i=0 ; i<err.stackTrace.length ; i++ )
				stream.println( err.stackTrace[i] );
		else
			for ( int i=0 ; i<err.stackTrace.length ; i++ )
				stream.println( lineTable.getLine( err.stackTrace[i] ) );
		
		return err.code;
	} // printAndGetError

} // class DSP
