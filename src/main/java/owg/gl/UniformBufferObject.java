/*
 * A BufferObject fixed to GL_UNIFORM_BUFFER; the BufferUsage overload passes its value, and the
 * handle constructor adopts an existing buffer without registering deletion.
 */
package owg.gl;

import com.jogamp.opengl.GL2GL3;

import java.nio.Buffer;

public class UniformBufferObject extends BufferObject {

	public UniformBufferObject(GL2GL3 gl, long byteSize, Buffer data, BufferUsage usage) {
		this(gl, byteSize, data, usage.value);
	}
	
	public UniformBufferObject(GL2GL3 gl, long byteSize, Buffer data, int usage) {
		super(gl, GL2GL3.GL_UNIFORM_BUFFER, byteSize, data, usage);
	}
	
	public UniformBufferObject(GL2GL3 gl, int handle) {
		super(gl, GL2GL3.GL_UNIFORM_BUFFER, handle);
	}
}
