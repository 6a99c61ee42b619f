/*
 * Tests JavaYhdrs rule by rule: Y-RIP trust codes per peer class and on malformed input, the
 * header mask check, the Y-RA and Y-Path signature checks, cookie clamping, the order of the AO
 * cookie checks, and SNAT-IP validation. Signatures are made through JavaHelper.ycr with named
 * secrets, so each failing case differs from a passing one in a single detail. The one test that
 * changes DNT or user-agent state resets it before it ends.
 */
package syrenia.security.yhdrs.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;

import syrenia.security.yhdrs.YahooHeaders.Action;

/**
 * The rules under the header jobs of JavaYhdrs. Peers are classed by stubs/ynet.db, signatures
 * made with stubs/ysecure.keys, and the banned user agent comes from the test ao.conf.
 */
public class JavaYhdrsTest {
    static final InetSocketAddress TRUSTED = new InetSocketAddress("192.0.2.10", 80);
    static final InetSocketAddress ANY = new InetSocketAddress("198.51.100.7", 80);
    static final InetSocketAddress OUTSIDE = new InetSocketAddress("203.0.113.5", 80);
    static final String IP = "203.0.113.9";

    /**
     * JUnit builds a new test object for each test method, so each test gets its own JavaYhdrs.
     */
    private final JavaYhdrs yhdrs = new JavaYhdrs();

    static String sign(String data, String secretName) throws Exception {
        return JavaHelper.ycr.signMD5Compute(data, secretName);
    }

    @Test
    public void yripTrustCodesByPeerClass() throws Exception {
        String sig = sign(IP, "csi.yrip");
        InetAddress trusted = TRUSTED.getAddress();
        InetAddress any = ANY.getAddress();

        // With a valid signature over the address, trusted and any peers both get 512, whether or
        // not the fourth argument repeats the address; unsigned, the two peer classes get
        // different codes.
        assertEquals(0, yhdrs.validate(trusted, null, null, null));
        assertEquals(34, yhdrs.validate(trusted, null, null, IP));
        assertEquals(512, yhdrs.validate(trusted, IP, sig, null));
        assertEquals(544, yhdrs.validate(trusted, IP, null, null));
        assertEquals(512, yhdrs.validate(trusted, IP, sig, IP));
        assertEquals(34, yhdrs.validate(trusted, IP, null, IP));

        assertEquals(34, yhdrs.validate(any, null, null, IP));
        assertEquals(548, yhdrs.validate(any, IP, null, null));
        assertEquals(512, yhdrs.validate(any, IP, sig, null));
        assertEquals(512, yhdrs.validate(any, IP, sig, IP));
        assertEquals(34, yhdrs.validate(any, IP, null, IP));

        // From the outside peer, even a valid signature gives 546, the same code as malformed
        // input gets below.
        assertEquals(546, yhdrs.validate(OUTSIDE.getAddress(), IP, sig, null));
        assertEquals(546, yhdrs.validate(OUTSIDE.getAddress(), null, null, IP));
    }

    @Test
    public void yripMalformedInputTrustsNothing() throws Exception {
        String sig = sign(IP, "csi.yrip");
        InetAddress trusted = TRUSTED.getAddress();

        // Each case fails even from the trusted peer: a non-address, an out-of-range octet, a
        // signature cut by one character, a signature with no address, an address that differs
        // from the fourth argument, and a signature over another address.
        assertEquals(546, yhdrs.validate(trusted, "not-an-ip", null, null));
        assertEquals(546, yhdrs.validate(trusted, null, null, "300.1.2.3"));
        assertEquals(546, yhdrs.validate(trusted, IP, sig.substring(1), null));
        assertEquals(546, yhdrs.validate(trusted, null, sig, IP));
        assertEquals(546, yhdrs.validate(trusted, IP, null, "203.0.113.10"));
        assertEquals(546, yhdrs.validate(trusted, "203.0.113.10", sig, null));
        // the signature without its two-character version tag is accepted too
        assertEquals(512, yhdrs.validate(trusted, IP, sig.substring(2), null));
    }

