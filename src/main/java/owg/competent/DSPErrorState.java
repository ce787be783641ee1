package owg.competent;

/** The state of a DSP program that stopped on an error.*/
public class DSPErrorState {
  public final DSPErrorCode code;
  /** The routine that was running.*/
  public final DSPRoutine routine;
  /** The registers, in the order of owg.risvm.tokens.Register.*/
  public final int[] registers;
  /** The code addresses of the call stack, deepest call first.*/
  public final short[] stackTrace;

  public DSPErrorState(DSPErrorCode code, DSPRoutine routine, int[] registers, short[] stackTrace) {
    this.code= code;
    this.routine= routine;
    this.registers= registers;
    this.stackTrace= stackTrace;
  }
}
