package owg.gl;

import com.jogamp.common.nio.PointerBuffer;
import com.jogamp.opengl.GL2GL3;
import com.jogamp.opengl.util.GLBuffers;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Represents a drawing action
 *
 */
public interface DrawCommand {
	/**
	 * Bind the IndexBufferObject and draw the primitives stored in it.
	 * @param ibo The target ibo
	 * @param mode The primitive type to use
	 * @param count The number of elements to draw
	 * @param type The type of index data to read
	 * @param byteOffset The byte offset at which to start reading indices
	 */
	public static DrawCommand drawElements(IndexBufferObject ibo, PrimitiveType mode, int count, DataType type, long byteOffset)
	{ return drawElements(ibo.handle, mode.value, count, type.value, byteOffset); }

	/**
	 * Bind the IndexBufferObject and draw the primitives stored in it.
	 * @param indexBufferObject Value of the index buffer object.
	 * @param mode The primitive type to use
	 * @param count The number of elements to draw
	 * @param type The type of index data to read
	 * @param byteOffset The byte offset at which to start reading indices
	 */
	public static DrawCommand drawElements(int indexBufferObject, int mode, int count, int type, long byteOffset)
	{ return new DrawElements(indexBufferObject, mode, count, type, byteOffset); }

	public static class DrawElements implements DrawCommand {
		public final int indexBufferObject;
		public final int mode;
		public final int count;
		public final int type;
		public final long byteOffset;

		public DrawElements(int indexBufferObject, int mode, int count, int type, long byteOffset) {
			this.indexBufferObject = indexBufferObject;
			this.mode = mode;
			this.count = count;
			this.type = type;
			this.byteOffset = byteOffset;
		}

		@Override
		public void invoke(GL2GL3 gl) {
			// The element array binding belongs to the bound VAO, so a VAO must be bound, and this
			// call replaces its index buffer on every draw.
			gl.glBindBuffer(GL2GL3.GL_ELEMENT_ARRAY_BUFFER, indexBufferObject);

			gl.glDrawElements(mode, count, type, byteOffset);
		}
	}

	/**
	 * Draw slices out of the ibo using the corresponding mode, size, and type args.
	 * @param indexBufferObject Value of the index buffer object.
	 * @param mode The primitive type to use
	 * @param count The number of indices to draw for each slice
	 * @param type The type of the indices
	 * @param indices The byte offset of the first index of each slice
	 * @param drawCount The number of slices
	 */
	public static DrawCommand multiDrawElements(int indexBufferObject, int mode, IntBuffer count, int type, PointerBuffer indices, int drawCount)
	{ return new MultiDrawElements(indexBufferObject, mode, count, type, indices, drawCount); }

	/**
	 * Draw slices out of the ibo using the corresponding mode, size, and type args.
	 * @param mode The primitive type to use
	 * @param ibo The target ibo
	 * @param indexType The data type used for indexing.
	 * @param slices The slices of data to draw. Slice.start and Slice.length are counted in indices.
	 */
	public static DrawCommand multiDrawElements(PrimitiveType mode, IndexBufferObject ibo, DataType indexType, ArrayList<Slice> slices)
	{
		// An empty list draws nothing. A single slice skips the direct buffers and uses a plain
		// glDrawElements.
		if(slices.isEmpty()) return DrawCommand.NO_OP;
		if(slices.size() == 1) {
			Slice s = slices.iterator().next();
			// Offsets are in bytes, so index positions are scaled by the index size: start 10 with
			// UNSIGNED_SHORT gives offset 20.
			return drawElements(ibo, mode, s.length, indexType, s.start*indexType.size);
		}
		final int count = slices.size();
		// Each PointerBuffer entry is pointer-sized and is read by glMultiDrawElements as a byte
		// offset into the bound index buffer.
		PointerBuffer start = PointerBuffer.allocateDirect(count);
		IntBuffer length = GLBuffers.newDirectIntBuffer(count);
		for(Slice s: slices) {
			start.put(s.start*indexType.size);
			length.put(s.length);
		}
		// Every slot was filled, so rewind and flip both leave position 0 and limit count here.
		start.rewind();
		length.flip();
		return multiDrawElements(ibo.handle, mode.value, length, indexType.value, start, count);
	}

	public static class MultiDrawElements implements DrawCommand {
		public final int indexBufferObject;
		public final int mode;
		public final int type;
		public final int drawCount;
		/**
		 * Both buffers are read on every invoke, so they must keep drawCount entries from their
		 * position for as long as the command is reused.
		 */
		public final IntBuffer count;
		public final PointerBuffer indices;

