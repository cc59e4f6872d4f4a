package app.teltador;

import app.function.VoidCallback;
import app.util6.ErrorReporter;

public final class UiCallbackRunnable implements Runnable {
    public final int mode;
    public final VoidCallback task;

    public UiCallbackRunnable(int mode, VoidCallback task) {
        this.mode = mode;
        this.task = task;
    }

    @Override
    public final void run() {
        // Mode 0 runs the task through the error reporter under "ui.callback". Other modes invoke
        // it directly, so exceptions propagate.
        switch (this.mode) {
            case 0:
                ErrorReporter.runWithReport("ui.callback", task);
                return;
            default:
                this.task.invoke();
        }
    }
}
