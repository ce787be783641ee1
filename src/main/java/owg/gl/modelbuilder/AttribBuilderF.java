/*
 * Float-typed attribute builder holding one float per component in value; commit copies value into
 * the current float chunk.
 */
package owg.gl.modelbuilder;

import java.nio.FloatBuffer;

import owg.gl.DataType;

public class AttribBuilderF extends AttribBuilder<FloatBuffer> {
	public final float[] value;

	public AttribBuilderF(int attributeIndex, int componentCount, int bufferSize) {
		super(attributeIndex, componentCount, DataType.FLOAT, false, bufferSize);
		this.value = new float[componentCount];
	}

	@Override
	protected void commitImpl(FloatBuffer buffer) {
		buffer.put(value);
	}
}
