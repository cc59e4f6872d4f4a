package app.notebook.ui

import notebook.NotebookEntrySummary

internal class PageListLoader(private val source: NotebookViewModel) {
    /**
     * The fallback keeps only id, date and title of each collected summary, in collection order.
     */
    suspend fun loadPageList(): List<NotebookEntrySummary> {
        val repository = source.repository
        // Prefer the stored list; otherwise build it from the entry summaries
        return repository?.loadHeader(source.book.id)
            ?: source.repository.collectSummaries(source.book.id)
                .map { summary ->
                    NotebookEntrySummary(id = summary.id, date = summary.date, title = summary.title)
                }
    }
}
