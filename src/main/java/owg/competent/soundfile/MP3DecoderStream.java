/*
 * Decodes an MP3 file frame by frame with JLayer into the 16-bit blocks that S16DecoderStream
 * serves. The constructor reads the first frame header to learn the channel count and rate, and
 * fails with IOException if the file has no frame. Each decodeBlock decodes the frame of the
 * pending header and then reads the next header, so header stays one frame ahead and null marks
 * the end.
 */
package owg.competent.soundfile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.decoder.SampleBuffer;

/** Decodes an MPEG audio (MP3) file with JLayer.*/
class MP3DecoderStream extends S16DecoderStream {
  protected final InputStream in;
  protected final Bitstream bitstream;
  protected final Decoder decoder= new Decoder();
  protected final int channelCount;
  protected final int sampleRate;
  /** The header of the next frame to decode, or null at the end.*/
  protected Header header;

  MP3DecoderStream(File file) throws IOException {
    in= new BufferedInputStream(new FileInputStream(file));
    bitstream= new Bitstream(in);
    try {
      header= bitstream.readFrame();
    } catch (JavaLayerException err) {
      in.close();
      throw new IOException(file+": "+err.getMessage(), err);
    }
    if (header == null) {
      in.close();
      throw new IOException(file+": no MPEG audio frame");
    }
    // Every mode other than single channel, such as joint stereo or dual channel, is taken as two
    // channels.
    channelCount= header.mode() == Header.SINGLE_CHANNEL ? 1 : 2;
    sampleRate= header.frequency();
  }

  @Override
  protected boolean decodeBlock() throws IOException {
    if (header == null) return false;
    try {
      SampleBuffer out= (SampleBuffer)decoder.decodeFrame(header, bitstream);
      // The frame must be closed before readFrame can move on to the next one.
      bitstream.closeFrame();
      samples= out.getBuffer();
      sampleCount= out.getBufferLength();
      header= bitstream.readFrame();
    } catch (JavaLayerException err) {
      // JLayer's errors become IOException, the only checked type that callers of read handle.
      throw new IOException(err.getMessage(), err);
    }
    return true;
  }

  @Override
  public int getChannelCount() {
    return channelCount;
  }

  @Override
  public double getSampleRate() {
    return sampleRate;
  }

  @Override
  public void close() throws IOException {
    in.close();
  }
}
