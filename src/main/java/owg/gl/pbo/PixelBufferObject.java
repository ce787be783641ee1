package owg.gl.pbo;

import com.jogamp.opengl.GL2GL3;
import com.jogamp.opengl.GLException;
import com.jogamp.opengl.util.GLBuffers;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import owg.gl.BufferUsage;
import owg.gl.ResourceImpl;

/**
 * The OpenGL PBO object representation.
 * <p>
 * Make sure to call {@link #dispose()} once this object and its mapped buffer
 * are no longer needed; a buffer that is still mapped is unmapped on disposal.
 */
public class PixelBufferObject extends ResourceImpl {
	
	public final GL2GL3 gl;

	public final int target;
	public final int pbo;
	
	protected ByteBuffer mappedBuffer = null;
	
	/**
	 * Wraps an existing buffer name without checking target; this object deletes the buffer on
	 * disposal.
	 */
	public PixelBufferObject(GL2GL3 gl, int target, int pbo) throws GLException {
		this.gl = gl;
		this.target = target;
		this.pbo = pbo;
		addDisposeTask(() -> gl.glDeleteBuffers(1, new int[] {pbo}, 0));
	}

	/**
	 * Allocates byteSize bytes; initialContents, if given, must have at least byteSize remaining
	 * bytes, checked only with assertions enabled.
	 */
	public PixelBufferObject(GL2GL3 gl, PBOType type, int byteSize, Buffer initialContents, BufferUsage usage) throws GLException {
		this.gl = gl;
		this.target = type.value;
		int[] ids = new int[1];
		gl.glGenBuffers(1, ids, 0);
		pbo = ids[0];
		gl.glBindBuffer(target, pbo);
		assert initialContents == null || GLBuffers.remainingBytes(initialContents) >= byteSize : "Insufficient data: " + GLBuffers.remainingBytes(initialContents) + " / " + byteSize;
		gl.glBufferData(target, byteSize, initialContents, usage.value);
		// Binding 0 leaves nothing bound to this target, including any PBO bound there before.
		gl.glBindBuffer(target, 0);
		addDisposeTask(() -> gl.glDeleteBuffers(1, new int[] {pbo}, 0));
	}
	
	@Override
	public void dispose() {
		// A still-mapped buffer is unmapped before deletion; the ByteBuffer from mapBuffer must
		// not be used after this.
		if (mappedBuffer != null) {
			unmapBuffer();
		}
		super.dispose();
	}
	
	/**
	 * Throws IllegalArgumentException when the target was given raw and is not a pack or unpack
	 * target.
	 */
	public PBOType getType() {
		return PBOType.of(target);
	}

	/** The {@link #target field} determines the target type of the PBO (i.e. download or upload). */
	public void bind() {
		gl.glBindBuffer(target, pbo);
	}

	/**
	 * Unbinds the PBO from its {@link #target field} target.
	 * @see #bind()
	 */
	public void unbind() {
		gl.glBindBuffer(target, 0);
	}
	
	/**
	 * Equivalent to {@link #mapBuffer(BufferAccess)} with {@link BufferAccess#READ} for download PBOs
	 * and {@link BufferAccess#WRITE} otherwise.
	 * @return
	 */
	public ByteBuffer mapBuffer() {
		return mapBuffer(target == PBOType.DOWNLOAD.value ? BufferAccess.READ : BufferAccess.WRITE);
	}
	
	/**
	 * Maps the PBO buffer for client (CPU-side) operations according to the given access (read, write, or read-write).
	 * @see #mappedBuffer
	 * @see #unmapBuffer()
	 * @param access
	 * @return
	 */
	public ByteBuffer mapBuffer(BufferAccess access) {
		// Only one mapping at a time; call unmapBuffer() first.
		if (mappedBuffer != null) {
			throw new IllegalStateException("PBO already has a mapped buffer");
		}
		bind();
		mappedBuffer = gl.glMapBuffer(target, access.value);
		// Unbinding does not end the mapping; the buffer stays mapped until glUnmapBuffer.
		unbind();
		return mappedBuffer;
	}
	
	/**
	 * Calls <tt>glUnmapBuffer</tt> on this PBO's {@link #target}.
	 */
	public boolean unmapBuffer() {
		// mappedBuffer is cleared even when glUnmapBuffer returns false, which in GL means the
		// contents became corrupt and must be written again.
		bind();
		boolean r = gl.glUnmapBuffer(target);
		mappedBuffer = null;
		unbind();
		return r;
	}
	
}
