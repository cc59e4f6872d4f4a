/*
 * Builds a document through A5PageRenderer.buildDocument from the book list, the cache's resource
 * map and the layout settings.
 */
package app.notebook.ui

import notebook.LayoutSettings

class LoadShelfAction(
    private val books: List<Any?>,
    private val index: MediaCache,
    private val filter: LayoutSettings
) {
    fun run(): Any? {
        // The cast is unchecked; other element types fail only when the list is read.
        @Suppress("UNCHECKED_CAST")
        return A5PageRenderer.buildDocument(books as List<notebook.NotebookEntry>, index.resourceMap, filter)
    }
}
