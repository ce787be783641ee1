/*
 * Builds a four-float vertex attribute: the set overloads fill value[0..3], narrowing doubles to
 * float, and commit appends them as one vertex.
 */
package owg.gl.modelbuilder;

import owg.gl.shader.VertexAttribute;

public class AttribBuilder4F extends AttribBuilderF {
	public AttribBuilder4F(VertexAttribute name) {this(name.ordinal(), DEFAULT_BUFFER_SIZE);}
	public AttribBuilder4F(VertexAttribute name, int bufferSize) {this(name.ordinal(), bufferSize);}
	public AttribBuilder4F(int attributeIndex, int bufferSize) {
		super(attributeIndex, 4, bufferSize);
	}

	public void set(double x, double y, double z, double w) {
		value[0] = (float)x;
		value[1] = (float)y;
		value[2] = (float)z;
		value[3] = (float)w;
	}
	/**
	 * Reads four consecutive entries starting at offset; offset 8 takes elements 8 through 11.
	 */
	public void set(float[] value, int offset) {
		this.value[0] = value[offset];
		this.value[1] = value[offset+1];
		this.value[2] = value[offset+2];
		this.value[3] = value[offset+3];
	}
	public void set(double[] value, int offset) {
		this.value[0] = (float)value[offset];
		this.value[1] = (float)value[offset+1];
		this.value[2] = (float)value[offset+2];
		this.value[3] = (float)value[offset+3];
	}
}
