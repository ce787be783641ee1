/*
 * Keeps a growing pool of fixed-capacity vertex buffers that subclasses fill through
 * ensureCapacity, which returns the current buffer or moves to the next one, clearing an older
 * buffer for reuse before it creates a new one. render draws buffers 0 through bufferIndex in
 * order. clear only rewinds the index and the vertex count, so the buffers stay allocated and are
 * reset lazily when they are reused.
 */
package owg.blunt.batch;

import com.jogamp.opengl.GL2GL3;

import java.util.ArrayList;

import owg.gl.shader.ShaderProgram;
import owg.gl.shaderparam.ShaderParameter;
import owg.util.observables.DisposableImpl;

/**
 * Pools multiple {@link GeometryBuffer.Buf}s and delegates to them when calling {@link #render(ShaderProgram, ShaderParameter...)}.
 */
public abstract class GeometryBuffer<B extends GeometryBuffer.Buf> extends DisposableImpl
{

	public interface Buf
	{
		public int remaining();

		public void clear();

		public void render(ShaderProgram shader, ShaderParameter... bindables);
	}

	public final GL2GL3 gl;
	protected int numVertices = 0;
	protected ArrayList<B> buffers = new ArrayList<>();
	/**
	 * -1 means no buffer is in use yet, so render draws nothing.
	 */
	protected int bufferIndex = -1;

	public GeometryBuffer(final GL2GL3 gl)
	{
		this.gl = gl;
	}

	protected abstract B newBuffer();

	protected B ensureCapacity()
	{
		B r;
		if (bufferIndex == -1 || ( r = buffers.get(bufferIndex) ).remaining() < 1)
		{
			bufferIndex++;
			if (bufferIndex >= buffers.size())
			{
				buffers.add(r = newBuffer());
			}
			else
			{
				r = buffers.get(bufferIndex);
				r.clear();
			}
		}
		return r;
	}

	public void render(final ShaderProgram shader, final ShaderParameter... bindables)
	{
		for (int i = 0 ; i <= bufferIndex ; ++i)
		{
			final B b = buffers.get(i);
			b.render(shader, bindables);
		}
	}

	public void clear()
	{
		bufferIndex = -1;
		numVertices = 0;
	}

	public boolean isEmpty()
	{
		if (numVertices == 0) return true;
		return false;
	}

	public int size()
	{
		return numVertices;
	}

}
