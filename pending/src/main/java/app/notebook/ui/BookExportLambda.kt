package app.notebook.ui

import kotlinx.coroutines.CoroutineScope
import notebook.NotebookEntry

internal class BookExportLambda(private val owner: PageValidator, private val book: NotebookEntry) {
    suspend operator fun invoke(scope: CoroutineScope): ArrayList<FileJsonReader> {
        val document = listOf(book)
        // Media for this one book are prepared, without resetting the cache, before the layout
        // model reads store.resourceMap.
        owner.store.prepareMedia(
            document,
            owner.document,
            resetCache = false
        )
        val output = ArrayList<FileJsonReader>()
        owner.cursor.appendInput(
            A5PageRenderer.buildLayoutModel(
                listOf(book),
                owner.store.resourceMap,
                owner.settings,
                null
            ),
            CollectAction(scope, owner, output, 0)
        )
        // The second collect pass, with final argument 1, runs only when strict and
        // separateEntries are both set.
        if (owner.strict && owner.settings.separateEntries) {
            owner.cursor.finish(CollectAction(scope, owner, output, 1))
        }
        return output
    }
}
