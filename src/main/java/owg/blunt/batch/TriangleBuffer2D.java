/*
 * Batches textured, colored 2D triangle vertices into pooled GPU buffers. Each vertex stores five
 * interleaved floats (position xy, then texture u, v and layer) in one buffer and four color bytes
 * in another. putVertex appends to the Buf that ensureCapacity returns, and render uploads each
 * used Buf and draws it as TRIANGLES.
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
 * For {@link PrimitiveType#TRIANGLES}.<br/>
 * Position:xy Texture:uvt where t is texture layer. Color:rgba
 */
public class TriangleBuffer2D extends GeometryBuffer<TriangleBuffer2D.Buf>
{

	public class Buf implements GeometryBuffer.Buf
	{
		public final FloatBuffer vt;
		public final ByteBuffer c;
		public final VertexBufferObject vtbo;
		public final VertexBufferObject cbo;
		public final VertexArrayObject vao;
		public final int capacity;
		protected int vertexCount = 0;
		// data is uploaded to the GPU on render only if changed, i.e. if putVertex was used.
		public boolean modified = true;

		public Buf(final int batchSize)
		{
			final int primitiveSize = 3;
			// Capacity is three vertices per triangle, so 128 triangles give 384 vertices, 1920
			// floats (384 × 5) and 1536 color bytes.
			capacity = batchSize * primitiveSize;
			vt = GLBuffers.newDirectFloatBuffer(capacity * (2 + 3)); // xy uvt
			c = GLBuffers.newDirectByteBuffer(capacity * 4); // rgba uint8 normalized
			vtbo = new VertexBufferObject(gl, Float.BYTES * vt.capacity(), null, BufferUsage.DYNAMIC_DRAW);
			bindDisposal(vtbo);
			cbo = new VertexBufferObject(gl, Byte.BYTES * c.capacity(), null, BufferUsage.DYNAMIC_DRAW);
			bindDisposal(cbo);
			vao = new VertexArrayObject(gl, new DrawCommand()
			{
				@Override
				public void invoke(final GL2GL3 g)
				{
					g.glDrawArrays(PrimitiveType.TRIANGLES.value, 0, vertexCount);
				}
			}, new AttribArray(vtbo, VertexAttribute.POSITION, 2, DataType.FLOAT, false, 5 * Float.BYTES, 0L),
				new AttribArray(vtbo, VertexAttribute.TEXTURE_COORDINATE_0, 3, DataType.FLOAT, false, 5 * Float.BYTES, 2L * Float.BYTES),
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
			modified = false;
			vt.clear();
			c.clear();
		}

		@Override
		public void render(final ShaderProgram shader, final ShaderParameter... bindables)
		{
			if (modified)
			{
				shader.gl.glBindBuffer(GL2GL3.GL_ARRAY_BUFFER, vtbo.handle);
				// Same partial upload as for the color data: the size comes from vt.position(),
				// and the flipped read-only view leaves vt ready for further appends.
				shader.gl.glBufferSubData(GL2GL3.GL_ARRAY_BUFFER, 0L,
					Float.BYTES * vt.position(), vt.asReadOnlyBuffer().flip());
				shader.gl.glBindBuffer(GL2GL3.GL_ARRAY_BUFFER, cbo.handle);
				shader.gl.glBufferSubData(GL2GL3.GL_ARRAY_BUFFER, 0L,
					Byte.BYTES * c.position(), c.asReadOnlyBuffer().flip());
				shader.gl.glBindBuffer(GL2GL3.GL_ARRAY_BUFFER, 0);
			}
			vao.render(shader, bindables);
		}
	}

	public TriangleBuffer2D(final GL2GL3 gl)
	{
		super(gl);
	}

	public void putVertex(final Vec2D pos, final int color, final double tx, final double ty, final double tz)
	{
		// Passes the vector's x and y on to the double overload.
		putVertex(pos.x, pos.y, color, tx, ty, tz);
	}

	public void putVertex(final double x, final double y, final int color, final double tx, final double ty, final double tz)
	{
		final Buf buffer = ensureCapacity();
		// The write order must match the attribute offsets: x, y, then u, v and layer.
		buffer.vt.put((float)x);
		buffer.vt.put((float)y);
		buffer.vt.put((float)tx);
		buffer.vt.put((float)ty);
		buffer.vt.put((float)tz);
		ARGB.toRGBA8(buffer.c, color);
		// The per-Buf count bounds the draw call and remaining(), while numVertices feeds size()
		// and isEmpty() across all Bufs.
		buffer.vertexCount++;
		buffer.modified = true;
		numVertices++;
	}

	@Override
	protected Buf newBuffer()
	{
		return new Buf(128);
	}
}
