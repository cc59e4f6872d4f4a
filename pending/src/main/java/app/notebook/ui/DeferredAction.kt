/*
 * Runs deferred work whose meaning depends on kind, which decides how the seven untyped slots are
 * cast. Kind 0 removes a notebook once. It dismisses the dialog, hides the notebook's id and
 * refreshes the shown items if the sort changed. It then closes the reader if it shows the
 * matching view and launches a ShelfRemoveCoroutine. Any other kind treats the slots as merge
 * arguments and returns what ItemMerger.merge returns.
 */
package app.notebook.ui

import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap
import kotlin.jvm.internal.Ref
import notebook.Notebook
import shelf.RemovalPayload
import text.ItemMerger
import text.MergeInput

/** Runs one of two deferred actions, selected by [kind], on the captured values. */
class DeferredAction(
    val flagRef: Any?,
    val dialog: Any?,
    val host: Any?,
    val item: Any?,
    val listener: Any?,
    val callback: Serializable?,
    val kind: Int,
) : () -> Any? {

    override fun invoke(): Any? {
        return when (kind) {
            // Removes the notebook, only the first time
            0 -> {
                // The flag is a mutable holder, so every holder of the same ref sees it set and
                // later calls skip the removal.
                val deleted = flagRef as Ref.BooleanRef
                if (!deleted.element) {
                    // The flag is set before any other step, so a call made while the removal is
                    // still running skips it.
                    deleted.element = true
                    (dialog as ShelfDialog).dismiss()

                    val notebookHost = host as NotebookHost
                    val notebookToDelete = item as Notebook
                    notebookHost.hiddenIds.add(notebookToDelete.id)

                    if (notebookHost.sortChanged) {
                        notebookHost.updateItems(notebookHost.shownItems, notebookHost.itemMap)
                    }

                    // Close the open reader if it shows this cover
                    val activeCoverView = listener as BookReaderView?
                    if (activeCoverView != null && notebookHost.reader === activeCoverView) {
                        // The identity check closes the reader only when it holds this exact view
                        // instance, not an equal one.
                        notebookHost.dismissCover(animated = false)
                    }

                    notebookHost.launchLoad(ShelfRemoveCoroutine(notebookToDelete, notebookHost, callback as RemovalPayload, null))
                }
                // Kind 0 yields Unit whether or not the removal ran.
                Unit
            }
            else -> {
                // In this branch flagRef holds the merger, and dialog, host, item, listener and
                // callback hold the merge arguments in call order.
                val data = dialog as MergeInput
                val usedKeys = host as List<String>
                val duplicateKeys = item as HashMap<String, Notebook>
                val updatedItems = listener as ArrayList<Notebook>
                val itemsToAdd = callback as ArrayList<Notebook>
                (flagRef as ItemMerger).merge(data, usedKeys, duplicateKeys, updatedItems, itemsToAdd)
            }
        }
    }
}
