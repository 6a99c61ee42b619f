/*
 * Pure Java handling of a ypath, a comma-separated list of hops, each a semicolon-separated set of
 * one-letter key=value parameters. parse picks one hop with yhdr_ypath_num_hops and getHop, then
 * fills the from and by addresses and the SSL and signature flags; the get and set methods read or
 * overwrite those fields directly. generate turns the fields back into one hop string, signing it
 * through JavaHelper.ycr when the signature flag is TRUE or, while UNSET, when ynetDb lookups on
 * the by address call for it. Fields are shared mutable state, and isSSL is the only synchronized
 * method.
 */
package syrenia.security.yhdrs.internal;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

import syrenia.security.yhdrs.YPathInterface;
import syrenia.security.yhdrs.YahooHeadersException;
import syrenia.security.yhdrs.YpathParam;
import syrenia.security.yhdrs.execeptions.YhdrsInvalidHopsException;
import syrenia.security.yhdrs.execeptions.YhdrsInvalidHostException;
import syrenia.security.yhdrs.execeptions.YhdrsInvalidPathException;
import syrenia.security.yhdrs.execeptions.YhdrsInvalidPortException;
import syrenia.security.ysecure.YCRException;

/**
 * YPath Class
 */
public class JavaYPath  extends ClosedBase implements YPathInterface {
  static final int INET6_ADDRSTRLEN = 46;
  static final int YIPV6_ADDRSTRLEN = INET6_ADDRSTRLEN+8;
  static final int MD_MAX_SIZE = 32;

  /**
   * Three-state flag: UNSET and FALSE both read as false through flag, and only generate tells
   * them apart.
   */
  enum PretendABool {
    UNSET (false),
    FALSE (false),
    TRUE  (true);

    private final boolean flag;

    private PretendABool(boolean flag) {
      this.flag = flag;
    }

    static PretendABool value(boolean flag) {
      return flag ? TRUE : FALSE;
    }
  };

  static final String YPATH_SECRET_NAME = "csi.ypath";

  /**
   * Both flags start UNSET; parse resets them to FALSE and setBoolean writes TRUE or FALSE, so
   * UNSET lasts only until one of those runs.
   */
  private PretendABool is_ssl = PretendABool.UNSET;
  private PretendABool is_sig = PretendABool.UNSET;
  private InetSocketAddress fromAddress;
  private InetSocketAddress byAddress;
  /**
   * Last ypath parsed, or last signed string generated; isSSL re-parses whatever is stored here.
   */
  private String ypath = null;

  public JavaYPath() {}

  public JavaYPath(final String ypath, int index) throws YahooHeadersException {
    this();
    parse(ypath, index);
    this.ypath = ypath;
  }

