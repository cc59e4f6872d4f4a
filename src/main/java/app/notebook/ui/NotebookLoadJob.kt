/*
 * Runs one export-preview load for an ExportViewModel, tagged with the scale and generation it was
 * launched for. It claims the pending export, merges its exporter into a copy built from the
 * current player, builds the timeline on the IO dispatcher, then publishes the result and status
 * text, repeating while new pending exports appear. Every exit goes through finish, which clears
 * exportJob only while scale and generation still match, so a stale job leaves a newer job's slot
 * alone. Failures other than cancellation are reported only by a still-current job.
 */
package app.notebook.ui

import android.view.View
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

internal class NotebookLoadJob(
    private val owner: ExportViewModel,
    private val pageIndex: Int,
    private val generation: Int
) : suspend (CoroutineScope) -> Unit {
    /** The form SessionCallback launches, with the compiler's (unused) completion slot. */
    constructor(owner: ExportViewModel, pageIndex: Int, generation: Int, completion: kotlin.coroutines.Continuation<*>?) :
        this(owner, pageIndex, generation)

    override suspend fun invoke(scope: CoroutineScope) = run(scope)

    suspend fun run(scope: CoroutineScope) {
        val dialog = owner
        try {
            // An empty hop to the main dispatcher: it suspends once before any view-model state is
            // read.
            withContext(kotlinx.coroutines.Dispatchers.Main) {}
            scope.ensureActive()
            // With nothing queued the job ends at once; clearing pendingExport on the next line
            // claims the entry so it is not built twice.
            var pending = dialog.pendingExport ?: return finish(dialog, pageIndex, generation)
            dialog.pendingExport = null
            var result = pending.exporter.copyMerging(dialog.player)
            var settings = dialog.options
            withContext(Dispatchers.IO) { result.buildTimeline(settings) }
            while (true) {
                scope.ensureActive()
                // The view moved to another scale or generation since launch, so this result is
                // dropped and nothing more is published.
                if (pageIndex != dialog.scale || generation != dialog.generation) break
                val previousState = dialog.playerState
                dialog.player = result
                dialog.previewComplete = pending.complete
                // Because && binds tighter than ||, this reads (!previewLoading && !rendering) ||
                // renderPending.
                if (!dialog.previewLoading && !dialog.rendering || dialog.renderPending) dialog.loadSource()
                dialog.entryCountView.text = buildString {
                    if (pending.count > 0) {
                        append(dialog.strings.r(pending.count, "entries"))
                        if (pending.complete) append(" \u00B7 " + dialog.strings.A("exportPageCount").replace("{n}", result.document.pages.size.toString()))
                    }
                }
                dialog.statusView.text = dialog.strings.A("preparingNotebook")
                // The status line is shown only while the playback position is still at or below
                // zero.
                dialog.statusView.visibility = if (dialog.getPosition() > 0.0) View.GONE else View.VISIBLE
                dialog.refreshUi()
                // A render is scheduled when refreshUi swapped playerState, or when nothing is
                // loading or rendering.
                if (dialog.playerState !== previousState || (!dialog.previewLoading && !dialog.rendering)) dialog.scheduleRender()
                // Each further pass merges into the player just published, so exports queued
                // during publishing build on the latest result.
                pending = dialog.pendingExport ?: break
                dialog.pendingExport = null
                result = pending.exporter.copyMerging(dialog.player)
                settings = dialog.options
                withContext(Dispatchers.IO) { result.buildTimeline(settings) }
            }
            finish(dialog, pageIndex, generation)
        } catch (ex: Exception) {
            // Cancellation and errors from a job that is no longer current are swallowed; either
            // way the slot is released.
            if (ex !is CancellationException && pageIndex == dialog.scale && generation == dialog.generation) dialog.onPreparationFailed(ex)
            finish(dialog, pageIndex, generation)
        } catch (ex: Throwable) {
            // Throwables that are not Exceptions still release the slot, then propagate.
            finish(dialog, pageIndex, generation)
            throw ex
        }
    }
    private fun finish(dialog: ExportViewModel, pageIndex: Int, generation: Int) { if (pageIndex == dialog.scale && generation == dialog.generation) dialog.exportJob = null }
}
