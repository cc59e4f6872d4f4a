package app.notebook.ui

/**
 * The notebook host's plain callbacks, by [kind]: 0 create a notebook from the empty shelf; 1 and 2
 * the shelf screen shown and taken away; 3 leave the library; 4 cancel reordering; 5 the toolbar
 * action (finish reordering, or create a notebook); 6 close the editor; 7 close the reader; 8 edit
 * the notebook open in the reader.
 */
class StringsCallback(
    private val host: NotebookHost,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> host.openEditor(null)
            1 -> host.paused = false
            2 -> host.paused = true
            3 -> host.config.leaveLibrary.invoke()
            4 -> host.cancelReorder()
            5 -> if (host.reordering) {
                // The arranged order becomes the shelf order and is saved.
                val arranged = host.shownItems
                host.reordering = false
                host.allItems = arranged
                host.lastItems = arranged
                host.launchJob(SaveOrderTask(arranged.map { it.id }))
                host.updateItems(arranged, host.itemDetails)
            } else {
                host.openEditor(null)
            }
            6 -> host.onFinish?.invoke()
            7 -> host.closeReaderScreen(true)
            else -> {
                val book = host.reader?.book ?: return
                host.openEditor(book, openingReader = true, openingAnimated = true)
            }
        }
    }
}
