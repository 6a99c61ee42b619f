/*
 * Tests the static YahooHeaders entry points end to end: SNAT-IP generation and validation, Y-RIP
 * trust codes, the header security check, Y-RA and Y-Path validation, hop counting, cookie
 * clamping and the AO cookie. Results depend on the peer classes in stubs/ynet.db and the banned
 * user agents in the test ao.conf.
 */
package syrenia.security.yhdrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;

import syrenia.security.yhdrs.internal.Rfc6265;

/**
 * One test a job through YahooHeaders, on the pure Java provider that the build selects for tests,
 * with the sample stubs/ynet.db, stubs/ysecure.keys and src/test/resources/conf/yhdrs/ao.conf.
 */
public class YahooHeadersTest {
    static final InetSocketAddress TRUSTED = new InetSocketAddress("192.0.2.10", 80);
    static final InetSocketAddress ANY = new InetSocketAddress("198.51.100.7", 80);
    static final InetSocketAddress OUTSIDE = new InetSocketAddress("203.0.113.5", 80);

    @Test
    public void snatIpGeneratedForAPeerValidatesOnlyUnchanged() {
        InetAddress peer = ANY.getAddress();
        String snat = YahooHeaders.generateSNATIP(peer);
        assertEquals(39, snat.length());
        assertTrue(YahooHeaders.validateSNATIP(snat, peer));
        // Swapping the last character for A, or for B when it already is A, always changes it, so
        // the altered value must fail.
        char last = snat.charAt(38);
        assertFalse(YahooHeaders.validateSNATIP(snat.substring(0, 38) + (last == 'A' ? 'B' : 'A'), peer));
    }

    @Test
    public void yripFromTrustedPeerIsTrusted() {
        // The expected value is the code an unsigned Y-RIP from a trusted peer gets, the same as
        // in JavaYhdrsTest.
        assertEquals(544, YahooHeaders.validate(TRUSTED.getAddress(), "203.0.113.9", null, null));
    }

    @Test
    public void headerSecurityCheckKeepsSupportedHeaderFromYahooPeer() {
        assertEquals(YahooHeaders.Action.KEEP, YahooHeaders.headerSecurityCheck(YahooHeaders.YHDR_HEADER_YRA, ANY, "Y-RA"));
        assertEquals(YahooHeaders.Action.REMOVE, YahooHeaders.headerSecurityCheck(YahooHeaders.YHDR_HEADER_YRA, OUTSIDE, "Y-RA"));
    }

    @Test
    public void yraFromTrustedPeerIsValid() {
        assertTrue(YahooHeaders.validateYRA(TRUSTED, "203.0.113.9", "443", null));
        assertFalse(YahooHeaders.validateYRA(OUTSIDE, "203.0.113.9", "443", null));
    }

    @Test
    public void unsignedYpathIsValidOnlyFromTrustedPeer() {
        String ypath = "f=203.0.113.9:80;b=192.0.2.10:80";
        // Without a z signature, a Y-Path is accepted from the trusted peer but not from an
        // any-range one.
        assertTrue(YahooHeaders.validateYpath(TRUSTED, ypath));
        assertFalse(YahooHeaders.validateYpath(ANY, ypath));
    }

    @Test
    public void numHopsCountsCommaSeparatedHops() {
        assertEquals(3, YahooHeaders.numHops("f=1.2.3.4;b=5.6.7.8,f=5.6.7.8;b=9.9.9.9,f=9.9.9.9;b=1.1.1.1"));
    }

    @Test
    public void validateCookieClampsExpiresAndMaxAge() throws Exception {
        // Rounding down to a whole second matches the one-second precision of the expires date, so
        // a fraction of a second cannot cut the day count below to 730.
        long before = System.currentTimeMillis() / 1000 * 1000;
        String cookie = YahooHeaders.validateCookie("id=1; expires=Fri, 01 Jan 2100 00:00:00 GMT; Max-Age=99999999; path=/");
        assertTrue(cookie, cookie.startsWith("id=1; expires="));
        // 63158400 seconds is 731 days, the Max-Age cap; the expires date is clamped to the same
        // span, as the day count below shows.
        assertTrue(cookie, cookie.endsWith("; Max-Age=63158400; path=/"));
        // Index 14 is just past "id=1; expires=".
        String expires = cookie.substring(14, cookie.indexOf(';', 14));
        long days = (new Rfc6265(expires).parse_rfc6265_date().getTimeInMillis() - before) / 86400000L;
        assertEquals(731, days);
    }

    @Test
    public void setAOCookieBothForms() throws Exception {
        // The result is the same with and without a user agent, and a user agent containing
        // BannedBot gives null.
        assertEquals("o=1&s=1&dnt=1", YahooHeaders.setAOCookie("1", null, "Mozilla/5.0"));
        assertEquals("o=1&s=1&dnt=1", YahooHeaders.setAOCookie("1", null));
        assertNull(YahooHeaders.setAOCookie("1", null, "Mozilla/5.0 BannedBot/2"));
    }
}
