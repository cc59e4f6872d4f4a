package app.notebook.ui

import kotlinx.coroutines.CoroutineScope

/** Collects the pages of the document's layout stream into a list. */
class PageCollector(
    private val scope: CoroutineScope,
    private val document: PageValidator
) {
    /**
     * Reads the cursor to its end, keeping stream order.
     */
    suspend operator fun invoke(): List<notebook.ElementList> = buildList {
        document.cursor.finish { add(it) }
    }
}
