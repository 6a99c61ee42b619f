/*
 * Each constant is fetched from the native library through a JNI getter when this interface is
 * initialized, so its values follow the compiled C definitions rather than Java literals.
 * Initializing it loads YahooHeadersPrivateJNI, so a missing library fails here. Because these are
 * method results and not compile-time constants, they cannot serve as switch case labels.
 */
package syrenia.security.yhdrs.swig;

public interface YahooHeadersPrivateConstants {
  public final static int YHDR_MAX_SIG_LEN = YahooHeadersPrivateJNI.YHDR_MAX_SIG_LEN_get();
  public final static int YHDR_ACTION_STRIP_YRIP = YahooHeadersPrivateJNI.YHDR_ACTION_STRIP_YRIP_get();
  public final static int YHDR_ACTION_RENAME_YRIP = YahooHeadersPrivateJNI.YHDR_ACTION_RENAME_YRIP_get();
  public final static int YHDR_ACTION_STRIP_YSIG = YahooHeadersPrivateJNI.YHDR_ACTION_STRIP_YSIG_get();
  public final static int YHDR_ACTION_STRIP_UYRIP = YahooHeadersPrivateJNI.YHDR_ACTION_STRIP_UYRIP_get();
  public final static int YHDR_HEADER_YRIP = YahooHeadersPrivateJNI.YHDR_HEADER_YRIP_get();
  public final static int YHDR_HEADER_YRA = YahooHeadersPrivateJNI.YHDR_HEADER_YRA_get();
  public final static int YHDR_HEADER_YFROM = YahooHeadersPrivateJNI.YHDR_HEADER_YFROM_get();
  public final static int YHDR_HEADER_YPATH = YahooHeadersPrivateJNI.YHDR_HEADER_YPATH_get();
  public final static int YHDR_ACTION_KEEP = YahooHeadersPrivateJNI.YHDR_ACTION_KEEP_get();
  public final static int YHDR_ACTION_REMOVE = YahooHeadersPrivateJNI.YHDR_ACTION_REMOVE_get();
  /**
   * These four share their names with the AOResult cases that NativeYhdrs switches on.
   */
  public final static int YHDR_SUCCESS_RESET = YahooHeadersPrivateJNI.YHDR_SUCCESS_RESET_get();
  public final static int YHDR_SUCCESS_AO_USED = YahooHeadersPrivateJNI.YHDR_SUCCESS_AO_USED_get();
  public final static int YHDR_FAILURE_BUFFER_INVALID = YahooHeadersPrivateJNI.YHDR_FAILURE_BUFFER_INVALID_get();
  public final static int YHDR_FAILURE_BUFFER_TOO_SMALL = YahooHeadersPrivateJNI.YHDR_FAILURE_BUFFER_TOO_SMALL_get();
}
