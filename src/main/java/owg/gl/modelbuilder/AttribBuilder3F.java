/*
 * Builds a three-float vertex attribute: the set overloads fill value[0..2] from coordinates, a
 * Vec3D or an array slice, and rgb fills it from a packed color; commit appends the three floats
 * as one vertex.
 */
package owg.gl.modelbuilder;

import owg.gl.shader.VertexAttribute;
import owg.util.color.ARGB;
import owg.util.math.Vec3D;

public class AttribBuilder3F extends AttribBuilderF {
	public AttribBuilder3F(VertexAttribute name) {this(name.ordinal(), DEFAULT_BUFFER_SIZE);}
	public AttribBuilder3F(VertexAttribute name, int bufferSize) {this(name.ordinal(), bufferSize);}
	public AttribBuilder3F(int attributeIndex, int bufferSize) {
		super(attributeIndex, 3, bufferSize);
	}

	public void set(double x, double y, double z) {
		value[0] = (float)x;
		value[1] = (float)y;
		value[2] = (float)z;
	}
	public void set(Vec3D value) {value.toArray(this.value, 0);}
	/**
	 * Reads three consecutive entries starting at offset; offset 6 takes elements 6, 7 and 8.
	 */
	public void set(float[] value, int offset) {
		this.value[0] = value[offset];
		this.value[1] = value[offset+1];
		this.value[2] = value[offset+2];
	}
	public void set(double[] value, int offset) {
		this.value[0] = (float)value[offset];
		this.value[1] = (float)value[offset+1];
		this.value[2] = (float)value[offset+2];
	}
	/**
	 * Splits the packed int into red, green and blue floats through ARGB; a three-slot builder has
	 * no room for alpha.
	 */
	public void rgb(int rgb) {
		value[0] = ARGB.rf(rgb);
		value[1] = ARGB.gf(rgb);
		value[2] = ARGB.bf(rgb);
	}
}
