package app.notebook.ui

import android.view.View
import android.widget.ProgressBar
import app.notebook.NotebookPreloadTask
import app.notebook.syncList

/** Loads the shelf: the notebooks in shelf order and each one's entry count, then shows them and hides [bar]. */
class ShelfLoadTask(
    private val host: NotebookHost,
    private val bar: ProgressBar?,
    private val state: Any?,
) : suspend () -> Unit {
    override suspend fun invoke() {
        val items = NotebookPreloadTask().run().sortedBy { it.order }
        @Suppress("UNCHECKED_CAST")
        val details = (syncList(items.map { it.id }) as? Map<String, Any?>) ?: emptyMap()
        // While the user is reordering, the arranged order is kept and only the details refresh.
        if (host.reordering) {
            host.updateItems(host.shownItems.filter { shown -> items.any { it.id == shown.id } }, details)
        } else {
            host.allItems = items
            host.updateItems(items, details)
        }
        bar?.visibility = View.GONE
    }
}
