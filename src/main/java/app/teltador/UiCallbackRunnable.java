/*
 * Runs a Function0 as a Runnable. Mode 0 goes through ErrorReporter.runWithReport under the
 * "ui.callback" label; any other mode invokes the task directly, so its exceptions propagate to
 * the caller.
 */
package app.teltador;

import kotlin.jvm.functions.Function0;
import app.util6.ErrorReporter;

public final class UiCallbackRunnable implements Runnable {
    public final int mode;
    public final Function0 task;

    public UiCallbackRunnable(int mode, Function0 task) {
        this.mode = mode;
        this.task = task;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ErrorReporter.runWithReport("ui.callback", task);
                return;
            default:
                this.task.invoke();
        }
    }
}
