package syrenia.security.yhdrs.swig;

/**
 * This is an attempt to make native memory wrappers safer and less crashy.
 *
 * Most SWIG JNI wrappers do no checking for null and if you call a method on
 * a null pointer the VM segfaults. To make our JNI code safer and
 * less likely to segfault in production it's possible to implement this code.
 */
public abstract class ClosedBaseChecked extends ClosedBase {
    /**
     * When true, any isClosed() call after close throws. A closed wrapper then fails in Java
     * before its pointer reaches native code.
     */
    private final boolean throwOnError;

    /**
     * Defaults to throwing.
     */
    public ClosedBaseChecked() {
        this.throwOnError = true;
    }

    /**
     * Constructor
     * @param throwOnError Should the @isClosed() function throw. We may want to be lenient is some use cases
     *                     in the garbage collector.
     */
    public ClosedBaseChecked(boolean throwOnError) {
        this.throwOnError = throwOnError;
    }

    /**
     * Constructor
     * @param closed Initial state of the closed boolean
     * @param throwOnError Should we throw on error, or will the client nicely detect?
     */
    public ClosedBaseChecked(boolean closed, boolean throwOnError) {
        super(closed);
        this.throwOnError = throwOnError;
    }

    @Override
    public synchronized boolean isClosed() throws IllegalStateException {
        if (closed && throwOnError) {
            // The message is only the class name.
            throw new IllegalStateException(getClass().getCanonicalName());
        }
        return closed;
    }
}
