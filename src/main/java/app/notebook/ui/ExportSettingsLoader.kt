/*
 * Fills the export settings screen of NotebookViewModel. It adopts a cached PDF export task when
 * none is attached, loads the page list on the IO dispatcher, then applies stored preferences, the
 * page date range and the task's saved options before refreshing the UI. Any other exception
 * leaves a failure status and a retry button.
 */
package app.notebook.ui

import android.view.View
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

internal suspend fun NotebookViewModel.loadExportSettings(scope: CoroutineScope) {
    try {
        val cached = PdfExportTask.loadCachedTask(context.applicationContext, book.id, strings)
        // An attached task is kept; the cached one only fills an empty slot.
        if (generationTask == null && cached != null) {
            generationTask = cached
            state = when {
                cached.isCancellable -> PreviewState.GENERATING
                cached.isReady -> PreviewState.READY
                else -> PreviewState.SETTINGS
            }
            stateUnsubscriber = cached.addCancelListener(ExportActionRunner(this, 11))
        }
        val entries = withContext(Dispatchers.IO) { PageListLoader(this@loadExportSettings).loadPageList() }
        val preferences = preferences.load()
        // Throws CancellationException if the scope was cancelled while loading, so no view state
        // is written afterwards.
        scope.ensureActive()
        this.entries = entries
        settings = preferences.applyTo(book.pageOptions.layoutFor((strings.b as PageLayoutOptions).pageModel))
        canGenerate = true
        // With no entries both dates stay unchanged; otherwise the range spans the oldest to
        // newest page.
        entries.minOfOrNull { it.date }?.let(fromDate::setTimeInMillis)
        entries.maxOfOrNull { it.date }?.let(toDate::setTimeInMillis)
        generationTask?.let { task ->
            keepPaperSwitch.isChecked = task.keepPaper
            pageNumbersSwitch.isChecked = task.pageNumbers
            // A saved start turns on the date-range filter and overrides the page-derived bounds.
            task.rangeStart?.let {
                fromDate.timeInMillis = it.toLong()
                useDateRange = true
            }
            task.rangeEnd?.let { toDate.timeInMillis = it.toLong() }
        }
        refreshDateRange()
        updateUi()
    } catch (e: CancellationException) {
        // cancellation ends the load without reporting a failure
    } catch (e: Exception) {
        previewReady = true
        setStatus(strings.A("pdfPreviewFailed"), false)
        retryButton.visibility = View.VISIBLE
        loadingSpinner.visibility = View.GONE
    }
}
