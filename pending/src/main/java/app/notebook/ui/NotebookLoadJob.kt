package app.notebook.ui

import android.view.View
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/**
 * Applies queued export previews for one request. pageIndex and generation identify that request,
 * and the dialog is updated only while both still match its current values.
 */
internal class NotebookLoadJob(
    private val owner: ExportViewModel,
    private val pageIndex: Int,
    private val generation: Int
) {
    suspend fun run(scope: CoroutineScope) {
        val dialog = owner
        try {
            withContext(kotlinx.coroutines.Dispatchers.Main, PreparationStep(2, null))
            scope.ensureActive()
            // With nothing queued, the job only releases its slot and exits.
            var pending = dialog.pendingExport ?: return finish(dialog, pageIndex, generation)
            // The slot is cleared before preparing, so a request queued during preparation is seen
            // by the loop below.
            dialog.pendingExport = null
            var result = pending.exporter.prepare(dialog.sourcePlayer)
            var settings = dialog.exportSettings
            var active = dialog.viewport.active
            withContext(Dispatchers.IO) { result.durationUs(settings, active) }
            while (true) {
                scope.ensureActive()
                // A newer request or generation supersedes this job, which then stops without
                // touching the dialog.
                if (pageIndex != dialog.requestId || generation != dialog.generation) break
                val previousState = dialog.playerState
                dialog.sourcePlayer = result
                dialog.previewReady = pending.complete
                if (!dialog.previewLoading && !dialog.previewActive || dialog.reloadRequested) dialog.loadSource()
                dialog.entryCountView.text = buildString {
                    if (pending.count > 0) {
                        append(dialog.strings.r(pending.count, "entries"))
                        if (pending.complete) append(" \u00B7 " + dialog.strings.A("exportPageCount").replace("{n}", result.document.pages.size.toString()))
                    }
                }
                dialog.statusView.text = dialog.strings.A("preparingNotebook")
                dialog.statusView.visibility = if (dialog.getPosition() > 0.0) View.GONE else View.VISIBLE
                dialog.refreshUi()
                if (dialog.playerState !== previousState || (!dialog.previewLoading && !dialog.previewActive)) dialog.scheduleRender()
                // Requests queued while this pass ran are handled in turn. The loop ends once none
                // is waiting.
                pending = dialog.pendingExport ?: break
                dialog.pendingExport = null
                result = pending.exporter.prepare(dialog.sourcePlayer)
                settings = dialog.exportSettings
                active = dialog.viewport.active
                withContext(Dispatchers.IO) { result.durationUs(settings, active) }
            }
            finish(dialog, pageIndex, generation)
        } catch (ex: Exception) {
            // Cancellation and stale jobs end quietly. Only the current job reports a failure.
            if (ex !is CancellationException && pageIndex == dialog.requestId && generation == dialog.generation) dialog.onPreparationFailed(ex)
            finish(dialog, pageIndex, generation)
        } catch (ex: Throwable) {
            // Errors that are not Exceptions still release the slot, then propagate.
            finish(dialog, pageIndex, generation)
            throw ex
        }
    }
    /**
     * The handle is cleared only for the current job, so a newer job's handle is kept.
     */
    private fun finish(dialog: ExportViewModel, pageIndex: Int, generation: Int) { if (pageIndex == dialog.requestId && generation == dialog.generation) dialog.exportJob = null }
}
