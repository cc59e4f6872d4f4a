/*
 * Counts diaries per id and skips the counter call when the list is empty.
 */
package notebook

class IndexFetcher(
  private val cache: ReadingNoticeRepository,
  private val ids: List<String>
) {
  suspend fun fetch(): Map<String, Int> {
    return if (ids.isEmpty()) emptyMap() else app.notebook.NotebookDiaryCounter(ids).count()
  }
}
