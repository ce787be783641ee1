package owg.competent;

/** The format of one sample in a clip. The order of the constants is the numbering shared with the
 * native library: the native format is the ordinal. The byte order is given separately.*/
public enum SampleFormat {
  /** 32-bit float.*/
  FLOAT32(4),
  /** Signed 16-bit integer.*/
  S16(2);

  /** The size of one sample in bytes.*/
  public final int sizeInBytes;

  private SampleFormat(int sizeInBytes) {
    this.sizeInBytes= sizeInBytes;
  }
}
