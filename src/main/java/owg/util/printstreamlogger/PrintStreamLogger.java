/*
 * Wraps a PrintStream so that each finished line is preceded by the stack frame of the code that
 * printed it. Every write path copies its bytes into a fresh ByteBuffer and hands it to submit.
 * Submit holds unfinished lines in queue. On each newline it prints the caller frame, then the
 * queued buffers, then the current buffer up to the newline, in that order.
 */
package owg.util.printstreamlogger;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class PrintStreamLogger extends OutputStream {
	
	/**
	 * Replaces System.out with a logger that prepends the stack trace element of the caller.<br><br>
	 * <b>Warning: Uses a stack trace to find the caller of System.out!</b>
	 */
	public static void replaceOut(){
		System.setOut(createLogger(System.out));
	}
	
	public static PrintStream createLogger(final PrintStream old){
		return new PrintStream(new PrintStreamLogger(old));
	}
	
	protected final ArrayList<ByteBuffer> queue = new ArrayList<>();
	
	protected final PrintStream old;
	
	protected PrintStreamLogger(final PrintStream old) {
		this.old = old;
	}

	@Override
	public void write(final int b) throws IOException {
		submit(ByteBuffer.wrap(new byte[]{(byte)b}));
	}
	
	protected void submit(final ByteBuffer chars) throws IOException{
		byte b;
		for (int i = chars.position(); i < chars.limit(); i++){
			b = chars.get(i);
			if (b == '\n'){
				final StackTraceElement[] trace = new Throwable().getStackTrace();
				// Skip frames until the printing machinery is reached, then report the first frame outside it
				boolean ok = false;
				// The first five frames are skipped. Frames from java., sun. or
				// owg.util.logblocker. mark the printing machinery, and the first other frame
				// after one of them is printed. A trace with no such frame leaves the line without
				// a prefix.
				for (int j = 5; j < trace.length; j++){
					final String name = trace[j].getClassName();
					if (name.startsWith("java.") || name.startsWith("sun.") || name.startsWith("owg.util.logblocker.")){
						ok = true;
					}
					else if (ok){
						old.print(trace[j]);
						old.print(": ");
						break;
					}
				}
				for (int j = 0; j < queue.size(); j++){
					final ByteBuffer buf = queue.get(j);
					old.write(buf.array(), buf.position(), buf.remaining());
				}
				queue.clear();
				old.write(chars.array(), chars.position(), i + 1 - chars.position());
				// Moving position past the newline makes the next flush start after it. The final
				// hasRemaining check then queues only the unfinished tail.
				chars.position(i + 1);
			}
		}
		if (chars.hasRemaining()) queue.add(chars);
	}

	@Override
	public void write(final byte[] b) throws IOException{
		submit(ByteBuffer.wrap(b.clone()));
	}
	
	@Override
	public void write(final byte[] b, final int off, final int len) throws IOException{
		final byte[] data = new byte[len];
		System.arraycopy(b, off, data, 0, len);
		submit(ByteBuffer.wrap(data));
	}


}
