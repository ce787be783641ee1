package owg.competent;

import java.nio.Buffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/** Sample data that a sampler can play: interleaved frames in a direct buffer.*/
public class CAClip {
  protected final int channelCount;
  protected final double sampleRate;
  protected final SampleFormat sampleFormat;
  protected final int frameCount;
  protected final Buffer sampleData;
  /** The byte order of the sample data.*/
  protected ByteOrder byteOrder;

  /** A float clip holding all of data.
   * @param channelCount The number of channels.
   * @param sampleRate The sample rate.
   * @param data Direct buffer of interleaved samples.*/
  public CAClip(int channelCount, double sampleRate, FloatBuffer data) {
    this(channelCount, sampleRate, SampleFormat.FLOAT32, data.order(), data.capacity()/channelCount, data);
  }

  /** @param channelCount The number of channels.
   * @param sampleRate The sample rate.
   * @param sampleFormat The format of one sample.
   * @param byteOrder The byte order of data.
   * @param frameCount The number of frames in data.
   * @param data Direct buffer of interleaved samples.*/
  public CAClip(int channelCount, double sampleRate, SampleFormat sampleFormat, ByteOrder byteOrder, int frameCount, Buffer data) {
    this.channelCount= channelCount;
    this.sampleRate= sampleRate;
    this.sampleFormat= sampleFormat;
    this.byteOrder= byteOrder;
    this.frameCount= frameCount;
    this.sampleData= data;
  }

  public int getChannelCount() {
    return channelCount;
  }

  public double getSampleRate() {
    return sampleRate;
  }

  public SampleFormat getSampleFormat() {
    return sampleFormat;
  }

  public int getFrameCount() {
    return frameCount;
  }

  public Buffer getSampleData() {
    return sampleData;
  }

  /** Records that the sample data is now in the given byte order.*/
  public void setByteOrder(ByteOrder byteOrder) {
    this.byteOrder= byteOrder;
  }
}
