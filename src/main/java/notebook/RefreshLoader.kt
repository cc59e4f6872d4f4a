/*
 * Rebuilds a Snapshot from the repository's summaries for the cached notebook id, doing the build
 * on the default dispatcher.
 */
package notebook

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RefreshLoader(
  private val cache: ReadingNoticeRepository,
  private val notebookCache: NotebookCache,
  private val snapshot: Snapshot?
) {
  suspend fun refresh(): Snapshot {
    val summaries = cache.collectSummaries(notebookCache.notebookID)
      .map { NotebookEntrySummary(id = it.id, date = it.date, title = it.title) }
    // Always empty, so the built snapshot's entries map is empty.
    val entries = emptyList<NotebookEntry>()

    return withContext(Dispatchers.Default) {
      SnapshotBuilder(summaries, snapshot, entries).build()
    }
  }
}
