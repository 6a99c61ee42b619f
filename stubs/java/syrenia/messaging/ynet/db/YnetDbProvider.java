package syrenia.messaging.ynet.db;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the address database's loader (see README, "Stand-ins"). Reads the file named by
 * the system property syrenia.ynetdb: one range a line, "yahoo CIDR" or "any CIDR", IPv4 or IPv6,
 * '#' starting a comment. Without a file the database is empty and no address matches.
 */
public class YnetDbProvider {
  public static final String DB_PROPERTY = "syrenia.ynetdb";

  public static YnetDb getYnetDb() {
    YnetDb db = new YnetDb();
    String file = System.getProperty(DB_PROPERTY);
    if (null == file || !Files.isRegularFile(Paths.get(file))) return db;

    try (BufferedReader br = new BufferedReader(new FileReader(file))) {
      String line;
      while (null != (line = br.readLine())) {
        int hash = line.indexOf('#');
        String[] words = (hash < 0 ? line : line.substring(0, hash)).trim().split("\\s+");
        if (words.length == 1 && words[0].isEmpty()) continue;
        if (words.length != 2 || !(words[0].equals("yahoo") || words[0].equals("any")))
          throw new IllegalArgumentException(file + ": bad line: " + line);
        String[] cidr = words[1].split("/", 2);
        // Only literal addresses: getByName must not resolve a host name.
        if (!cidr[0].matches("[0-9a-fA-F:.]+")) throw new IllegalArgumentException(file + ": bad address: " + line);
        byte[] network = InetAddress.getByName(cidr[0]).getAddress();
        int prefix = cidr.length == 2 ? Integer.parseInt(cidr[1]) : network.length * 8;
        if (prefix < 0 || prefix > network.length * 8) throw new IllegalArgumentException(file + ": bad prefix: " + line);
        db.add(network, prefix, words[0].equals("yahoo"));
      }
    } catch (IOException e) {
      throw new IllegalStateException("cannot read " + file, e);
    }
    return db;
  }
}
