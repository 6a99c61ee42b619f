package syrenia.security.yhdrs;

import java.net.InetSocketAddress;

/**
 * Thin wrapper. Every call is forwarded to one provider instance that YhdrsProvider picks when
 * this object is built, so whether it is native or pure Java depends on the system properties at
 * construction time.
 */
public class YPath implements YPathInterface {
    private YPathInterface internalProxy;
    /**
     * Legacy parameter names, each mapped to a YpathParam.
     */
    
    public enum PARAM {
        /**
         * Each legacy constant maps to the YpathParam of the same name. The deprecated PARAM
         * overloads below pass param.p straight through, so a null PARAM throws
         * NullPointerException in this class.
         */
        FROM_SA(YpathParam.FROM_SA), BY_SA(YpathParam.BY_SA), SSL_BL(
                YpathParam.SSL_BL), SIG_BL(YpathParam.SIG_BL);
        YpathParam p;
        
        PARAM(YpathParam p) {
            this.p = p;
        }
    };

    /**
     * @Deprecated Create a new empty YPath object. This can be used to set/get
     *             Socket Addresses and Booleans and string of PATH.
     */
    
    @Deprecated
    public YPath()  {
        // The checked load failure is rethrown unchecked so this constructor needs no throws
        // clause. Callers get an IllegalArgumentException whose cause is the original exception.
        try {
            internalProxy = YhdrsProvider.newYPathInstance();
        } catch (YahooHeadersException e) {
            throw new IllegalArgumentException( e);
        }
    }

    /**
     * @Deprecated Create a new YPATH object. This can be used to set/get Socket
     *             Addresses and Booleans and string of PATH.
     * 
     * @param ypath
     *            The Cookie Path string
     * @param len
     *            Number of characters in ypath to consider
     * @throws YahooHeadersException
     *             If there is a problem parsing the string.
     */
    
    @Deprecated
    public YPath(String ypath, int len) throws YahooHeadersException {
        // Uses the provider's two-argument constructor with ypath and len. A checked parse error
        // raised there reaches the caller unwrapped.
        internalProxy = YhdrsProvider.newYPathInstance(null, ypath, len);

    }

    @Override
    public void parse(String ypath, int len) throws YahooHeadersException {
        internalProxy.parse(ypath, len);
    }

    @Override
    public void setSocketAddress(YpathParam param, InetSocketAddress a)
            throws YahooHeadersException {
        internalProxy.setSocketAddress(param, a);
    }
    @Deprecated
    public void setSocketAddress(PARAM param, InetSocketAddress a)
            throws YahooHeadersException {
        internalProxy.setSocketAddress(param.p, a);
    }
    
    @Override
    public InetSocketAddress getSocketAddress(YpathParam param)
            throws YahooHeadersException {
        return internalProxy.getSocketAddress(param);
    }
    
    @Deprecated
    public InetSocketAddress getSocketAddress(PARAM param)
            throws YahooHeadersException {
        return internalProxy.getSocketAddress(param.p);
    }

    @Override
    public void setBoolean(YpathParam param, boolean val)
            throws YahooHeadersException {
        internalProxy.setBoolean(param, val);
    }
    
    @Deprecated
    public void setBoolean(PARAM param, boolean val)
            throws YahooHeadersException {
        internalProxy.setBoolean(param.p, val);
    }

    @Override
    public boolean getBoolean(YpathParam param) throws YahooHeadersException {
        return internalProxy.getBoolean(param);
    }
    
    @Deprecated
    public boolean getBoolean(PARAM param) throws YahooHeadersException {
        return internalProxy.getBoolean(param.p);
    }

    @Override
    public String generate() throws YahooHeadersException {
        return internalProxy.generate();
    }
    
    /**
     * Does exactly what close() does.
     */
    @Deprecated
    public void delete(){
        close();
    }

    @Override
    public void close() {
        internalProxy.close();
    }

    @Override
    public boolean isSSL() throws YahooHeadersException {
        return internalProxy.isSSL();
    }

}
