/*
 * Checked exception for parsing and provider-loading failures across these header and path
 * classes, offering the four standard Throwable constructor forms.
 */
package syrenia.security.yhdrs;

public class YahooHeadersException extends Exception {

    private static final long serialVersionUID = 1L;

    public YahooHeadersException(String s) {
        super(s);
   }
    public YahooHeadersException(String s, Throwable t) {
        super(s,t);
    }
    public YahooHeadersException(Throwable t){
        super(t);
    }
    public YahooHeadersException(){
        super();
    }
}
