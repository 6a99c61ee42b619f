/*
 * Checks and rewrites headers: it validates the YahooRemoteIP trio, the Y-RA/Y-RP/Y-RS set, Y-PATH
 * and SNAT IP headers, filters header names by peer, clamps cookie lifetimes and decides whether
 * to emit the AO cookie. Trust comes from two peer tests on JavaHelper.ynetDb, isYahooAddress and
 * the wider isAnyYahooAddress, combined with MD5 signature checks through JavaHelper.ycr under
 * named secrets. generateSNATIP and validateSNATIP build the same payload through bitmaskForBits
 * and generatePayload. The AO cookie decision reads per-instance settings that the constructor
 * loads from a config file and that the package-level DNT and UA methods swap and restore.
 */
package syrenia.security.yhdrs.internal;

import static syrenia.security.yhdrs.internal.YhdrsConstants.YHDR_ACTION_RENAME_YRIP;
import static syrenia.security.yhdrs.internal.YhdrsConstants.YHDR_ACTION_STRIP_UYRIP;
import static syrenia.security.yhdrs.internal.YhdrsConstants.YHDR_ACTION_STRIP_YRIP;
import static syrenia.security.yhdrs.internal.YhdrsConstants.YHDR_ACTION_STRIP_YSIG;
import static syrenia.security.yhdrs.internal.YhdrsConstants.YHDR_HEADER_YAA;
import static syrenia.security.yhdrs.internal.YhdrsConstants.YHDR_HEADER_YLYSID;
import static syrenia.security.yhdrs.internal.YhdrsConstants.YHDR_HEADER_YPATH;
import static syrenia.security.yhdrs.internal.YhdrsConstants.YHDR_HEADER_YRA;
import static syrenia.security.yhdrs.internal.YhdrsConstants.YHDR_HEADER_YRIP;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import syrenia.security.yhdrs.YahooHeaders;
import syrenia.security.yhdrs.YhdrsInterface;
import syrenia.security.yhdrs.execeptions.InvalidRFC6265DateException;
import syrenia.security.yhdrs.execeptions.InvalidSnatIpException;
import syrenia.security.yhdrs.execeptions.YhdrsException;
import syrenia.security.ysecure.YCRException;

/**
 * Each instance holds its own DNT flag and skip list, while the config guard, masks and constants
 * are static and shared by all instances.
 */
public class JavaYhdrs extends YhdrsPrivates implements YhdrsInterface
{
    /**
     * Index in a SNAT IP header of the mask character, just after the twelve-character prefix
     * YahooSNATIP- that generateSNATIP writes.
     */
    private static final int BITS_OFFSET = 12;

    /**
     * Start of the hash in a SNAT IP header; with the 39-character length validateSNATIP requires,
     * the hash is 39 - 13 = 26 characters.
     */
    private static final int HASH_OFFSET = 13;

    /**
     * Upper bound on Y-RP length; 16 digits stay inside the long range, so Long.valueOf can fail
     * only on bad text, never on overflow.
     */
    private static final int MAX_YRP_LEN = 16;

    /**
     * Largest port accepted in Y-RP: (1 << 16) - 1 = 65535.
     */
    private static final long MAX_PORT_VAL = (1 << 16) - 1;

    /**
     * Upper bound on Y-RA length, checked before the address is parsed.
     */
    private static final int MAX_YRA_LEN = 78;

    /**
     * Largest lifetime, in seconds, kept for a cookie whose trimmed text starts with AO=;
     * validateCookie uses it to clamp max-age.
     */
    public static final long AO_COOKIE_EXPR_IN_SECONDS = 631138520L;

    /**
     * Same limit in milliseconds, used to clamp the expires date.
     */
    public static final long AO_COOKIE_EXPR_IN_MS = TimeUnit.MILLISECONDS.convert(AO_COOKIE_EXPR_IN_SECONDS,
            TimeUnit.SECONDS);

    /**
     * Largest lifetime, in seconds, for every cookie not starting with AO=.
     */
    public static final long COOKIE_EXPR_IN_SECONDS = 63158400L;

    /**
     * Same limit in milliseconds: 63158400 s gives 63158400000 ms.
     */
    public static final long COOKIE_EXPR_IN_MS = TimeUnit.MILLISECONDS.convert(COOKIE_EXPR_IN_SECONDS, TimeUnit.SECONDS);

    /**
     * Used with a limit of 2, so only the first '=' on a config line separates key from value.
     */
    private static final Pattern PAT_EQUALS = Pattern.compile("=");

    /**
     * Indexed by mask bits 0..12. generatePayload reads the address as a little-endian int, so the
     * top byte of each mask lands on the last octet and masks[n] keeps the leading 32 - n address
     * bits. For example masks[8] = 0x00ffffff zeroes the last octet, a /24, and masks[10] =
     * 0x00fcffff also clears the two low bits of the third octet, a /22.
     */
    static int[] masks =
    {
        0xffffffff, 0xfeffffff, 0xfcffffff, 0xf8ffffff, 0xf0ffffff, 0xe0ffffff,
        0xc0ffffff, 0x80ffffff, 0x00ffffff, 0x00feffff, 0x00fcffff, 0x00f8ffff, 0x00f0ffff
    };
    private static final Logger logger = Logger.getLogger(JavaYhdrs.class);
    
    /**
     * Its US-ASCII bytes follow the four address bytes in every SNAT IP payload, so generator and
     * validator must see the same value.
     */
    private static final String SECRET = "sekrit";

    /**
     * Secret name handed to ycr for signing and checking SNAT IP payloads.
     */
    private static final String SIG_SECRET = "ycore.snatip";

