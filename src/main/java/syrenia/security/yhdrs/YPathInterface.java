package syrenia.security.yhdrs;

import java.io.Closeable;
import java.net.InetSocketAddress;

/**
 * Extends Closeable but narrows close() to throw no checked exception, so try-with-resources on
 * this type needs no IOException handler. The YHDR_YPATH_* numbers below equal YpathParam.i for
 * the constant of the same name (FROM_SA is 1 through SIG_BL is 4), so both must be kept in step.
 */
public interface YPathInterface extends Closeable {
    /* Cookie path params */
    public static final int YHDR_YPATH_FROM_SA = 1;
    public static final int YHDR_YPATH_BY_SA = 2;
    public static final int YHDR_YPATH_SSL_BL = 3;
    public static final int YHDR_YPATH_SIG_BL = 4;
    
    /**
     * Parse the string into the cookie path abstraction.
     * 
     * @param ypath
     *            The path to parse
     * @param len
     *            Number of characters to look at.
     * @throws YahooHeadersException
     *             Thrown if there there is an issue parsing ypath
     */
    public void parse(String ypath, int len) throws YahooHeadersException ;


    /**
     * Set a socket address attribute of a path element.
     * 
     * @param param
     *            value to set. Eg. from address
     * @param a
     *            socket address. (address + port)
     * @throws YahooHeadersException
     */
    public void setSocketAddress(YpathParam param, InetSocketAddress a)
            throws YahooHeadersException ;

    /**
     * Read a socket address attribute of a path element.
     * 
     * @param param
     *            value to get
     * @return InetSocketAddress whatever tye socket address is associated with
     *         this attribute.
     * @throws YahooHeadersException
     */
    public InetSocketAddress getSocketAddress(YpathParam param)
            throws YahooHeadersException ;

    /**
     * Set Boolean value associated with this ypath (IsSSL())
     * 
     * @param param
     *            SSL_BL or SIG_BL
     * @param val
     *            boolean value to associate
     * @throws YahooHeadersException
     */
    public void setBoolean(YpathParam param, boolean val)
            throws YahooHeadersException ;

    /**
     * read Boolean value associated with this ypath (IsSSL())
     * 
     * @param param
     *            SSL_BL or SIG_BL
     * @throws YahooHeadersException
     */
    public boolean getBoolean(YpathParam param) throws YahooHeadersException ;

    public String generate() throws YahooHeadersException ;

    /**
     * Declared without IOException, so implementations cannot throw a checked exception from
     * close.
     */
    @Override
    public void close();

    public boolean isSSL() throws YahooHeadersException ;
}
