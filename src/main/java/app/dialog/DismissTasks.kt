package app.dialog

import app.notebook.ui.CoverRendererHost
import app.notebook.ui.ExportViewModel
import app.notebook.ui.MediaCache
import app.notebook.ui.PageFlowCollector
import app.notebook.ui.PageRenderer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * DismissHandler kind 1's cleanup of the PDF export dialog: waits for the page job (already
 * cancelled by the dismiss) to finish, then frees the page plan's rendered pages, so no render
 * still holds them.
 */
class PdfExportDismissTask(
    private val pageJob: Job?,
    private val pagePlan: PageRenderer,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        pageJob?.join()
        pagePlan.recycle()
    }
}

/**
 * DismissHandler kind 2's cleanup of the notebook video export dialog, on the dialog's own
 * dispatcher: PageFlowCollector joins the jobs, releases the renderer and the media cache, clears
 * the preview bitmaps and closes the dispatcher.
 */
class VideoExportDismissTask(
    first: Job?,
    second: Job?,
    third: Job?,
    viewModel: ExportViewModel,
    renderer: CoverRendererHost?,
    owner: MediaCache?,
) : suspend (CoroutineScope) -> Unit {
    private val collector = PageFlowCollector(first, second, third, viewModel, renderer, owner)

    override suspend fun invoke(scope: CoroutineScope) {
        collector()
    }
}
