/*
 * Refreshes the dialog's contents from its cache and rebinds items and labels. Any failure other
 * than cancellation leaves an empty list marked as failed.
 */
package app.notebook.ui

import java.util.concurrent.CancellationException

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import notebook.DayGroupedContents

suspend fun NotebookCalendarDialog.loadContentsTask() {
    try {
        val result = cache.refresh()
        currentCoroutineContext().ensureActive()
        // Read before loaded is set, so only the first successful load animates the opening.
        val animateOpening = !loaded
        val snapshot = snapshotState()
        contents = result.index
        loaded = true
        if (selected == null) {
            val entry = contents.items.firstOrNull { it.entry.id == targetId }
            // If the target entry is missing, the first item's label is used; with no items, the
            // current label is kept.
            dayLabel = entry?.getDayLabel() ?: contents.items.firstOrNull()?.getDayLabel() ?: dayLabel
        }
        bindItems()
        updateLabels()
        handler.post { cameraAction(animateOpening, snapshot) }
        if (pendingScroll) scrollToCurrent()
    } catch (e: CancellationException) {
        // Rethrown so that a cancelled load is not recorded as failed.
        throw e
    } catch (e: Exception) {
        failed = true
        loaded = false
        contents = DayGroupedContents(emptyList())
        bindItems()
        updateLabels()
    }
}
