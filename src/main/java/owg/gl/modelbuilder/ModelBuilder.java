/*
 * Callers set values on the attribute builders, then commit advances all of them together and
 * counts the vertex. slice closes the range of vertices added since the previous slice.
 * drawCommand and build turn the closed slices, plus any open range, into a multi-draw-arrays
 * command and one VBO per attribute builder, all owned by the returned VAO. vertexCount,
 * sliceStart and slices are the shared state that these steps read and advance.
 */
package owg.gl.modelbuilder;

import com.jogamp.opengl.GL2GL3;

import java.util.ArrayList;

import owg.gl.AttribArray;
import owg.gl.BufferUsage;
import owg.gl.DrawCommand;
import owg.gl.PrimitiveType;
import owg.gl.VertexArrayObject;
import owg.gl.VertexBufferObject;
import owg.gl.shader.ShaderProgram;
import owg.gl.shaderparam.ShaderParameter;
import owg.util.autoname.AutoName;

/**
 * Collects vertices into attribute builders and turns them into a {@link VertexArrayObject},
 * split into draw slices by {@link #slice()}.
 */
public abstract class ModelBuilder<PositionBuilder extends AttribBuilder<?>> {
	
	/**
	 * Puts attrib in front of the others, e.g. join(p, [n, c]) gives [p, n, c].
	 */
	protected static AttribBuilder<?>[] join(AttribBuilder<?> attrib, AttribBuilder<?>[] attribs) {
		AttribBuilder<?>[] r = new AttribBuilder[1 + attribs.length];
		r[0] = attrib;
		System.arraycopy(attribs, 0, r, 1, attribs.length);
		return r;
	}
	
	public final PrimitiveType primitiveType;
	
	/** Position builder; each vertex call sets it and then commits all attribute builders. */
	public final PositionBuilder positionBuilder;
	
	/** 0-index is {@link #positionBuilder}. */
	public final AttribBuilder<?>[] attributeBuffers;

	/**
	 * Number of committed vertices; nothing in this class resets it.
	 */
	protected int vertexCount = 0;
	
	protected final ArrayList<DrawCommand.Slice> slices = new ArrayList<>();
	/**
	 * First vertex not yet covered by a closed slice.
	 */
	protected int sliceStart = 0;

	static {
		AutoName.addLibraryClass(ModelBuilder.class);
	}

	/**
	 * Attribute builders are ordered by bind order, with position given first.
	 * @param primitiveType 
	 * @param positionBuilder
	 * @param attributeBuilders 
	 */
	public ModelBuilder(PrimitiveType primitiveType, PositionBuilder positionBuilder, AttribBuilder<?>... attributeBuilders) {
		this.primitiveType = primitiveType;
		this.positionBuilder = positionBuilder;
		this.attributeBuffers = join(positionBuilder, attributeBuilders);
	}
	
	protected int commit() {
		for (AttribBuilder<?> attr : attributeBuffers)
			attr.commit();
		// Returns the count before incrementing, so the first vertex is 0.
		return vertexCount++;
	}
	
	protected VertexArrayObject build(GL2GL3 gl, DrawCommand command, BufferUsage usage) {
		VertexBufferObject[] vbos = new VertexBufferObject[attributeBuffers.length];
		AttribArray[] attribs = new AttribArray[attributeBuffers.length];
		// VBO i and attrib array i come from builder i, keeping position first in the VAO.
		for (int i = 0; i < attribs.length; i++) {
			vbos[i] = attributeBuffers[i].createVBO(gl, usage);
			attribs[i] = attributeBuffers[i].createAttribArray(vbos[i]);
		}
		VertexArrayObject r = new VertexArrayObject(gl, command, attribs);
		for (int i = 0; i < attribs.length; i++)
			r.bindDisposal(vbos[i]);
		return r;
	}

	public void slice() {
		if (vertexCount > sliceStart) {
			slices.add(new DrawCommand.Slice(sliceStart, vertexCount - sliceStart));
			sliceStart = vertexCount;
		}
	}
	
	public DrawCommand drawCommand() {
		// Adds the open range only for this command and removes it again, so slices and sliceStart
		// stay as they were; with slices [(0,4)] and 10 vertices the command covers (0,4) and
		// (4,6).
		boolean slice = vertexCount > sliceStart;
		if (slice)
			slices.add(new DrawCommand.Slice(sliceStart, vertexCount - sliceStart));
		DrawCommand r = DrawCommand.multiDrawArrays(primitiveType, slices);
		if (slice)
			slices.remove(slices.size() - 1);
		return r;
	}

	public VertexArrayObject build(GL2GL3 gl, BufferUsage usage) {
		DrawCommand command = drawCommand();
		return build(gl, command, usage);
	}
	
	public void render(ShaderProgram program, ShaderParameter... parameters) {
		// Stream usage suits buffers that are drawn once and disposed right after.
		VertexArrayObject vao = build(program.gl, BufferUsage.STREAM_DRAW);
		vao.render(program, parameters);
		vao.dispose();
	}
	
	/**
	 * Only the vertex count is checked, not whether any slices were closed.
	 */
	public boolean isEmpty() {
		if (vertexCount == 0)
			return true;
		return false;
	}
	
}
