/*
 * Invalidates the shared shelf cache, then passes the app context, if set, to trimCache.
 */
package app.notebook

class DatabaseRefresher() {
    fun run() {
        NotebookShelfState.shelfCache?.invalidate()
        NotebookShelfState.appContext?.let(NotebookShelfState::trimCache)
    }
}
