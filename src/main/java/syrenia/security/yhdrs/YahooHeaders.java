package syrenia.security.yhdrs;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import syrenia.security.yhdrs.execeptions.InvalidSnatIpException;
import syrenia.security.yhdrs.execeptions.YhdrsException;

/**
 * Yahoo Headers library allows checking on Yahoo headers. It currently only
 * allows performing operations on Y-RIP, Y-RA, Y-From, Y-Path. All calls are
 * delegated to the provider loaded by YhdrsProvider.
 * 
 */
public class YahooHeaders {
    /**
     * One provider for the whole process, created once in the static block below. Every static
     * method here and getProxy() share this same instance.
     */
    private static final YhdrsInterface internalProxy;

    /**
     * The action flags are single distinct bits (0x2, 0x4, 0x20, 0x200), so they can be combined
     * with bitwise OR.
     */
    @Deprecated
    public static final int YHDR_ACTION_STRIP_YRIP = 0x00000002;
    @Deprecated
    public static final int YHDR_ACTION_RENAME_YRIP = 0x00000004;
    @Deprecated
    public static final int YHDR_ACTION_STRIP_YSIG = 0x00000020;

    @Deprecated
    public static final int YHDR_ACTION_STRIP_UYRIP = 0x00000200;

    /**
     * The header flags are distinct bits. For example, YHDR_HEADER_YRIP | YHDR_HEADER_YPATH is
     * 0x9.
     */
    @Deprecated
    public static final int YHDR_HEADER_YRIP = 0x00000001;
    @Deprecated
    public static final int YHDR_HEADER_YRA = 0x00000002;
    @Deprecated
    public static final int YHDR_HEADER_YFROM = 0x00000004;
    @Deprecated
    public static final int YHDR_HEADER_YPATH = 0x00000008;

    static {
        // The provider is chosen from system properties at class initialisation, so setting them
        // later has no effect here. A load failure becomes unchecked, which the JVM reports as
        // ExceptionInInitializerError on first use and as NoClassDefFoundError on every later use
        // of this class.
        try {
            internalProxy = YhdrsProvider.newInstance();
        } catch (YahooHeadersException e) {
            throw new RuntimeException(e);
        }
    }

    public enum Action {
        KEEP,
        // Header is valid, keep it.
        REMOVE /* Remove this header */
    };

    /**
     * Positive codes are successes and negative codes are failures. valueOf(int) matches these int
     * codes, not the ordinals.
     */
    public enum AOResult {
        YHDR_SUCCESS_RESET(1), YHDR_SUCCESS_AO_USED(2), YHDR_FAILURE_BUFFER_INVALID(
                -1), YHDR_FAILURE_BUFFER_TOO_SMALL(-2);

        private final int value;

        private AOResult(int value) {
            this.value = value;
        }

        /**
         * Get AOResult from an integer value.
         * 
         * @param yhdr_ao_cookie_set
         *            the integer value to create an AOResult
         * @return the AOResult associated with the int value
         */
        public static AOResult valueOf(int yhdr_ao_cookie_set) {
            // Linear search over the four constants. For example, valueOf(-2) returns
            // YHDR_FAILURE_BUFFER_TOO_SMALL, and a code not listed, such as 0, throws
            // IllegalArgumentException.
            for (AOResult result : AOResult.values()) {
                if (result.value == yhdr_ao_cookie_set) {
                    return result;
                }
            }
            throw new IllegalArgumentException("Invalid return value: "
                    + yhdr_ao_cookie_set);
        }

    };

    /**
     * Verify a value for the Y-All-SNAT-IP header is valid from this webserver.
     * 
     * @param fieldName
     * @param address
     */
    public static boolean validateSNATIP(String fieldName, InetAddress address) {
        return internalProxy.validateSNATIP(fieldName, address);
    }


