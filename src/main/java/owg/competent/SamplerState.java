package owg.competent;

/** The playback state of a sampler. The order of the constants is the numbering shared with the
 * native library: the native state is the ordinal.*/
public enum SamplerState {
  STOPPED,
  PLAYING,
  PAUSED }
