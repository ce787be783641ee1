package owg.competent;

/** Error codes of CA. The codes are the numbering shared with the native library: native results
 * below zero are these codes, and NO_ERROR is 0.*/
public enum CAErrorCode {
  NO_ERROR(0),
  ALREADY_INITIALIZED(-1),
  NOT_INITIALIZED(-2),
  INDEX_OUT_OF_BOUNDS(-3),
  INCONSISTENT_DATA(-4),
  BACKEND_NOT_INITIALIZED(-5),
  ERROR_BACKEND_UNAVAILABLE(-6),
  ERROR_MISSING_SHARED_OBJECT(-7),
  ERROR_MISSING_SYMBOLS(-8),
  ERROR_INIT_AUDIO_BACKEND(-9),
  ERROR_SYSTEM_RESOURCES(-10),
  ERROR_BACKEND_DISCONNECTED(-11),
  ERROR_NO_SUCH_CLIENT(-12),
  ERROR_STREAMING(-13),
  ERROR_SAMPLE_FORMAT(-14),
  ERROR_INCOMPATIBLE_DEVICE(-15),
  ERROR_NO_SUCH_DEVICE(-16),
  ERROR_OPENING_DEVICE(-17),
  ERROR_SPEAKER_LAYOUT(-18);

  /** The native code of this error.*/
  public final int code;

  private CAErrorCode(int code) {
    this.code= code;
  }

  /** Get the error with the native code.
   * @param code A native error code, or 0.
   * @return The error with the code.
   * @throws CAException INCONSISTENT_DATA if no error has the code*/
  public static CAErrorCode getError(int code) throws CAException {
    CAErrorCode err= getErrorOrNull(code);
    if (err == null) throw new CAException(INCONSISTENT_DATA, "error code="+code);
    return err;
  }

  /** Get the error with the native code.
   * @param code Any int.
   * @return The error with the code, or null if no error has it.*/
  public static CAErrorCode getErrorOrNull(int code) {
    for (CAErrorCode err : values()) {
      if (err.code == code) return err;
    }
    return null;
  }
}