    @Test
    public void headerSecurityCheckMaskBits() {
        // Each row pairs a mask bit with a spelling of a header it governs; letter case, a
        // trailing colon and a ": value" tail are all accepted.
        String[][] headerPerBit = { { "1", "YahooRemoteIP" }, { "1", "yahooremoteipsig:" }, { "2", "Y-RA" },
                { "2", "y-rp" }, { "2", "Y-RS: x" }, { "8", "Y-Path" }, { "16", "Yahoo-App-Auth" }, { "32", "Y-LY-SID" } };
        for (String[] pair : headerPerBit) {
            long bit = Long.parseLong(pair[0]);
            assertEquals(pair[1], Action.KEEP, yhdrs.headerSecurityCheck(bit, ANY, pair[1]));
            // 0x3f sets all six bits, so clearing the header's own bit leaves every other bit set,
            // and the header must still be removed.
            assertEquals(pair[1], Action.REMOVE, yhdrs.headerSecurityCheck(0x3fL & ~bit, ANY, pair[1]));
            // A trusted peer keeps the header even with an empty mask, and an outside peer loses
            // it even with a full one.
            assertEquals(pair[1], Action.KEEP, yhdrs.headerSecurityCheck(0, TRUSTED, pair[1]));
            assertEquals(pair[1], Action.REMOVE, yhdrs.headerSecurityCheck(0x3fL, OUTSIDE, pair[1]));
        }
        // a near miss of a supported name is removed, and other headers are kept from anyone
        assertEquals(Action.REMOVE, yhdrs.headerSecurityCheck(0x3fL, ANY, "Y-RAB"));
        assertEquals(Action.REMOVE, yhdrs.headerSecurityCheck(0x3fL, ANY, "YahooRemoteIPx"));
        assertEquals(Action.KEEP, yhdrs.headerSecurityCheck(0, OUTSIDE, "Host"));
        assertEquals(Action.KEEP, yhdrs.headerSecurityCheck(0, OUTSIDE, "Yah"));
    }

    @Test
    public void yraNeedsSignatureFromUntrustedYahooPeer() throws Exception {
        // The Y-RA signature covers the address and the port joined by a slash.
        String sig = sign(IP + "/443", "csi.yra");
        assertTrue(yhdrs.validateYRA(ANY, IP, "443", sig));
        assertFalse(yhdrs.validateYRA(ANY, IP, "443", null));
        assertFalse(yhdrs.validateYRA(TRUSTED, IP, "444", sig));
        assertFalse(yhdrs.validateYRA(OUTSIDE, IP, "443", sig));
        assertTrue(yhdrs.validateYRA(ANY, null, null, null));
        // Port 65536, a negative port and a host name fail even from the trusted peer.
        assertFalse(yhdrs.validateYRA(TRUSTED, IP, "65536", null));
        assertFalse(yhdrs.validateYRA(TRUSTED, IP, "-1", null));
        assertFalse(yhdrs.validateYRA(TRUSTED, "host.example", "443", null));
    }

    @Test
    public void ypathChecksOnlyTheLastHop() throws Exception {
        String hop = "f=203.0.113.9:80;b=198.51.100.7:80";
        String signed = hop + ";z=" + sign(hop, "csi.ypath");
        // Junk before the last comma is ignored, but junk as the last hop fails.
        assertTrue(yhdrs.validateYpath(ANY, "junk," + signed));
        assertFalse(yhdrs.validateYpath(ANY, signed + ",junk"));
        assertFalse(yhdrs.validateYpath(OUTSIDE, signed));
        // A signature over different text, here the hop plus ";s=1", is rejected.
        assertFalse(yhdrs.validateYpath(ANY, hop + ";z=" + sign(hop + ";s=1", "csi.ypath")));
        assertFalse(yhdrs.validateYpath(TRUSTED, ""));
        // a hop that ends in ";" has no z field, and one that ends in ";z" has no signature
        assertTrue(yhdrs.validateYpath(TRUSTED, hop + ";"));
        assertFalse(yhdrs.validateYpath(ANY, hop + ";"));
        assertFalse(yhdrs.validateYpath(ANY, hop + ";z"));
        // A null Y-Path passes even from the outside peer, while an empty one fails even from the
        // trusted peer.
        assertTrue(yhdrs.validateYpath(OUTSIDE, null));
    }

