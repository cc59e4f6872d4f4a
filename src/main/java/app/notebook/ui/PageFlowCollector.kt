/*
 * Waits for the three optional jobs and every job in viewModel.jobs, then closes the renderer,
 * clears the cache and runs ClearBitmapAction on the main thread. The dispatcher is closed last,
 * after all joined work has finished.
 */
package app.notebook.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class PageFlowCollector(
    private val first: Job?,
    private val second: Job?,
    private val third: Job?,
    private val viewModel: ExportViewModel,
    private val renderer: CoverRendererHost?,
    private val owner: MediaCache?,
) {
    suspend operator fun invoke() {
        first?.join()
        second?.join()
        third?.join()
        viewModel.jobs.forEach { handle -> handle.join() }
        renderer?.close()
        owner?.clear()
        withContext(Dispatchers.Main) {
            ClearBitmapAction(viewModel)()
        }
        viewModel.dispatcher.close()
    }
}
