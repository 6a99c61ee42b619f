/*
 * Raised by JavaYPath.parse for a hop index out of range or a malformed key=value parameter;
 * always needs a message.
 */
package syrenia.security.yhdrs.execeptions;

public class YhdrsInvalidHopsException extends YhdrsException {
  private static final long serialVersionUID = 1L;

  public YhdrsInvalidHopsException(String message, Throwable cause) {
    super(message, cause);
  }

  public YhdrsInvalidHopsException(String message) {
    super(message);
  }
}
