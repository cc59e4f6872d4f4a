package notebook

class PrefetchLoader(
  private val cache: ReadingNoticeRepository,
  private val request: SyncRecord
) {
  /**
   * Passes the request to the data source's uploader and returns nothing.
   */
  suspend fun prefetch() {
    cache.dataSource.syncRecordUploader(request)
  }
}
