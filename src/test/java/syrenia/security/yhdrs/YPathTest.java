/*
 * Exercises YPath in several ways: it picks one hop of a comma-separated Y-Path value by index,
 * reads and sets that hop's from and by addresses and flags, generates a hop string and parses it
 * back, and throws for bad input. The by address decides whether generate adds a z= signature,
 * judged by the peer classes in stubs/ynet.db. The deprecated YPath.PARAM names and YpathParam are
 * mixed on one object, so both must reach the same fields.
 */
package syrenia.security.yhdrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;

import org.junit.Test;

import syrenia.security.yhdrs.execeptions.YhdrsInvalidHopsException;
import syrenia.security.yhdrs.execeptions.YhdrsInvalidHostException;
import syrenia.security.yhdrs.execeptions.YhdrsInvalidPathException;
import syrenia.security.yhdrs.execeptions.YhdrsInvalidPortException;

/**
 * YPath on the provider the build selects for tests (pure Java), peers classed by stubs/ynet.db.
 */
public class YPathTest {
    /**
     * Two hops: the first sets s=1 and has no ports, and the second uses bracketed IPv6 addresses
     * with a port only on the by address.
     */
    static final String VALUE = "f=203.0.113.9;b=192.0.2.10;s=1,f=[2001:db8:2::9];b=[2001:db8:1::5]:8443";

    @SuppressWarnings("deprecation")
    @Test
    public void parseReadSetGenerateAndParseBack() throws Exception {
        // Index -1 picks the last hop, so the getters read the IPv6 hop, and its from address,
        // which has no port, comes back with port 80.
        YPath path = new YPath(VALUE, -1);
        assertEquals(new InetSocketAddress("2001:db8:2::9", 80), path.getSocketAddress(YpathParam.FROM_SA));
        assertEquals(new InetSocketAddress("2001:db8:1::5", 8443), path.getSocketAddress(YPath.PARAM.BY_SA));
        assertFalse(path.getBoolean(YpathParam.SSL_BL));
        assertFalse(path.getBoolean(YPath.PARAM.SIG_BL));

        path.setSocketAddress(YPath.PARAM.FROM_SA, new InetSocketAddress("203.0.113.7", 8080));
        path.setBoolean(YPath.PARAM.SSL_BL, true);
        String hop = path.generate();
        // Generated output writes every port and writes IPv6 in full, uncompressed form; s=1
        // appears because SSL was set.
        assertEquals("f=203.0.113.7:8080;b=[2001:db8:1:0:0:0:0:5]:8443;s=1", hop);

        YPath again = new YPath();
        again.parse(hop, 0);
        assertEquals(new InetSocketAddress("203.0.113.7", 8080), again.getSocketAddress(YpathParam.FROM_SA));
        assertEquals(new InetSocketAddress("2001:db8:1::5", 8443), again.getSocketAddress(YpathParam.BY_SA));
        assertTrue(again.getBoolean(YpathParam.SSL_BL));
        again.delete();

        // isSSL reads hop 0 of the parsed value, where s=1 gives port 443 by default
        assertTrue(path.isSSL());
        // The getters now read hop 0's by address, with port 443 from its s=1, so isSSL changes
        // which hop the object holds.
        assertEquals(new InetSocketAddress("192.0.2.10", 443), path.getSocketAddress(YpathParam.BY_SA));
        path.close();
        assertThrows(IllegalStateException.class, path::isSSL);
    }

    @SuppressWarnings("deprecation")
    @Test
    public void errorPaths() {
        // Index 2 is past the two hops, and -3 is rejected as well.
        assertThrows(YhdrsInvalidHopsException.class, () -> new YPath(VALUE, 2));
        assertThrows(YhdrsInvalidHopsException.class, () -> new YPath(VALUE, -3));
        assertThrows(YhdrsInvalidHopsException.class, () -> new YPath("f=203.0.113.9;b", 0));
        // A host name, a non-numeric port and port 65536 each fail; the last one fails as a host
        // error, not a port error.
        assertThrows(YhdrsInvalidHostException.class, () -> new YPath("f=host.example;b=192.0.2.10", 0));
        assertThrows(YhdrsInvalidPortException.class, () -> new YPath("f=203.0.113.9:http;b=192.0.2.10", 0));
        assertThrows(YhdrsInvalidHostException.class, () -> new YPath("f=203.0.113.9;b=192.0.2.10:65536", 0));
        // Comparing the class checks for exactly YahooHeadersException, not a subclass, when the f
        // or the b field is missing.
        assertEquals(YahooHeadersException.class,
                assertThrows(YahooHeadersException.class, () -> new YPath("b=192.0.2.10;s=1", 0)).getClass());
        assertEquals(YahooHeadersException.class,
                assertThrows(YahooHeadersException.class, () -> new YPath("f=203.0.113.9", 0)).getClass());
        assertThrows(YhdrsInvalidPathException.class, () -> new YPath().generate());
        assertThrows(YahooHeadersException.class, () -> new YPath().isSSL());
    }

    @SuppressWarnings("deprecation")
    @Test
    public void hopIsSignedOnlyWhenByAddressIsAnyButNotTrusted() throws Exception {
        InetSocketAddress anyPeer = new InetSocketAddress("198.51.100.7", 80);
        for (String by : new String[] { "198.51.100.7", "2001:db8:2::7" }) {
            YPath path = new YPath();
            path.setSocketAddress(YpathParam.FROM_SA, new InetSocketAddress("203.0.113.9", 80));
            path.setSocketAddress(YpathParam.BY_SA, new InetSocketAddress(by, 80));
            String hop = path.generate();
            // An any-range by address, IPv4 or IPv6, makes generate sign the hop, and
            // validateYpath from an any peer accepts it after an unrelated first hop.
            assertTrue(hop, hop.contains(";z="));
            assertTrue(hop, YahooHeaders.validateYpath(anyPeer, "f=192.0.2.1;b=192.0.2.2," + hop));
            assertTrue(new YPath(hop, 0).getBoolean(YpathParam.SIG_BL));
        }

        YPath trusted = new YPath();
        trusted.setSocketAddress(YpathParam.FROM_SA, new InetSocketAddress("203.0.113.9", 80));
        trusted.setSocketAddress(YpathParam.BY_SA, new InetSocketAddress("192.0.2.10", 80));
        // A trusted by address gives no z field, and a hop with only a from address writes f
        // alone.
        assertEquals("f=203.0.113.9:80;b=192.0.2.10:80", trusted.generate());

        YPath fromOnly = new YPath();
        fromOnly.setSocketAddress(YpathParam.FROM_SA, new InetSocketAddress("203.0.113.9", 80));
        assertEquals("f=203.0.113.9:80", fromOnly.generate());
    }
}
