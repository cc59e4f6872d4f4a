/*
 * Trims the cover cache of the host's notebook provider on the IO dispatcher.
 */
package app.notebook.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadHeaderLambda(private val host: NotebookHost) {
    suspend operator fun invoke(): Unit = withContext<Unit>(Dispatchers.IO) {
        CoverCacheCleaner.trim(host.notebookProvider)
    }
}
