package owg.gl.modelbuilder;

import com.jogamp.opengl.GL2GL3;
import com.jogamp.opengl.util.GLBuffers;

import java.nio.Buffer;
import java.util.List;

import owg.gl.AttribArray;
import owg.gl.BufferUsage;
import owg.gl.DataType;
import owg.gl.VertexBufferObject;
import owg.util.autoname.AutoName;

/**
 * Stores various types of vertex attribute data, and is converted into GPU buffer objects
 * for rendering.
 *
 */
public abstract class AttribBuilder<B extends Buffer> extends BufferBuilder<B> {

	static {
		AutoName.addLibraryClass(AttribBuilder.class);
	}

	/**
	 * Size of each new buffer in units of vertices.
	 */
	public static final int DEFAULT_BUFFER_SIZE = 256;

	protected final int bufferSize;

	/**
	 * Bound while generating vertex arrays.
	 */
	public final int attributeIndex;
	/**
	 * Number of values per vertex attributes.
	 */
	public final int componentCount;
	/**
	 * Type of components.
	 */
	public final DataType dataType;
	/**
	 * Whether integer values are normalized into 0...1 or -1...1
	 */
	public final boolean normalized;

	protected int vertexCount = 0;

	public AttribBuilder(int attributeIndex, int componentCount, DataType dataType, boolean normalized, int bufferSize) {
		this.bufferSize = bufferSize;
		this.attributeIndex = attributeIndex;
		assert componentCount >= 0 && componentCount <= 4 : "Invalid elementCount: "+componentCount;
		this.componentCount = componentCount;
		this.dataType = dataType;
		this.normalized = normalized;
	}

	@Override
	protected B newBuffer(int minimumCapacity) {
		@SuppressWarnings("unchecked")
		B buffer = (B)GLBuffers.newDirectGLBuffer(dataType.value, componentCount*bufferSize);
		return buffer;
	}

	/**
	 * Adds the current value to the buffer and returns the vertex's index.
	 * @return The vertex's index.
	 */
	public int commit() {
		// Space for a full vertex is requested, so a vertex is never split across two buffers.
		commitImpl(getBuffer(componentCount));
		// Returns the index before incrementing, so the first vertex is 0.
		return vertexCount++;
	}

	/**
	 * Writes the current value into the given buffer.
	 */
	protected abstract void commitImpl(B buffer);

	/**
	 * @return The number of vertices committed so far
	 */
	public int getVertexCount() {return vertexCount;}

	public VertexBufferObject createVBO(GL2GL3 gl, BufferUsage usage) {
		// Exact size of the committed data: for example, 100 vertices of 3 floats take 4 * 3 * 100
		// = 1200 bytes.
		var vbo = new VertexBufferObject(gl, dataType.size*componentCount*vertexCount, null, usage);
		upload(vbo);
		return vbo;
	}

	protected void upload(VertexBufferObject vbo) {
		List<B> buffers = getBuffers();
		long dstOffset = 0;

		vbo.gl.glBindBuffer(GL2GL3.GL_ARRAY_BUFFER, vbo.handle);
		for (Buffer src : buffers) {
			// After the flip, limit is the number of elements written, so only filled data is
			// uploaded. Buffers are placed back to back in commit order.
			long subSize = (long)dataType.size * (long)src.limit();
			vbo.gl.glBufferSubData(GL2GL3.GL_ARRAY_BUFFER, dstOffset, subSize, src);
			dstOffset += subSize;
		}
	}
	public AttribArray createAttribArray(VertexBufferObject vbo) {
		return new AttribArray(vbo, attributeIndex, componentCount, dataType, normalized, 0, 0);
	}
}
