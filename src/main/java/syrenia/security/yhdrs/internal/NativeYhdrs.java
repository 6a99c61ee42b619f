/*
 * Exposes the native yhdrs header, address and cookie checks by forwarding each call to the static
 * SWIG wrappers in YahooHeadersPrivate. It turns their int codes into booleans, actions, strings
 * or exceptions. Null ypath and cookie inputs are answered in Java without a native call. The
 * package-private DNT and user-agent hooks change native settings that stay in effect until the
 * matching reset is called.
 */
package syrenia.security.yhdrs.internal;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.apache.log4j.Logger;

import syrenia.security.yhdrs.YahooHeaders;
import syrenia.security.yhdrs.YhdrsInterface;
import syrenia.security.yhdrs.execeptions.YhdrsException;
import syrenia.security.yhdrs.execeptions.YhdrsInvalidBufferException;
import syrenia.security.yhdrs.swig.YahooHeadersPrivate;

/**
 * Provide direct access to a JNI class that's wrapping the full yhdrs C code
 */
public class NativeYhdrs extends YhdrsPrivates implements YhdrsInterface {

	/**
	 * Read once when this class is initialized; this first native call loads the library through
	 * YahooHeadersPrivateJNI, so a missing library makes this class fail to initialize.
	 */
	final private static int ao_len = (int) YahooHeadersPrivate.yhdr_ao_cookie_len();
	private final static Logger log = Logger.getLogger(YhdrsPrivates.class);

	// generic
    public boolean validateSNATIP(String fieldName, InetAddress fieldValue) {
        // The native check returns 0 for a valid header, so any other code gives false.
        return 0 == YahooHeadersPrivate.yhdr_snatip_validate(fieldName, fieldValue);
    }

    public int validate(InetAddress peer, String yahooRemoteIP, String yahooRemoteIPSig, String untrustedYahooRemoteIP) {
    	// The peer is wrapped with port 0 because the native check takes a socket address; its int
    	// code is returned unchanged.
    	return YahooHeadersPrivate.yhdr_yrip_validate_ds(
    			new InetSocketAddress(peer,0),
				yahooRemoteIP,
				yahooRemoteIPSig,
				untrustedYahooRemoteIP);
    }

    public String generateSNATIP(InetAddress address) {
    	StringBuffer buffer = new StringBuffer(128);
    	// TODO: correctly use IPV6 here when we know what that is
    	YahooHeadersPrivate.yhdr_snatip_gen(32, address, buffer);
    	return buffer.toString();
    }

    // yhdr_v2
    public YahooHeaders.Action headerSecurityCheck(long mask, InetSocketAddress peer, String header) {
    	// 0 maps to KEEP and 1 to REMOVE; any other code, for example -1, throws an unchecked
    	// exception.
    	int result = YahooHeadersPrivate.yhdr_header_security_check(mask, peer, header);

		if (0 == result) {
			return YahooHeaders.Action.KEEP;
		} else if (1 == result) {
			return YahooHeaders.Action.REMOVE;
		} else {
			throw new RuntimeException("Illegal return value: " + result);
		}
    }

    public boolean validateYRA(InetSocketAddress peer, String Y_RA, String Y_RP, String Y_RS) {
    	int result = YahooHeadersPrivate.yhdr_yra_is_valid(peer, Y_RA,Y_RP,Y_RS);
    	// Any nonzero code counts as valid, so both 1 and -1 give true.
    	return result != 0;
    }

    public boolean validateYpath(InetSocketAddress peer, String ypath) {
    	return YahooHeadersPrivate.yhdr_ypath_is_valid(peer, ypath) != 0;
	}

    public int numHops(String ypath) {
    	// A null ypath counts as zero hops and never reaches native code.
    	if (ypath == null) return 0;
    	return YahooHeadersPrivate.yhdr_ypath_num_hops(ypath);
	}

    // users
    public String validateCookie(String cookie) {
    	if (cookie == null) return null;
    	return YahooHeadersPrivate.yhdr_cookie_validate(cookie);
	}

	@Deprecated
    public String setAOCookie(String dnt, String aoCookie) throws YhdrsException {
		log.info("deprecated setAOCookie called, please upgrade syrenia_filter_logic");
    	return setAOCookie(dnt, aoCookie, null);
    }

    public String setAOCookie(String dnt, String aoCookie, String userAgent) throws YhdrsException {
    	//XXX do we need to allocate and deallocate like this every time?
    	StringBuffer output = new StringBuffer(ao_len);
    	// The buffer was sized to ao_len, the native cookie length, and the native int status is
    	// turned into an AOResult before the switch.
    	YahooHeaders.AOResult result = YahooHeaders.AOResult.valueOf(YahooHeadersPrivate.yhdr_ao_cookie_set_v2(output, dnt, aoCookie, userAgent));
		switch (result) {
	    	case YHDR_FAILURE_BUFFER_INVALID:
	    	case YHDR_FAILURE_BUFFER_TOO_SMALL:
	    		throw new YhdrsInvalidBufferException();
	    	case YHDR_SUCCESS_AO_USED:
	    		// On AO_USED the caller gets null, meaning no new cookie value, even though the
	    		// call succeeded.
	    		return null;
	    	case YHDR_SUCCESS_RESET:
	    	// RESET and any status not listed above return whatever the native call wrote into
	    	// output.
	    	default:
	    		return output.toString();
		}
    }

	/**
	 * Passing 1 disables the native DNT check and 0 restores it; resetDNT uses a separate native
	 * reset.
	 */
	void disableDNT() { YahooHeadersPrivate.yhdrs_testing_only__set__ao_disable_dnt_check(1); }
	void enableDNT() { YahooHeadersPrivate.yhdrs_testing_only__set__ao_disable_dnt_check(0); }
	void resetDNT() { YahooHeadersPrivate.yhdrs_testing_reset_dnt(); }

	void disableUAs(String [] uas) { YahooHeadersPrivate.yhdrs_testing_only__set__ao_ban_ua(uas); }
	void resetUAs() { YahooHeadersPrivate.yhdrs_testing_reset_ban(); }
}
