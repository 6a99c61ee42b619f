package syrenia.security.yhdrs.internal;

//FIXME use enums and bitfiels for these

/**
 * YHDR JNI constants definition
 */
public interface YhdrsConstants {

	static final int YHDR_MAX_SIG_LEN = 128;

    /**
     * Action bits. STRIP_YRA and REMOVE share 0x1, so a mask cannot tell them apart.
     */
    static final int YHDR_ACTION_STRIP_YRIP = 0x2;  // strip only Y-RIP
    static final int YHDR_ACTION_RENAME_YRIP = 0x4; // set Y-RIP to U-RIP header's value, and strip U-RIP
    static final int YHDR_ACTION_STRIP_YSIG = 0x20; // strip only Y-RIP-SIG
    static final int YHDR_ACTION_STRIP_UYRIP = 0x200; // strip only U-RIP
    static final int YHDR_ACTION_STRIP_YRA = 0x1;   // strip only Y-RA
    static final int YHDR_ACTION_STRIP_YRS = 0x8;   // strip only Y-RS
    static final int YHDR_ACTION_STRIP_YRP = 0x10;  // strip only Y-RP
    static final int YHDR_ACTION_KEEP = 0x0;        // don't strip anything
    static final int YHDR_ACTION_REMOVE = 0x1;      // strip what it needs to strip

    /**
     * Header selector bits, one per header, combinable with OR. YAA and YLYSID have no counterpart
     * among the native-read constants.
     */
    static final int YHDR_HEADER_YRIP = 0x1;
    static final int YHDR_HEADER_YRA = 0x2;
    static final int YHDR_HEADER_YFROM = 0x4;
    static final int YHDR_HEADER_YPATH = 0x8;
    static final int YHDR_HEADER_YAA = 0x10;
    static final int YHDR_HEADER_YLYSID = 0x20;
}
