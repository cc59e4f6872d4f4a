/*
 * Acts as a Kotlin one-argument callback that receives a Throwable or null and cleans up a
 * ChannelMediaSelection. On a CancellationException it first runs the onCancelled callback through
 * an ImportCancelAction, then runs the selection's release function. Both steps go through
 * ErrorReporter.runSafely under labels that name the path: import.* for kind 0 and background.*
 * for any other kind.
 */
package app.diary.sync;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.teltador.ChannelMediaSelection;
import app.util6.ErrorReporter;

import java.util.concurrent.CancellationException;

public final class ImportCleanupHandler implements Function1 {
    public final ChannelMediaSelection task;
    public final int kind;

    public ImportCleanupHandler(ChannelMediaSelection task, int kind) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit u = Unit.INSTANCE;
        ChannelMediaSelection val = task;
        // A null argument passes the cast, fails the instanceof check below and goes straight to
        // release.
        Throwable throwable = (Throwable) obj;
        switch (kind) {
            case 0:
                if (val != null) {
                    if (throwable instanceof CancellationException) {
                        // The cancel step is queued before release, so onCancelled runs while the
                        // selection is not yet released.
                        final ImportCancelAction onCancelledAction = new ImportCancelAction(val, 0);
                        ErrorReporter.runSafely("import.cancel", onCancelledAction);
                    }
                    ErrorReporter.runSafely("import.release", val.getRelease());
                }
                return u;
            default:
                if (throwable instanceof CancellationException) {
                    // Kind 2 falls into ImportCancelAction's default branch, which invokes
                    // onCancelled just as kind 0 does.
                    ImportCancelAction onCancelledAction = new ImportCancelAction(val, 2);
                    ErrorReporter.runSafely("background.cancel", onCancelledAction);
                }
                ErrorReporter.runSafely("background.release", val.getRelease());
                return u;

        }

    }
}
