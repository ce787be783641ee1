/*
 * Non-indexed builder whose position is a two-component AttribBuilder2F bound to the POSITION
 * attribute. Each vertex overload fills the position from its own input form and then commits
 * every attribute builder. It returns the new vertex's zero-based number.
 */
package owg.gl.modelbuilder;

import owg.gl.PrimitiveType;
import owg.gl.shader.VertexAttribute;
import owg.util.math.Vec2D;

public class ModelBuilder2F extends ModelBuilder<AttribBuilder2F> {
	
	public ModelBuilder2F(PrimitiveType primitiveType, AttribBuilder<?>... attribBuffers) {
		// Starts the position buffer at AttribBuilder.DEFAULT_BUFFER_SIZE vertices.
		this(primitiveType, AttribBuilder.DEFAULT_BUFFER_SIZE, attribBuffers);
	}
	
	public ModelBuilder2F(PrimitiveType primitiveType, int initialBufferSizeVerts, AttribBuilder<?>... attribBuffers) {
		super(primitiveType, new AttribBuilder2F(VertexAttribute.POSITION, initialBufferSizeVerts), attribBuffers);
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
