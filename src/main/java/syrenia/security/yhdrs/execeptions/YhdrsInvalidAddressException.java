/*
 * Subclass of YhdrsException named for an invalid address; it forwards a message, a cause, or both
 * and adds no state.
 */
package syrenia.security.yhdrs.execeptions;

public class YhdrsInvalidAddressException extends YhdrsException {
  private static final long serialVersionUID = 1L;

  public YhdrsInvalidAddressException(String message, Throwable cause) {
    super(message, cause);
  }

  public YhdrsInvalidAddressException(String message) {
    super(message);
  }

  public YhdrsInvalidAddressException(Throwable cause) {
    super(cause);
  }

}
