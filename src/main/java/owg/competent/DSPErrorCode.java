package owg.competent;

/** Errors of a DSP program. The order of the constants is the numbering shared with the native
 * library: the native error is the ordinal, and NO_ERROR is 0.*/
public enum DSPErrorCode {
  NO_ERROR,
  /** The program raised an interrupt. R0 holds its code.*/
  ERROR_INTERRUPT,
  /** A routine returned an error. R0 holds its code.*/
  RETURNED_ERROR }