    /**
     * Secret name used to check Y-RS over the text YRA/YRP.
     */
    private static final String YRA_SECRET_NAME = "csi.yra";

    /**
     * Secret name used to check YahooRemoteIPSig over the YahooRemoteIP text.
     */
    private static final String YR_SECRET_NAME = "csi.yrip";

    /**
     * Contains dnt=1, so once a client sends this value back as its cookie, setAOCookie returns
     * null instead of emitting it again.
     */
    public static final String AO_COOKIE_STRING = "o=1&s=1&dnt=1";

    /**
     * Checked by loadConfig; while true, loading is skipped for every instance.
     */
    private static volatile boolean configLoaded = false;

    /**
     * When true, setAOCookie always returns null; set from ao_disable_dnt_check and by disableDNT
     * or enableDNT.
     */
    private boolean disableDNT = false;
    /**
     * Single saved value for resetDNT; only the most recent change is remembered.
     */
    private boolean oldDNT = false;

    /**
     * User-agent substrings for which setAOCookie returns null; empty until the config file or
     * disableUAs supplies entries.
     */
    private String[] skipUas = new String[0];
    /**
     * Single saved list for resetUAs.
     */
    private String[] oldUas = new String[0];

    /**
     * convert symbol into bits
     * @param symbol character to convert
     * @return bits converted
     */
    static byte charToBits(char symbol)
    {
        // Digits map to 0..9 and lowercase letters to 10 and up, so 'c' gives 12. Other characters
        // give values outside 0..12, for example 'A' gives 65 + 10 - 97 = -22, which
        // bitmaskForBits then rejects.
        byte d = (byte)symbol;
        return (byte) ((d < 0x3a) ? (d - (byte) '0') : (d + 10 - (byte) 'a'));
    }
    
    /**
     * convert bits value to character
     * @param x bits to convert
     * @return the character
     */
    static char bitsToChar(int x)
    {
        // This is the inverse of charToBits for 0..12. For example, 0 gives '0' and 12 gives 'c'.
        return (char) (byte) ((x < 10) ? (x + '0') : (x - 10 + 'a'));
    }
    
    /**
     * convert subnet mask value to symbol bits.
     * 
     * @param subnet
     *            subnet to convert
     * @return symbol bits
     */
    static int maskToBits(int subnet)
    {
        // Turns a prefix length into the count of cleared low bits, the index into masks: 32 gives
        // 0, 24 gives 8. Only prefixes 20 to 32 land inside masks.
        return ((32 - subnet));
    }

