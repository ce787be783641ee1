/*
 * Index builder storing 32-bit unsigned indices; add appends one int to the current chunk and
 * counts it, accepting any int value.
 */
package owg.gl.modelbuilder;

import java.nio.IntBuffer;

import owg.gl.DataType;

public class IndexBuilderI extends IndexBuilder<IntBuffer> {

	int indexCount = 0;
	public IndexBuilderI() {this(DEFAULT_BUFFER_SIZE);}
	public IndexBuilderI(int bufferSize) {
		super(DataType.UNSIGNED_INT, bufferSize);
	}

	@Override
	public int getIndexCount() {return indexCount;}

	@Override
	public void add(int index) {
		// getBuffer(1) opens a new chunk whenever the current one is full.
		getBuffer(1).put(index);
		indexCount++;
	}
}
