/*
 * Byte-typed attribute builder holding one byte per component in value; subclasses fill value and
 * commit copies it into the current chunk.
 */
package owg.gl.modelbuilder;

import java.nio.ByteBuffer;

import owg.gl.DataType;

public class AttribBuilderB extends AttribBuilder<ByteBuffer> {
	public final byte[] value;

	public AttribBuilderB(int attributeIndex, int componentCount, boolean signed, boolean normalized, int bufferSize) {
		super(attributeIndex, componentCount, signed ? DataType.BYTE : DataType.UNSIGNED_BYTE, normalized, bufferSize);
		this.value = new byte[componentCount];
	}

	@Override
	protected void commitImpl(ByteBuffer buffer) {
		// Writes all componentCount bytes; commit has already asked getBuffer for that much room.
		buffer.put(value);
	}
}