    public JavaYhdrs()
    {
        // Reads ao.conf under the directory named by the ROOT environment variable; a missing file
        // is tolerated, but any other read failure becomes a RuntimeException and construction
        // fails.
        try
        {
            String root = System.getenv("ROOT");
            this.loadConfig(root + "/conf/yhdrs/ao.conf");
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    void loadConfig(String filePath) throws IOException
    {
        // Returns before touching the file while configLoaded is set, keeping the current skip
        // list and DNT flag.
        if(configLoaded)
            return;

        FileInputStream fis = null;
        BufferedReader br = null;

        try 
        {
            // A missing file is caught below and leaves skipUas and disableDNT as they were.
            fis = new FileInputStream(new File(filePath));
            br = new BufferedReader(new InputStreamReader(fis));

            String line;
            List<String> uas = new ArrayList<String>();
            while(null != (line = br.readLine()))
            {
                // Keys are compared without trimming, so 'ao_ban_ua = x' matches nothing, while
                // 'ao_ban_ua=a=b' yields the value a=b. Lines without '=' are skipped.
                String[] values = PAT_EQUALS.split(line, 2);
                if(values.length == 2)
                {
                    if("ao_ban_ua".equals(values[0]))
                        uas.add(values[1]);
                    else if("ao_disable_dnt_check".equals(values[0]))
                    {
                        try 
                        {
                            // Any nonzero integer turns the DNT check off and 0 turns it on; a
                            // non-integer value is ignored and leaves the flag unchanged.
                            this.disableDNT = Integer.valueOf(values[1]) != 0;
                        } 
                        catch(NumberFormatException e){}     
                    }
                }
            }
            // The skip list is replaced only after the whole file is read; a file with no
            // ao_ban_ua lines yields an empty list.
            skipUas = uas.toArray(new String[0]);
        }
        catch(FileNotFoundException fnfe)
        {
            // ignore...
        }
        finally
        {
            // Closing the reader also closes the stream under it; fis is closed as well for the
            // case where the reader was never built.
            if(null != br)
                try 
                {
                    br.close();
                }
                catch (IOException e) 
                {
                    logger.error("config br close failed", e);
                }

            if(null != fis)
                try 
                {
                    fis.close();
                } 
                catch (IOException e) 
                {
                    logger.error("config fis close failed", e);
                }
        }
    }

    /**
     * Validate SNAT header value.
     * 
     * @param fieldName
     *            header value to validate
     * @param addr
     *            peer
     * @return true if passed; false if failed
     */
    @Override
    public boolean validateSNATIP(String fieldName, InetAddress addr)
    {
    	// A non-IPv4 peer throws instead of returning false, matching generatePayload.
    	if (!(addr instanceof Inet4Address))
    	{
    		throw new IllegalArgumentException("Only IPv4 addresses can be converted to struct in_addr");
    	}
    	
        // Only the exact length 39 passes: a 13-character prefix plus a 26-character hash.
        if (fieldName.length() != 39)
        {
            return false;
        }

        // The peer must pass the wider isAnyYahooAddress test before any signature work.
        if (JavaHelper.ynetDb.isAnyYahooAddress(addr) != 1)
        {
            logger.error("yhdr_snatip_validate: IP " + addr + " did not pass ynet_db_is_any_yahoo_addr() test");
            return false;
        }

        // The mask character picks how much of the peer address is signed; '0' signs all of it,
        // '8' signs the first three octets.
        char c = fieldName.charAt(BITS_OFFSET);
        int bits = charToBits(c);

        byte [] payload;
        try
        {
            // A character outside 0..9 and a..c yields bits outside masks, which throws and is
            // reported as an invalid payload.
            int mask = bitmaskForBits(bits);
            payload = generatePayload(addr, mask);
        }
        catch (InvalidSnatIpException e)
        {
            logger.error("Invalid payload", e);
            return false;
        }

        // Everything after the mask character is treated as the hash.
        String hash = fieldName.substring(HASH_OFFSET);
        
        try
        {
            // ycr reports a mismatch by throwing, so reaching the return means the hash matched.
            JavaHelper.ycr.signMD5Validate(payload, SIG_SECRET, hash);
        }
        catch(YCRException e)
        {
            logger.error("Validation of " + fieldName + " for " + addr + " failed", e);
            return false;
        }

        return true;
    }

    /**
     * Validate YRIP headers.
     * 
     * @param peer
     *            the ip addr of the peer
     * @param yahooRemoteIP
     *            the YahooRemoteIP header
     * @param yahooRemoteIPSig
     *            the YahooRemoteIPSig header
     * @param untrustedYahooRemoteIP
     *            the UntrustedYahooRemoteIP header
     * @return the trust flags for the given headers
     */
    @Override
    public int validate(InetAddress peer, String yahooRemoteIP, String yahooRemoteIPSig, String untrustedYahooRemoteIP)
    {
        // Holds a flag result from the format checks and, at the signature check, the signature
        // length.
        int ret;
        
        // Absent headers become empty strings so every test below can use isEmpty or equals.
        if(null == yahooRemoteIP)
            yahooRemoteIP = "";
        
        if(null == yahooRemoteIPSig)
            yahooRemoteIPSig = "";

        if(null == untrustedYahooRemoteIP)
            untrustedYahooRemoteIP = "";
        
        // nothing to validate if none of the yrip headers are present
        if (yahooRemoteIP.isEmpty() && yahooRemoteIPSig.isEmpty() && untrustedYahooRemoteIP.isEmpty())
        {
            return 0;
        }

        // make sure the input headers are valid
        if (0 != (ret = validate(yahooRemoteIP, "YahooRemoteIP")))
        {
            return ret;
        }

        if (0 != (ret = validate(untrustedYahooRemoteIP, "UntrustedYahooRemoteIP")))
        {
            return ret;
        }

        if (!yahooRemoteIPSig.isEmpty())
        {
            // if we are here, then we have a YahooRemoteIPSig header present

            if (24 != (ret = yahooRemoteIPSig.length()) && 26 != ret)
            {
                logger.error("YRIP: YahooRemoteIPSig is not properly formatted (size too large or too small - " + ret);
                return YHDR_ACTION_STRIP_YRIP | YHDR_ACTION_STRIP_YSIG | YHDR_ACTION_STRIP_UYRIP;
            }

            // A signature without the address it covers cannot be checked, so all three headers
            // are stripped.
            if (yahooRemoteIP.isEmpty())
            {
                logger.error("YRIP: received a yrip sig with no yrip.  Untrusting everything");
                return YHDR_ACTION_STRIP_YRIP | YHDR_ACTION_STRIP_YSIG | YHDR_ACTION_STRIP_UYRIP;
            }

            // validate signature
            try
            {
                // The signature covers the YahooRemoteIP text exactly as received.
                JavaHelper.ycr.signMD5Validate(yahooRemoteIP, YR_SECRET_NAME, yahooRemoteIPSig);
            }
            catch (YCRException e)
            {
                logger.error("YRIP: YahooRemoteIPSig is not valid: " + 
                    yahooRemoteIP + " sig: " + yahooRemoteIPSig, e);
                return YHDR_ACTION_STRIP_YRIP | YHDR_ACTION_STRIP_YSIG | YHDR_ACTION_STRIP_UYRIP;
            }

            if (logger.isDebugEnabled())
                logger.debug("YRIP: Valid YahooRemoteIPSig detected");
        }

        // When both address headers are present they must match as text, not as parsed addresses.
        if (!("".equals(untrustedYahooRemoteIP))
                && !("".equals(yahooRemoteIP)) && (!untrustedYahooRemoteIP.equals(yahooRemoteIP)))
        {
            logger.error("YRIP: YahooRemoteIP != UntrustedYahooRemoteIP");
            return YHDR_ACTION_STRIP_YRIP | YHDR_ACTION_STRIP_YSIG | YHDR_ACTION_STRIP_UYRIP;
        }

        // Fully trusted peer. Every reachable mix returns in this block: a signature with both
        // addresses empty was stripped above, and all three empty returned 0.
        // UntrustedYahooRemoteIP alone is kept; YahooRemoteIP alone is kept with its signature if
        // present; with both, a signature makes YahooRemoteIP win, otherwise
        // UntrustedYahooRemoteIP wins.
        if (JavaHelper.ynetDb.isYahooAddress(peer) == 1)
        {
            if (!("".equals(untrustedYahooRemoteIP)) && ("".equals(yahooRemoteIP)))
            {
                logger.debug("YRIP: Trusted Y! Peer: UYRIP: Trust it\n");
                return YHDR_ACTION_STRIP_YRIP | YHDR_ACTION_STRIP_YSIG;
            }
            else if (("".equals(untrustedYahooRemoteIP)) && (!"".equals(yahooRemoteIP)))
            {
                if (!("".equals(yahooRemoteIPSig)))
                {
                    if (logger.isDebugEnabled())
                        logger.debug("YRIP: Trusted Y! Peer: YRIP + YSIG: Trust it\n");
                    return YHDR_ACTION_STRIP_UYRIP;
                }
                else
                {
                    if (logger.isDebugEnabled())
                        logger.debug("YRIP: Trusted Y! Peer: YRIP: Trust it\n");
                    return YHDR_ACTION_STRIP_YSIG | YHDR_ACTION_STRIP_UYRIP;
                }
            }
            else if (!("".equals(untrustedYahooRemoteIP)) && (!"".equals(yahooRemoteIP)))
            {
                if (!(("".equals(yahooRemoteIPSig))))
                {
                    if (logger.isDebugEnabled())
                        logger.debug("YRIP: Trusted Y! Peer: YRIP + YSIG + UYRIP: Trust yrip\n");
                    return YHDR_ACTION_STRIP_UYRIP;
                }
                else
                {
                    if (logger.isDebugEnabled())
                        logger.debug("YRIP: Trusted Y! Peer: YRIP + UYRIP: Trust uyrip\n");
                    return YHDR_ACTION_STRIP_YRIP | YHDR_ACTION_STRIP_YSIG;
                }
            }
        }
        else if (JavaHelper.ynetDb.isAnyYahooAddress(peer) == 1)
        {
            if (!("".equals(untrustedYahooRemoteIP)) && ("".equals(yahooRemoteIP)))
            {
                if (logger.isDebugEnabled())
                    logger.debug("YRIP: Untrusted Y! Peer: UYRIP: Keep it\n");
                return YHDR_ACTION_STRIP_YRIP | YHDR_ACTION_STRIP_YSIG;
            }
            else if (("".equals(untrustedYahooRemoteIP)) && (!"".equals(yahooRemoteIP)))
            {
                if ("".equals(yahooRemoteIPSig))
                {
                    if (logger.isDebugEnabled())
                        logger.debug("YRIP: Untrusted Y! Peer: YRIP + No Sig: Rename\n");
                    return YHDR_ACTION_RENAME_YRIP | YHDR_ACTION_STRIP_YSIG | YHDR_ACTION_STRIP_UYRIP;
                }
                else
                {
                    if (logger.isDebugEnabled())
                        logger.debug("YRIP: Untrusted Y! Peer: YRIP + Sig: Trust\n");
                    return YHDR_ACTION_STRIP_UYRIP;
                }
            }
            else if (!("".equals(untrustedYahooRemoteIP)) && (!"".equals(yahooRemoteIP)))
            {
                if (!("".equals(yahooRemoteIPSig)))
                {
                    if (logger.isDebugEnabled())
                        logger.debug("YRIP: Untrusted Y! Peer: YRIP + Sig + UYRIP: Trust YRIP\n");
                    return YHDR_ACTION_STRIP_UYRIP;
                }
                else
                {
                    if (logger.isDebugEnabled())
                        logger.debug("YRIP: Untrusted Y! Peer: YRIP + UYRIP: Trust UYRIP\n");
                    return YHDR_ACTION_STRIP_YRIP | YHDR_ACTION_STRIP_YSIG;
                }
            }
        }

        // Reached only by peers failing both address tests, since each case in the two blocks
        // above returns.
        if (logger.isDebugEnabled())
            logger.debug("YRIP: Non Y! Peer: Trust Nothing");
        return YHDR_ACTION_STRIP_YRIP | YHDR_ACTION_STRIP_YSIG | YHDR_ACTION_STRIP_UYRIP;
    }

    /**
     * Generate SNAT IP header for given address.
     * 
     * @param address
     *            the ip address to generate header for
     * @return the SNAT header
     * @throws InvalidSnatIpException
     */
    @Override
    public String generateSNATIP(InetAddress address) throws InvalidSnatIpException
    {
        // A full /32 mask gives maskToBits(32) = 0, then masks[0] = 0xffffffff, and bitsToChar(0)
        // = '0'. The address is signed unmasked.
        int mask = 32;
        int bits = maskToBits(mask);
        mask = bitmaskForBits(bits);
        byte[] payload = generatePayload(address, mask);

        String md5 = null;
        try
        {
            // Signs the four address bytes followed by the SECRET bytes; a ycr failure surfaces as
            // InvalidSnatIpException.
            md5 = JavaHelper.ycr.signMD5Compute(payload, SIG_SECRET);
        }
        catch (YCRException e)
        {
            logger.error("ycrSignMD5y64VersionCompute_r call failed!", e);
            throw new InvalidSnatIpException("ycrSignMD5y64VersionCompute_r call failed!", e);
        }

        // generate SNATIP header
        StringBuilder buffer = new StringBuilder(128);
        // Produces YahooSNATIP-0 followed by the hash, the layout validateSNATIP reads back
        // through BITS_OFFSET and HASH_OFFSET.
        buffer.append("YahooSNATIP-").append(bitsToChar(bits)).append(md5);

        return buffer.toString();
    }

    static int bitmaskForBits(int bits) throws InvalidSnatIpException
    {
        // Valid bits are 0..12, one per masks entry; anything else, including negative values from
        // charToBits, throws.
        if (bits < 0 || bits >= masks.length)
        {
            throw new InvalidSnatIpException("index " + bits + " OOI");
        }

        return masks[bits];
    }
    
    /**
     * Encodes SECRET so each character becomes one byte.
     */
    private static final Charset charset = Charset.forName("US-ASCII");
    
    /**
     * generate payload for MD5 signature
     * 
     * @param address
     * @param mask
     * @return Network order encoded payload
     * @throws InvalidSnatIpException
     */
    static byte[] generatePayload(InetAddress address, int mask) throws InvalidSnatIpException 
    {
    	// Only a four-byte address can be masked as one int.
    	if (!(address instanceof Inet4Address))
    	{
    		throw new IllegalArgumentException("Only IPv4 addresses can be converted to struct in_addr");
    	}	
    	byte[] array = address.getAddress();
    	// The masks are written for the address read in little-endian order, so the low bits they
    	// clear are those of the last octet.
    	ByteBuffer b = ByteBuffer.wrap(array).order(ByteOrder.LITTLE_ENDIAN);
    	// Pins position 0 and limit 4 before the single int read.
    	b.position(0);
    	b.limit(array.length);
    	// Applies the mask.
    	int masked = b.getInt() & mask;
    	// After getInt the position is 4; flip sets the limit to 4 and the position to 0, so
    	// putInt writes the masked value back over the same four bytes of array.
    	b.flip();
    	b.putInt(masked);

    	byte[] chars = SECRET.getBytes(charset);
    	// The payload is the four masked address bytes followed by the secret bytes.
    	byte [] payload = new byte[array.length + chars.length];
    	System.arraycopy(array, 0, payload, 0, array.length);
    	System.arraycopy(chars, 0, payload, array.length, chars.length);

    	return payload;
    }

    /**
     * Perform security check on given header.
     * 
     * @param hdrsSupported
     *            header flags that are honored/supported
     * @param peer
     *            the addr of the peer
     * @param header
     *            the header
     * @return whether to keep or remove the header
     */
    @Override
    public YahooHeaders.Action headerSecurityCheck(long hdrsSupported, InetSocketAddress peer, String header)
    {
        // Only names starting with y- or Y-, or with yahoo in any case, are judged; all others are
        // kept. The text may carry ':' and a value after the name, which the name checks below
        // allow for.
        boolean startsWithYDash = header.startsWith("y-") || header.startsWith("Y-");

        // Short names such as Host are kept without any peer lookup.
        if (!startsWithYDash && header.length() < 5)
        {
            return YahooHeaders.Action.KEEP;
        }

        if (header.length() >= 5)
        {
            String s = header.substring(0, 5);
            if (!("yahoo".equalsIgnoreCase(s)) && !startsWithYDash)
                return YahooHeaders.Action.KEEP;
        }

        // A fully trusted peer may send any such header; this test runs before lowercasing.
        if (JavaHelper.ynetDb.isYahooAddress(peer.getAddress()) == 1)
        {
            // we've determined that this is fully trusted, allow anything
            return YahooHeaders.Action.KEEP;
        }

        String orig_hdr = header;
        header = header.toLowerCase(Locale.US); // convert to lowercase

        // Peers failing the wider test lose every header that reached this point.
        int val = JavaHelper.ynetDb.isAnyYahooAddress(peer.getAddress());
        if (val != 1)
        {
            if (logger.isDebugEnabled())
                logger.debug("yhdr_header_security_check(" + hdrsSupported + "," + orig_hdr
                    + "): REMOVE not in ynet_db_is_any_yahoo_addr_ds");
            return YahooHeaders.Action.REMOVE;
        }

        // Each supported group keeps only exact names, optionally followed by ':'.
        if ((hdrsSupported & YHDR_HEADER_YRIP) == YHDR_HEADER_YRIP)
        {
            // yahooremoteipsig also starts with yahooremoteip, but its character 13 is 's', so
            // only the second test keeps it; yahooremoteipx matches neither and is removed.
            if ((header.startsWith("yahooremoteip") && ((header.length() == 13) || (header.charAt(13) == ':')))
                || (header.startsWith("yahooremoteipsig") && ((header.length() == 16) || (header.charAt(16) == ':'))))
                return YahooHeaders.Action.KEEP;
        }

        if ((hdrsSupported & YHDR_HEADER_YRA) == YHDR_HEADER_YRA)
        {
            // Accepts y-ra, y-rp and y-rs; y-rat fails because character 4 is not ':'.
            if (header.startsWith("y-r") && header.length() > 3)
            {
                char three = header.charAt(3);
                if ((three == 'a' || three == 'p' || three == 's')
                    && (header.length() == 4 || header.charAt(4) == ':'))
                {
                    return YahooHeaders.Action.KEEP;
                }
            }
        }

        if ((hdrsSupported & YHDR_HEADER_YPATH) == YHDR_HEADER_YPATH)
        {
            if (header.startsWith("y-path") && ((header.length() == 6) || (header.charAt(6) == ':')))
                return YahooHeaders.Action.KEEP;
        }

        if ((hdrsSupported & YHDR_HEADER_YAA) == YHDR_HEADER_YAA)
        {
            if (header.startsWith("yahoo-app-auth") && ((header.length() == 14) || (header.charAt(14) == ':')))
                return YahooHeaders.Action.KEEP;
        }

        if ((hdrsSupported & YHDR_HEADER_YLYSID) == YHDR_HEADER_YLYSID)
        {
            if (header.startsWith("y-ly-sid") && ((header.length() == 8) || (header.charAt(8) == ':')))
                return YahooHeaders.Action.KEEP;
        }

        // A header from a partly trusted peer is removed when its name fits no group or its group
        // bit is unset in hdrsSupported.
        if (logger.isDebugEnabled())
            logger.debug("yhdr_header_security_check(" + hdrsSupported + "," + orig_hdr + "): REMOVE everything else");

        return YahooHeaders.Action.REMOVE;
    }

    /**
     * Validate YRA header.
     * 
     * @param peer
     *            addr of peer that headers came from
     * @param YRA
     *            YRA header
     * @param YRP
     *            YRP header
     * @param YRS
     *            YRS header
     * @return true if valid; false if invalid
     */
    @Override
    public boolean validateYRA(InetSocketAddress peer, String YRA, String YRP, String YRS)
    {
        // All three absent means nothing to check, which passes for any peer.
        if (null == YRA && null == YRP && null == YRS)
        {
            if (logger.isDebugEnabled())
                logger.debug("yhdr_yra_is_valid passed: no headers");
            return true;
        }

        if (null == YRA)
            YRA = "";

        if (null == YRP)
            YRP = "";

        // Y-RP and Y-RA must both be well formed even when only one was sent.
        if (!is_valid_YRA_YRP(YRA, YRP))
        {
            if (logger.isDebugEnabled())
                logger.debug("yhdr_yra_is_valid failed: !is_valid_YRA_YRP");
            return false;
        }

        // A null Y-RS skips the signature check; the peer tests below then decide.
        if (null != YRS && !yraSignMD5y64VersionValidate(YRA, YRP, YRS, YRA_SECRET_NAME))
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("YRA: Invalid Y-RS Signature: (Y-RA " + YRA + ") (Y-RP " + YRP + ") (Y-RS " + YRS + ")");
            }
            return false;
        }

        // A fully trusted peer passes without a signature.
        if (JavaHelper.ynetDb.isYahooAddress(peer.getAddress()) == 1)
        {
            if (logger.isDebugEnabled())
                logger.debug("yhdr_yra_is_valid passed: trusted");
            return true;
        }
        else if (JavaHelper.ynetDb.isAnyYahooAddress(peer.getAddress()) == 1)
        {
            // untrusted Yahoo peers pass only with a signature, which was checked above
            if (null != YRS && !YRS.isEmpty())
                return true;

            if (logger.isDebugEnabled())
                logger.debug("YRA: Untrusted peer with no given Y-RS Signature");

            return false;
        }
        else
        {
            // Peers failing both tests never pass, even with a valid signature.
            if (logger.isDebugEnabled())
                logger.debug("YRA: Non Y! Peer: Trust Nothing");
        }

        return false;
    }