  @Override
  public void parse(final String ypath, int index) throws YahooHeadersException {
    if (null == ypath) throw new NullPointerException();

    boolean is_b = false;
    boolean is_f = false;
    final int num_hops = yhdr_ypath_num_hops(ypath);

    // A negative index counts from the end: with 3 hops, -1 becomes 2 and -3 becomes 0, while -4
    // becomes -1 and fails the range check.
    index = index >= 0 ? index : num_hops + index;

    if (index < 0 || index >= num_hops) throw new YhdrsInvalidHopsException("index: " + index + " numHops: " + num_hops);

    final String hop = getHop(ypath, index);
    // Flags are reset before parsing, but addresses are assigned as each f or b is read, so a
    // parse that throws can leave a mix of old and new state.
    is_ssl = PretendABool.FALSE;
    is_sig = PretendABool.FALSE;


    StringTokenizer stTok1 = new StringTokenizer(hop, ";");
    String param = (stTok1.hasMoreElements()) ? stTok1.nextToken() : ypath;

    while (null != param) {
      String key = null;
      String val = null;
      String tmp = null; /* only here to check for too many tokens */
      // StringTokenizer drops empty tokens, so a param must split into exactly two non-empty
      // pieces around '=': 'f=' leaves val null and 'f=1=2' leaves a third token, and both are
      // rejected.
      StringTokenizer stTok2 = new StringTokenizer(param, "=");
      key = (stTok2.hasMoreElements()) ? stTok2.nextToken() : null;
      val = (stTok2.hasMoreElements()) ? stTok2.nextToken() : null;
      tmp = (stTok2.hasMoreElements()) ? stTok2.nextToken() : null;
      if (null == key || null == val || tmp != null) throw new YhdrsInvalidHopsException(param);

      if (key.length() > 1) { /* This allows us to "paste" hops without error */
        param = (stTok1.hasMoreElements()) ? stTok1.nextToken() : null;
        continue;
      }

      // Unknown one-letter keys match no case and are ignored.
      switch(key.charAt(0)) {

      case 'f':
        try {
          // getPort gives port 0 when none is written and -1 for a port string that fails to
          // parse; InetSocketAddress rejects -1 or anything above 65535 with
          // IllegalArgumentException, reported here as a port error.
          fromAddress = InetUtils.getPort(val);
        } catch (UnknownHostException e) {
          throw new YhdrsInvalidHostException(key + "=" + val, e);
        } catch (IllegalArgumentException e) {
          throw new YhdrsInvalidPortException(key + "=" + val, e);
        }
        if (fromAddress.getPort() < 0) throw new YhdrsInvalidPortException(key + "=" + val);
        is_f = true;
        break;

      case 'b':
        try {
          // Parsed like f, but every failure, port included, surfaces as
          // YhdrsInvalidHostException.
          byAddress = InetUtils.getPort(val);
        } catch (UnknownHostException e) {
          throw new YhdrsInvalidHostException(key + "=" + val, e);
        } catch (IllegalArgumentException e) {
          throw new YhdrsInvalidHostException(key + "=" + val, e);
        }
        if (byAddress.getPort() < 0) throw new YhdrsInvalidHostException(key + "=" + val);
        is_b = true;
        break;
      case 's':
        // Only the exact value 1 sets SSL; any other value leaves it FALSE.
        if ("1".equals(val)) is_ssl = PretendABool.TRUE;
        break;
      case 'z':
        // Any value marks the hop as signed; the signature value itself is not examined here.
        is_sig = PretendABool.TRUE;
        break;
      }
      param = (stTok1.hasMoreElements()) ? stTok1.nextToken() : null;
    }

    /* FIXME -- check if b is yahoo then sig == false; or vise versa */
    if (!is_b || !is_f) throw new YahooHeadersException("Invalid path " + ypath);
    if (byAddress.getPort() == 0) byAddress = new InetSocketAddress(byAddress.getAddress(), (is_ssl.flag ? 443 : 80));
    if (fromAddress.getPort() == 0) fromAddress = new InetSocketAddress(fromAddress.getAddress(), (is_ssl.flag ? 443 : 80));
    this.ypath = ypath;
    return;
  }
  /* Return the hop element in comma delimited list of hops */
  static String getHop(final String ypath, int index) {
    int commaIndex = 0;
    int lastIndex = 0;
    String hop = ypath;
    comma_found:
        {
        // Walks forward one comma per remaining index: for 'a,b,c' and index 1 the first comma at
        // 1 gives 'a', then the search from 2 finds 3 and yields 'b'. Running out of commas before
        // index reaches 0 returns null, which parse avoids by checking the range first.
        commaIndex = ypath.indexOf(',', lastIndex);
        hop = hop.substring(lastIndex, (-1 == commaIndex ? hop.length() : commaIndex));
        while (index > 0) {
          lastIndex = commaIndex;
          --index;
          if (-1 != lastIndex)
            commaIndex = ypath.indexOf(',', lastIndex + 1);
          if(-1 != lastIndex)
            hop = ypath.substring(lastIndex+1, (-1 == commaIndex ? ypath.length() : commaIndex));
          else {
            hop = null;
            break comma_found;
          }
        }
      }
    return hop;
  }
  /* Count the number of comma "hops" in the YPATH */
  static int yhdr_ypath_num_hops(final String ypath) {
    if (null == ypath || ypath.isEmpty()) return 0;
    int num = 0;
    int i;

    i = 0;
    // Counts commas plus one, searching from i + 1 so a comma at position 0 is never counted, and
    // stopping when a comma is the last char: 'a,b,c' gives 3, 'a,b,' gives 2 and ',a' gives 1.
    while (true) {
      if (i == -1 || i >= ypath.length())
        break;
      i = ypath.indexOf(',', i + 1);
      ++num;
      if (i == (ypath.length() - 1))
        break;
    }
    return num;
  }

  @Override
  public void setSocketAddress(final YpathParam param, final InetSocketAddress address) throws YahooHeadersException {
    if (null == address) throw new NullPointerException();
    // Stores the address as given, with no port defaulting; only FROM_SA and BY_SA are accepted,
    // other params give IllegalArgumentException.
    switch (param) {
    case FROM_SA: this.fromAddress = address; return;
    case BY_SA: this.byAddress = address; return;
    default : throw new IllegalArgumentException(param.toString());
    }
  }

  @Override
  public InetSocketAddress getSocketAddress(final YpathParam param) throws YahooHeadersException {
    switch (param) {
    case FROM_SA: return this.fromAddress;
    case BY_SA: return this.byAddress;
    default : throw new IllegalArgumentException(param.toString());
    }
  }

