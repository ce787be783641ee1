package owg.gl.modelbuilder;

import java.nio.Buffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Allows creating resources with arbitrarily many elements without using excessive
 * continuous space.
 */
public abstract class BufferBuilder<B extends Buffer> {

	/**
	 * List of completed buffers.
	 */
	protected final ArrayList<B> buffers = new ArrayList<>();
	/**
	 * The buffer currently having content added.
	 */
	protected B current = null;

	protected abstract B newBuffer(int minimumCapacity);

	/**
	 * @param minimumRemaining Number of elements which must fit in the returned buffer.
	 */
	protected B getBuffer(int minimumRemaining) {
		// Buffers are created lazily, so an empty builder holds no buffers.
		if (current == null) {
			current = newBuffer(minimumRemaining);
		} else if (current.remaining() < minimumRemaining) {
			// Not enough space remaining
			current.flip();
			buffers.add(current);
			current = newBuffer(minimumRemaining);
		}
		return current;
	}

	/**
	 * Returns all buffers added.
	 */
	protected List<B> getBuffers() {
		// Completes the partial buffer. Afterwards current is null, so a later write starts a new
		// buffer.
		if (current != null) {
			// Mark the current buffer full and complete it
			current.flip();
			buffers.add(current);
			current = null;
		}
		return buffers;
	}
}
