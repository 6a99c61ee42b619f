/*
 * Declares the native entry points and loads the syrenia_yhdrs library in a static block, so
 * loading happens the first time any member of this class is used. A load failure prints to
 * stderr, adds a banner when the error reports the library as loaded by another class loader, and
 * rethrows. The class then fails to initialize, and later uses get NoClassDefFoundError. Native
 * ypath objects cross the boundary as long pointers, while strings, addresses and buffers cross as
 * Java objects.
 */
package syrenia.security.yhdrs.swig;

import java.net.InetAddress;
import java.net.InetSocketAddress;

public class YahooHeadersPrivateJNI {
/**
 * This banner is printed only in the already-loaded case, after the generic error line.
 */
private static String failMessage =
"**********************************************************************************************************************\n" +
"**********************************************************************************************************************\n" +
"***                                                                                                                ***\n" +
"***                                                                                                                ***\n" +
"***    The native library appears to already have been loaded.                                                     ***\n" +
"***    Please see: http://wiki.corpnet.example/view/JavaPlatform/JavaPlatformFAQ#Why_am_I_getting_an_UnsatisfiedL  ***\n" +
"***                                                                                                                ***\n" +
"***                                                                                                                ***\n" +
"**********************************************************************************************************************\n" +
"**********************************************************************************************************************\n";
  static {
	try {
		// Resolves the name through java.library.path into the platform file name, for example
		// libsyrenia_yhdrs.so on Linux.
		System.loadLibrary("syrenia_yhdrs");
	} catch (UnsatisfiedLinkError e) {
		System.err.println("Cannot load syrenia_yhdrs native library");
		// The JVM lets only one class loader load a given native library; a second loader gets an
		// UnsatisfiedLinkError whose message contains this text.
		if (e != null && e.getMessage().contains("already loaded in another classloader")) {
		  System.err.println(failMessage);
		}
		// Rethrowing makes the static initializer fail, so no native method here can be called
		// without the library.
		throw e;
	}
  };
  /**
   * These getters return the C constant values that YahooHeadersPrivateConstants reads once at
   * initialization.
   */
  public final static native int YHDR_MAX_SIG_LEN_get();
  public final static native int YHDR_ACTION_STRIP_YRIP_get();
  public final static native int YHDR_ACTION_RENAME_YRIP_get();
  public final static native int YHDR_ACTION_STRIP_YSIG_get();
  public final static native int YHDR_ACTION_STRIP_UYRIP_get();
  public final static native int YHDR_HEADER_YRIP_get();
  public final static native int YHDR_HEADER_YRA_get();
  public final static native int YHDR_HEADER_YFROM_get();
  public final static native int YHDR_HEADER_YPATH_get();
  public final static native int YHDR_ACTION_KEEP_get();
  public final static native int YHDR_ACTION_REMOVE_get();
  public final static native int YHDR_SUCCESS_RESET_get();
  public final static native int YHDR_SUCCESS_AO_USED_get();
  public final static native int YHDR_FAILURE_BUFFER_INVALID_get();
  public final static native int YHDR_FAILURE_BUFFER_TOO_SMALL_get();
  public final static native int yhdr_snatip_gen(int mask, InetAddress addr, StringBuffer buf);
  public final static native int yhdr_snatip_validate(String hdr, InetAddress peer);
  public final static native int yhdr_yrip_validate_ds(InetSocketAddress peer, String YahooRemoteIP, String YahooRemoteIPSig, String UntrustedYahooRemoteIP);
  public final static native int yhdr_header_security_check(long mask, InetSocketAddress peer, String hdr);
  public final static native int yhdr_yra_is_valid(InetSocketAddress peer, String Y_RA, String Y_RP, String Y_RS);
  public final static native int yhdr_ypath_is_valid(InetSocketAddress peer, String ypath);
  public final static native String yhdr_cookie_validate(String cookie);
  /**
   * Returns a raw native pointer, where 0 is the value the wrapper turns into null.
   */
  public final static native long yhdr_ypath_new();
  public final static native void yhdr_ypath_free(long path);
  public final static native int yhdr_ypath_set_sockaddr(long path, int hop_param, InetSocketAddress sa);
  public final static native int yhdr_ypath_set_bool(long path, int hop_param, int b);
  public final static native int yhdr_ypath_get_bool_wrap(long path, int hop_param, byte[] OUT);
  public final static native int yhdr_ypath_hop_generate(long path, StringBuffer buf);
  public final static native long yhdr_ypath_hop_buflen(long path);
  public final static native int yhdr_ypath_num_hops(String path_str);
  public final static native int yhdr_ypath_parse_hop_wrap(long path, String path_str, int len, int index);
  public final static native int yhdr_ypath_get_sockaddr_wrap(long path, int hop_param, InetSocketAddress[] ss);
  /**
   * These getters supply the values of the yhdr_hop_param_t constants.
   */
  public final static native int YHDR_YPATH_FROM_SA_get();
  public final static native int YHDR_YPATH_BY_SA_get();
  public final static native int YHDR_YPATH_SSL_BL_get();
  public final static native int YHDR_YPATH_SIG_BL_get();
  public final static native int yhdr_ao_cookie_set_v2(StringBuffer output, String dnt, String ao, String ua);
  public final static native long yhdr_ao_cookie_len();
  public final static native void yhdrs_testing_save_ban();
  public final static native void yhdrs_testing_only__set__ao_disable_dnt_check(int val);
  public final static native int yhdrs_testing_only__set__ao_ban_ua(String[] IN_STRING_ARRAY);
  public final static native void yhdrs_testing_reset_dnt();
  public final static native void yhdrs_testing_reset_ban();
}