    /**
     * Validate the YRS header against the given YRA and YRP headers
     * 
     * @param YRA
     * @param YRP
     * @param YRS
     * @param secretName
     * @return true if the signature is valid
     */
    private boolean yraSignMD5y64VersionValidate(String YRA, String YRP, String YRS, String secretName)
    {
        String signBuf = YRA + "/" + YRP;

        try
        {
            JavaHelper.ycr.signMD5Validate(signBuf, secretName, YRS);
        }
        catch (YCRException e)
        {
            logger.error("Validation of " + YRA + ":" + YRP + " for " + YRS + " failed", e);
            return false;
        }

        return true;
    }

    /**
     * private function used to make sure that the input Y-RA and Y-RP headers are formatted correctly
     * 
     * @param YRA
     * @param YRP
     * @return true if both headers are well formed
     */
    private boolean is_valid_YRA_YRP(String YRA, String YRP)
    {
        long rp;

        // Y-RP must be 1..16 characters and parse as a long; Long.valueOf accepts a leading sign,
        // so +80 passes as 80 while -1 fails the range test.
        if (YRP.isEmpty() || YRP.length() > MAX_YRP_LEN)
        {
            logger.error("YRA: Y-RP header is missing or invalid");
            return false;
        }

        try
        {
            rp = Long.valueOf(YRP);

            if ((rp < 0) || (rp > MAX_PORT_VAL))
            {
                logger.error("YRA: Y-RP [" + YRP + "] is invalid");
                return false;
            }
        }
        catch (NumberFormatException e)
        {
            logger.error("YRA: Y-RP [" + YRP + "] is invalid");
            return false;
        }

        // Y-RA must be 1..78 characters and then parse as an IP address; a parse failure returns
        // false without logging.
        if (YRA.isEmpty() || YRA.length() > MAX_YRA_LEN)
        {
            logger.error("YRA: Y-RA header is missing or invalid");
            return false;
        }
        
        try
        {
        	InetUtils.ensureValidIPAddress(YRA); 
        }
        catch(UnknownHostException uhe)
        {
        	return false;
        }
        
        return true;
    }

