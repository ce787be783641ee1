/*
 * Builds a one-float vertex attribute: each set overload narrows its input to float into value[0],
 * which commit then appends to the buffer.
 */
package owg.gl.modelbuilder;

import owg.gl.shader.VertexAttribute;

public class AttribBuilder1F extends AttribBuilderF {
	/**
	 * The enum's ordinal serves as the attribute index, with DEFAULT_BUFFER_SIZE vertices per
	 * chunk.
	 */
	public AttribBuilder1F(VertexAttribute name) {this(name.ordinal(), DEFAULT_BUFFER_SIZE);}
	public AttribBuilder1F(VertexAttribute name, int bufferSize) {this(name.ordinal(), bufferSize);}
	public AttribBuilder1F(int attributeIndex, int bufferSize) {
		super(attributeIndex, 1, bufferSize);
	}

	public void set(double x) {value[0] = (float)x;}
	public void set(float[] value, int offset) {this.value[0] = value[offset];}
	public void set(double[] value, int offset) {this.value[0] = (float)value[offset];}
}
