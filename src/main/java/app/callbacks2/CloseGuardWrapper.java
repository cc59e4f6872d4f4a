/*
 * Implements LeakGuard by forwarding open, close and warnIfOpen to a platform
 * android.util.CloseGuard created for each wrapper instance.
 */
package app.callbacks2;

import android.util.CloseGuard;

public final class CloseGuardWrapper implements LeakGuard {
    public final CloseGuard guard;

    public CloseGuardWrapper() {
        this.guard = new CloseGuard();
    }

    @Override
    public final void warnIfOpen() {
        this.guard.warnIfOpen();
    }

    @Override
    public final void open(String str) {
        this.guard.open(str);
    }

    @Override
    public final void close() {
        this.guard.close();
    }
}
