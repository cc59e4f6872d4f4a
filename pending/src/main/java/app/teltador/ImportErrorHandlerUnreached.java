// Unreached role of app code moved verbatim out of ImportErrorHandler.java: nothing builds an
// ImportErrorHandler from an ExportSettings (kind 1), a class that exists nowhere under this name
// in app.teltador. This file stays in pending.
package app.teltador;

import app.media.preview.BackgroundTask;
import app.util6.ErrorReporter;
import kotlinx.coroutines.CoroutineExceptionHandler;

final class ImportErrorHandlerUnreached {
    final int kind;
    final Object owner;

    ImportErrorHandlerUnreached(ExportSettings exportSettings) {
                this.kind = 1;
        this.owner = exportSettings;
    }

    final void onCompletion(Throwable error) {
        switch (this.kind) {
            default:
                ErrorReporter.report(error);
                ErrorReporter.post("editor.import.uncaught", new BackgroundTask((ExportSettings) this.owner, 3, error));
                return;
        }
    }
}
