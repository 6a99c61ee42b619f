/*
 * Declares an empty public class with no fields or methods.
 */
package syrenia.security.yhdrs.swig;

public class Cleanup {

}
