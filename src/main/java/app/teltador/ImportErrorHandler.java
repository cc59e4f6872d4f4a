/*
 * Handles uncaught coroutine failures from TeltaDorController's import work. handleException
 * reports the throwable, clears the controller's launching flag and posts a kind 2 BackgroundTask
 * carrying the error under the "import.uncaught" key.
 */
package app.teltador;

import app.media.preview.BackgroundTask;
import app.util6.ErrorReporter;
import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;

/**
 * Each constructor fixes kind: 0 for a TeltaDorController owner and 1 for ExportSettings. The
 * casts in onCompletion rely on that pairing.
 */
public final class ImportErrorHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    public final int kind;
    public final Object owner;

    public ImportErrorHandler(TeltaDorController teltaDorController) {
        // Registering under CoroutineExceptionHandler.Key is how coroutines find this element in a
        // context.
        super(CoroutineExceptionHandler.Key);
        this.kind = 0;
        this.owner = teltaDorController;
    }


    @Override
    public final void handleException(CoroutineContext context, Throwable error) {
        switch (this.kind) {
            case 0:
                ErrorReporter.report(error);
                TeltaDorController teltaDorController = (TeltaDorController) this.owner;
                teltaDorController.launching = false;
                ErrorReporter.post("import.uncaught", new BackgroundTask(teltaDorController, 2, error));
                return;
            default:
                // Any kind other than 0 ends here with IllegalStateException.
                throw new IllegalStateException("kind " + this.kind + ": unreached, see ImportErrorHandlerUnreached.java");
        }
    }
}
