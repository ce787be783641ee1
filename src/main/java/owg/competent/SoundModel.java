package owg.competent;

/** The speaker layout of a sink. The ids are the numbering shared with the native library.*/
public enum SoundModel {
  MONO(1, 1),
  STEREO(2, 2);

  /** The native id of the sound model.*/
  public final int id;
  /** The number of speakers: the length of a row of a channel matrix.*/
  public final int channelVectorSize;

  private SoundModel(int id, int channelVectorSize) {
    this.id= id;
    this.channelVectorSize= channelVectorSize;
  }
}
