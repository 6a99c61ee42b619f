/*
 * Thrown by JavaYPath.parse when an f or b address cannot be parsed, and for any failure of a b
 * value.
 */
package syrenia.security.yhdrs.execeptions;

public class YhdrsInvalidHostException extends YhdrsException {
  private static final long serialVersionUID = 1L;

  public YhdrsInvalidHostException(String message, Throwable cause) {
    super(message, cause);
  }

  public YhdrsInvalidHostException(String message) {
    super(message);
  }

  public YhdrsInvalidHostException(Throwable cause) {
    super(cause);
  }

}
