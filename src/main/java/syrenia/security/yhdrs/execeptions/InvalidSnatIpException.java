/*
 * Subclass of YhdrsException named for an invalid Snat IP; its three constructors pass a message,
 * a cause, or both straight to the parent.
 */
package syrenia.security.yhdrs.execeptions;

public class InvalidSnatIpException extends YhdrsException {
  private static final long serialVersionUID = 1L;

  public InvalidSnatIpException(final String message,
    final Throwable cause)
  {
    super(message, cause);
  }

  public InvalidSnatIpException(final String message)
  {
    super(message);
  }

  public InvalidSnatIpException(final Throwable cause) {
    super(cause);
  }
}
