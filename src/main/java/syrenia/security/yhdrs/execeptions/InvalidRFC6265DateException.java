/*
 * Named for an invalid RFC6265 date, this subclass of YhdrsException forwards a message, a cause,
 * or both to its parent and adds no state.
 */
package syrenia.security.yhdrs.execeptions;

public class InvalidRFC6265DateException extends YhdrsException {
  private static final long serialVersionUID = 1L;

  public InvalidRFC6265DateException(String message, Throwable cause) {
    super(message, cause);
  }
  public InvalidRFC6265DateException(String message) {
    super(message);
  }
  public InvalidRFC6265DateException(Throwable cause) {
    super(cause);
  }

}