    @Test
    public void validateCookieClampsAndRemovesAttributes() {
        long now = System.currentTimeMillis();
        String far = "Fri, 01 Jan 2100 00:00:00 GMT";

        // For the AO cookie only expires is clamped, to now plus AO_COOKIE_EXPR_IN_MS, and its
        // Max-Age stays 99999999. Only the first 30 characters are compared: the name, the expires
        // key and the date without the time, so clock movement within the day cannot break the
        // test.
        String ao = yhdrs.validateCookie("AO=x; expires=" + far + "; Max-Age=99999999; path=/");
        assertEquals("AO=x; expires=" + Rfc6265.rfc1123Date(now + JavaYhdrs.AO_COOKIE_EXPR_IN_MS).substring(0, 16),
                ao.substring(0, 30));
        assertTrue(ao, ao.endsWith("; Max-Age=99999999; path=/"));
        // Other cookies get Max-Age capped at 63158400 seconds, or 731 days; an AO cookie's
        // max-age is capped at 631138520 instead, and its key keeps its case.
        assertEquals("id=1; Max-Age=63158400; path=/", yhdrs.validateCookie("id=1; Max-Age=99999999; path=/"));
        assertEquals("AO=x; max-age=631138520", yhdrs.validateCookie("AO=x; max-age=999999999"));

        // Surrounding spaces are trimmed and the Expires key is written in lower case; a past date
        // and a negative Max-Age are left as they are.
        assertEquals("id=1; expires=Thu, 01 Jan 1970 00:00:00 GMT; Max-Age=-1",
                yhdrs.validateCookie(" id=1; Expires=Thu, 01 Jan 1970 00:00:00 GMT; Max-Age=-1 "));
        // An attribute that fails to parse is dropped but its separator stays, which leaves an
        // empty "; " segment.
        assertEquals("id=1; ; path=/", yhdrs.validateCookie("id=1; expires=Feb 30 2030 00:00:00; path=/"));
        assertEquals("id=1; ; path=/", yhdrs.validateCookie("id=1; Max-Age=1x; path=/"));
        assertEquals("id=1; ", yhdrs.validateCookie("id=1; Max-Age=soon"));
    }

    @Test
    public void setAOCookieChecksInOrder() throws Exception {
        String ao = JavaYhdrs.AO_COOKIE_STRING;
        // With DNT disabled, even a request that would otherwise get the cookie gets null.
        yhdrs.disableDNT();
        assertNull(yhdrs.setAOCookie("1", null, "Mozilla/5.0"));
        yhdrs.resetDNT();

        assertNull(yhdrs.setAOCookie("1", null, "BannedBot/1.0"));
        // disableUAs replaces the banned list from ao.conf instead of adding to it.
        yhdrs.disableUAs(new String[] { "OtherBot" });
        assertEquals(ao, yhdrs.setAOCookie("1", null, "BannedBot/1.0"));
        assertNull(yhdrs.setAOCookie("1", null, "OtherBot"));
        yhdrs.resetUAs();

        // An existing cookie with dnt=1 blocks a new one, while dnt=0 does not.
        assertNull(yhdrs.setAOCookie("1", "o=1&dnt=1", "Mozilla/5.0"));
        assertEquals(ao, yhdrs.setAOCookie("1", "o=1&dnt=0", "Mozilla/5.0"));
        // A value of 10 with no user agent still gets the cookie, while 0 and null do not.
        assertEquals(ao, yhdrs.setAOCookie("10", null, null));
        assertNull(yhdrs.setAOCookie("0", null, "Mozilla/5.0"));
        assertNull(yhdrs.setAOCookie(null, null, null));
    }

    @Test
    public void snatIpRejectsBadBitsCharacterAndLength() throws Exception {
        InetAddress any = ANY.getAddress();
        String snat = yhdrs.generateSNATIP(any);
        // The 13-character prefix ends in the bits character at index 12, which is 0 in a
        // generated value.
        assertEquals("YahooSNATIP-0", snat.substring(0, 13));
        for (char bits : new char[] { 'd', 'Z', '/' }) {
            assertFalse(yhdrs.validateSNATIP(snat.substring(0, 12) + bits + snat.substring(13), any));
        }
        // A value one character short or one character long fails, as does a valid value checked
        // from another address.
        assertFalse(yhdrs.validateSNATIP(snat.substring(0, 38), any));
        assertFalse(yhdrs.validateSNATIP(snat + "x", any));
        assertFalse(yhdrs.validateSNATIP(snat, OUTSIDE.getAddress()));

        // bits '1' masks the last bit of the last octet: signed for .6, valid from .7, not from .5
        byte[] payload = JavaYhdrs.generatePayload(InetAddress.getByName("198.51.100.6"), 0xffffffff);
        String masked = "YahooSNATIP-1" + JavaHelper.ycr.signMD5Compute(payload, "ycore.snatip");
        assertTrue(yhdrs.validateSNATIP(masked, any));
        assertFalse(yhdrs.validateSNATIP(masked, InetAddress.getByName("198.51.100.5")));
    }
}
