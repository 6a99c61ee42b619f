/*
 * Holds an opaque native ypath pointer as a long; getCPtr maps a null wrapper to pointer 0.
 */
package syrenia.security.yhdrs.swig;

public class SWIGTYPE_p_yhdr_ypath_t {
  private long swigCPtr;

  protected SWIGTYPE_p_yhdr_ypath_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_yhdr_ypath_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_yhdr_ypath_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