    /**
     * Validate yahoo Y-PATH header
     * 
     * @param peer
     *            addr of peer that PATH headers came from
     * @param ypath
     *            PATH header
     * @return true if valid; false if not valid
     */
    @Override
    public boolean validateYpath(InetSocketAddress peer, String ypath)
    {
        // An absent header passes, while a present but empty one fails.
        if (null == ypath)
        {
            return true;
        }
        
        if (ypath.isEmpty())
        {
            if (logger.isDebugEnabled())
                logger.debug("yhdr_ypath_is_valid passed: null ypath");
            return false;
        }

        // Only peers passing the wider address test can pass.
        if (JavaHelper.ynetDb.isAnyYahooAddress(peer.getAddress()) != 1)
        {
            if (logger.isDebugEnabled())
                logger.debug("yhdr_ypath_is_valid failed: addr !any_yahoo");
            return false;
        }

        // Only the last hop, after the final comma, is checked. Example: 'h1;z=s1,h2;z=s2' gives
        // hop 'h2;z=s2', data 'h2' and signature 's2'.
        int index = ypath.lastIndexOf(',');
        String hop = (-1 == index) ? ypath : ypath.substring(index + 1);
        index = hop.lastIndexOf(';');
        int zIndex = index;
        
        // A hop without ';' has no signature field and fails.
        if (-1 == index)
        {
            if (logger.isDebugEnabled())
                logger.debug("yhdr_ypath_is_valid failed: invalid header, last==NULL");
            return false;
        }
        
        index++;
        // With no z after the last ';' the hop is unsigned and only a fully trusted peer passes;
        // startsWith with an offset at the end returns false, so a hop ending in ';' takes this
        // path.
        if (!hop.startsWith("z", index))
        {
            int ret = JavaHelper.ynetDb.isYahooAddress(peer.getAddress());
            if (logger.isDebugEnabled())
                logger.debug("yhdr_ypath_is_valid " + ((ret == 1) ? "passed" : "failed") + ": no z, and is_yahoo: "
                    + ret);
            return (ret == 1);
        }
        
        index++;
        // z must be followed directly by '='.
        if (!hop.startsWith("=", index))
        {
            if (logger.isDebugEnabled())
                logger.debug("yhdr_ypath_is_valid failed: invalid header: z");
            return false;
        }
        
        index++;
        // The signed data is the hop text before its last ';', checked under the Y-PATH secret
        // name from JavaYPath.
        String data = hop.substring(0, zIndex);
        String sig = hop.substring(index);
        
        try
        {
            JavaHelper.ycr.signMD5Validate(data, JavaYPath.YPATH_SECRET_NAME, sig);
        }
        catch(YCRException e)
        {
            if (logger.isDebugEnabled())
                logger.debug("encryption failed", e);
            return false;
        }
        if (logger.isDebugEnabled())
            logger.debug("yhdr_ypath_is_valid passed: signature");
        return true;
    }

