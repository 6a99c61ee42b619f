/*
 * Tests the native provider, over the library the build puts on java.library.path. Its header jobs
 * must give the same answers as JavaYhdrs, and its DNT and user-agent hooks must change later
 * setAOCookie results. Its YPath must parse, generate and close like the Java one, and
 * ClosedBaseChecked must release only once.
 */
package syrenia.security.yhdrs.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;

import syrenia.security.yhdrs.YPathInterface;
import syrenia.security.yhdrs.YahooHeaders.Action;
import syrenia.security.yhdrs.YahooHeadersException;
import syrenia.security.yhdrs.YhdrsProvider;
import syrenia.security.yhdrs.YpathParam;
import syrenia.security.yhdrs.swig.ClosedBaseChecked;

/**
 * The native provider, over the stand-in library that the build puts on java.library.path.
 */
public class NativeYhdrsTest {
    static final InetSocketAddress TRUSTED = JavaYhdrsTest.TRUSTED;
    static final InetSocketAddress ANY = JavaYhdrsTest.ANY;
    static final InetSocketAddress OUTSIDE = JavaYhdrsTest.OUTSIDE;
    static final String AO = JavaYhdrs.AO_COOKIE_STRING;

    private final NativeYhdrs yhdrs = (NativeYhdrs) YhdrsProvider.newInstance(YhdrsProvider.IMPL_JNI);

    /**
     * The field initializer can throw YahooHeadersException, so the constructor must declare it.
     */
    public NativeYhdrsTest() throws YahooHeadersException {
    }

    @Test
    public void headerJobsGiveTheJavaAnswers() throws Exception {
        JavaYhdrs java = new JavaYhdrs();
        InetAddress any = ANY.getAddress();
        String snat = yhdrs.generateSNATIP(any);
        // The native SNAT-IP for an address must equal the Java one character for character.
        assertEquals(java.generateSNATIP(any), snat);
        assertTrue(yhdrs.validateSNATIP(snat, any));
        assertFalse(yhdrs.validateSNATIP(snat, OUTSIDE.getAddress()));

        String sig = JavaYhdrsTest.sign("203.0.113.9", "csi.yrip");
        // For each peer class, the native Y-RIP, Y-RA and Y-Path results are compared with
        // JavaYhdrs instead of with fixed values.
        for (InetSocketAddress peer : new InetSocketAddress[] { TRUSTED, ANY, OUTSIDE }) {
            InetAddress a = peer.getAddress();
            assertEquals(java.validate(a, "203.0.113.9", sig, null), yhdrs.validate(a, "203.0.113.9", sig, null));
            assertEquals(java.validate(a, "203.0.113.9", null, null), yhdrs.validate(a, "203.0.113.9", null, null));
            assertEquals(java.validateYRA(peer, "203.0.113.9", "443", null), yhdrs.validateYRA(peer, "203.0.113.9", "443", null));
            assertEquals(java.validateYpath(peer, "f=203.0.113.9;b=192.0.2.10"), yhdrs.validateYpath(peer, "f=203.0.113.9;b=192.0.2.10"));
        }
        assertEquals(Action.KEEP, yhdrs.headerSecurityCheck(2, ANY, "Y-RA"));
        assertEquals(Action.REMOVE, yhdrs.headerSecurityCheck(2, OUTSIDE, "Y-RA"));

        assertEquals(2, yhdrs.numHops("f=203.0.113.9;b=192.0.2.10,f=192.0.2.10;b=192.0.2.11"));
        // Null input gives 0 hops and a null cookie.
        assertEquals(0, yhdrs.numHops(null));
        assertEquals("id=1; Max-Age=63158400", yhdrs.validateCookie("id=1; Max-Age=99999999"));
        assertNull(yhdrs.validateCookie(null));

        assertEquals(AO, yhdrs.setAOCookie("1", null, "Mozilla/5.0"));
        assertEquals(AO, yhdrs.setAOCookie("1", null));
        assertNull(yhdrs.setAOCookie("0", null, "Mozilla/5.0"));
        assertNull(yhdrs.setAOCookie("1", null, "BannedBot/1.0"));
    }

