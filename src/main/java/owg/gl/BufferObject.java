/*
 * Wraps one GL buffer name with a fixed target. The allocating constructor creates and fills the
 * buffer and deletes it on dispose; the handle constructor registers no deletion.
 */
package owg.gl;

import com.jogamp.opengl.GL2GL3;
import com.jogamp.opengl.util.GLBuffers;

import java.nio.Buffer;

public class BufferObject extends ResourceImpl {
	public final GL2GL3 gl;
	public final int target;
	public final int handle;
	
	public BufferObject(GL2GL3 gl, int target, long byteSize, Buffer data, int usage) {
		this.gl = gl;
		this.target = target;
		int[] r = new int[1];
		gl.glGenBuffers(1, r, 0);
		handle = r[0];
		// Binding first makes glBufferData act on the new buffer, which stays bound to target
		// afterwards.
		gl.glBindBuffer(target, handle);
		assert(data == null || GLBuffers.remainingBytes(data) >= byteSize): "Insufficient data: "+GLBuffers.remainingBytes(data)+" / "+byteSize;
		gl.glBufferData(target, byteSize, data, usage);
		addDisposeTask(() -> {
			gl.glDeleteBuffers(1, r, 0);
		});
	}
	
	public BufferObject(GL2GL3 gl, int target, int handle) {
		this.gl = gl;
		this.target = target;
		this.handle = handle;
	}

}
