package owg.competent;

/** An error reported by CA. Unchecked, as most CA calls can throw it.*/
public class CAException extends RuntimeException {
  private static final long serialVersionUID= 1L;

  protected final CAErrorCode errorCode;

  public CAException(CAErrorCode errorCode) {
    this(errorCode, null, null);
  }

  public CAException(CAErrorCode errorCode, String message) {
    this(errorCode, message, null);
  }

  public CAException(CAErrorCode errorCode, String message, Throwable cause) {
    super(message == null ? String.valueOf(errorCode) : errorCode+": "+message, cause);
    this.errorCode= errorCode;
  }

  /** @return The error code of this exception.*/
  public CAErrorCode getErrorCode() {
    return errorCode;
  }

  /** Pass a native result through, or throw the error it holds.
   * @param result A native result: a value (>= 0) or an error code (< 0).
   * @return The result, if it is not an error code.
   * @throws CAException If the result is an error code*/
  public static int throwIfError(int result) throws CAException {
    if (result < 0) throw new CAException(CAErrorCode.getError(result));
    return result;
  }
}
