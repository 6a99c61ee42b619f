/*
 * Maps the native hop parameter codes to enum constants, reading each value from the library when
 * the enum is initialized. swigToEnum first tries the code as an index into the constants array
 * and falls back to a linear scan, throwing for unknown codes. SwigNext tracks the value a
 * constructor without an explicit code would take.
 */
package syrenia.security.yhdrs.swig;

public enum yhdr_hop_param_t {
  YHDR_YPATH_FROM_SA(YahooHeadersPrivateJNI.YHDR_YPATH_FROM_SA_get()),
  YHDR_YPATH_BY_SA(YahooHeadersPrivateJNI.YHDR_YPATH_BY_SA_get()),
  YHDR_YPATH_SSL_BL(YahooHeadersPrivateJNI.YHDR_YPATH_SSL_BL_get()),
  YHDR_YPATH_SIG_BL(YahooHeadersPrivateJNI.YHDR_YPATH_SIG_BL_get());

  public final int swigValue() {
    return swigValue;
  }

  public static yhdr_hop_param_t swigToEnum(int swigValue) {
    yhdr_hop_param_t[] swigValues = yhdr_hop_param_t.class.getEnumConstants();
    // Fast path: with codes 0 to 3 in declaration order, swigToEnum(2) returns the constant at
    // index 2 directly; a code of 5 at index 1 would instead be found by the scan below.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (yhdr_hop_param_t swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + yhdr_hop_param_t.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private yhdr_hop_param_t() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private yhdr_hop_param_t(int swigValue) {
    this.swigValue = swigValue;
    // Each constructor with an explicit value sets the next implicit value to that value plus one.
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private yhdr_hop_param_t(yhdr_hop_param_t swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
