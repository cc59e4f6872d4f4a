package app.notebook.ui;

public final class SessionCallback implements kotlin.jvm.functions.Function3 {
    public final int index;
    public final ExportViewModel owner;

    public SessionCallback(int index, ExportViewModel owner) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        PageRenderer2 renderer = (PageRenderer2) obj;
        boolean executed = ((Boolean) obj2).booleanValue();
        int requestId = ((Integer) obj3).intValue();
        ExportViewModel viewModel = this.owner;
        int currentRequest = viewModel.requestId;
        int requestIndex = this.index;
        // Results for an outdated request index, or that arrive after the preview failed, are
        // dropped.
        if (requestIndex == currentRequest && !viewModel.previewFailed) {
            ExportSnapshot exportSnapshot = new ExportSnapshot(renderer, executed, requestId);
            viewModel.currentExport = exportSnapshot;
            viewModel.pendingExport = exportSnapshot;
            // At most one export job is started here. Later results only replace currentExport and
            // pendingExport.
            if (viewModel.exportJob == null) {
                viewModel.exportJob = kotlinx.coroutines.BuildersKt.launch(viewModel.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new NotebookLoadJob(viewModel, viewModel.requestId, viewModel.generation, null));
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
