/*
 * Parent of every exception in this package, extending YahooHeadersException so one catch covers
 * them all; constructors forward a message and a cause, and one takes neither.
 */
package syrenia.security.yhdrs.execeptions;

import syrenia.security.yhdrs.YahooHeadersException;

public class YhdrsException extends YahooHeadersException {
  private static final long serialVersionUID = 1L;

  public YhdrsException(String message, Throwable cause) {
    super(message, cause);
  }

  public YhdrsException(String message) {
    super(message);
  }

  public YhdrsException(Throwable cause) {
    super(cause);
  }

  public YhdrsException() { }
}
