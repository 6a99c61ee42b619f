package syrenia.security.ysecure;

/**
 * Stand-in for the signing library's checked exception (see README, "Stand-ins").
 */
public class YCRException extends Exception {
  private static final long serialVersionUID = 1L;

  public YCRException(String message) {
    super(message);
  }

  public YCRException(String message, Throwable cause) {
    super(message, cause);
  }
}
