/*
 * Reference-counts uses of a staging file. acquire raises useCount under lock and returns a
 * closeable handle, and closing that handle lowers the count. Once the session is sealed and the
 * count reaches zero, finishCallback runs once with the file.
 */
package app.backup.thirdparty;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import app.teltador.SwitchCallback;

public final class ImportSession {
    public final Object lock = new Object();
    public final SwitchCallback finishCallback;
    public final File stagingFile;
    public int useCount;
    public boolean sealed;
    public boolean finalized;

    public ImportSession(File file, SwitchCallback switchCallback) {
        this.stagingFile = file;
        this.finishCallback = switchCallback;
    }

    public final ImportSessionHandle acquire() {
        Object obj = this.lock;
        synchronized (obj) {
            // A sealed session accepts no new users and returns null, so callers must check the
            // result for null before using it.
            if (this.sealed) {
                return null;
            }
            this.useCount++;
            ImportSessionRelease importSessionRelease = new ImportSessionRelease(this);
            return new ImportSessionHandle(new AtomicBoolean(false), importSessionRelease);
        }
    }
}
