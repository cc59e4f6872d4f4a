/*
 * Loads the diary headers for an id and keeps only those with status 1 and a safe uuid. It stores
 * them in the repository and returns them as summaries sorted newest first, with titles passed
 * through truncateText with 4096 and then sanitized.
 */
package notebook

import dev.obtafen.core.YourDiaryContentIssue
import dev.obtafen.core.YourDiaryReadingStatus
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

class SummaryLoader(
  private val cache: ReadingNoticeRepository,
  private val diaryId: String
) {
  suspend fun load(): List<NotebookEntrySummary> {
    // A null uuid, title or note book ids becomes empty, and a later duplicate of a uuid replaces
    // the earlier one.
    val input = app.notebook.NotebookDiaryLoader(diaryId).load()
      .map { YourDiaryHeader(it.uuid.orEmpty(), it.title.orEmpty(), it.noteBookIds.orEmpty(), it.showTime, it.createTime, it.lastUpdateTime, it.status, it.metaUpdateTime) }
      .filter { it.status == 1 }
      .mapNotNull { header ->
        if (TextSanitizer.isSafeFileName(header.uuid)) {
          header
        } else {
          // An unsafe uuid gets an unavailable report and is dropped from the result.
          cache.cacheResult(
            header.uuid,
            ReadingReport(
              YourDiaryReadingStatus.unavailable,
              listOf(YourDiaryContentIssue.invalidIdentity),
              0,
              0
            )
          )
          null
        }
      }
      .associateBy { it.uuid }
      .toMutableMap()

    coroutineContext.ensureActive()
    // Written only after the cancellation check, so a cancelled load keeps the previous headers.
    cache.headers = input
    // Sorted by showTime descending, with ties broken by the newer lastUpdateTime.
    val summaries = input.values
      .sortedWith(
        compareByDescending<YourDiaryHeader> { it.showTime }
          .thenByDescending { it.lastUpdateTime }
      )
      .map { header ->
        val title = TextSanitizer.sanitizeText(
          TextSanitizer.truncateText(
            4096,
            header.title
          )
        )

        NotebookEntrySummary(
          id = header.uuid,
          title = title,
          date = header.createTime.takeIf { it >= 0 } ?: header.showTime,
          revision = header.lastUpdateTime,
          metadataRevision = header.metaUpdateTime
        )
      }

    return summaries
  }
}
