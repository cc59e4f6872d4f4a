/*
 * Callback that records a rendered export result on ExportViewModel and starts the export job if
 * none exists. A result is dropped when its index no longer matches getScale() or the preview has
 * failed.
 */
package app.notebook.ui;

public final class SessionCallback implements kotlin.jvm.functions.Function3<VideoPageRenderer, Boolean, Integer, kotlin.Unit> {
    public final int index;
    public final ExportViewModel owner;

    public SessionCallback(int index, ExportViewModel owner) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final kotlin.Unit invoke(VideoPageRenderer obj, Boolean obj2, Integer obj3) {
        VideoPageRenderer renderer = obj;
        boolean executed = obj2.booleanValue();
        int requestId = obj3.intValue();
        ExportViewModel viewModel = this.owner;
        int currentRequest = viewModel.getScale();
        int requestIndex = this.index;
        // A stale result, such as index 1 arriving after getScale() has become 2, leaves the view
        // model untouched.
        if (requestIndex == currentRequest && !viewModel.getPreviewFailed()) {
            ExportSnapshot exportSnapshot = new ExportSnapshot(renderer, executed, requestId);
            viewModel.setCurrentExport(exportSnapshot);
            viewModel.setPendingExport(exportSnapshot);
            // When a job already exists only the two snapshots are replaced. A NotebookLoadJob
            // with the current scale and generation is launched only when getExportJob() is null.
            if (viewModel.getExportJob() == null) {
                viewModel.setExportJob(kotlinx.coroutines.BuildersKt.launch(viewModel.getScope(), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new NotebookLoadJob(viewModel, viewModel.getScale(), viewModel.getGeneration(), null)));
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
