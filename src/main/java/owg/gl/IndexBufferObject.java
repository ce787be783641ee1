/*
 * A BufferObject fixed to GL_ELEMENT_ARRAY_BUFFER, whose handle DrawCommand binds before drawing;
 * the handle constructor adopts an existing buffer without registering its deletion.
 */
package owg.gl;

import com.jogamp.opengl.GL2GL3;

import java.nio.Buffer;

public class IndexBufferObject extends BufferObject {
	
	public IndexBufferObject(GL2GL3 gl, long byteSize, Buffer data, BufferUsage usage) {
		this(gl, byteSize, data, usage.value);
	}
	
	public IndexBufferObject(GL2GL3 gl, long byteSize, Buffer data, int usage) {
		super(gl, GL2GL3.GL_ELEMENT_ARRAY_BUFFER, byteSize, data, usage);
	}

	public IndexBufferObject(GL2GL3 gl, int handle) {
		super(gl, GL2GL3.GL_ELEMENT_ARRAY_BUFFER, handle);
	}

}
