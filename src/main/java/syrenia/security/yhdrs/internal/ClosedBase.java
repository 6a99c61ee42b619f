/*
 * Close-once lifecycle: close calls the subclass's release hook, and isClosed serves as a guard
 * that throws IllegalStateException once closed, unless throwOnError is false.
 */
package syrenia.security.yhdrs.internal;

import java.io.Closeable;

public abstract class ClosedBase implements Closeable {
  private volatile boolean closed;
  private final boolean throwOnError;

  public ClosedBase() {
    this(true);
  }

  public ClosedBase(boolean throwOnError) {
    this.throwOnError = throwOnError;
    closed = false;
  }

  public synchronized boolean isClosed() throws IllegalStateException {
    if (closed && throwOnError) throw new IllegalStateException(getClass().getCanonicalName() + " is closed");
    return closed;
  }

  @Override
  public synchronized void close() {
    if (!closed) {
      // closed is set only after release returns, so a release that throws leaves the object open
      // and a later close calls release again.
      release();
      closed = true;
    }
  }

  abstract protected void release();
}
