/*
 * A closeable ticket for one session use. close forwards to the release only the first time it is
 * called.
 */
package app.backup.thirdparty;

import java.io.Closeable;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ImportSessionHandle implements Closeable {
    public final AtomicBoolean released;
    public final ImportSessionRelease sessionRelease;

    public ImportSessionHandle(AtomicBoolean atomicBoolean, ImportSessionRelease importSessionRelease) {
        this.released = atomicBoolean;
        this.sessionRelease = importSessionRelease;
    }

    @Override // java.lang.AutoCloseable
    public final void close() {
        // compareAndSet makes repeated or concurrent close calls harmless, because only the caller
        // that flips false to true decrements the session count.
        if (this.released.compareAndSet(false, true)) {
            this.sessionRelease.close();
        }
    }
}
