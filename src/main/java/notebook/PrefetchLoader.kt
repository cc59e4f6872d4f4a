package notebook

import kotlinx.coroutines.CoroutineScope

class PrefetchLoader(
  private val cache: ReadingNoticeRepository,
  private val request: Notebook
) : suspend (CoroutineScope) -> Unit {
  /**
   * Passes the request to the data source's uploader (saveNotebook) and returns nothing.
   */
  suspend fun prefetch() {
    cache.dataSource.saveNotebook.invoke(request)
  }

  /** Run as a coroutine block (withContext), it does the same as [prefetch]. */
  override suspend fun invoke(scope: CoroutineScope) = prefetch()
}
