/*
 * Index builder storing 16-bit unsigned indices; add rejects values outside 0..65535 before
 * appending and counting them.
 */
package owg.gl.modelbuilder;

import java.nio.ShortBuffer;

import owg.gl.DataType;

public class IndexBuilderS extends IndexBuilder<ShortBuffer> {

	int indexCount = 0;
	public IndexBuilderS() {this(DEFAULT_BUFFER_SIZE);}
	public IndexBuilderS(int bufferSize) {
		super(DataType.UNSIGNED_SHORT, bufferSize);
	}

	@Override
	public int getIndexCount() {return indexCount;}

	@Override
	public void add(int index) throws IllegalArgumentException {
		// The range matches UNSIGNED_SHORT, so 65535 is accepted and 65536 or -1 throw.
		if (index < 0 || index > 0xffff) {
			throw new IllegalArgumentException("The index "+index+" cannot be stored as a 16 bit integer");
		}

		// Values above 32767 become negative shorts here, but the bits still read as the original
		// value when the GPU treats them as unsigned; 40000 stays 40000.
		getBuffer(1).put((short)index);
		indexCount++;
	}
}
