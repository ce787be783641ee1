/*
 * Builds a two-float vertex attribute, such as a texture coordinate: the set overloads fill
 * value[0] and value[1], narrowing doubles to float, and commit appends them as one vertex.
 */
package owg.gl.modelbuilder;

import owg.gl.shader.VertexAttribute;
import owg.util.math.Vec2D;

public class AttribBuilder2F extends AttribBuilderF {
	public AttribBuilder2F(VertexAttribute name) {this(name.ordinal(), DEFAULT_BUFFER_SIZE);}
	public AttribBuilder2F(VertexAttribute name, int bufferSize) {this(name.ordinal(), bufferSize);}
	public AttribBuilder2F(int attributeIndex, int bufferSize) {
		super(attributeIndex, 2, bufferSize);
	}

	public void set(double x, double y) {
		value[0] = (float)x;
		value[1] = (float)y;
	}
	public void set(Vec2D value) {value.toArray(this.value, 0);}
	/**
	 * Reads two consecutive entries starting at offset; offset 4 takes elements 4 and 5.
	 */
	public void set(float[] value, int offset) {
		this.value[0] = value[offset];
		this.value[1] = value[offset+1];
	}
	public void set(double[] value, int offset) {
		this.value[0] = (float)value[offset];
		this.value[1] = (float)value[offset+1];
	}
}
