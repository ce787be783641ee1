package owg.competent;

/** The routines of a DSP program. The order of the constants is the numbering shared with the
 * native library: the native routine is the ordinal.*/
public enum DSPRoutine {
  /** Runs when the program is set, with the initial message.*/
  INIT,
  /** Runs for each message sent to the program.*/
  MESSAGE,
  /** Runs for each chunk of audio.*/
  PROCESS }
