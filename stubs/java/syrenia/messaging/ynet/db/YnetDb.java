package syrenia.messaging.ynet.db;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the address database (see README, "Stand-ins"): a list of CIDR ranges, each either
 * a trusted ("yahoo") range or an "any" range of the wider network.
 */
public class YnetDb {
  private static final class Range {
    final byte[] network;
    final int prefix;
    final boolean yahoo;

    Range(byte[] network, int prefix, boolean yahoo) {
      this.network = network;
      this.prefix = prefix;
      this.yahoo = yahoo;
    }

    boolean contains(byte[] addr) {
      if (addr.length != network.length) return false;
      for (int bit = 0; bit < prefix; bit++) {
        int mask = 0x80 >> (bit % 8);
        if ((addr[bit / 8] & mask) != (network[bit / 8] & mask)) return false;
      }
      return true;
    }
  }

  private final List<Range> ranges = new ArrayList<Range>();

  void add(byte[] network, int prefix, boolean yahoo) {
    ranges.add(new Range(network, prefix, yahoo));
  }

  /**
   * @return 1 when the address lies in a "yahoo" range, else 0
   */
  public int isYahooAddress(InetAddress addr) {
    return find(addr, true);
  }

  /**
   * @return 1 when the address lies in a "yahoo" or an "any" range, else 0
   */
  public int isAnyYahooAddress(InetAddress addr) {
    return find(addr, false);
  }

  private int find(InetAddress addr, boolean yahooOnly) {
    byte[] bytes = addr.getAddress();
    for (Range r : ranges) {
      if ((r.yahoo || !yahooOnly) && r.contains(bytes)) return 1;
    }
    return 0;
  }
}
