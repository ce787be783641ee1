package owg.gl;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2GL3;

import java.nio.Buffer;

/**
 * Extension of BufferObject to specialize for GL_ARRAY_BUFFER
 */
public class VertexBufferObject extends BufferObject{

	/**
	 * Creates a new VertexBufferObject, see {@link BufferObject#BufferObject(GL2GL3, int, long, Buffer, int)}
	 * 
	 * @param gl The OpenGL Context
	 * @param byteSize The size of the buffer
	 * @param data Optional data to populate the buffer with
	 * @param usage The buffer usage (see {@link BufferUsage} and  {@link BufferObject#BufferObject(GL2GL3, int, long, Buffer, int)})
	 */
	public VertexBufferObject(GL2GL3 gl, long byteSize, Buffer data, BufferUsage usage) {
		// The enum is converted to its raw GL usage value and passed on.
		this(gl, byteSize, data, usage.value);
	}
	
	/**
	 * Creates a new VertexBufferObject. Used from {@link #VertexBufferObject(GL2GL3, long, Buffer, BufferUsage)}.
	 * @param gl The OpenGL Context
	 * @param byteSize The size of the buffer
	 * @param data Optional data to populate the buffer with
	 * @param usage The buffer usage (see {@link BufferUsage} and {@link BufferObject#BufferObject(GL2GL3, int, long, Buffer, int)})
	 */
	public VertexBufferObject(GL2GL3 gl, long byteSize, Buffer data, int usage) {
		// All constructors fix the target to GL_ARRAY_BUFFER; only size, initial data and usage
		// vary.
		super(gl, GL.GL_ARRAY_BUFFER, byteSize, data, usage);
	}

	/**
	 * Creates a new VertexBufferObject to represent the given already existing buffer object and
	 * take ownership of the buffer
	 * 
	 * @param gl The OpenGL context
	 * @param handle The buffer's handle
	 */
	public VertexBufferObject(GL2GL3 gl, int handle) {
		// An existing handle is wrapped with the same fixed array target.
		super(gl, GL.GL_ARRAY_BUFFER, handle);
	}

	
}
