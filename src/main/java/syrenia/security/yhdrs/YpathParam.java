package syrenia.security.yhdrs;

public enum YpathParam{
    /**
     * i runs from 1 to 4, equal to ordinal() + 1 and to the YHDR_YPATH_* constants. Use i, not
     * ordinal(), wherever a numeric value is needed.
     */
    FROM_SA(1), BY_SA(2), SSL_BL(3), SIG_BL(4);
    
    /**
     * Numeric value of the parameter.
     */
    public final int i;
    YpathParam(int i) 
    { 
        this.i = i;
    }
}
