package app.notebook.ui;

public final class SessionCallback implements gf.o_2 {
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
                viewModel.exportJob = sf.C_2.x(viewModel.scope, null, null, new NotebookLoadJob(viewModel, viewModel.requestId, viewModel.generation, null), 3);
            }
        }
        return Se.q_2.a;
    }
}
