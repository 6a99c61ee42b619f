/*
 * Thrown by JavaYPath.generate when neither address is set, the output exceeds its length cap, or
 * signing fails.
 */
package syrenia.security.yhdrs.execeptions;

public class YhdrsInvalidPathException extends YhdrsException {
  private static final long serialVersionUID = 1L;

  public YhdrsInvalidPathException(String message, Throwable cause) {
    super(message, cause);
  }

  public YhdrsInvalidPathException(String message) {
    super(message);
  }

  public YhdrsInvalidPathException(Throwable cause) {
    super(cause);
  }

}
