/*
 * Builds the laid-out pages for a single notebook entry inside a coroutine. The store first
 * prepares the entry's media, then a layout model is fed through the owner's cursor. Every page
 * the cursor emits passes through the collect callback into one list.
 */
package app.notebook.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import notebook.ElementList
import notebook.NotebookEntry

internal class BookExportLambda(private val owner: PageValidator, private val book: NotebookEntry) {
    suspend operator fun invoke(scope: CoroutineScope): ArrayList<ElementList> {
        val document = listOf(book)
        // This runs before buildLayoutModel, which then reads the store's resourceMap.
        owner.getStore().prepareMedia(
            document,
            owner.document,
            fileBased = false
        )
        val output = ArrayList<ElementList>()
        owner.cursor.appendInput(
            A5PageRenderer.buildLayoutModel(
                listOf(book),
                owner.getStore().resourceMap,
                owner.settings,
                null
            ),
            collect(scope, output)
        )
        // finish gets the same collector, so any pages it emits are validated and appended after
        // those from appendInput.
        if (owner.strict && owner.settings.separateEntries) {
            owner.cursor.finish(collect(scope, output))
        }
        // If the scope is cancelled, ensureActive in collect throws CancellationException, so a
        // partial list is never returned.
        return output
    }

    /** Each page the layout emits is validated, after a cancellation check, and then kept. */
    private fun collect(scope: CoroutineScope, output: ArrayList<ElementList>): (ElementList) -> Unit = { page ->
        scope.ensureActive()
        owner.validatePage(page)
        output.add(page)
    }
}
