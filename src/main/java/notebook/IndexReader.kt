/*
 * Returns whatever the data source's loadNotebooks run yields, untyped.
 */
package notebook

class IndexReader(
  private val cache: ReadingNoticeRepository
) {
  suspend fun read(): Any? {
    return cache.dataSource.loadNotebooks.run()
  }
}
