/*
 * Gives back one use of an ImportSession by decrementing its count under the session lock.
 */
package app.backup.thirdparty;

import java.io.Closeable;

public final class ImportSessionRelease implements Closeable {
    public final ImportSession session;

    public ImportSessionRelease(ImportSession importSession) {
        this.session = importSession;
    }

    @Override // java.lang.AutoCloseable
    public final void close() {
        boolean z;
        ImportSession importSession = this.session;
        Object obj = importSession.lock;
        synchronized (obj) {
            // Releasing when no use is active throws, rather than letting the count go negative.
            if (importSession.useCount <= 0) {
                throw new IllegalStateException("No import session use is active");
            }
            int i = importSession.useCount - 1;
            importSession.useCount = i;
            // Finishing needs three conditions: the session is sealed, the count has just reached
            // zero, and it has not finished before. Setting finalized ensures the callback fires
            // at most once.
            if (!importSession.sealed || i != 0 || importSession.finalized) {
                z = false;
            } else {
                z = true;
                importSession.finalized = true;
            }
        }
        // The callback runs after the synchronized block exits, so it does not hold the lock while
        // other acquire or release calls wait.
        if (z) {
            importSession.finishCallback.invoke(importSession.stagingFile);
        }
    }
}
