package owg.competent.soundfile;

import java.io.IOException;

import owg.competent.SampleFormat;

/** A decoder stream that decodes one block of interleaved 16-bit samples at a time and serves them
 * as little endian bytes.*/
abstract class S16DecoderStream extends AudioDecoderStream {
  /** The current block: interleaved samples from index 0.*/
  protected short[] samples= new short[0];
  /** The number of samples in the current block.*/
  protected int sampleCount= 0;
  /** The number of bytes of the current block already read.*/
  protected int bytePos= 0;

  /** Decode the next block into samples and sampleCount.
   * @return False at the end of the audio.*/
  protected abstract boolean decodeBlock() throws IOException;

  @Override
  public SampleFormat getSampleFormat() {
    return SampleFormat.S16;
  }

  @Override
  public boolean isLittleEndian() {
    return true;
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    while (bytePos >= sampleCount*2) {
      bytePos= 0;
      sampleCount= 0;
      if (!decodeBlock()) return -1;
    }
    int n= Math.min(len, sampleCount*2-bytePos);
    for (int i= 0; i < n; i++, bytePos++) {
      short s= samples[bytePos>>1];
      b[off+i]= (byte)((bytePos&1) == 0 ? s : s>>8);
    }
    return n;
  }
}