    /**
     * Get number of hops available in Y-PATH.
     * 
     * @param ypath
     *            header
     * @return number of hops
     */
    @Override
    public int numHops(String ypath)
    {
        // Delegates to JavaYPath; no peer or signature checks are made here.
        return JavaYPath.yhdr_ypath_num_hops(ypath);
    }

    /**
     * validate cookie
     * 1.  If it is the AO cookie, preserve up to AO_COOKIE_EXPR_IN_SECONDS,
     *     otherwise preserve up to COOKIE_EXPR_IN_SECONDS
     * 2.  If the max allowed age is exceeded, set cookie age to max allowed
     * 3.  If max-age is ill formed, then remove max-age attribute
     * 4.  If expiry date string is ill formed, then remove the expires attribute
     * @param cookie, cookie header
     * @return the cookie with appropriate modifications
     */
    @Override
    public String validateCookie(String cookie)
    {
        // Null passes through; other text is trimmed before any edit, so the result never keeps
        // leading or trailing spaces.
        if (cookie == null)
            return null;
        
        cookie = cookie.trim();
        String lowerCase = cookie.toLowerCase(Locale.US);
        
        long cookie_expr_in_sec;
        long cookie_expr_in_ms;
        // The AO limit applies only when the trimmed cookie starts with AO= in upper case.
        if (cookie.startsWith("AO=")) 
        {
            cookie_expr_in_sec = AO_COOKIE_EXPR_IN_SECONDS;
            cookie_expr_in_ms = AO_COOKIE_EXPR_IN_MS;
        }
        else
        {
            cookie_expr_in_sec = COOKIE_EXPR_IN_SECONDS;
            cookie_expr_in_ms = COOKIE_EXPR_IN_MS;
        }
        
        // Attribute names are found case-insensitively through lowerCase; only the first
        // occurrence is handled.
        int index = lowerCase.indexOf("expires=");
        if (-1 != index)
        {
            // index now points at the first character of the date, whose value runs to the next
            // ';' or the end.
            index+=8;
            int semiColon = cookie.indexOf(';', index);
            if (-1 == semiColon)
                semiColon = cookie.length();
            
            String dateString = cookie.substring(index, semiColon);
            StringBuilder bldr = new StringBuilder(dateString.length() + 12); // allocate for updated string
            long now = System.currentTimeMillis();
            long when = now;
            try 
            {
                Rfc6265 dateParser = new Rfc6265(dateString);
                when = dateParser.parse_rfc6265_date().getTimeInMillis();
                bldr.append("expires=");
                
                // A date further ahead than the limit is pulled back to now plus the limit and
                // reformatted as an RFC 1123 date; nearer or past dates keep their original text.
                if ((when - now) > cookie_expr_in_ms)
                {
                    when = now + cookie_expr_in_ms;

                    if (when < now) // overflow case
                        when = Long.MAX_VALUE;

                    dateString = Rfc6265.rfc1123Date(when);
                }

                bldr.append(dateString);
            }
            catch (InvalidRFC6265DateException e) 
            {
                logger.error("yhdr_cookie_validate: Cookie expires [" + dateString 
                    + "]: bad date; attribute removed\n");
                
                // An unparseable date drops both expires= and its value; the text from the ';'
                // onward is kept.
                when = -1;
                dateString = "";
                bldr.setLength(0);
            }
                            
            String afterSemiColon = cookie.substring(semiColon);
            if (null != afterSemiColon)
                bldr.append(afterSemiColon);
            StringBuilder cookieBldr = new StringBuilder(cookie.length() + bldr.length());
            // index - 8 is where expires= began, so everything before the attribute is kept
            // unchanged.
            cookieBldr.append(cookie.substring(0, (index - 8)));
            cookieBldr.append(bldr);
            cookie = cookieBldr.toString();
            // lowerCase is rebuilt because the rewrite may change lengths, and the max-age search
            // below needs offsets into the new cookie.
            lowerCase = cookie.toLowerCase(Locale.US);
        }
        
        index = lowerCase.indexOf("max-age=");
        if(-1 != index)
        {
            StringBuilder bldr = new StringBuilder(30);
            // Keeps the attribute name as spelled in the cookie.
            bldr.append(cookie.substring(index, index + 8));
            int semiColon = cookie.indexOf(';', index);
            if (-1 == semiColon)
                semiColon = cookie.length();
            
            String ageString = cookie.substring(index + 8, semiColon);
            
            try 
            {
                // Example with the non-AO limit: max-age=99999999 becomes max-age=63158400, while
                // max-age=3600 or a negative value keeps its text.
                long age = Long.parseLong(ageString);
                
                if(age > cookie_expr_in_sec)
                    bldr.append(cookie_expr_in_sec);
                else
                    bldr.append(ageString);
                
                if(-1 != semiColon)
                    bldr.append(cookie.substring(semiColon));
            }
            catch(NumberFormatException nfe)
            {
                logger.error("yhdr_cookie_validate: Cookie Max-Age [" 
                    + ageString + "]: bad number; attribute removed");
                bldr.setLength(0);
                // keep the attributes that follow the removed one
                bldr.append(cookie.substring(semiColon));
            }
            
            StringBuilder cookieBldr = new StringBuilder(cookie.length() + bldr.length());
            // The text before max-age= is kept and bldr supplies the rest.
            cookieBldr.append(cookie.substring(0, index));
            cookieBldr.append(bldr);
            cookie = cookieBldr.toString();
        }

        return cookie;
    }