    /**
     * Performs basic validation of the Y-RIP headers.
     * 
     * @param peer
     *            from source, from which we determine whether we are allowed to
     *            trust the Y-RIP header.
     * @param yahooRemoteIP
     * @param yahooRemoteIPSig
     * @param untrustedYahooRemoteIP
     */
    public static int validate(InetAddress peer, String yahooRemoteIP,
            String yahooRemoteIPSig, String untrustedYahooRemoteIP) {
        return internalProxy.validate(peer, yahooRemoteIP, yahooRemoteIPSig,
                untrustedYahooRemoteIP);

    }

    /**
     * Return a string for the Y-All-SNAT-IP header that generates a valid
     * sequence from this webserver to other trusted webservers.
     * 
     * @param address
     *            address to send the request to
     * @return the header value, or an empty string if it cannot be generated
     */
    public static String generateSNATIP(InetAddress address) {
        // Only InvalidSnatIpException is turned into an empty string, so callers must treat "" as
        // "no header produced". Any other exception propagates.
        try {
            return internalProxy.generateSNATIP(address);
        } catch (InvalidSnatIpException e) {
            // Yes we are stealing the exception
            return "";
        }
    }

    /**
     * Checks a header against the given mask and peer and tells whether to
     * keep or remove it.
     * 
     * @param header
     * @param peer
     * @param input
     */
    public static Action headerSecurityCheck(long header,
            InetSocketAddress peer, String input) {
        return internalProxy.headerSecurityCheck(header, peer, input);
    }

    /**
     * API to validate YRA from the incoming request
     * 
     * @param peer
     *            : IP that we are received request from.
     * @return boolean yra trust status
     */

    public static boolean validateYRA(InetSocketAddress peer, String Y_RA,
            String Y_RP, String Y_RS) {
        return internalProxy.validateYRA(peer, Y_RA, Y_RP, Y_RS);
    }

    /**
     * API to validate Y-path cookie from the incoming request
     * 
     * @param peer
     *            : IP that we are received request from.
     * @param ypath
     *            : encoded path cookie from Y-path header
     * @return boolean validate y-path state status
     * 
     */
    public static boolean validateYpath(InetSocketAddress peer, String ypath) {
        return internalProxy.validateYpath(peer, ypath);
    }

    /**
     * API to find out how many L7 switch hops (ypath entries) ypath cookie goes
     * through.
     * 
     * @param ypath
     *            : Y-Path cookie (base64 encoded)
     * @return number_of_entries : Number of l7 switch HOP.
     * 
     */
    public static int numHops(String ypath) {
        return internalProxy.numHops(ypath);
    }

    /**
     * This API validates user cookie and gives a copy by stripping off the Y!
     * specific cookie name values.
     * 
     * @param cookie
     *            : User cookie, can have Y! proprietary cookies embedded in it.
     */
    public static String validateCookie(String cookie) {
        return internalProxy.validateCookie(cookie);
    }

    /**
     * Set the Audience Optimizer cookies with the encrypted advertising id
     * cookie.
     * 
     * @param y_dnt
     *            : Y-DNT header value.
     * @param user_cookie
     *            : * User cookie value ( Acquired from cookie string after
     *            validating incoming user cookie)
     * @return return_user_cookie : return user cookie ( User cookie with all
     *         Yahoo! cookies stripped off ( See API validate_cookie(() +
     *         advertising id cookie )
     */
    @Deprecated
    public static String setAOCookie(String y_dnt, String user_cookie)
            throws YhdrsException {
        // Passes a null user agent to the provider's three-argument method rather than calling the
        // provider's own deprecated two-argument method.
        return internalProxy.setAOCookie(y_dnt, user_cookie, null);
    }
    
    
    public static String setAOCookie(String y_dnt, String user_cookie, String user_agent)
            throws YhdrsException{
        return internalProxy.setAOCookie(y_dnt, user_cookie, user_agent);
    }

    /**
     * Returns the shared instance, not a copy, so callers share its state with every static method
     * in this class.
     */
    public static YhdrsInterface getProxy() {
           return internalProxy;
    }
}
