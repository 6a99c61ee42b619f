/*
 * Thrown by JavaYPath.parse when an f value's port cannot be parsed or is out of range.
 */
package syrenia.security.yhdrs.execeptions;

public class YhdrsInvalidPortException extends YhdrsException {
  private static final long serialVersionUID = 1L;

  public YhdrsInvalidPortException(String message, Throwable cause) {
    super(message, cause);
  }

  public YhdrsInvalidPortException(String message) {
    super(message);
  }

}
