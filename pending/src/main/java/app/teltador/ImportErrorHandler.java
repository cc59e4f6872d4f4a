package app.teltador;

import app.media.preview.BackgroundTask;
import app.util6.ErrorReporter;
import context.CoroutineBase;
import coroutines.CompletionHandler;
import coroutines.JobKey;

/**
 * Each constructor fixes kind: 0 for a TeltaDorController owner and 1 for ExportSettings. The
 * casts in onCompletion rely on that pairing.
 */
public final class ImportErrorHandler extends CoroutineBase implements CompletionHandler {
    public final int kind;
    public final Object owner;

    public ImportErrorHandler(TeltaDorController teltaDorController) {
        super(JobKey.INSTANCE);
        this.kind = 0;
        this.owner = teltaDorController;
    }

    public ImportErrorHandler(ExportSettings exportSettings) {
        super(JobKey.INSTANCE);
        this.kind = 1;
        this.owner = exportSettings;
    }

    @Override
    public final void onCompletion(Throwable error) {
        switch (this.kind) {
            case 0:
                ErrorReporter.report(error);
                TeltaDorController teltaDorController = (TeltaDorController) this.owner;
                // launching is cleared before the follow-up task is posted, so the flag is already
                // false when that task runs.
                teltaDorController.launching = false;
                ErrorReporter.post("import.uncaught", new BackgroundTask(teltaDorController, 2, error));
                return;
            default:
                ErrorReporter.report(error);
                ErrorReporter.post("editor.import.uncaught", new BackgroundTask((ExportSettings) this.owner, 3, error));
                return;
        }
    }
}
