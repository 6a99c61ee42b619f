/*
 * Subclass of YhdrsException named for an invalid buffer; it takes a message with or without a
 * cause, or nothing at all.
 */
package syrenia.security.yhdrs.execeptions;

public class YhdrsInvalidBufferException extends YhdrsException {
  private static final long serialVersionUID = 1L;

  public YhdrsInvalidBufferException(String message, Throwable cause) {
    super(message, cause);
  }

  public YhdrsInvalidBufferException(String message) {
    super(message);
  }

  public YhdrsInvalidBufferException() { }

}
