package owg.competent.soundfile;

import java.io.IOException;
import java.io.InputStream;

import owg.competent.SampleFormat;

/** A stream of decoded audio: interleaved frames in the stated sample format and byte order.
 * read returns -1 at the end of the audio.*/
public abstract class AudioDecoderStream extends InputStream {

  public abstract int getChannelCount();

  public abstract double getSampleRate();

  public abstract SampleFormat getSampleFormat();

  public abstract boolean isLittleEndian();

  @Override
  public abstract int read(byte[] b, int off, int len) throws IOException;

  @Override
  public int read() throws IOException {
    byte[] b= new byte[1];
    int r;
    while ((r= read(b, 0, 1)) == 0);
    return r == -1 ? -1 : b[0]&0xFF;
  }
}