    @Test
    public void testingHooksReachTheSharedState() throws Exception {
        // disableDNT blocks the cookie and enableDNT allows it again; resetDNT after disableDNT
        // also allows it.
        yhdrs.disableDNT();
        assertNull(yhdrs.setAOCookie("1", null, "Mozilla/5.0"));
        yhdrs.enableDNT();
        assertEquals(AO, yhdrs.setAOCookie("1", null, "Mozilla/5.0"));
        yhdrs.disableDNT();
        yhdrs.resetDNT();
        assertEquals(AO, yhdrs.setAOCookie("1", null, "Mozilla/5.0"));

        // After disableUAs only the given names are banned, so Mozilla is refused and BannedBot is
        // allowed; resetUAs brings back the ao.conf list.
        yhdrs.disableUAs(new String[] { "Mozilla" });
        assertNull(yhdrs.setAOCookie("1", null, "Mozilla/5.0"));
        assertEquals(AO, yhdrs.setAOCookie("1", null, "BannedBot/1.0"));
        yhdrs.resetUAs();
        assertNull(yhdrs.setAOCookie("1", null, "BannedBot/1.0"));
    }

    @Test
    public void ypathParseGenerateRoundTrip() throws Exception {
        YPathInterface path = YhdrsProvider.newYPathInstance(YhdrsProvider.YPATH_IMPL_JNI);
        // Index -1 parses the last hop, the IPv6 one with port 8443.
        path.parse("f=203.0.113.9;b=192.0.2.10;s=1,f=[2001:db8:2::9];b=[2001:db8:1::5]:8443", -1);
        assertEquals(new InetSocketAddress("2001:db8:1::5", 8443), path.getSocketAddress(YpathParam.BY_SA));
        assertFalse(path.getBoolean(YpathParam.SSL_BL));
        path.setSocketAddress(YpathParam.BY_SA, new InetSocketAddress("198.51.100.7", 80));
        path.setBoolean(YpathParam.SSL_BL, true);
        // Setting SIG_BL makes generate append a z= signature after s=1, and the IPv6 from address
        // is written in full form.
        path.setBoolean(YpathParam.SIG_BL, true);
        String hop = path.generate();
        assertTrue(hop, hop.startsWith("f=[2001:db8:2:0:0:0:0:9]:80;b=198.51.100.7:80;s=1;z="));

        // This factory parses hop 0 of the value while it creates the object.
        YPathInterface again = YhdrsProvider.newYPathInstance(YhdrsProvider.YPATH_IMPL_JNI, hop, 0);
        assertEquals(new InetSocketAddress("2001:db8:2::9", 80), again.getSocketAddress(YpathParam.FROM_SA));
        assertTrue(again.getBoolean(YpathParam.SIG_BL));
        assertTrue(again.isSSL());
        // The generated hop, signed and with an any-range by address, passes validateYpath from an
        // any peer.
        assertTrue(yhdrs.validateYpath(ANY, hop));

        // The value has one hop, so index 1 fails, and a boolean parameter cannot take a socket
        // address.
        assertThrows(YahooHeadersException.class, () -> again.parse(hop, 1));
        assertThrows(YahooHeadersException.class, () -> again.setSocketAddress(YpathParam.SSL_BL, ANY));
        again.close();
        path.close();
        assertThrows(IllegalStateException.class, () -> path.isSSL());
    }

    @Test
    public void checkedWrapperClosesOnce() {
        // A one-element array lets the anonymous class count its calls to release.
        int[] released = { 0 };
        ClosedBaseChecked wrapper = new ClosedBaseChecked() {
            @Override
            protected boolean release() {
                released[0]++;
                return true;
            }
        };
        // Closing twice calls release only once.
        wrapper.close();
        wrapper.close();
        assertEquals(1, released[0]);
        assertThrows(IllegalStateException.class, wrapper::isClosed);
    }
}