    @Deprecated
    @Override
    public String setAOCookie(String dnt, String aoCookie) throws YhdrsException 
    {
    	// Passes a null user agent, so the skip list never applies on this path.
    	logger.info("deprecated setAOCookie called, please upgrade syrenia_filter_logic");
    	return this.setAOCookie(dnt, aoCookie, null);
	}

    @Override
    public String setAOCookie(String dnt, String aoCookie, String userAgent) throws YhdrsException 
    {
        // Checks run in order: disabled flag, user-agent skip list, an existing dnt=1 in the
        // cookie, then the DNT header. Only a DNT value starting with '1' yields a cookie; for
        // example dnt '1' with no cookie returns AO_COOKIE_STRING.
        if(disableDNT)
            return null;

        if(null != userAgent && null != skipUas && skipUas.length > 0)
        {
            for(String ua : skipUas)
            {
                // Matches on substring, so an entry Bot skips any agent containing it; an empty
                // entry would match every agent.
                if(userAgent.contains(ua))
                    return null;
            }
        }
            
        // A cookie already carrying dnt=1, including AO_COOKIE_STRING itself, gets no new cookie.
        if(null != aoCookie && aoCookie.contains("dnt=1"))
            return null;

        if(null != dnt && dnt.startsWith("1"))
        {
            if(null != aoCookie && aoCookie.equals(AO_COOKIE_STRING))
                return aoCookie;

            return AO_COOKIE_STRING;
        }

        return null;
    }

