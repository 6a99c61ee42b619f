/*
 * Acts as a static facade in which each method forwards its arguments to the same-named native
 * method in YahooHeadersPrivateJNI and returns the result unchanged. Methods taking a ypath
 * wrapper first turn it into its raw pointer through getCPtr, so a null wrapper reaches native
 * code as pointer 0. yhdr_ypath_new is the only method here that creates wrappers. Buffers and
 * arrays passed in carry native output back to the caller alongside the int status.
 */
package syrenia.security.yhdrs.swig;

import java.net.InetAddress;
import java.net.InetSocketAddress;

public class YahooHeadersPrivate implements YahooHeadersPrivateConstants {

  /**
   * The native side writes the generated text into buf; the returned int is its status.
   */
  public static int yhdr_snatip_gen(int mask, InetAddress addr, StringBuffer buf) {
    return YahooHeadersPrivateJNI.yhdr_snatip_gen(mask, addr, buf);
  }

  public static int yhdr_snatip_validate(String hdr, InetAddress peer) {
    return YahooHeadersPrivateJNI.yhdr_snatip_validate(hdr, peer);
  }

  public static int yhdr_yrip_validate_ds(InetSocketAddress peer, String YahooRemoteIP, String YahooRemoteIPSig, String UntrustedYahooRemoteIP) {
    return YahooHeadersPrivateJNI.yhdr_yrip_validate_ds(peer, YahooRemoteIP, YahooRemoteIPSig, UntrustedYahooRemoteIP);
  }

  public static int yhdr_header_security_check(long mask, InetSocketAddress peer, String hdr) {
    return YahooHeadersPrivateJNI.yhdr_header_security_check(mask, peer, hdr);
  }

  public static int yhdr_yra_is_valid(InetSocketAddress peer, String Y_RA, String Y_RP, String Y_RS) {
    return YahooHeadersPrivateJNI.yhdr_yra_is_valid(peer, Y_RA, Y_RP, Y_RS);
  }

  public static int yhdr_ypath_is_valid(InetSocketAddress peer, String ypath) {
    return YahooHeadersPrivateJNI.yhdr_ypath_is_valid(peer, ypath);
  }

  public static String yhdr_cookie_validate(String cookie) {
    return YahooHeadersPrivateJNI.yhdr_cookie_validate(cookie);
  }

  public static SWIGTYPE_p_yhdr_ypath_t yhdr_ypath_new() {
    long cPtr = YahooHeadersPrivateJNI.yhdr_ypath_new();
    // A native result of 0 becomes null rather than a wrapper around pointer 0, so callers must
    // check for null before use.
    return (cPtr == 0) ? null : new SWIGTYPE_p_yhdr_ypath_t(cPtr, false);
  }

  /**
   * Each wrapper from yhdr_ypath_new needs one call here; the wrapper has no cleanup of its own
   * and keeps its stored pointer afterwards.
   */
  public static void yhdr_ypath_free(SWIGTYPE_p_yhdr_ypath_t path) {
    YahooHeadersPrivateJNI.yhdr_ypath_free(SWIGTYPE_p_yhdr_ypath_t.getCPtr(path));
  }

  public static int yhdr_ypath_set_sockaddr(SWIGTYPE_p_yhdr_ypath_t path, int hop_param, InetSocketAddress sa) {
    return YahooHeadersPrivateJNI.yhdr_ypath_set_sockaddr(SWIGTYPE_p_yhdr_ypath_t.getCPtr(path), hop_param, sa);
  }

  public static int yhdr_ypath_set_bool(SWIGTYPE_p_yhdr_ypath_t path, int hop_param, int b) {
    return YahooHeadersPrivateJNI.yhdr_ypath_set_bool(SWIGTYPE_p_yhdr_ypath_t.getCPtr(path), hop_param, b);
  }

  /**
   * The boolean comes back through the OUT array, a SWIG output parameter, while the int return is
   * the status.
   */
  public static int yhdr_ypath_get_bool_wrap(SWIGTYPE_p_yhdr_ypath_t path, int hop_param, byte[] OUT) {
    return YahooHeadersPrivateJNI.yhdr_ypath_get_bool_wrap(SWIGTYPE_p_yhdr_ypath_t.getCPtr(path), hop_param, OUT);
  }

  public static int yhdr_ypath_hop_generate(SWIGTYPE_p_yhdr_ypath_t path, StringBuffer buf) {
    return YahooHeadersPrivateJNI.yhdr_ypath_hop_generate(SWIGTYPE_p_yhdr_ypath_t.getCPtr(path), buf);
  }

  public static long yhdr_ypath_hop_buflen(SWIGTYPE_p_yhdr_ypath_t path) {
    return YahooHeadersPrivateJNI.yhdr_ypath_hop_buflen(SWIGTYPE_p_yhdr_ypath_t.getCPtr(path));
  }

  public static int yhdr_ypath_num_hops(String path_str) {
    return YahooHeadersPrivateJNI.yhdr_ypath_num_hops(path_str);
  }

  public static int yhdr_ypath_parse_hop_wrap(SWIGTYPE_p_yhdr_ypath_t path, String path_str, int len, int index) {
    return YahooHeadersPrivateJNI.yhdr_ypath_parse_hop_wrap(SWIGTYPE_p_yhdr_ypath_t.getCPtr(path), path_str, len, index);
  }

  /**
   * The parsed address is returned through the ss array rather than the return value.
   */
  public static int yhdr_ypath_get_sockaddr_wrap(SWIGTYPE_p_yhdr_ypath_t path, int hop_param, InetSocketAddress[] ss) {
    return YahooHeadersPrivateJNI.yhdr_ypath_get_sockaddr_wrap(SWIGTYPE_p_yhdr_ypath_t.getCPtr(path), hop_param, ss);
  }

  /**
   * NativeYhdrs sizes output from yhdr_ao_cookie_len before calling this.
   */
  public static int yhdr_ao_cookie_set_v2(StringBuffer output, String dnt, String ao, String ua) {
    return YahooHeadersPrivateJNI.yhdr_ao_cookie_set_v2(output, dnt, ao, ua);
  }

  public static long yhdr_ao_cookie_len() {
    return YahooHeadersPrivateJNI.yhdr_ao_cookie_len();
  }

  public static void yhdrs_testing_save_ban() {
    YahooHeadersPrivateJNI.yhdrs_testing_save_ban();
  }

  /**
   * These test hooks change native settings that persist across calls until the matching reset is
   * called.
   */
  public static void yhdrs_testing_only__set__ao_disable_dnt_check(int val) {
    YahooHeadersPrivateJNI.yhdrs_testing_only__set__ao_disable_dnt_check(val);
  }

  public static int yhdrs_testing_only__set__ao_ban_ua(String[] IN_STRING_ARRAY) {
    return YahooHeadersPrivateJNI.yhdrs_testing_only__set__ao_ban_ua(IN_STRING_ARRAY);
  }

  public static void yhdrs_testing_reset_dnt() {
    YahooHeadersPrivateJNI.yhdrs_testing_reset_dnt();
  }

  public static void yhdrs_testing_reset_ban() {
    YahooHeadersPrivateJNI.yhdrs_testing_reset_ban();
  }

}
