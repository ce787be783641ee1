/*
 * Non-indexed builder whose position is a three-component AttribBuilder3F bound to the POSITION
 * attribute. Each vertex overload fills the position from its own input form and then commits
 * every attribute builder. It returns the new vertex's zero-based number.
 */
package owg.gl.modelbuilder;

import owg.gl.PrimitiveType;
import owg.gl.shader.VertexAttribute;
import owg.util.math.Vec3D;

public class ModelBuilder3F extends ModelBuilder<AttribBuilder3F> {
	
	public ModelBuilder3F(PrimitiveType primitiveType, AttribBuilder<?>... attribBuffers) {
		// Starts the position buffer at AttribBuilder.DEFAULT_BUFFER_SIZE vertices.
		this(primitiveType, AttribBuilder.DEFAULT_BUFFER_SIZE, attribBuffers);
	}
	
	public ModelBuilder3F(PrimitiveType primitiveType, int bufferSizeVerts, AttribBuilder<?>... attribBuffers) {
		super(primitiveType, new AttribBuilder3F(VertexAttribute.POSITION, bufferSizeVerts), attribBuffers);
	}
	
	public int vertex(double x, double y, double z) {
		positionBuilder.set(x, y, z);
		return commit();
	}
	
	public int vertex(Vec3D value) {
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
