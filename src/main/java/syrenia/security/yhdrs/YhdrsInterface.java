/*
 * Declares the operations a header-checking provider must supply. YahooHeaders forwards each of
 * its static methods to one shared instance, which YhdrsProvider.newInstance creates; that call
 * needs the implementing class to declare a no-argument constructor.
 */
package syrenia.security.yhdrs;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import syrenia.security.yhdrs.execeptions.InvalidSnatIpException;
import syrenia.security.yhdrs.execeptions.YhdrsException;

public interface YhdrsInterface  {

    public abstract boolean validateSNATIP(String fieldName, InetAddress address);

    public abstract int validate(InetAddress peer, String yahooRemoteIP,
            String yahooRemoteIPSig, String untrustedYahooRemoteIP);

    /**
     * YahooHeaders.generateSNATIP catches this exception and returns an empty string instead.
     */
    public abstract String generateSNATIP(InetAddress address)
            throws InvalidSnatIpException;

    public abstract YahooHeaders.Action headerSecurityCheck(long header,
            InetSocketAddress peer, String input);

    public abstract boolean validateYRA(InetSocketAddress peer, String Y_RA,
            String Y_RP, String Y_RS);

    public abstract boolean validateYpath(InetSocketAddress peer, String ypath);

    public abstract int numHops(String ypath);

    public abstract String validateCookie(String cookie);

    public abstract String setAOCookie(String y_dnt, String user_cookie,
            String user_agent) throws YhdrsException;

    /**
     * YahooHeaders does not call this overload: its deprecated two-argument form passes a null
     * user agent to the three-argument method.
     */
    @Deprecated
    public abstract String setAOCookie(String y_dnt, String user_cookie)
            throws YhdrsException;

}
