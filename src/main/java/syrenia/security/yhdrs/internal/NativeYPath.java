/*
 * Same YPathInterface as JavaYPath but backed by a native ypath handle reached through the SWIG
 * wrappers in YahooHeadersPrivate. The handle is created in the constructor and freed by release
 * when close runs. Each interface method is synchronized and first calls isClosed, which throws
 * IllegalStateException after close; any nonzero return code from a native call becomes a
 * YahooHeadersException.
 */
package syrenia.security.yhdrs.internal;

import java.net.InetSocketAddress;

import syrenia.security.yhdrs.YPathInterface;
import syrenia.security.yhdrs.YahooHeadersException;
import syrenia.security.yhdrs.YpathParam;
import syrenia.security.yhdrs.swig.SWIGTYPE_p_yhdr_ypath_t;
import syrenia.security.yhdrs.swig.YahooHeadersPrivate;

public class NativeYPath extends ClosedBase implements YPathInterface {
  /**
   * Native handle owned by this object; null once released.
   */
  private SWIGTYPE_p_yhdr_ypath_t internal;
  private String ypath = null;

  public NativeYPath() {
    super(true);
    internal = YahooHeadersPrivate.yhdr_ypath_new();
  }

  public NativeYPath(final String ypath, int i) throws YahooHeadersException {
    this();
    parse(ypath, i);
    this.ypath = ypath;
  }

  @Override
  public synchronized void parse(String ypath, int i) throws YahooHeadersException {
    isClosed();
    // A null ypath throws NullPointerException at ypath.length() before the native call is made.
    if (YahooHeadersPrivate.yhdr_ypath_parse_hop_wrap(internal, ypath, ypath.length(), i) != 0) {
      throw new YahooHeadersException("cannot parse YPath: " + ypath);
    }
    // Stored so isSSL can re-parse it later.
    this.ypath = ypath;
  }

  @Override
  public synchronized void setSocketAddress(final YpathParam param, final InetSocketAddress address) 
      throws YahooHeadersException
  {
    isClosed();
    // param.i supplies the native code for the parameter.
    if (YahooHeadersPrivate.yhdr_ypath_set_sockaddr(internal, param.i, address) != 0) {
      throw new YahooHeadersException("could not set socketaddress");
    }
  }

  @Override
  public synchronized InetSocketAddress getSocketAddress(final YpathParam param) throws YahooHeadersException {
    isClosed();
    // One-element array acts as an out-parameter filled by the native getter.
    InetSocketAddress[] inet = new InetSocketAddress[1];
    if (YahooHeadersPrivate.yhdr_ypath_get_sockaddr_wrap(internal, param.i, inet) != 0) {
      throw new YahooHeadersException("could not get socketaddress");
    }

    return inet[0];
  }

  @Override
  public synchronized void setBoolean(final YpathParam param, final boolean val) throws YahooHeadersException {
    isClosed();
    if (YahooHeadersPrivate.yhdr_ypath_set_bool(internal, param.i, val ? 1 : 0) != 0) {
      throw new YahooHeadersException("could not set boolean: " + val + " with param: " + param);
    }
  }

  @Override
  public synchronized boolean getBoolean(final YpathParam param) throws YahooHeadersException {
    isClosed();
    byte bytes[] = new byte[1];

    final int ret = YahooHeadersPrivate.yhdr_ypath_get_bool_wrap(internal, param.i, bytes);
    if (ret != 0) {
      throw new YahooHeadersException("could not get boolean with param: " + param + " ret: " + ret);
    }

    // Any nonzero byte reads as true.
    return bytes[0] != 0;
  }

  @Override
  public synchronized String generate() throws YahooHeadersException {
    isClosed();
    // Capacity comes from the native hop length, and the native call fills the buffer in place.
    StringBuffer buffer = new StringBuffer((int)YahooHeadersPrivate.yhdr_ypath_hop_buflen(internal));
    if (YahooHeadersPrivate.yhdr_ypath_hop_generate(internal, buffer) != 0) {
      throw new YahooHeadersException("could not generate");
    }

    ypath = buffer.toString();
    return ypath;
  }

  protected synchronized void release() {
    // The null check plus nulling the field means the handle is freed at most once.
    if (internal != null) {
      YahooHeadersPrivate.yhdr_ypath_free(internal);
      internal = null;
    }
  }

  /**
   * Get SSL bit field for ypath index 0
   * @return true if yes 
   * @throws YahooHeadersException if the ypath index 0 can't be parsed
   */
  public synchronized boolean isSSL() throws YahooHeadersException {
    isClosed();

    if (null == ypath) throw new YahooHeadersException("Unable to parse empty ypath");

    // Re-parses hop 0 of the stored ypath, which after generate is the generated string, into the
    // native handle, replacing values set through setters before SSL is read.
    parse(ypath, 0);
    return getBoolean(YpathParam.SSL_BL);
  }
}
