/*
 * Indexed builder whose position is a two-component AttribBuilder2F bound to the POSITION
 * attribute. Each vertex overload fills the position from its own input form and then commits
 * every attribute builder. It returns the vertex's zero-based number in commit order, which
 * indices can refer to.
 */
package owg.gl.modelbuilder;

import owg.gl.PrimitiveType;
import owg.gl.shader.VertexAttribute;
import owg.util.math.Vec2D;

public class IndexedModelBuilder2F extends IndexedModelBuilder<AttribBuilder2F> {
	
	public IndexedModelBuilder2F(PrimitiveType primitiveType, IndexBuilder<?> indexBuilder, AttribBuilder<?>... attribBuilders) {
		// Sizes the position buffer at AttribBuilder.DEFAULT_BUFFER_SIZE vertices.
		this(primitiveType, AttribBuilder.DEFAULT_BUFFER_SIZE, indexBuilder, attribBuilders);
	}
	
	public IndexedModelBuilder2F(PrimitiveType primitiveType, int bufferSizeVerts, IndexBuilder<?> indexBuilder, AttribBuilder<?>... attribBuilders) {
		super(primitiveType, indexBuilder, new AttribBuilder2F(VertexAttribute.POSITION, bufferSizeVerts), attribBuilders);
	}
	
	public int vertex(double x, double y) {
		positionBuilder.set(x, y);
		return commit();
	}

	public int vertex(Vec2D value) {
		positionBuilder.set(value);
		return commit();
	}
	
	public int vertex(float[] value, int offset) {
		positionBuilder.set(value, offset);
		return commit();
	}
	
	public int vertex(double[] value, int offset) {
		positionBuilder.set(value, offset);
		return commit();
	}
	
}
