package syrenia.security.yhdrs.internal;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import sun.net.util.IPAddressUtil;

public class InetUtils {
  private final static Logger LOG = Logger.getLogger(InetUtils.class);
  private final static Pattern PAT_PERIOD = Pattern.compile("\\.");
  private final static Pattern PAT_COLON = Pattern.compile(":");

  /**
   * Ensure the specified string is a valid IPv4 or IPv6 Address then return 
   * the string as a byte array representing the address. This is a convenience
   * method that uses {@link sun.net.util.IPAddressUtil} for parsing the address.
   *
   * @param addr the address to check
   * 
   * @return the address as a byte array.
   */
  public static byte[] ensureValidIPAddress(String addr) throws UnknownHostException
  {
    return ensureValidIPAddress(addr, true);
  }

  /**
   * Ensure the specified string is a valid IPv4 or IPv6 Address then return 
   * the string as a byte array representing the address. This is a convenience
   * method that uses {@link sun.net.util.IPAddressUtil} for parsing the address.
   *
   * @param addr the address to check
   * @param throwOnError if true, and the addr is not valid, an UnknownHostException 
   *        will be thrown, otherwise, it will return null if not valid
   * 
   * @return the address as a byte array.
   * @throws UnknownHostException when throwOnError=true and the address is not valid. 
   */
  public static byte[] ensureValidIPAddress(String addr, boolean throwOnError) throws UnknownHostException
  {
    if (null == addr || 0 == addr.length()) {
      if (throwOnError) throw new UnknownHostException("Invalid address " + (null == addr ? "null" : "empty"));
      return null;
    }

    byte[] addressAsBytes = textToNumericFormatV4(addr);
    if (null == addressAsBytes) {
      addressAsBytes = IPAddressUtil.textToNumericFormatV6(addr);
    }

    if (null == addressAsBytes &&  throwOnError) throw new UnknownHostException("Invalid address " + addr);
    return addressAsBytes;
  }

  /** 
   * Parse the address and port out of the addr
   *
   * @param addr the address to parse the port out of
   * @return a InetSocketAddress with the port set to the specified, or 0 if not
   * @throws UnknownHostException when the host is not valid.
   */
  public static InetSocketAddress getPort(String addr) throws UnknownHostException
  {
    if (null == addr || 0 == addr.length()) throw new UnknownHostException("Invalid address " + (null == addr ? "null" : "empty"));

    String portString = null;
    int port = -1;

    /* Try to parse it as simple host w/out port */
    final byte[] addressBytes = ensureValidIPAddress(addr, false);
    if (null != addressBytes) {
      final InetAddress ia = InetAddress.getByAddress(addressBytes);
      return new InetSocketAddress(ia, 0);
    }
    
    int index = addr.lastIndexOf(':');
    if (-1 != index) {
      final String[] portParts = PAT_COLON.split(addr.substring(index + 1));
      if (portParts.length == 2 && portParts[0].length() == 0)  {
        portString = portParts[2];
        addr = addr.substring(0, index);
      } 
    }
    
    /* Check for IPv6 */
    index = addr.indexOf(']');
    if (-1 != index) {
      /* IPv6 */
      portString = addr.substring(index + 1).replaceFirst("^:", "");
      addr = addr.substring(addr.indexOf('[') + 1, index);
    } else if (null == portString) {
      final String[] hostParts = PAT_COLON.split(addr);
      if (hostParts.length < 1) throw new UnknownHostException("Invalid address " + addr);
      addr = hostParts[0];
      if (hostParts.length == 2) {
        portString = hostParts[1];
      } else if (hostParts.length > 2) {
        throw new UnknownHostException("Invalid address " + addr + " len: " + hostParts.length);
      } else {
        portString = "";
      }
    }

    try {
      if (portString.length() > 0) port = Integer.parseInt(portString);
      else port = 0;
    } catch (NumberFormatException e) {
      port = -1;
    }

    InetAddress ia = InetAddress.getByAddress(InetUtils.ensureValidIPAddress(addr));
    return new InetSocketAddress(ia, port);
  }

  public static byte[] textToNumericFormatV4(String src)
  {
    if (null == src || 0 == src.length()) return null;
    byte[] res = new byte[4];

    String[] parts = PAT_PERIOD.split(src, -1);
    long val = 0;
    try {
      switch (parts.length) {
      case 1:
        /* a -- 32 bits */
        val = Long.parseLong(parts[0]);
        if (val < 0 || val > 0xffffffffL) return null;
        res[0] = (byte)((val >> 24) & 0xff);
        res[1] = (byte)(((val & 0xffffff) >> 16) & 0xff);
        res[2] = (byte)(((val & 0xffff) >> 8) & 0xff);
        res[3] = (byte)(val & 0xff);
        break;

      case 2:
        /* a.b -- 8.24 bits */
        val = Integer.parseInt(parts[0]);
        if (val < 0 || val > 0xff) return null;
        res[0] = (byte)(val & 0xff);
        val = Integer.parseInt(parts[1]);
        if (val < 0 || val > 0xffffff) return null;
        res[1] = (byte)((val >> 16) & 0xff);
        res[2] = (byte)(((val & 0xffff) >> 8) & 0xff);
        res[3] = (byte)(val & 0xff);
        break;

      case 3:
        /* a.b.c -- 8.8.16 bits */
        for (int i = 0; i < 2; i++) {
          val = Integer.parseInt(parts[i]);
          if (val < 0 || val > 0xff) return null;
          res[i] = (byte)(val & 0xff);
        }
        val = Integer.parseInt(parts[2]);
        if (val < 0 || val > 0xffff) return null;
        res[2] = (byte)((val >> 8) & 0xff);
        res[3] = (byte)(val & 0xff);
        break;

      case 4:
        /* a.b.c.d -- 8.8.8.8 bits */
        for (int i = 0; i < 4; i++) {
          val = Integer.parseInt(parts[i]);
          if (val < 0 || val > 0xff) return null;
          res[i] = (byte)(val & 0xff);
        }
        break;

      default:
        if (LOG.isDebugEnabled()) LOG.debug("Error parsing ipv4 len: " + parts.length);
        return null;
      }
    } catch (NumberFormatException e) {
      if (LOG.isDebugEnabled()) LOG.debug("Error parsing ipv4", e);
      return null;
    }
    if (LOG.isDebugEnabled()) LOG.debug("returning " + Arrays.toString(res));
    return res;
  }


}
