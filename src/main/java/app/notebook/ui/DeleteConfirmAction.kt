package app.notebook.ui

import kotlin.jvm.internal.Ref.BooleanRef
import notebook.Notebook

/**
 * The delete button of the delete-notebook dialog (kind 0): hides the notebook from the shelf,
 * hands it to [delete], and leaves the reader that showed it.
 */
class DeleteConfirmAction(
    private val finished: BooleanRef,
    private val dialog: NotebookDialog,
    private val host: NotebookHost,
    private val item: Notebook,
    private val detail: BookReaderView?,
    private val delete: (Any?) -> Any?,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        if (kind != 0 || finished.element) return
        finished.element = true
        dialog.dismiss()
        host.hiddenIds.add(item.id)
        delete(item)
        if (detail != null && host.reader === detail) {
            host.closeReaderScreen(false)
        } else {
            host.updateItems(host.allItems, host.itemDetails)
        }
    }
}
