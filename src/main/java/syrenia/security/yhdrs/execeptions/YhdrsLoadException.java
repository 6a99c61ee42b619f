/*
 * Subclass of YhdrsException whose only constructor requires both a message and a cause.
 */
package syrenia.security.yhdrs.execeptions;

public class YhdrsLoadException extends YhdrsException {
  private static final long serialVersionUID = 1L;

  public YhdrsLoadException(String message, Throwable cause) {
    super(message, cause);
  }

}
