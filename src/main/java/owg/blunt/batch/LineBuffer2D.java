/*
 * Batches 2D line vertices (float xy position plus four color bytes) into pooled GPU buffers.
 * putVertex appends to whichever Buf ensureCapacity returns and raises both that Buf's count and
 * the total. render uploads the filled part of each used Buf and draws it as LINES. putRectangle
 * builds an outline from four separate segments.
 */
package owg.blunt.batch;

import com.jogamp.opengl.GL2GL3;
import com.jogamp.opengl.util.GLBuffers;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import owg.gl.AttribArray;
import owg.gl.BufferUsage;
import owg.gl.DataType;
import owg.gl.DrawCommand;
import owg.gl.PrimitiveType;
import owg.gl.VertexArrayObject;
import owg.gl.VertexBufferObject;
import owg.gl.shader.ShaderProgram;
import owg.gl.shader.VertexAttribute;
import owg.gl.shaderparam.ShaderParameter;
import owg.util.color.ARGB;
import owg.util.math.Vec2D;

/**
 * For {@link PrimitiveType#LINES}. Position:xy Color:rgba
 */
public class LineBuffer2D extends GeometryBuffer<LineBuffer2D.Buf>
{

	public class Buf implements GeometryBuffer.Buf
	{
		public final FloatBuffer v;
		public final ByteBuffer c;
		public final VertexBufferObject vbo;
		public final VertexBufferObject cbo;
		public final VertexArrayObject vao;
		public final int capacity;
		protected int vertexCount = 0;
		// data is uploaded to the GPU on render only if changed, i.e. if putVertex was used.
		public boolean modified = true;

		public Buf(final int batchSize)
		{
			final int primitiveSize = 2;
			// Capacity counts vertices at two per line, so newBuffer's 128 gives 256 vertices, 512
			// floats and 1024 color bytes.
			capacity = batchSize * primitiveSize;
			v = GLBuffers.newDirectFloatBuffer(capacity * 2); // xy
			c = GLBuffers.newDirectByteBuffer(capacity * 4); // rgba uint8 normalized
			vbo = new VertexBufferObject(gl, Float.BYTES * v.capacity(), null, BufferUsage.DYNAMIC_DRAW);
			bindDisposal(vbo);
			cbo = new VertexBufferObject(gl, Byte.BYTES * c.capacity(), null, BufferUsage.DYNAMIC_DRAW);
			bindDisposal(cbo);
			vao = new VertexArrayObject(gl, new DrawCommand()
			{
				@Override
				public void invoke(final GL2GL3 g)
				{
					// Draws only the vertices written since the last clear, not the whole
					// capacity.
					g.glDrawArrays(PrimitiveType.LINES.value, 0, vertexCount);
				}
			}, new AttribArray(vbo, VertexAttribute.POSITION, 2, DataType.FLOAT, false, 0, 0L),
				new AttribArray(cbo, VertexAttribute.COLOR, 4, DataType.UNSIGNED_BYTE, true, 0, 0L));
			bindDisposal(vao);
		}

		@Override
		public int remaining()
		{
			return capacity - vertexCount;
		}

		@Override
		public void clear()
		{
			vertexCount = 0;
			// A reused buffer starts out unmodified, and the next putVertex marks it again.
			modified = false;
			v.clear();
			c.clear();
		}

		@Override
		public void render(final ShaderProgram shader, final ShaderParameter... bindables)
		{
			if (modified)
			{
				shader.gl.glBindBuffer(GL2GL3.GL_ARRAY_BUFFER, vbo.handle);
				// Uploads only position() elements. They are read from a flipped read-only view,
				// so v's own position stays at the end and later vertices still append after it.
				shader.gl.glBufferSubData(GL2GL3.GL_ARRAY_BUFFER, 0L,
					Float.BYTES * v.position(), v.asReadOnlyBuffer().flip());
				shader.gl.glBindBuffer(GL2GL3.GL_ARRAY_BUFFER, cbo.handle);
				shader.gl.glBufferSubData(GL2GL3.GL_ARRAY_BUFFER, 0L,
					Byte.BYTES * c.position(), c.asReadOnlyBuffer().flip());
				shader.gl.glBindBuffer(GL2GL3.GL_ARRAY_BUFFER, 0);
			}
			vao.render(shader, bindables);
		}
	}

	public LineBuffer2D(final GL2GL3 gl)
	{
		super(gl);
	}

	public void putVertex(final double x, final double y, final int color)
	{
		final Buf buffer = ensureCapacity();
		buffer.v.put((float)x);
		buffer.v.put((float)y);
		// Adds this vertex's color to c, one entry per vertex, matching the two floats just put
		// into v.
		ARGB.toRGBA8(buffer.c, color);
		buffer.vertexCount++;
		buffer.modified = true;
		numVertices++;
	}

	public void putVertex(final Vec2D pos, final int color)
	{
		final Buf buffer = ensureCapacity();
		buffer.v.put(pos.xf());
		buffer.v.put(pos.yf());
		ARGB.toRGBA8(buffer.c, color);
		buffer.vertexCount++;
		buffer.modified = true;
		numVertices++;
	}

	/**
	 * Emits eight vertices as four independent segments: top edge at y0, left edge at x0, right
	 * edge at x1 and bottom edge at y1.
	 */
	public void putRectangle(final double x0, final double y0, final double x1, final double y1, final int color)
	{
		putVertex(x0, y0, color);
		putVertex(x1, y0, color);
		
		putVertex(x0, y0, color);
		putVertex(x0, y1, color);
		
		putVertex(x1, y0, color);
		putVertex(x1, y1, color);
		
		putVertex(x0, y1, color);
		putVertex(x1, y1, color);
	}

	@Override
	protected Buf newBuffer()
	{
		return new Buf(128);
	}

}
