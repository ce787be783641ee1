/*
 * Wraps a Java Sound AudioInputStream so that CAClipLoader can read a WAV file as raw interleaved
 * frames. The constructor opens the file and, unless the data is already 32-bit float or 16-bit
 * signed PCM, puts a Java Sound conversion to 16-bit signed little endian on top of it. The
 * getters take channel count, rate and byte order from the format of that final stream. Multi-byte
 * reads go straight to the stream, while single-byte reads are served from a one-frame buffer,
 * which read(byte[],int,int) empties first so that mixing the two kinds of read loses no bytes.
 */
package owg.competent.soundfile;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import owg.competent.SampleFormat;

/** Decodes the files that Java Sound reads (WAV). Float data stays FLOAT32; any other PCM is
 * converted to 16-bit signed.*/
class JavaSoundDecoderStream extends AudioDecoderStream {
  protected final AudioInputStream in;
  protected final SampleFormat sampleFormat;
  /** Holds one frame for single-byte reads; frameBuf[framePos..frameLen) is still unread.*/
  private byte[] frameBuf;
  private int framePos, frameLen;

  JavaSoundDecoderStream(File file) throws IOException {
    AudioInputStream ain;
    try {
      ain= AudioSystem.getAudioInputStream(file);
    } catch (UnsupportedAudioFileException err) {
      throw new IOException(file+": "+err.getMessage(), err);
    }
    AudioFormat f= ain.getFormat();
    if (f.getEncoding().equals(AudioFormat.Encoding.PCM_FLOAT) && f.getSampleSizeInBits() == 32) {
      sampleFormat= SampleFormat.FLOAT32;
    } else {
      sampleFormat= SampleFormat.S16;
      // 16-bit signed data passes through in its own byte order, which isLittleEndian then
      // reports; any other encoding or size is converted to little endian.
      if (!f.getEncoding().equals(AudioFormat.Encoding.PCM_SIGNED) || f.getSampleSizeInBits() != 16) {
        AudioFormat s16= new AudioFormat(f.getSampleRate(), 16, f.getChannels(), true, false);
        try {
          ain= AudioSystem.getAudioInputStream(s16, ain);
        } catch (IllegalArgumentException err) {
          // The unconverted stream is closed here because the exception leaves the constructor and
          // nothing else holds it.
          ain.close();
          throw new IOException(file+": cannot convert "+f+" to "+s16, err);
        }
      }
    }
    in= ain;
  }

  @Override
  public int getChannelCount() {
    return in.getFormat().getChannels();
  }

  @Override
  public double getSampleRate() {
    return in.getFormat().getSampleRate();
  }

  @Override
  public SampleFormat getSampleFormat() {
    return sampleFormat;
  }

  @Override
  public boolean isLittleEndian() {
    return !in.getFormat().isBigEndian();
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    // Bytes left over from a single-byte read come first, so the order of the data is kept.
    if (framePos < frameLen) {
      int n= Math.min(len, frameLen-framePos);
      System.arraycopy(frameBuf, framePos, b, off, n);
      framePos+= n;
      return n;
    }
    return in.read(b, off, len);
  }

  @Override
  public int read() throws IOException {
    if (framePos >= frameLen) {
      if (frameBuf == null)
        frameBuf= new byte[Math.max(1, in.getFormat().getFrameSize())];
      int n;
      // A read of 0 bytes is retried, so -1 is returned only at the end of the audio.
      do {
        n= in.read(frameBuf, 0, frameBuf.length);
      } while (n == 0);
      if (n < 0)
        return -1;
      framePos= 0;
      frameLen= n;
    }
    return frameBuf[framePos++] & 0xFF;
  }

  @Override
  public void close() throws IOException {
    in.close();
  }

}