    /**
     * private function used to make sure that the input [X-]Y-RIP headers, if present, are formatted correctly
     * 
     * @param ip
     * @param type
     * @return 0 if the header is absent or valid, otherwise the malformed code
     */
    static int validate(String ip, String type)
    {
        // Null or empty counts as absent and returns 0; otherwise the address must parse, or every
        // YRIP header is stripped.
        if (null != ip && !ip.isEmpty())
        {
            try
            {
                InetUtils.ensureValidIPAddress(ip);
            }
            catch(UnknownHostException uhe)
            {
                logger.error("YRIP: " + type + " [" + ip + "] is not an IP address");
                return YHDR_ACTION_STRIP_YRIP | YHDR_ACTION_STRIP_YSIG | YHDR_ACTION_STRIP_UYRIP;
            }
        }
        return 0;
    }

    /**
     * disables the DNT check, remembering the previous state
     */
    @Override
    void disableDNT()
    {
        // Only one level is saved: after disableDNT then enableDNT, resetDNT restores the disabled
        // state, not the starting one.
        this.oldDNT = this.disableDNT;
        this.disableDNT = true;
    }

    /**
     * enables the DNT check, remembering the previous state
     */
    @Override
    void enableDNT()
    {
        this.oldDNT = this.disableDNT;
        this.disableDNT = false;
    }

    /**
     * restores the DNT check to its previous state
     */
    @Override
    void resetDNT()
    {
        // oldDNT is left as is, so calling this twice gives the same result as once.
        this.disableDNT = this.oldDNT;
    }

    /**
     * swaps out the uas with the given list
     *
     * @param uas the list of uas to skip checking for
     */
    @Override
    void disableUAs(String[] uas)
    {
        // Replaces, not extends, the skip list; a null list makes setAOCookie skip the agent
        // check, since it tests skipUas for null.
        this.oldUas = this.skipUas;
        this.skipUas = uas;
    }

    /**
     * restores the previous list of uas
     */
    @Override
    void resetUAs()
    {
        // Like resetDNT, restores just the one list saved by the last disableUAs.
        this.skipUas = this.oldUas;
    }

    /**
     * get the current state of the do not track check
     * @return true if the do not track check is disabled
     */
    boolean isDisableDNT()
    {
        return this.disableDNT;
    }

    /**
     * get the list of UAs that we aren't checking for
     * @return the list of uas we aren't checking for
     */
    String[] getSkipUas()
    {
        // Returns the live array, so changes to it alter what setAOCookie checks.
        return this.skipUas;
    }
}
