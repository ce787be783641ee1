/*
 * Builds a four-byte vertex attribute: the setters fill value[0..3] from a packed color, four
 * ints, a byte slice or one int split into bytes, and commit appends the four bytes.
 */
package owg.gl.modelbuilder;

import owg.gl.shader.VertexAttribute;
import owg.util.color.ARGB;

public class AttribBuilder4B extends AttribBuilderB {
	public AttribBuilder4B(VertexAttribute name, boolean signed, boolean normalized) {this(name.ordinal(), signed, normalized, DEFAULT_BUFFER_SIZE);}
	public AttribBuilder4B(VertexAttribute name, boolean signed, boolean normalized, int bufferSize) {this(name.ordinal(), signed, normalized, bufferSize);}
	/**
	 * signed picks BYTE or UNSIGNED_BYTE in AttribBuilderB; normalized decides whether the GPU
	 * maps the bytes into a 0..1 or -1..1 range.
	 */
	public AttribBuilder4B(int attributeIndex, boolean signed, boolean normalized, int bufferSize) {
		super(attributeIndex, 4, signed, normalized, bufferSize);
	}

	public void argb(int argb) {ARGB.toRGBA8(value, 0, argb);}

	public void set(int x, int y, int z, int w) {
		// Each cast keeps only the low 8 bits, so 300 becomes 44.
		value[0] = (byte)x;
		value[1] = (byte)y;
		value[2] = (byte)z;
		value[3] = (byte)w;
	}
	public void set(byte[] value, int offset) {
		this.value[0] = value[offset];
		this.value[1] = value[offset+1];
		this.value[2] = value[offset+2];
		this.value[3] = value[offset+3];
	}

	/**
	 * Encodes the input integer as bytes in big-endian order (MSB first).
	 */
	public void setLE(int val) {
		// For 0x01020304 this stores {1, 2, 3, 4}.
		value[0] = (byte)(val >>> 24);
		value[1] = (byte)(val >>> 16);
		value[2] = (byte)(val >>> 8);
		value[3] = (byte)val;
	}

	/**
	 * Encodes the input integer as bytes in little-endian order (LSB first).
	 */
	public void setBE(int val) {
		// For 0x01020304 this stores {4, 3, 2, 1}.
		value[0] = (byte)val;
		value[1] = (byte)(val >>> 8);
		value[2] = (byte)(val >>> 16);
		value[3] = (byte)(val >>> 24);
	}
}
