/*
 * Runs a few YahooHeaders checks and generators against three sample addresses and prints each
 * result. The addresses fall in the trusted, any and outside classes of the sample database in
 * stubs/, so each call shows how the peer's class changes the answer.
 */
import java.net.InetAddress;
import java.net.InetSocketAddress;

import syrenia.security.yhdrs.YahooHeaders;

/**
 * Checks and makes a few trusted headers with the sample address database and keys in stubs/.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        InetAddress trusted = InetAddress.getByName("192.0.2.10");
        InetAddress any = InetAddress.getByName("198.51.100.7");
        InetAddress outside = InetAddress.getByName("203.0.113.5");

        // The SNAT-IP value is made for one address, then checked from that address and from
        // another, where it should fail.
        String snat = YahooHeaders.generateSNATIP(any);
        System.out.println("SNAT-IP for " + any.getHostAddress() + ": " + snat);
        System.out.println("  valid from " + any.getHostAddress() + ": " + YahooHeaders.validateSNATIP(snat, any));
        System.out.println("  valid from " + outside.getHostAddress() + ": " + YahooHeaders.validateSNATIP(snat, outside));

        // The same unsigned address is checked from a trusted peer and from an outside peer, which
        // give different trust codes.
        System.out.println("Y-RIP trust flags, trusted peer: " + YahooHeaders.validate(trusted, "203.0.113.9", null, null));
        System.out.println("Y-RIP trust flags, outside peer: " + YahooHeaders.validate(outside, "203.0.113.9", null, null));

        InetSocketAddress anyPeer = new InetSocketAddress(any, 80);
        // Mask 2 is the bit that the tests pair with the Y-RA header.
        System.out.println("Y-RA header from an any-range peer: " + YahooHeaders.headerSecurityCheck(2, anyPeer, "Y-RA"));
        System.out.println("Y-Path hops: " + YahooHeaders.numHops("f=203.0.113.9;b=192.0.2.10,f=192.0.2.10;b=192.0.2.11"));
        System.out.println("Cookie: " + YahooHeaders.validateCookie("id=1; expires=Fri, 01 Jan 2100 00:00:00 GMT; Max-Age=99999999; path=/"));
        System.out.println("AO cookie with DNT: 1: " + YahooHeaders.setAOCookie("1", null, "Mozilla/5.0"));
    }
}