		public MultiDrawElements(int indexBufferObject, int mode, IntBuffer count, int type, PointerBuffer indices, int drawCount) {
			this.indexBufferObject = indexBufferObject;
			this.mode = mode;
			this.count = count;
			this.type = type;
			this.indices = indices;
			this.drawCount = drawCount;
		}

		@Override
		public void invoke(GL2GL3 gl) {
			gl.glBindBuffer(GL2GL3.GL_ELEMENT_ARRAY_BUFFER, indexBufferObject);

			gl.glMultiDrawElements(mode, count, type, indices, drawCount);
		}
	}

	public static class Slice {
		public final int start;
		public final int length;
		public Slice(int start, int length) {
			this.start = start;
			this.length = length;
		}
	}
	
	/**
	 * Draw the slices out of the bound vertex data using the `start` and `length` recorded in the slices.
	 * @param mode The primitive type to use
	 * @param slices The slices of data to draw. Slice.start and Slice.length are counted in vertices.
	 */
	public static DrawCommand multiDrawArrays(PrimitiveType mode, Collection<Slice> slices) {
		// Empty and single-slice collections avoid allocating direct buffers.
		if(slices.isEmpty()) return DrawCommand.NO_OP;
		if(slices.size() == 1) {
			Slice s = slices.iterator().next();
			return drawArrays(mode, s.start, s.length);
		}
		final int count = slices.size();
		IntBuffer start = GLBuffers.newDirectIntBuffer(count);
		IntBuffer length = GLBuffers.newDirectIntBuffer(count);
		// Slices are copied in iteration order, which fixes the order in which they are drawn.
		for(Slice s: slices) {
			start.put(s.start);
			length.put(s.length);
		}
		start.flip();
		length.flip();
		return multiDrawArrays(mode.value, start, length, count);
	}

	public static DrawCommand multiDrawArrays(PrimitiveType mode, Slice... slices) { return multiDrawArrays(mode, Arrays.asList(slices)); }

	/**
	 * Draw `count` slices out of the bound vertex data using the corresponding `start` and `length` entries.
	 * @param mode The primitive type to use
	 */
	public static DrawCommand multiDrawArrays(int mode, IntBuffer start, IntBuffer length, int count) { return new MultiDrawArrays(mode, start, length, count); }

	public static class MultiDrawArrays implements DrawCommand {
		public final int mode;
		public final IntBuffer start;
		public final IntBuffer length;
		public final int count;

		public MultiDrawArrays(int mode, IntBuffer start, IntBuffer length, int count) {
			this.mode = mode;
			this.start = start;
			this.length = length;
			this.count = count;
		}

		@Override
		public void invoke(GL2GL3 gl) {
			// Nothing is bound here; the draw reads whatever VAO and array buffers are bound when
			// invoked.
			gl.glMultiDrawArrays(mode, start, length, count);
		}
	}

	/**
	 * Draw `count` vertices out of the bound vertex data starting at `first`.
	 * @param mode The primitive type to use
	 * @param first The index of the first vertex to be rendered
	 * @param count The number of vertices to render
	 */
	public static DrawCommand drawArrays(int mode, int first, int count) { return new DrawArrays(mode, first, count); }

	/**
	 * Draw `count` vertices out of the bound vertex data starting at `first`.
	 * @param mode The primitive type to use
	 * @param first The index of the first vertex to be rendered
	 * @param count The number of vertices to render
	 */
	public static DrawCommand drawArrays(PrimitiveType mode, int first, int count)
	{ return drawArrays(mode.value, first, count); }

	/**
	 * Represents a call to gl.glDrawArrays(...)
	 */
	public static class DrawArrays implements DrawCommand {
		public final int mode;
		public final int first;
		public final int count;

		public DrawArrays(int mode, int first, int count) {
			this.mode = mode;
			this.first = first;
			this.count = count;
		}

		@Override
		public void invoke(GL2GL3 gl) {
			gl.glDrawArrays(mode, first, count);
		}
	}
	
	public static class NoOp implements DrawCommand {
		@Override
		public void invoke(GL2GL3 gl) {
			
		}
	}
	
	/**
	 * Shared stateless instance returned for empty slice lists.
	 */
	public static final DrawCommand NO_OP = new NoOp();
	
	/**
	 * Invokes gl draw commands on the gl context.
	 * @param gl The gl context
	 */
	public void invoke(GL2GL3 gl);
}