  @Override
  public void setBoolean(final YpathParam param, final boolean val) throws YahooHeadersException {
    // Writing either flag moves it off UNSET, so an explicit setBoolean(SIG_BL, false) stops
    // generate from consulting ynetDb.
    switch (param) {
    case SSL_BL: this.is_ssl = PretendABool.value(val); return;
    case SIG_BL: this.is_sig = PretendABool.value(val); return;
    default : throw new IllegalArgumentException(param.toString());
    }
  }

  @Override
  public boolean getBoolean(final YpathParam param) throws YahooHeadersException {
    switch (param) {
    case SSL_BL: return this.is_ssl.flag;
    case SIG_BL: return this.is_sig.flag;
    default : throw new IllegalArgumentException(param.toString());
    }
  }

  @Override
  public String generate() throws YahooHeadersException {

    // Local copy shadows the field, so the ynetDb decision below affects only this call and never
    // the stored flag.
    boolean is_sig = this.is_sig.flag;

    if (null == fromAddress && null == byAddress)
      throw new YhdrsInvalidPathException("Unable to generate a path with null f & b");

    /* FIXME -- WARNING THIS MIGHT BE VERT SLOW */
    if (this.is_sig == PretendABool.UNSET && null != byAddress) {
      // While the field is UNSET and by is present, sign only when isAnyYahooAddress returns 1 and
      // isYahooAddress does not.
      final int isYahoo = JavaHelper.ynetDb.isYahooAddress(byAddress.getAddress());
      final int isAnyYahoo = JavaHelper.ynetDb.isAnyYahooAddress(byAddress.getAddress());
      is_sig = !(isYahoo == 1) && (isAnyYahoo == 1);
    }
    final StringBuilder bldr = new StringBuilder();

    // Output has the form 'f=host:port;b=host:port' with IPv6 hosts in brackets; with only by set,
    // the string begins with ';b='.
    if (null != fromAddress) {
      final InetAddress ia = fromAddress.getAddress();
      final String ha = ia.getHostAddress();
      bldr.append("f=");
      if (ia instanceof Inet6Address)
        bldr.append("[").append(ha).append("]");
      else
        bldr.append(ha);
      bldr.append(":").append(fromAddress.getPort());
    }

    if (null != byAddress) {
      final InetAddress ia = byAddress.getAddress();
      final String ha = ia.getHostAddress();
      bldr.append(";b=");
      if (ia instanceof Inet6Address)
        bldr.append("[").append(ha).append("]");
      else
        bldr.append(ha);
      bldr.append(":").append(byAddress.getPort());
      // s=1 is written only when by is present, since it follows the b part.
      if (is_ssl.flag)
        bldr.append(";s=1");
    }

    // The 152-char cap is checked before ';z=' and the signature are appended, so a signed result
    // can be longer.
    if (bldr.length() > yhdr_ypath_hop_buflen()) throw new YhdrsInvalidPathException("Length too long");

    // Unsigned output is returned without updating the stored ypath; only the signed branch below
    // writes it.
    if (! is_sig) return bldr.toString();

    String result;

    final String buf = bldr.toString();

    try {
      // Signature over the unsigned string, computed by JavaHelper.ycr with the secret named by
      // YPATH_SECRET_NAME and appended as the z parameter.
      result = JavaHelper.ycr.signMD5Compute(buf, YPATH_SECRET_NAME);
    } catch (YCRException e) {
      throw new YhdrsInvalidPathException("encryption failed", e);
    }

    bldr.append(";z=").append(result);
    ypath = bldr.toString();
    return ypath;
  }

  /**
   * Holds no native resources, so close only marks the object closed, after which isSSL throws
   * IllegalStateException.
   */
  @Override
  protected void release() {
  }

  /* Maximum length of a generated hop */
  private static int yhdr_ypath_hop_buflen()
  {
    return 152;
  }

  /**
   * Does this ypath have the SSL bit set?
   * @return true if yes 
   * @throws YahooHeadersException if the ypath index 0 can't be parsed
   */
  @Override
  synchronized public boolean isSSL() throws YahooHeadersException {
    // Throws IllegalStateException if closed, since the default constructor leaves throwOnError
    // true.
    isClosed();

    if (null == ypath) throw new YahooHeadersException("Unable to parse empty ypath");

    // Re-parsing hop 0 overwrites addresses and flags, including any changed through the setters,
    // before SSL is read.
    parse(ypath, 0);
    return getBoolean(YpathParam.SSL_BL);
  }
}
