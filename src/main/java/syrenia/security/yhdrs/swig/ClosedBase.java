package syrenia.security.yhdrs.swig;

import java.io.Closeable;

/**
 * Tracks whether the native memory is released. The closed field is volatile and every mutator
 * holds this object's monitor.
 */
public abstract class ClosedBase implements Closeable {
    protected volatile boolean closed = false;
    protected long origCPtr;

    public ClosedBase () {};

    public ClosedBase(boolean closed) {
        this.closed = closed;
    }

    public synchronized boolean isClosed() throws IllegalStateException {
        return closed;
    }

    @Override
    public synchronized void close() {
        // Reads the field, not isClosed(), which ClosedBaseChecked makes throw once closed: a
        // second close does nothing.
        if (!closed) {
            // release() sets the new state. Returning false leaves the object open, so a later
            // close calls it again.
            closed = release();
        }
    }

    /**
     * Should deleted the underlying memory by delegating onto the SWIG generated code.
     * This will be called under the objects monitor by close().
     * @return The new state of closed.
     */
    protected abstract boolean release();

    /**
     * Marks a closed object as open
     */
    protected synchronized void setOpen() {
        closed = false;
    }
}
