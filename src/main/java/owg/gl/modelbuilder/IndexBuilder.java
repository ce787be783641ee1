/*
 * Collects draw indices in fixed-size direct chunks and copies them into one GPU element buffer.
 * Subclasses fix the element type and implement add. createIBO sizes the buffer from getIndexCount
 * and then has upload copy each completed chunk back to back, so it must come after all add calls.
 */
package owg.gl.modelbuilder;

import com.jogamp.opengl.GL2GL3;
import com.jogamp.opengl.util.GLBuffers;

import java.nio.Buffer;
import java.util.List;

import owg.gl.BufferUsage;
import owg.gl.DataType;
import owg.gl.IndexBufferObject;

/**
 * Stores index data for vertex arrays; allows generating
 * {@link IndexBufferObject}s.
 *
 */
public abstract class IndexBuilder<B extends Buffer> extends BufferBuilder<B> {

	public static final int DEFAULT_BUFFER_SIZE = 128;

	protected final int bufferSize;
	public final DataType dataType;

	public IndexBuilder(DataType dataType, int bufferSize) {
		this.bufferSize = bufferSize;
		this.dataType = dataType;
	}

	@Override
	protected B newBuffer(int minimumCapacity) {
		// Every chunk holds bufferSize indices of dataType.
		@SuppressWarnings("unchecked")
		B buffer = (B)GLBuffers.newDirectGLBuffer(dataType.value, bufferSize);
		return buffer;
	}

	/**
	 * @return The number of indices currently defined.
	 */
	public abstract int getIndexCount();

	public abstract void add(int index) throws IllegalArgumentException;

	public IndexBufferObject createIBO(GL2GL3 gl, BufferUsage usage) {
		// The buffer is created empty, with dataType.size × index count bytes (300 UNSIGNED_INT
		// indices take 1200 bytes), and is then filled by upload.
		var ibo = new IndexBufferObject(gl, dataType.size*getIndexCount(), null, usage);
		upload(ibo);
		return ibo;
	}

	protected void upload(IndexBufferObject ibo) {
		// getBuffers flips and closes the open chunk, so any later add starts a fresh chunk.
		List<B> buffers = getBuffers();
		long dstOffset = 0;

		ibo.gl.glBindBuffer(GL2GL3.GL_ELEMENT_ARRAY_BUFFER, ibo.handle);
		for (Buffer src : buffers) {
			// After the flip, limit counts elements, so it is scaled by the element size; offsets
			// accumulate so each chunk lands right after the previous one.
			long subSize = (long)dataType.size * (long)src.limit();
			ibo.gl.glBufferSubData(GL2GL3.GL_ELEMENT_ARRAY_BUFFER, dstOffset, subSize, src);
			dstOffset += subSize;
		}
	}
}
