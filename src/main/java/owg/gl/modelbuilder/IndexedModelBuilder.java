/*
 * Adds an index builder to the vertex-collecting base, so slices are measured in index counts
 * rather than vertex counts. build closes the open slice, uploads the indices into an IBO and
 * wraps them in a multi-draw-elements command over the slices. It then passes that command to the
 * base build for the vertex buffers.
 */
package owg.gl.modelbuilder;

import com.jogamp.opengl.GL2GL3;

import owg.gl.BufferUsage;
import owg.gl.DrawCommand;
import owg.gl.IndexBufferObject;
import owg.gl.PrimitiveType;
import owg.gl.VertexArrayObject;

public abstract class IndexedModelBuilder<PositionBuilder extends AttribBuilder<?>> extends ModelBuilder<PositionBuilder> {
	
	public final IndexBuilder<?> indexBuilder;

	public IndexedModelBuilder(PrimitiveType primitiveType, IndexBuilder<?> indexBuilder, PositionBuilder positionBuilder, AttribBuilder<?>... attributeBuilders) {
		super(primitiveType, positionBuilder, attributeBuilders);
		this.indexBuilder = indexBuilder;
	}
	
	@Override
	public void slice() {
		int indexCount = indexBuilder.getIndexCount();
		// Skips empty ranges; with sliceStart 6 and 15 indices it adds Slice(6, 9) and moves
		// sliceStart to 15.
		if (indexCount > sliceStart) {
			slices.add(new DrawCommand.Slice(sliceStart, indexCount - sliceStart));
			sliceStart = indexCount;
		}
	}
	
	@Override
	public VertexArrayObject build(GL2GL3 gl, BufferUsage usage) {
		// Uses the same usage for the index buffer and the vertex buffers.
		return build(gl, usage, usage);
	}
	
	public VertexArrayObject build(GL2GL3 gl, BufferUsage iboUsage, BufferUsage vboUsage) {
		// Closes the open slice first so that indices added since the last slice are drawn.
		slice();
		IndexBufferObject ibo = indexBuilder.createIBO(gl, iboUsage);
		DrawCommand command = DrawCommand.multiDrawElements(primitiveType, ibo, indexBuilder.dataType, slices);
		VertexArrayObject r = build(gl, command, vboUsage);
		// Disposing the returned VAO then also deletes the index buffer.
		r.bindDisposal(ibo);
		return r;
	}

}
